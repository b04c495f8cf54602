// Stand-in for the Umeng social SDK: an image to share, given by its URL (never fetched here).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private String imageUrl;

	private String targetUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
