/*
 * Screen that fills a title with the application label and a second text with the installed
 * version name, read from the package manager. Tapping the back image finishes it, and the
 * analytics agent is told of each pause and resume.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面：显示应用名称和版本号
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private TextView tv_title;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_fh.setOnClickListener(this);
		PackageManager pm = getPackageManager();
		tv_title.setText(getApplicationInfo().loadLabel(pm));
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			tv_version.setText("版本号：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
