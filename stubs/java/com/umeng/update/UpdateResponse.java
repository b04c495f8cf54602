// Stand-in for the Umeng update SDK: the answer handed to UmengUpdateListener.
package com.umeng.update;

/**
 * Plain holder of the server's version and update flag.
 */
public class UpdateResponse {

	/** Latest version known to the server. */
	public String version;

	/** True when version is newer than the app's own versionName. */
	public boolean hasUpdate;
}
