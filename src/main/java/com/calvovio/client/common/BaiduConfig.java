/*
 * Keeps the application key and the per-platform client ids for the social sharing setup as
 * compile-time constants.
 */
package com.calvovio.client.common;

/**
 * Frontia 和社交分享的应用标识。Placeholders: no real keys are kept in the source.
 */
public final class BaiduConfig {

	public static final String apiKey = "YOUR_BAIDU_API_KEY";

	public static final String SINAWEIBO_CLIENT_ID = "YOUR_SINAWEIBO_CLIENT_ID";
	public static final String QZONE_CLIENT_ID = "YOUR_QZONE_CLIENT_ID";
	public static final String QQFRIEND_CLIENT_ID = "YOUR_QQFRIEND_CLIENT_ID";
	public static final String WEIXIN_CLIENT_ID = "YOUR_WEIXIN_CLIENT_ID";

	/**
	 * The private constructor leaves only the static constants usable.
	 */
	private BaiduConfig() {
	}
}
