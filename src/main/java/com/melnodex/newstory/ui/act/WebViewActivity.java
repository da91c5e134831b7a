/*
 * Full-screen in-app browser. onCreate reads a URL and a title from the launching Intent's "adUrl"
 * and "adTitle" extras, sets up a WebView with JavaScript, DOM storage and zoom enabled, and loads
 * the URL. http and https links stay inside the WebView, while other schemes are sent out as VIEW
 * intents. The back key first walks back through page history, and the left button always finishes
 * with a slide animation.
 */
package com.melnodex.newstory.ui.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.ui.widget.DuoImageView;

import framework.core.common.utils.StringUtils;

public class WebViewActivity extends Activity {

	private WebView webView;

	final Activity activity = this;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		TextView mTitleTextView = (TextView) findViewById(R.id.tv_fragment_title);
		DuoImageView btnLeft = (DuoImageView) findViewById(R.id.iv_left_btn);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});

		Intent intent = getIntent();
		String adUrl = intent.getStringExtra("adUrl");
		String adTitle = intent.getStringExtra("adTitle");
		// findViewById returns null when the layout has no view with that id, hence the check. A
		// missing or empty title falls back to a fixed default string.
		if (mTitleTextView != null) {
			mTitleTextView.setText(StringUtils.isEmpty(adTitle) ? "宝宝商城"
					: adTitle);
		}

		webView = (WebView) findViewById(R.id.webview_window);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);

		// The WebView takes focus here and again on each touch below, so inputs inside the page
		// can get focus.
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the WebView still handles its
				// own scrolling and taps.
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView paramWebView,
					String paramString) {
				// A URL starting with "https:" reloads inside this WebView, while one starting
				// with "tel:" goes to an Intent. Returning true in both cases stops the WebView
				// from navigating by itself.
				if ((paramString.startsWith("http:"))
						|| (paramString.startsWith("https:"))) {
					paramWebView.loadUrl(paramString);
					return true;
				}
				// Non-web schemes are handed to other apps
				try {
					// If no installed app handles the scheme, startActivity throws, the exception
					// is swallowed, and the tap does nothing.
					Intent localIntent = new Intent("android.intent.action.VIEW",
							Uri.parse(paramString));
					WebViewActivity.this.startActivity(localIntent);
				} catch (Exception localException) {
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		webView.loadUrl(adUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is only hidden here; this method does not destroy it.
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. Back steps through the WebView's history and
		// finishes only when no earlier page is left, and the key is consumed either way.
		if (paramInt == 4) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finishWithAnimation();
			return true;
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	private void finishWithAnimation(){
		this.finish();
		// overridePendingTransition is called right after finish() so the slide animation applies
		// to this exit.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

}
