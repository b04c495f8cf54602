// Stand-in for the Getui (igexin) push SDK: no push service exists here, it only holds the
// on/off switch (on at start).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private boolean pushOn = true;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * Only flips a field; the Getui SDK starts its push service here.
	 */
	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void turnOffPush(Context context) {
		pushOn = false;
	}

	public boolean isPushTurnedOn(Context context) {
		return pushOn;
	}
}
