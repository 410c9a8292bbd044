/*
 * Loads one fixed server page into a WebView and finishes when the back image is tapped; unlike
 * the other screens here it makes no analytics calls.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * 用户协议界面
 */
public class ActivityXY extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private WebView xy_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xy);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		xy_webView = (WebView) findViewById(R.id.xy_webView);
		iv_fh.setOnClickListener(this);
		// Keeps navigation from the page inside this WebView rather than an external browser;
		// JavaScript is left at the WebView default, which is off.
		xy_webView.setWebViewClient(new WebViewClient());
		xy_webView.loadUrl("http://203.0.113.10/recruitService/xy.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}
}
