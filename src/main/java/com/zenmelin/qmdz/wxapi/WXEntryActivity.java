/*
 * Activity whose behaviour comes entirely from Umeng's WXCallbackActivity.
 */
package com.zenmelin.qmdz.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
