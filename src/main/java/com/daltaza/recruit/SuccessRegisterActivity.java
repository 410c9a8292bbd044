/*
 * Shown after a successful registration, this screen offers two buttons: skip straight to the main
 * screen, or go on to fill in a profile. The profile screen it opens depends on the "status" value
 * kept in the "config" preferences, which picks either the worker detail screen or the company
 * detail screen. The Back key acts like Skip, and pause and resume are reported to Umeng
 * analytics.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.recruit.boss.CompanyDetailActivity;
import com.daltaza.recruit.client.WorkerDetailActivity;

public class SuccessRegisterActivity extends Activity{
	private Button Improve;
	private Button Skip;
	private SharedPreferences sp;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rgs_success);
		// The "status" value in this "config" preferences file is read only when Improve is
		// tapped, so it reflects whatever was stored by then.
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		Improve = (Button) findViewById(R.id.improve);
		Skip = (Button) findViewById(R.id.skip);
		//点击跳过进入主界面
		Skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuccessRegisterActivity.this,MainActivity.class);
				startActivity(intent);
				// Finishing takes this screen off the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		});
		//点击完善进入完善界面（status 1 为求职者，0 为企业）
		Improve .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing "status" key reads as 0 and so opens the company screen; any value
				// other than 0 or 1 opens nothing, and this screen stays open in every case.
				if(sp.getInt("status", 0) == 1){
					Intent intent = new Intent(SuccessRegisterActivity.this,WorkerDetailActivity.class);
					startActivity(intent);
				}else if (sp.getInt("status", 0) == 0){
					Intent intent = new Intent(SuccessRegisterActivity.this,CompanyDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back does the same as Skip; any other key returns false without calling the
			// superclass, so it is reported as not handled.
			if(keyCode==KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			else{
				return false;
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
