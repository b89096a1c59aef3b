// Stand-in for the Frontia SDK's share content: a plain holder.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

	private int qqFlagType;
	private String title;
	private String content;
	private String linkUrl;
	private Uri imageUri;

	public void setQQFlagType(int qqFlagType) {
		this.qqFlagType = qqFlagType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
}
