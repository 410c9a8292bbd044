/*
 * Second step of posting a question: takes the text passed in the "content" extra and lets the
 * user pick one of five categories with radio buttons. It then POSTs sign, content and type to the
 * question service on a worker thread. The "sign" stored in the "config" preferences must be
 * non-empty, or no request is sent. The worker fills one Message and posts it to a main-thread
 * Handler. On success the handler closes the screen and toasts the server's description; otherwise
 * it toasts the network or URL error.
 */
package com.daltaza.pojo.note;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.AddNoteResponse;
import com.daltaza.recruit.R;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 发布问题信息界面
 */
public class AddNoteKindActivity extends Activity {
	private static final int SHOW_KEY = 301;
	/** 返回按钮 */
	private ImageView mBack;
	/** 提交按钮 */
	private TextView mSubmit;
	/** 配置信息存储 */
	private SharedPreferences sp;
	/** 选择发布的问题的类型 */
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	/** 选择的类型，取值 1 到 5 */
	private String mType = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_note_kind);
		String content = getIntent().getStringExtra("content");
		// finish() only schedules closing, so onCreate still goes on to initView and initClick
		// even when no text arrived.
		if (content==null||content.equals("")) {
			finish();
		}
		initView();
		initClick();
	}
	private void initView(){
		mBack = (ImageView) findViewById(R.id.back);
		mSubmit = (TextView) findViewById(R.id.submit);
		mRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.myRadioButton1);
		mRadioButton2 = (RadioButton) findViewById(R.id.myRadioButton2);
		mRadioButton3 = (RadioButton) findViewById(R.id.myRadioButton3);
		mRadioButton4 = (RadioButton) findViewById(R.id.myRadioButton4);
		mRadioButton5 = (RadioButton) findViewById(R.id.myRadioButton5);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		handler.sendEmptyMessageDelayed(SHOW_KEY,100);
	}
	private void initClick(){
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	private void submit(){
		final Message message = Message.obtain();
		final String sign = sp.getString("sign", "");
		// Read again from the launching Intent, whose text onCreate checked for null and empty.
		final String content = getIntent().getStringExtra("content");
		// The checks are independent, so the last checked button in this order wins; with
		// mRadioButton3 checked, mType becomes "3". If none is checked, mType keeps its previous
		// value, which starts as "1".
		if (mRadioButton1.isChecked()) {
			mType = "1";
		}
		if (mRadioButton2.isChecked()) {
			mType = "2";
		}
		if (mRadioButton3.isChecked()) {
			mType = "3";
		}
		if (mRadioButton4.isChecked()) {
			mType = "4";
		}
		if (mRadioButton5.isChecked()) {
			mType = "5";
		}
			// Without a sign the click does nothing, not even a toast.
			if (!TextUtils.isEmpty(sign)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("sign", sign);
							map.put("content", content);
							// The type is sent as one of the strings "1" to "5".
							map.put("type", mType);
							HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/question/problem/add", map,AddNoteKindActivity.this);
							// A null or non-200 response leaves message.what at 0, and
							// handleMessage has no case for 0.
							if (response != null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
								String result = EntityUtils.toString(response.getEntity());
								addNoteResponse = JsonUtil.fromJson(result,AddNoteResponse.class);
								// Both branches put the reply in obj, but the handler reads the
								// addNoteResponse field instead.
								if (addNoteResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
									message.obj = addNoteResponse;
									message.what = 1;
								}
								else{
									message.obj = addNoteResponse;
									message.what = CommonConstant.OPERATOR_FAIL;
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						// Sent whatever the outcome, so a caught exception still reaches the
						// handler as URL_ERROR or NETWORK_ERROR.
						handler.sendMessage(message);
					}
				}).start();
			}
	}
	/** 发布问题所返回的信息 */
	private AddNoteResponse addNoteResponse;
	/**
	 * Created with the activity on the main thread, so finish() and the toasts below run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// The toast uses the application context, so it still shows after finish()
					// closes this screen.
					finish();
					Toast.makeText(getApplicationContext(),addNoteResponse.getDesc(),Toast.LENGTH_SHORT).show();
					break;
				case CommonConstant.NETWORK_ERROR:
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					break;
				case CommonConstant.URL_ERROR:
					Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	/**
	 * Reports pause and resume to the analytics agent so it can time visits to this page.
	 */
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
