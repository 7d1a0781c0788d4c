/*
 * Shows one web page whose address arrives in the Constant.WEB_URL intent extra, with a progress
 * bar over it until loading ends.
 */
package com.example.rapidnote.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.rapidnote.R;
import com.example.rapidnote.common.Constant;

/**
 * 显示帮助、关于我们等网页，网址来自Constant.WEB_URL
 */
public class WebShowActivity extends Activity {
	WebView mWebView;
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mProgressBar = (ProgressBar) findViewById(R.id.pbar_about_us);
		mWebView = (WebView) findViewById(R.id.webview_about_us);
		// The client is set before loadUrl so the first onPageFinished already reaches it; the bar
		// is hidden on that first finish, and nothing here shows it again.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE); // 加载完成后隐藏进度条
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra(Constant.WEB_URL));
	}
}
