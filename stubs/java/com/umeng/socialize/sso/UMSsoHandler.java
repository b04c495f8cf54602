// Stand-in for the Umeng social SDK: base of the platform handlers. addToSocialSDK() registers the
// handler's platform as added. No sign-in happens in the stand-in (it is a device job), so an
// authorization result has nothing to complete.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public abstract class UMSsoHandler {

	private static final int REQUEST_CODE_BASE = 5600;

	private static final Set<SHARE_MEDIA> addedPlatforms = EnumSet.noneOf(SHARE_MEDIA.class);

	/** The platform this handler serves. */
	public abstract SHARE_MEDIA getPlatform();

	/** Request code of this handler's authorization activity result. */
	public int getRequestCode() {
		return REQUEST_CODE_BASE + getPlatform().ordinal();
	}

	public void addToSocialSDK() {
		synchronized (addedPlatforms) {
			addedPlatforms.add(getPlatform());
		}
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		synchronized (addedPlatforms) {
			return addedPlatforms.contains(platform);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
