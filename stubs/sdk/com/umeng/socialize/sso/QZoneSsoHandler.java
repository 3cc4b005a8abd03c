// Stand-in for the Umeng social SDK's QZone SSO handler, which no registry serves.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
		super(5652);
	}
}
