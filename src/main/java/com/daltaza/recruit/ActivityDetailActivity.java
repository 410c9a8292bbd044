/*
 * Shows one item passed entirely through intent extras: an image loaded from a URL string, a name
 * and a description. Nothing but the image is fetched, and tapping the back image finishes the
 * screen.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动详情界面：活动图片、名称和介绍
 */
public class ActivityDetailActivity extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private SmartImageView siv_activity;
	private TextView title;
	private TextView desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_activity);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		siv_activity = (SmartImageView) findViewById(R.id.siv_activity);
		title = (TextView) findViewById(R.id.title);
		desc = (TextView) findViewById(R.id.desc);
		iv_fh.setOnClickListener(this);
		// Needs extras on the starting intent; the keys read are headImage, activity_name and
		// desc.
		Bundle bundle = getIntent().getExtras();
		String headImage = bundle.getString("headImage");
		// An empty or missing URL skips loading, so the image view keeps its layout content.
		if (!TextUtils.isEmpty(headImage)) {
			siv_activity.setImageUrl(headImage);
		}
		// A missing key gives null, which TextView shows as empty text.
		title.setText(bundle.getString("activity_name"));
		desc.setText(bundle.getString("desc"));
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
