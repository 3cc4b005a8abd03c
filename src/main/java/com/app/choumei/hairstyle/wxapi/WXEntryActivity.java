/*
 * Empty activity that inherits all of its behaviour from Umeng's WeChat callback activity.
 */
package com.app.choumei.hairstyle.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
