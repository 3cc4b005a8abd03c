// Stand-in for the Umeng social SDK's SSO handler, which no registry serves: it starts no activity and ignores results.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private final int mRequestCode;

	protected UMSsoHandler(int requestCode) {
		mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
