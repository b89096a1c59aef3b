// Stand-in for the Frontia SDK's authorization class; only its media types are used.
package com.baidu.frontia.api;

public class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, WEIXIN
	}
}
