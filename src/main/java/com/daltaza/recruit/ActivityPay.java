/*
 * Opens the page named by the payUrl extra in an embedded WebView with JavaScript on; the back
 * image finishes the screen, and pause and resume are reported to the analytics agent.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

/**
 * 支付界面：在WebView中打开升级星级的支付页面
 */
public class ActivityPay extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private WebView pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		pay = (WebView) findViewById(R.id.pay);
		iv_fh.setOnClickListener(this);
		pay.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient, links the page follows load inside this WebView instead of
		// opening an external browser.
		pay.setWebViewClient(new WebViewClient());
		// Requires extras containing payUrl.
		String payUrl = getIntent().getExtras().getString("payUrl");
		pay.loadUrl(payUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
