/*
 * Collects a phone number, SMS verification code, a password typed twice, a user type and
 * agreement consent, then registers a new account with the recruitService backend. Tapping the
 * code button checks the phone and posts it to randCode on a background thread. Tapping register
 * runs validate and posts username, password, status and checkCode to register. Each worker thread
 * reports back through handler with a Message whose what value picks a dialog, a toast or the
 * 60-second MyCount countdown on the main thread. validate and validatePhone fill the username and
 * password fields that the request maps then read, so they must run first.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.RegisterResponse;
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
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText tel_text;
	private EditText check_text;
	private EditText psw1_text;
	private EditText psw2_text;
	private Button registerButton;
	private TextView checkButton;// 获取验证码text
	private Button xyButton;// 服务协议按钮
	private RadioGroup style_group;
	private RadioButton worker;
	private RadioButton company;
	/**
	 * Raw response body of the latest request, written by whichever worker thread finished last;
	 * it is static, so it is shared across instances.
	 */
	public static String result;
	/**
	 * Static user type sent as the status parameter. It defaults to "1" and only the radio group
	 * listener changes it, so a value chosen in one instance carries over to the next.
	 */
	public static String status = "1";// 求职者为1,招聘者为0
	private ImageView returnButton;
	/**
	 * Request parameters rebuilt on every tap; the worker thread reads this field when posting
	 * rather than a local copy.
	 */
	private Map<String, String> map;
	/**
	 * Replaced with the full endpoint before each request starts; the thread reads it when it
	 * runs.
	 */
	private String url = "http://203.0.113.10/recruitService/";
	/**
	 * Message codes handled only by this activity's handler; the other what values come from
	 * CommonConstant.
	 */
	protected static final int SUCCESS_REGISTER = 110;
	protected static final int USERNAME_EXIST = 333;
	protected static final int FAILED_REGISTER = 444;
	private CheckBox checkBox;
	/**
	 * Set by validate or validatePhone from the trimmed phone field; the request maps read it, so
	 * those checks must run before a request is built.
	 */
	private String username;
	private String password;
	public String checkCode;
	private SharedPreferences sp;// 本地记录文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		// 初始化组件
		initView();
		// 初始化点击事件
		initOnclick();
		// Preferences file named config that LoginUtil.save2Sp writes to after a successful
		// registration.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);

		// 点击选择雇员身份
		style_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Keeps status in step with the checked radio button; any other id leaves the
				// previous value.
				if (checkedId == worker.getId()) {
					status = "1";
				} else if (checkedId == company.getId()) {
					status = "0";
				}
			}
		});
	}

	// 初始化点击事件
	private void initOnclick() {
		registerButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		xyButton.setOnClickListener(this);
	}

	//初始化组件
	private void initView() {
		returnButton = (ImageView) findViewById(R.id.rgs_cancelbutton);
		style_group = (RadioGroup) findViewById(R.id.rgs_style_radio);
		worker = (RadioButton) findViewById(R.id.rgs_worker);
		company = (RadioButton) findViewById(R.id.rgs_company);
		tel_text = (EditText) findViewById(R.id.rgs_tel);
		check_text = (EditText) findViewById(R.id.rgs_check);
		checkButton = (TextView) findViewById(R.id.check_button);
		psw1_text = (EditText) findViewById(R.id.rgs_psw1);
		psw2_text = (EditText) findViewById(R.id.rgs_psw2);
		registerButton = (Button) findViewById(R.id.rgs_register_button);
		xyButton = (Button) findViewById(R.id.xy_button);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
	}

	// 验证信息
	private boolean validate() {
		// The checks run in a fixed order and stop at the first failure with a single dialog:
		// phone present, phone 11 characters long, code present, passwords equal, length at least
		// 6, type chosen, agreement ticked.
		username = tel_text.getText().toString().trim();
		if (username.equals("")) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "手机号是必填项！",
					"确定");
			return false;
		} else if (!isMobileNo(username)) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "请输入正确格式的手机号码！",
					"确定");
			return false;
		}
		if (check_text.getText().toString().trim().equals("")) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "验证码是必填项！",
					"确定");
			return false;
		}
		password = psw1_text.getText().toString().trim();
		// Compares the untrimmed text but stores the trimmed first field, so "abc123 " typed twice
		// passes and "abc123" is sent.
		if (!psw1_text.getText().toString().equals(psw2_text.getText().toString())) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "两次输入密码不一致！",
					"确定");
			return false;
		}
		// Length is measured after trimming: "  abc12 " trims to 5 characters and is rejected.
		if (password.length() < 6) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "密码不得小于6位！",
					"确定");
			return false;
		}
		if (password.equals("")) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "请输入密码！",
					"确定");
			return false;
		}
		// Only the else branch does anything; if either radio button is checked, control falls
		// through.
		if (worker.isChecked() || company.isChecked()) {

		} else {
			DialogUtil
					.showDialog(RegisterActivity.this, "提示", "请选择用户类型", "确定");
			return false;
		}
		if (checkBox.isChecked()) {

		} else {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "请阅读并同意《服务协议》！",
					"确定");
			return false;
		}
		return true;
	}

	// 判断输入手机号是否为11位
	public boolean isMobileNo(String Num) {
		// Only the length is tested: "12345678901" passes and a 13-character entry with spaces
		// fails.
		if (Num.length() != 11) {
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rgs_cancelbutton:
			finish();
			break;
		case R.id.check_button:// 点击获得验证码按钮
			if (validatePhone()) {// 验证手机号
				// 创建集合封装请求参数
				map = new HashMap<String, String>();
				// validatePhone has just set username, so it holds the trimmed 11-character
				// number.
				map.put("phone", username);
				// 创建请求路径
				url = "http://203.0.113.10/recruitService/randCode";
				// 创建message对象，给定一个消息标示，用于区别不同消息
				final Message message = Message.obtain();
				new Thread(new Runnable() {// 创建线程
					@Override
					public void run() {
						try {
							HttpResponse response = HttpUtil.postRequest(url,
									map, RegisterActivity.this);// post提交请求
							// Only HTTP 200 together with the success code sets SUCCESS_GETCODE,
							// which starts the countdown; any other status or code sends the
							// message without setting what.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 访问成功
								// 获得返回结果
								result = EntityUtils.toString(response
										.getEntity());
								RegisterResponse registerResponse = JsonUtil
										.fromJson(result,
												RegisterResponse.class);
								String code = registerResponse.getCode();
								if (code.equals(CommonConstant.SUCCESS_CODE)) {
									message.what = CommonConstant.SUCCESS_GETCODE;
								} 
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						// 传递消息
						handler.sendMessage(message);
					}
				}).start();
			}
			break;
		case R.id.rgs_register_button:// 点击注册按钮
			if (validate()) {// 1.验证输入的信息
				// 创建集合封装请求参数
				checkCode = check_text.getText().toString();
				map = new HashMap<String, String>();
				map.put("username", username);
				map.put("password", password);
				map.put("status", status);
				map.put("checkCode", checkCode);
				// 创建请求路径
				url = "http://203.0.113.10/recruitService/register";
				// 创建message对象，给定一个消息标示，用于区别不同消息
				final Message message = Message.obtain();
				new Thread(new Runnable() {// 创建线程
					@Override
					public void run() {
						// 提交注册请求
						try {
							HttpResponse response = HttpUtil.postRequest(url,
									map, RegisterActivity.this);// post提交请求
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 访问成功
								// 获得返回结果
								result = EntityUtils.toString(response
										.getEntity());
								RegisterResponse registerResponse = JsonUtil
										.fromJson(result,
												RegisterResponse.class);
								String code = registerResponse.getCode();
								// On success the worker thread does four things before sending the
								// message. It saves the user, sign, phone, password and version
								// "1.0.0" to config, sends a broadcast with action
								// com.daltaza.successRegister, opens SuccessRegisterActivity and
								// finishes this activity.
								if (code.equals(CommonConstant.SUCCESS_CODE)) {
									// 存储RegisterResponse返回的数据user、sign、version
									LoginUtil.save2Sp(
											registerResponse.getUser(),
											username, password,
											registerResponse.getSign(),
											"1.0.0", sp);

									Intent intentRegister = new Intent();
									intentRegister
											.setAction("com.daltaza.successRegister");
									sendBroadcast(intentRegister);
									Intent intent = new Intent(
											RegisterActivity.this,
											SuccessRegisterActivity.class);
									startActivity(intent);
									finish();
									// handler has an empty case for SUCCESS_REGISTER because the
									// screen change has already happened.
									message.what = SUCCESS_REGISTER;
								} else if (code.equals(CommonConstant.REGISTER_REPEAT_CODE)) {// 手机号已被注册
									message.what = USERNAME_EXIST;
								} else if (code.equals("240_2")) {
									message.what = FAILED_REGISTER;
								} else if (code.equals(CommonConstant.CHECK_CODE_ERROE)) {
									message.what = CommonConstant.CHECK_CODE_WRONG;
								}
							}
						} catch (ClientProtocolException e) {
							// Both exceptions still reach sendMessage below, so the user sees a
							// URL or network toast.
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						// 传递消息
						handler.sendMessage(message);
					}
				}).start();
			}
			break;
		case R.id.xy_button:
			// Opens the service agreement screen without finishing this one, so the checkbox can
			// still be ticked after reading.
			Intent intent = new Intent(RegisterActivity.this, ActivityXY.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 验证手机号
	private boolean validatePhone() {
		// Runs the same phone checks as the start of validate, alone, so a code can be requested
		// before the passwords and type are filled in.
		username = tel_text.getText().toString().trim();
		if (username.equals("")) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "手机号是必填项！",
					"确定");
			return false;
		} else if (!isMobileNo(username)) {
			DialogUtil.showDialog(RegisterActivity.this, "提示", "请输入正确格式的手机号码！",
					"确定");
			return false;
		}
		return true;
	}
	


	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and show dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_REGISTER:
				break;
			case USERNAME_EXIST:
				DialogUtil.showDialog(RegisterActivity.this, "提示",
						"手机号已被注册，请重新输入", "确定");
				break;
			case FAILED_REGISTER:
				DialogUtil.showDialog(RegisterActivity.this, "提示", "注册失败，请重试!",
						"确定");
				break;
			case CommonConstant.SUCCESS_GETCODE:
				Toast.makeText(getApplicationContext(), "获取验证码成功！",
						Toast.LENGTH_LONG).show();
				// 获得验证码后 设置验证码不可点击 定时器每隔1秒减少获取验证码上面的按钮
				MyCount mc = new MyCount(60000, 1000);
				mc.start();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.CHECK_CODE_WRONG:
				Toast.makeText(getApplicationContext(), "您输入的手机验证码不正确！注册失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Countdown that locks the code button and the phone field while it runs, so the phone number
	 * cannot change while a sent code is pending.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the button, re-enables touch focus on the phone field and then focuses it.
			checkButton.setText("重新发送");
			// 设置按钮为可点击
			checkButton.setClickable(true);
			// 设置输入框可输入
			tel_text.setFocusableInTouchMode(true);
			tel_text.setFocusable(true);
			// 重新获取焦点
			tel_text.requestFocus();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 42500 ms left shows "42秒后重发". Clickable and focus are
			// set to false on every tick, not only the first.
			checkButton.setText((millisUntilFinished / 1000) + "秒后重发");
			// 设置按钮为不可点击
			checkButton.setClickable(false);
			// 设置输入框不可输入
			tel_text.setFocusable(false);
			tel_text.setFocusableInTouchMode(false);
		}
	}

	@Override
	protected void onPause() {
		// MobclickAgent is notified before the superclass call on both pause and resume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
