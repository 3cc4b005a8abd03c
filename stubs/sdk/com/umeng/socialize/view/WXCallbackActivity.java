// Stand-in for the Umeng social SDK's WeChat callback screen, which no registry serves: a plain Activity.
package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
