// Stand-in for the Umeng social SDK's Tencent Weibo SSO handler, which no registry serves.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(5651);
	}
}
