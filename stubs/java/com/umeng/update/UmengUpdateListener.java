// Stand-in for the Umeng update SDK: callback that receives the answer of UmengUpdateAgent.update().
package com.umeng.update;

/**
 * Callback that receives one update check's status and response.
 */
public interface UmengUpdateListener {

	/**
	 * updateStatus 0: a newer version exists; 1: the app is up to date; 3: the request failed
	 * (updateInfo is null then).
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
