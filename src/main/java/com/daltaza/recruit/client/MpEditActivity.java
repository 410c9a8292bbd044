/*
 * Edits an existing résumé card and posts the changes to the update endpoint; the card arrives as
 * a serialized ResumePojo under "resumePojo". onCreate reads the sign token and the pojo, then
 * calls initView, initData and initOnClick in that order, since initData writes into the views and
 * reads the pojo. Salary is picked from CommonConstant.moneys and turned back into an index by
 * getMoneyLevel, and city comes from SearchCityActivity. The position is only displayed, because
 * it gets no listener. Save runs the request on a worker thread, and the handler turns the
 * server's code into a toast, a login screen, or closing with MP_EDIT_SUCESS_DESC.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.constant.HomeActivityConstant;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.SearchCityActivity;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 名片编辑界面
 */
public class MpEditActivity extends Activity implements View.OnClickListener {
	private ImageView iv_fh;
	private EditText et_addmp_city;
	private TextView et_mpadd_gw;
	private EditText et_addmp_money;
	private TextView bt_mp_edit;
	private EditText et_addmp_phone;
	private EditText et_addmp_workdesc;

	/**
	 * The card being edited; its id goes out as resumeId, and its fields seed the form.
	 */
	private ResumePojo pojo;
	private SharedPreferences sp;
	private String sign;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The result is set before finish so the caller receives MP_EDIT_SUCESS_DESC with
				// this intent.
				setResult(CommonConstant.MP_EDIT_SUCESS_DESC, getIntent());
				finish();
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
						Toast.LENGTH_LONG).show();
				// 跳转到登录界面
				Intent intent_login = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent_login);
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.SYSTEM_ERROR:
				Toast.makeText(getApplicationContext(), "系统异常，稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.ADD_REPEAT:
				Toast.makeText(getApplicationContext(), "不能重复制作岗位名称相同的名片！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_setting_mp_edit);

		sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// This value is the one placed in the request map; the check at save rereads preferences
		// only to decide whether to show login.
		sign = sp.getString("sign", "");

		Intent intent = getIntent();
		if (intent != null) {
			// The pojo must be present here, since initData reads it without checking.
			pojo = (ResumePojo) intent.getExtras().getSerializable("resumePojo");
		}
		initView();
		initData();
		initOnClick();
	}

	/**
	 * moneyLevel is stored as a number string, for example "3", which is parsed to 3 and mapped
	 * back to its label by getMoneyWithLevel. A null level leaves the salary field empty, and a
	 * non-numeric one would make parseInt throw.
	 */
	private void initData() {
		et_mpadd_gw.setText(pojo.getPositionName());
		String moneyLevel = pojo.getMoneyLevel();
		String money = "";
		if(moneyLevel != null){
			money = MoneyLeveUtil.getMoneyWithLevel(Integer.parseInt(moneyLevel));
		}
		et_addmp_money.setText(money);
		et_addmp_city.setText(pojo.getAddress());
		et_addmp_phone.setText(pojo.getContactWay());
		et_addmp_workdesc.setText(pojo.getExperience());
	}

	/**
	 * et_mpadd_gw gets no listener here, so the position cannot be changed on this screen.
	 */
	private void initOnClick() {
		iv_fh.setOnClickListener(this);
		et_addmp_city.setOnClickListener(this);
		et_addmp_money.setOnClickListener(this);
		bt_mp_edit.setOnClickListener(this);
	}

	private void initView() {
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		bt_mp_edit = (TextView) findViewById(R.id.bt_mp_edit);
		et_mpadd_gw = (TextView) findViewById(R.id.et_mpadd_gw);
		et_addmp_money = (EditText) findViewById(R.id.et_addmp_money);
		et_addmp_city = (EditText) findViewById(R.id.et_addmp_city);
		et_addmp_phone = (EditText) findViewById(R.id.et_addmp_phone);
		et_addmp_workdesc = (EditText) findViewById(R.id.et_addmp_workdesc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		case R.id.et_addmp_money:
			// 选择薪水
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择薪水");
			// 设置单选列表，0为默认选中项索引
			builder.setSingleChoiceItems(CommonConstant.moneys, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 获取当前选中的值
							et_addmp_money
									.setText(CommonConstant.moneys[which]);
							// 关闭窗口
							dialog.dismiss();
						}
					});

			builder.show();

			break;
		case R.id.et_addmp_city:
			Intent intent = new Intent(this, SearchCityActivity.class);
			startActivityForResult(intent, HomeActivityConstant.SEARCH_CITY);
			break;
		case R.id.bt_mp_edit:
			if(TextUtils.isEmpty(sp.getString("sign", ""))){
				Intent intent_login = new Intent(this, LoginActivity.class);
				startActivity(intent_login);
				Toast.makeText(getApplicationContext(), "请先登录帐号", Toast.LENGTH_SHORT).show();
				// Leaves the switch so no request is built without a login.
				break;
			}
			if (pojo != null) {
				String resumeId = pojo.getId();
				// 编辑名片
				String name = et_mpadd_gw.getText().toString();
				String money = et_addmp_money.getText().toString();
				String city = et_addmp_city.getText().toString();
				String phone = et_addmp_phone.getText().toString();
				String workdesc = et_addmp_workdesc.getText().toString();
				// 薪水等级
				String moneyLevel = getMoneyLevel(money);
				final Map<String, String> map = new HashMap<String, String>();
				map.put("resumeId", resumeId);
				map.put("positionName", name);
				map.put("moneyLevel", moneyLevel);
				map.put("address", city);
				map.put("contactWay", phone);
				map.put("experience", workdesc);
				// 从SharedPreference里面获取
				map.put("sign", sign);
				final Message message = Message.obtain();
				// Sends only if the token read in onCreate is non-empty; this runs on a worker
				// thread because Android forbids network calls on the main thread.
				if(!TextUtils.isEmpty(sign)){
					
					new Thread(new Runnable() {
	
						@Override
						public void run() {
							// 子线程
							try {
								HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/employee/resume/update", map, MpEditActivity.this);
								// Only 200 responses are parsed; otherwise what keeps its obtained
								// value, which matches no handler case.
								if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
									String resultJson = EntityUtils.toString(response.getEntity());
									BaseResponse baseResponse = JsonUtil.fromJson(resultJson, BaseResponse.class);
									if(baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
										message.what = 1;
									}else if(baseResponse.getCode().equals(CommonConstant.ADD_REPEAT_CODE)){
										message.what = CommonConstant.ADD_REPEAT;
									}else if(baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)){
										message.what = CommonConstant.NO_LOGIN;
									}else if(baseResponse.getCode().equals(CommonConstant.SYSTEM_ERROR_CODE)){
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
							// Delivers the outcome to the main-thread handler.
							handler.sendMessage(message);
						}
					}).start();
				}
			}
			break;
		}
	}

	/**
	 * 获得薪水等级
	 */
	private String getMoneyLevel(String money) {
		// Scans the labels and returns the matching index as a string; for example, a match at
		// moneys[2] gives "2". With no match the result is null, which is what goes into the map
		// as moneyLevel. The loop doesn't stop at a match, so if labels repeat the last index
		// wins.
		String[] moneys = CommonConstant.moneys;
		String moneyLevel = null;
		for (int i = 0; i < moneys.length; i++) {
			if (moneys[i].equals(money)) {
				moneyLevel = i + "";
			}

		}
		return moneyLevel;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city picker's RETURN_CITY result is handled, and it is chosen by result code,
		// not requestCode.
		switch (resultCode) {
		case HomeActivityConstant.RETURN_CITY:
			String city = data.getStringExtra("city");
			et_addmp_city.setText(city.trim());
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Paired with the onResume call so the analytics agent can track this screen's session.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
