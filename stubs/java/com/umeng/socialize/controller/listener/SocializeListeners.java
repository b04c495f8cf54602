// Stand-in for the Umeng social SDK: listener types of the share calls.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 means shared; any other code means it failed. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
