// Stand-in for the Umeng social SDK: per-service configuration holding the SSO handlers set on it.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> handlersByCode = new HashMap<Integer, UMSsoHandler>();

	private final Map<SHARE_MEDIA, UMSsoHandler> handlersByPlatform = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		handlersByCode.put(handler.getRequestCode(), handler);
		handlersByPlatform.put(handler.getPlatform(), handler);
	}

	/** The handler whose authorization uses this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlersByCode.get(requestCode);
	}

	/** True when a handler for the platform was set on this config. */
	public boolean hasSsoHandler(SHARE_MEDIA platform) {
		return handlersByPlatform.containsKey(platform);
	}
}
