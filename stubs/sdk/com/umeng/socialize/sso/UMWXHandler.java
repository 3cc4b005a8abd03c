// Stand-in for the Umeng social SDK's WeChat handler, which no registry serves: titles are not used.
package com.umeng.socialize.sso;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
