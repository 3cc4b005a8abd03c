/*
 * Hosts a web community page in a WebView inside a fragment, with a spinning loading overlay shown
 * while each page loads. setWebView turns on JavaScript, DOM storage and zoom, and keeps http
 * links inside the WebView. It also holds back network images until the first resource loads or
 * the page finishes. back() lets the host step through the web history, skipping a login page.
 * Once no history is left, it passes control to MainActivity.backCodeListener.
 */
package com.app.choumei.hairstyle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ZoneFragment extends Fragment {

	private View rootView;
	private WebView webview;
	private WebSettings webSettings;
	RelativeLayout loadingRl;
	ImageView loadingIv;
	private String url = "http://wx.wsq.qq.com/YOUR_COMMUNITY_ID";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zone_activity, container, false);
		webview = (WebView) rootView.findViewById(R.id.webView);
		loadingRl = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		// The spinner is looked up inside loadingRl, which the WebViewClient shows on each page
		// start and hides on each page finish.
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
		loadingIv.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_image));
		setWebView();
		// Loads after setWebView so the settings and both clients are in place for the first page.
		webview.loadUrl(url);
		return rootView;
	}

	/**
	 * When the WebView has no history, getActivity() must be a MainActivity, or the cast throws.
	 */
	public void back() {
		if (this.webview.canGoBack()) {
			String touchLoginUrl = "http://pt.3g.qq.com/s?aid=touchLogin";
			// 跳过登录页，直接回到登录前的页面
			if (webview.getUrl().contains(touchLoginUrl) && webview.canGoBackOrForward(-2)) {
				// Steps back two entries so the login page itself is skipped, not just left;
				// with only one entry before it, a plain step back leaves it.
				webview.goBackOrForward(-2);
			} else {
				webview.goBack();
			}
		} else {
			((MainActivity) getActivity()).backCodeListener();
		}
	}

	private void setWebView() {
		webview.requestFocusFromTouch();
		webSettings = webview.getSettings();
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Network images start blocked so text renders first; onLoadResource and onPageFinished
		// lift the block, and nothing sets it again for later pages.
		webSettings.setBlockNetworkImage(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL means navigation never leaves this WebView; http
				// and https links are loaded here, and any other scheme or an empty URL is
				// dropped.
				if (!"".equals(url) && url.startsWith("http")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Runs for every failed load; the WebView's own context stays set after the
				// fragment is detached, when getActivity() is null.
				Toast.makeText(view.getContext(), "页面 加载还是失败了,请重新加载!",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Runs on every resource load, so the image block is lifted as soon as the first
				// resource arrives rather than at page finish.
				webSettings.setBlockNetworkImage(false);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webSettings.setBlockNetworkImage(false);
				loadingRl.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingRl.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

	}

}
