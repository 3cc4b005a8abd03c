// Stand-in for the Umeng social SDK's per-platform share content, which no registry serves: the content is not sent.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	public void setTitle(String title) {
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
