// Stand-in for the WeChat media message that the share SDK hands to its handler activity.
package cn.sharesdk.wechat.utils;

import java.io.Serializable;

public class WXMediaMessage {

	/** A message's media; Serializable so that a request intent can carry it. */
	public interface IMediaObject extends Serializable {
	}

	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
