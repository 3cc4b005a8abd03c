// Stand-in for the Umeng social SDK's platform list, which no registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
