/*
 * Runs a password reset by phone. It checks the mobile number, asks the server for a verification
 * code, then posts the phone, the code and the new password entered twice. Each request runs on a
 * new background thread that parses the JSON reply, puts an outcome code in a Message and passes
 * it to the handler. The handler works on the main thread: it shows toasts, goes back to
 * MainActivity after a reset or starts a 60-second countdown once a code is sent. The url, map and
 * result fields are shared by the click handler and these threads, and each click overwrites url
 * and map before its thread starts.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.RegisterResponse;
import com.daltaza.util.DialogUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class FgtpswActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts as the service base. Each button replaces it with a full endpoint just before
	 * starting its thread, so a thread reads whatever the latest click stored.
	 */
	private String url = "http://203.0.113.10/recruitService/";
    private String result;
    /**
     * Form parameters passed to HttpUtil.postRequest; rebuilt on every click.
     */
    private Map<String, String> map;

	private ImageButton bt_back;// 返回

	private EditText et_tel;// 手机号码
	private EditText et_check;// 验证码
	private EditText et_new_psw;// 新密码
	private EditText et_re_psw;// 确认新密码

	private Button bt_find;// 找回密码
	private Button bt_check;// 获取验证码

	private final int TIME = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fgt);
		// Views must be looked up before initClick attaches listeners to them.
		initView();
		initClick();
	}

	public void initView() {
		bt_back = (ImageButton) findViewById(R.id.bt_fgtpsw_cancel);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_check = (EditText) findViewById(R.id.et_check);
		et_new_psw = (EditText) findViewById(R.id.new_psw1);
		et_re_psw = (EditText) findViewById(R.id.new_psw2);
		bt_find = (Button) findViewById(R.id.bt_find);
		bt_check = (Button) findViewById(R.id.bt_check);

	}

	public void initClick() {
		bt_back.setOnClickListener(this);
		bt_find.setOnClickListener(this);
		bt_check.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three buttons share this one listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.bt_fgtpsw_cancel:
			this.finish();
			break;
		case R.id.bt_check: {// 获取验证码
			final String username = et_tel.getText().toString().trim();
			// validatePhone shows its own dialog when it fails, so nothing else happens here.
			if (validatePhone()) {
				map = new HashMap<String, String>();
				map.put("phone", username);
				url = "http://203.0.113.10/recruitService/randCode";
				// Obtained before the thread starts. Its what field stays at the default from
				// Message.obtain unless a branch below sets it, and it is sent exactly once at the
				// end of run().
				final Message message = Message.obtain();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpResponse response = HttpUtil
									.postRequest(url, map, FgtpswActivity.this);
							// Only an HTTP 200 body is read and parsed; the reply's code string is
							// compared with SUCCESS_CODE.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// 请求的服务器应答状态
								result = EntityUtils.toString(response
										.getEntity());
								RegisterResponse registerResponse = JsonUtil
										.fromJson(result,
												RegisterResponse.class);
								if (registerResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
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
						// Hands the outcome to the main-thread handler, because Toast and view
						// calls must not run on this worker thread.
						handler.sendMessage(message);
					}
				}).start();
			}
			break;
		}


		case R.id.bt_find:// 找回密码
			if (validate()) {
				url = "http://203.0.113.10/recruitService/password/reset";
				map = new HashMap<String, String>();
				// Here the phone is sent untrimmed. validate() has already rejected any text with
				// spaces, because the pattern allows digits only.
				map.put("phone", et_tel.getText().toString());
				map.put("checkCode", et_check.getText().toString());
				map.put("newPassword", et_new_psw.getText().toString());
				map.put("rePassword", et_re_psw.getText().toString());
				final Message message = Message.obtain();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpResponse response = HttpUtil
									.postRequest(url, map, FgtpswActivity.this);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// 请求的服务器应答状态
								result = EntityUtils.toString(response
										.getEntity());
								BaseResponse baseResponse = JsonUtil.fromJson(
										result, BaseResponse.class);
								if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
									// 0x01 is 1, the value the handler's case 1 treats as a
									// successful reset.
									message.what = 0x01;
								}
								else if (baseResponse.getCode().equals(CommonConstant.CHECK_CODE_ERROE)) {
									message.what = CommonConstant.CHECK_CODE_WRONG;
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						handler.sendMessage(message);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes this screen and opens MainActivity. The toast uses the application
                // context, so it still shows after finish().
                case 1:
                    finish();
                    Intent intent = new Intent(FgtpswActivity.this, MainActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "重置成功！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.NETWORK_ERROR:
                    Toast.makeText(getApplicationContext(), "网络连接异常",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.URL_ERROR:
                    Toast.makeText(getApplicationContext(), "URL错误",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.ACCOUNT_LOCK:
                    Toast.makeText(getApplicationContext(), "帐号被冻结,请联系管理员",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.CHECK_CODE_WRONG:
                	Toast.makeText(getApplicationContext(), "您输入的手机验证码不正确！找回密码失败！", Toast.LENGTH_SHORT).show();
                    break;
                case CommonConstant.SUCCESS_GETCODE:
                	Toast.makeText(getApplicationContext(), "获取验证码成功！",Toast.LENGTH_LONG).show();
                    // 60000 ms in total with a tick every 1000 ms, so the code button stays locked
                    // for about a minute.
                    MyCount mc = new MyCount(60000, 1000); // 倒计时的方法
                    mc.start();
                    break;
                default:
                    break;
            }
        }
    };
    
    //判断是否为 合法手机号
    public boolean isMobileNo(String Num) {    
    	// Needs exactly 11 digits, a leading 1 and a second digit from 3 to 9. For example,
    	// 13812345678 matches, while 12812345678 and 1381234567 do not.
    	Pattern p = Pattern.compile("^1[3-9]\\d{9}$");    
    	Matcher m = p.matcher(Num);    
    	return m.matches();    
    }
    
    /**
     * 校验找回密码的输入
     */
    public boolean validate() {
    	// Checks run in order and stop at the first failure, so only one dialog appears. The
    	// minimum length applies to the new password, and equality with the repeat is checked
    	// last.
    	if (et_tel.getText().toString().equals("")) {
    		DialogUtil.showDialog(FgtpswActivity.this, "提示", "手机号不能为空！", "确定");
    		return false;
    	}
    	else if (!isMobileNo(et_tel.getText().toString())) {
    		DialogUtil.showDialog(FgtpswActivity.this, "提示", "请输入正确格式的手机号码！", "确定");
    		return false;
    	}
    	else if(et_check.getText().toString().equals("")){
    		DialogUtil.showDialog(FgtpswActivity.this, "提示", "手机验证码不能为空！", "确定");
    		return false;
    	}
    	else if (et_new_psw.getText().toString().length() < 6) {
    		DialogUtil.showDialog(FgtpswActivity.this, "提示", "密码不得小于6位！", "确定");
    		return false;
    	}
    	else if (!et_new_psw.getText().toString().equals(et_re_psw.getText().toString())) {
        	DialogUtil.showDialog(FgtpswActivity.this, "提示", "两次密码不一致", "确定");
        	return false;
        }
        return true;
    }
    
    private boolean validatePhone() {
    	// Trimmed first, so a field holding only spaces counts as empty.
    	final String username = et_tel.getText().toString().trim();

        //判空
        if (username.equals("")) {
        	DialogUtil.showDialog(FgtpswActivity.this, "提示", "手机号是必填项！", "确定");
            return false;
        }
        
        //判断是否合法手机号码
    	if (!isMobileNo(username)) {
    		DialogUtil.showDialog(FgtpswActivity.this, "提示", "请输入正确格式的手机号码！", "确定");
    		return false;
    	}else{
    		return true;
    	}
	}

	@Override
	protected void onPause() {
		// Umeng session tracking is paired with the lifecycle, with onPause here and onResume
		// below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Countdown that keeps the code button and the phone field locked between code requests.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕的方法
			bt_check.setText("重新发送");
			// When time runs out, the button and the phone field are usable again and focus
			// returns to the number.
			bt_check.setClickable(true);
			et_tel.setFocusableInTouchMode(true);
			et_tel.setFocusable(true);
			et_tel.requestFocus();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			bt_check.setText(millisUntilFinished / 1000 + "秒后重发");
			// The label above uses integer division: 42500 ms remaining shows as 42. Disabling
			// focus on every tick keeps the number from being edited while the sent code is
			// pending.
			bt_check.setClickable(false);
			et_tel.setFocusable(false);
			et_tel.setFocusableInTouchMode(false);
		}
	}
}
