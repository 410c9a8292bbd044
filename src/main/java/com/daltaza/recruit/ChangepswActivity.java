/*
 * Changes the logged-in user's password. The change button runs validate, which fills old_psw and
 * new_psw, then posts both with the stored sign on a background thread. That thread maps the
 * server's response code to a message what value and sends it to handler, which runs on the main
 * thread. handler then shows a toast, and on success also removes the stored password and
 * finishes, or opens LoginActivity when the server reports no login.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class ChangepswActivity extends Activity implements OnClickListener {

	private EditText et_old_psw;
	private EditText et_new_psw1;
	private EditText et_new_psw2;
	private Button bt_change;
	private ImageView bt_back;

	private String url;
	private String old_psw;
	private String new_psw;
	private String result;
	private Map<String, String> map;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_psw);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		url = "http://203.0.113.10/recruitService/password";
		initView();
		initOnClick();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		bt_back = (ImageView) findViewById(R.id.bt_changepsw_cancel);
		et_old_psw = (EditText) findViewById(R.id.old_psw);
		et_new_psw1 = (EditText) findViewById(R.id.new_psw1);
		et_new_psw2 = (EditText) findViewById(R.id.new_psw2);
		bt_change = (Button) findViewById(R.id.bt_change);
	}

	public void initOnClick() {
		bt_back.setOnClickListener(this);
		bt_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_changepsw_cancel:
			finish();
			break;

		case R.id.bt_change:
			// rePassword repeats new_psw because validate has already required the two
			// new-password fields to match.
			if (validate()) {
				map = new HashMap<String, String>();
				map.put("oldPassword", old_psw);
				map.put("newPassword", new_psw);
				map.put("rePassword", new_psw);
				map.put("sign", sp.getString("sign", ""));
				// Message.obtain starts with what 0; if the status is not 200 or the code matches
				// none of the four checks, what stays 0 and handler, which has no case for 0, does
				// nothing.
				final Message message = Message.obtain();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpResponse httpResponse = HttpUtil.postRequest(url,map,ChangepswActivity.this);
							// Only an HTTP 200 body is parsed; it is read as BaseResponse and only
							// its code decides the outcome.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(httpResponse.getEntity());
								BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
								if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
									message.what = 1;
								} else if (baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)) {
									message.what = CommonConstant.NO_LOGIN;
								} else if (baseResponse.getCode().equals(CommonConstant.OLD_PASSWORD_ERROR_CODE)) {
									message.what = CommonConstant.OLD_PASSWORD_ERROR;
								} else if (baseResponse.getCode().equals(CommonConstant.SYSTEM_ERROR_CODE)) {
									message.what = CommonConstant.SYSTEM_ERROR;
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						// Reached after the response is handled or after a ClientProtocolException
						// or IOException is caught, so those paths each deliver one message.
						handler.sendMessage(message);
					}
				});
				thread.start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks stop at the first failure with a short toast: any field empty, then either new
	 * password under 6 characters, then the two new ones differing. For example, "abc12" typed
	 * twice fails the length check before the match check. old_psw is set before any check,
	 * new_psw only when all pass.
	 */
	private boolean validate() {
		old_psw = et_old_psw.getText().toString();
		if (et_new_psw1.getText().toString().equals("") || et_new_psw2.getText().toString().equals("") || et_old_psw.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (et_new_psw1.getText().toString().length() < 6 || et_new_psw2.getText().toString().length() < 6) {
			Toast.makeText(getApplicationContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!et_new_psw1.getText().toString().equals(et_new_psw2.getText().toString())) {
			Toast.makeText(getApplicationContext(), "两次输入的新密码不一致！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (et_new_psw1.getText().toString().equals(et_new_psw2.getText().toString())) {
			new_psw = et_new_psw1.getText().toString();
			return true;
		}
		return false;
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may update views and
	 * start activities, while the worker thread only sets what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success arrives as the literal 1, not a CommonConstant value.
			case 1:
				save2Sp();
				Toast.makeText(getApplicationContext(), "修改密码成功！", Toast.LENGTH_LONG).show();
				ChangepswActivity.this.finish();
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_LONG).show();
				ChangepswActivity.this.finish();
				// On NO_LOGIN this screen finishes and LoginActivity is started in its place.
				Intent intentLogin = new Intent(ChangepswActivity.this, LoginActivity.class);
				startActivity(intentLogin);
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常!", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误!", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.OLD_PASSWORD_ERROR:
				Toast.makeText(getApplicationContext(), "旧密码不正确！", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.SYSTEM_ERROR:
				Toast.makeText(getApplicationContext(), "系统异常!", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Only removes the "password" key; the new password is never written to preferences.
	 */
	private void save2Sp() {
		// 密码不存到sp中,去掉旧版本存下的密码
		Editor editor = sp.edit();
		editor.remove("password");
		editor.commit();
	}
	/**
	 * MobclickAgent analytics calls run before the superclass lifecycle methods.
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
