// Stand-in for the Umeng social SDK: keeps the share content set for each platform.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class SocializeEntity {

	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	/** Stores the content under the platform the content names; a later one replaces it. */
	public void setShareContent(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/** The content set for the platform, or null. */
	public BaseShareContent getShareContent(SHARE_MEDIA platform) {
		return contents.get(platform);
	}
}
