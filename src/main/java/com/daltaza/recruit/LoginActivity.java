/*
 * Collects a phone number, password and account type, checks them, and posts them with device
 * details to a login endpoint on a background thread. The worker thread fills a single Message
 * from the JSON reply's code, or from the exception type, and sends it to the main-thread handler.
 * The handler shows a toast or, on success, stores the login in the "config" preferences and opens
 * MainActivity. The account type lives in the status field: the radio group listener updates it
 * and the login click reads it when building the request map. Cancel goes to MainActivity, and the
 * underlined links open registration and password recovery.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.LoginResponse;
import com.daltaza.util.DialogUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.LoginUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/* 账号密码登录按钮 */
	private Button loginButton;

	/* 取消按钮 */
	private ImageView cancelButton;

	/* 注册按钮 */
	private TextView tvRegister;

	/* 忘记密码按钮 */
	private TextView tvForgetPassWord;

	/* 手机号与密码输入框 */
	private EditText tel_text;
	private EditText psw_text;
	private TextView style_text;

	/* 账号类型单选按钮组 */
	private RadioGroup style_group;

	/* 账号类型按钮 */
	private RadioButton worker;
	private RadioButton company;

	/**
	 * 服务器地址
	 */
	private String url = "http://203.0.113.10/recruitService/";
	/**
	 * Request parameters, rebuilt on every login click and read by the worker thread through this
	 * field.
	 */
	private Map<String, String> map;
	private TelephonyManager tm;
	public String imei;
	public String status = "1";// 账户类型：1为求职者，0为招聘方，默认为求职者
	/**
	 * Opened in onCreate on the "config" file, the same file MainActivity reads its status value
	 * from.
	 */
	private SharedPreferences sp;
	/**
	 * Raw body of the last 200 reply; being static, it is shared by every instance of this
	 * activity.
	 */
	public static String result;

	/**
	 * Runs on the main thread that created the activity, so the worker thread reports back through
	 * it instead of touching views or toasts itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.ACCOUNT_LOCK:
				Toast.makeText(getApplicationContext(), "帐号被冻结,请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NAME_PWD_ERROD:
				Toast.makeText(getApplicationContext(), "帐号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.SUCCESS_LOGIN:
				LoginActivity.this.finish();
				// On success the credentials are read again from the input boxes and trimmed. They
				// are then saved with the user and sign from the response and a fixed version
				// string before MainActivity starts.
				LoginResponse loginResponse = (LoginResponse) msg.obj;
				String account = tel_text.getText().toString().trim();
				String psd = psw_text.getText().toString().trim();
				LoginUtil.save2Sp(loginResponse.getUser(), account, psd, loginResponse.getSign(), "1.0.0", sp);

				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			}
		};
	};

	public String deviceSystemVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// 初始化电话服务
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// Both device values are sent with every login request, as deviceId and
		// deviceSystemVersion.
		imei = tm.getDeviceId();// 获取设备id
		deviceSystemVersion = tm.getDeviceSoftwareVersion();
		// Views must be looked up before initListener, which attaches listeners to these fields.
		this.initView();
		initListener();
	}

	private void initListener() {
		this.cancelButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.tvRegister.setOnClickListener(this);
		this.tvForgetPassWord.setOnClickListener(this);
		this.style_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Compares against the buttons' ids; any other id leaves status unchanged, so it
				// keeps its default of "1" until a type is picked.
				if (checkedId == worker.getId()) {
					status = "1";
				} else if (checkedId == company.getId()) {
					status = "0";
				}

			}
		});
	}

	private void initView() {
		this.style_text = (TextView) findViewById(R.id.style_text);
		this.tel_text = (EditText) findViewById(R.id.tel);
		this.psw_text = (EditText) findViewById(R.id.psw);
		this.style_group = (RadioGroup) findViewById(R.id.style_radio);
		this.worker = (RadioButton) findViewById(R.id.worker);
		this.company = (RadioButton) findViewById(R.id.company);
		this.cancelButton = (ImageView) findViewById(R.id.bt_cancel);
		this.loginButton = (Button) findViewById(R.id.bt_login);
		this.tvRegister = (TextView) findViewById(R.id.bt_register);
		this.tvForgetPassWord = (TextView) findViewById(R.id.bt_forget);
		this.tvRegister.setText(Html.fromHtml("<u>注册</u>"));
		this.tvForgetPassWord.setText(Html.fromHtml("<u>忘记密码</u>"));
	}

	/**
	 * 校验登录信息：手机号和密码必填，且需选择用户类型
	 */
	private boolean validate() {
		// Checks run in order and only the first failure shows a dialog, so an empty phone box
		// hides a missing password. Whitespace-only input counts as empty because of trim.
		boolean flag = false;
		if (this.tel_text.getText().toString().trim().equals("")) {
			DialogUtil.showDialog(LoginActivity.this, "提示", "手机号是必填项！", "确定");
		} else if (this.psw_text.getText().toString().trim().equals("")) {
			DialogUtil.showDialog(LoginActivity.this, "提示", "密码是必填项！", "确定");
		} else if (!this.worker.isChecked() && !this.company.isChecked()) {
			DialogUtil.showDialog(LoginActivity.this, "提示", "请选择用户类型", "确定 ");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.bt_cancel:
			// Leaving without logging in still opens MainActivity rather than only closing this
			// screen.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_login:
			if (!validate()) {
				return;
			}
			// The values sent are taken untrimmed, while validate checked only their trimmed form.
			String account = tel_text.getText().toString();
			String password = psw_text.getText().toString();
			map = new HashMap<String, String>();
			map.put("username", account);
			map.put("password", password);
			map.put("status", status);// 账户类型
			map.put("device", "android");
			map.put("deviceId", imei);
			map.put("appVersion", getVersionName());
			map.put("deviceSystemVersion", deviceSystemVersion);
			// The shared url field is pointed at the login path here, before the thread that reads
			// it starts.
			url = "http://203.0.113.10/recruitService/login";

			// One Message is filled on the worker thread and sent once at the end. If the reply is
			// not 200, or its code matches none of the checks, what stays at its default of 0.
			final Message message = Message.obtain();
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpResponse response;
					try {
						response = HttpUtil.postRequest(url, map, LoginActivity.this);
						if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils.toString(response.getEntity());
							LoginResponse loginResponse = JsonUtil.fromJson(result, LoginResponse.class);

							// Only the response code decides the outcome; the literal "241_3" maps
							// to the locked-account toast.
							if (CommonConstant.ERROR_LOGIN_CODE.equals(loginResponse.getCode())) {
								message.what = CommonConstant.NAME_PWD_ERROD;
							} else if ("241_3".equals(loginResponse.getCode())) {
								message.what = CommonConstant.ACCOUNT_LOCK;
							} else if (loginResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.obj = loginResponse;
								message.what = CommonConstant.SUCCESS_LOGIN;
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// Protocol errors are reported as a URL error and other I/O failures as a
						// network error; both still reach the handler through the send below.
						message.what = CommonConstant.URL_ERROR;
					} catch (IOException e) {
						e.printStackTrace();
						message.what = CommonConstant.NETWORK_ERROR;
					}
					handler.sendMessage(message);
				}
			}).start();
			break;

		case R.id.bt_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_forget:
			intent = new Intent(this, FgtpswActivity.class);
			startActivity(intent);
			break;
		}
	}

	/** 获取应用程序版本名称信息 */
	private String getVersionName() {
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty string is sent as appVersion when the package lookup fails.
		return "";
	}

	@Override
	protected void onPause() {
		// Analytics session pause and resume are paired with the activity's own lifecycle calls.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
