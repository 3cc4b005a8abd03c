// Stand-in for the Umeng share and sign-in service, which no registry serves: no network; shares and sign-ins succeed for a fixed local account, posted to the main thread.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final String LOCAL_ACCOUNT = "localuser";

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/**
	 * Dropped here; the Umeng SDK keeps the content for the next share.
	 */
	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	public void setShareImage(UMImage image) {
	}

	/**
	 * Unlike the Umeng SDK, which posts to the chosen platform, this stub sends nothing and always
	 * reports code 200.
	 */
	public void postShare(Context context, final SHARE_MEDIA media, final SocializeListeners.SnsPostListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(media, STATUS_OK, mEntity);
			}
		});
	}

	public void login(Context context, SHARE_MEDIA media, final SocializeListeners.SocializeClientListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(STATUS_OK, mEntity);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA media, final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(media));
		info.put("profile_image_url", "");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(STATUS_OK, info);
			}
		});
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA media, final SocializeListeners.UMAuthListener listener) {
		final Bundle value = new Bundle();
		value.putString("uid", uid(media));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(media);
				listener.onComplete(value, media);
			}
		});
	}

	private static String uid(SHARE_MEDIA media) {
		return media.name().toLowerCase(Locale.US) + "_" + LOCAL_ACCOUNT;
	}
}
