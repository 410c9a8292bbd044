/*
 * Lets a logged-in employer fill in and post a new job position. initView prefills the city and
 * phone fields from the saved company address and phone. The position and city fields open picker
 * screens whose replies come back through onActivityResult, and the salary field opens a choice
 * dialog. On submit, the form values and the stored sign token are posted from a worker thread.
 * The server's reply code is mapped to a Message what value and sent to handler, which shows a
 * toast on the main thread and closes the screen on success.
 */
package com.daltaza.recruit.boss;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.constant.HomeActivityConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.SearchCityActivity;
import com.daltaza.recruit.SelectGwActivity;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class GwAddActivity extends Activity implements View.OnClickListener {
	private ImageView iv_gwadd_back;
	private TextView bt_gw_add;
	private EditText et_gwadd_gw;
	private EditText et_gwadd_money;
	private EditText et_gwadd_benefit;
	private EditText et_gwadd_city;
	private EditText et_gwadd_tel;
	private EditText et_gwadd_desc;
	private EditText et_gwadd_condition;
	/**
	 * Shared "config" preferences. They supply the saved company address and phone, and the sign
	 * token that is checked before any request is sent.
	 */
	private SharedPreferences sp;
	private String com_add;
	private String com_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gwadd);
		// This must be loaded before initView runs, because initView reads the company address and
		// phone from it.
		sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		initView();
		initClick();
	}

	private void initView() {
		iv_gwadd_back = (ImageView) findViewById(R.id.iv_gwadd_back);
		bt_gw_add = (TextView) findViewById(R.id.bt_gwadd_add);
		et_gwadd_gw = (EditText) findViewById(R.id.et_gwadd_gw);
		et_gwadd_money = (EditText) findViewById(R.id.et_gwadd_money);
		et_gwadd_benefit = (EditText) findViewById(R.id.et_gwadd_benefit);
		et_gwadd_city = (EditText) findViewById(R.id.et_gwadd_city);
		et_gwadd_tel = (EditText) findViewById(R.id.et_gwadd_phone);
		et_gwadd_desc = (EditText) findViewById(R.id.et_gwadd_desc);
		et_gwadd_condition = (EditText) findViewById(R.id.et_gwadd_condition);
		// An absent key yields the "" default, so both null checks pass and the field is simply
		// given empty text.
		com_add = sp.getString("com_address", "");
		com_phone = sp.getString("com_phone", "");
		if (com_add != null) {
			et_gwadd_city.setText(com_add);
		}
		if (com_phone != null) {
			et_gwadd_tel.setText(com_phone);
		}
	}

	/**
	 * Only the back arrow, the submit button and the three picker fields route clicks here.
	 * Benefits, phone, description and condition are typed into directly.
	 */
	private void initClick() {
		iv_gwadd_back.setOnClickListener(this);
		bt_gw_add.setOnClickListener(this);
		et_gwadd_money.setOnClickListener(this);
		et_gwadd_city.setOnClickListener(this);
		et_gwadd_gw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gwadd_back:
			finish();
			break;
		case R.id.bt_gwadd_add:

			// A missing sign token means the user is not logged in. They are sent to LoginActivity
			// with a toast, and no request is built.
			if (TextUtils.isEmpty(sp.getString("sign", ""))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "请先登录帐号", Toast.LENGTH_SHORT).show();
				break;
			}
			String gw = et_gwadd_gw.getText().toString();
			String money = et_gwadd_money.getText().toString();
			String city = et_gwadd_city.getText().toString();
			String phone = et_gwadd_tel.getText().toString();
			String workdesc = et_gwadd_desc.getText().toString();
			// The salary label chosen in the dialog is converted to the level value that is
			// posted; the label text itself is not sent.
			String moneyLevel = MoneyLeveUtil.getMoneyLevel(money);
			String benefit = et_gwadd_benefit.getText().toString();
			String condition = et_gwadd_condition.getText().toString();
			// Final so the worker thread can read it. It is fully built before the thread starts
			// and is not touched afterwards.
			final Map<String, String> map = new HashMap<String, String>();
			map.put("positionName", gw);
			map.put("moneyLevel", moneyLevel);
			map.put("address", city);
			map.put("contactWay", phone);
			map.put("description", workdesc);
			map.put("benefits", benefit);
			map.put("condition", condition);
			map.put("sign", sp.getString("sign", ""));
			// Obtained on the UI thread and filled in by the worker. If the status is not 200, or
			// the reply code matches none of the checks below, what keeps the value obtain() gave
			// it.
			final Message message = Message.obtain();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HttpResponse response = HttpUtil.postRequest(
								"http://203.0.113.10/recruitService/boss/position/add", map, GwAddActivity.this);
						// Only a 200 body is parsed. Its code is checked in order: success,
						// duplicate position name, star-level position limit, not logged in,
						// system error.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = response.getEntity();
							String MsgString = EntityUtils.toString(entity);
							BaseResponse bs = JsonUtil.fromJson(MsgString,
									BaseResponse.class);
							if (CommonConstant.SUCCESS_CODE.equals(bs.getCode())) {
								message.what = 1;
							} else if (CommonConstant.ADD_REPEAT_CODE.equals(bs.getCode())) {
								message.what = CommonConstant.ADD_REPEAT;
							} else if (CommonConstant.EXCEED_STAR_POSITIONNUM_CODE.equals(bs.getCode())) {
								message.what = CommonConstant.EXCEED_STAR_POSITIONNUM;
							} else if (CommonConstant.NOT_LOGIN_CODE.equals(bs.getCode())) {
								message.what = CommonConstant.NO_LOGIN;
							} else if (CommonConstant.SYSTEM_ERROR_CODE.equals(bs.getCode())) {
								message.what = CommonConstant.SYSTEM_ERROR;
							}
						}
					} catch (ClientProtocolException e) {
						// Protocol failures map to URL_ERROR. Other I/O failures, including
						// reading the body, map to NETWORK_ERROR.
						e.printStackTrace();
						message.what = CommonConstant.URL_ERROR;
					} catch (IOException e) {
						e.printStackTrace();
						message.what = CommonConstant.NETWORK_ERROR;
					}
					// Reached after a parsed reply and after either caught exception, so each
					// finished attempt posts one message.
					handler.sendMessage(message);
				}
			}).start();

			break;
		// The position picker's reply is handled in onActivityResult. That handler fills the name,
		// condition and description fields.
		case R.id.et_gwadd_gw:
			Intent intent = new Intent(this, SelectGwActivity.class);
			startActivityForResult(intent, HomeActivityConstant.SELECT_GW);
			break;
		case R.id.et_gwadd_money:
			// Single-choice dialog over CommonConstant.moneys with index 0 preselected. Tapping an
			// item writes its label and closes the dialog; for example, which = 2 puts moneys[2]
			// into the salary field.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择薪水");
			/**
			 * 单选对话框<br/>
			 * arg1：默认选中的选项<br/>
			 * arg2：点击选项后的事件
			 */
			builder.setSingleChoiceItems(CommonConstant.moneys, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_gwadd_money.setText(CommonConstant.moneys[which]);
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.et_gwadd_city:
			// The chosen city comes back in onActivityResult as the "city" extra.
			Intent intent2 = new Intent(this, SearchCityActivity.class);
			startActivityForResult(intent2, HomeActivityConstant.SEARCH_CITY);
			break;
		}
	}

	/**
	 * Created with the default constructor during construction on the UI thread, so handleMessage
	 * runs there and can show toasts and start activities. A what value with no matching case does
	 * nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success shows a toast, closes this screen, and hands result code 0 back with the
			// launching intent.
			case 1:
				Toast.makeText(getApplicationContext(), "添加成功!", Toast.LENGTH_SHORT).show();
				finish();
				setResult(0, getIntent());
				break;
			// The server reports no session, so the login screen is started on top. This form is
			// not finished, so its contents are kept.
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case CommonConstant.SYSTEM_ERROR:
				Toast.makeText(getApplicationContext(), "系统异常，稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.ADD_REPEAT:
				Toast.makeText(getApplicationContext(), "不能重复发布岗位名称相同的岗位！",
						Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.EXCEED_STAR_POSITIONNUM:
				Toast.makeText(getApplicationContext(),
						"您的星星等级太低了，无法发布更多的岗位，赶紧去升级吧！", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode. The picker screens mark their reply as
		// RETURN_CITY or SELECT_POSITION.
		switch (resultCode) {
		case HomeActivityConstant.RETURN_CITY:
			String city = data.getStringExtra("city");
			// Trimmed so surrounding whitespace from the picker does not reach the posted address.
			et_gwadd_city.setText(city.trim());
			break;
		case HomeActivityConstant.SELECT_POSITION:
			PositionPojo positionPojo = (PositionPojo) data
					.getSerializableExtra("positionPojo");
			String positionName = positionPojo.getPositionName();
			String condition = positionPojo.getCondition();
			String description = positionPojo.getDescription();
			// Null or empty parts of the chosen position become "", so each field gets plain empty
			// text. Salary and benefits are left as they were.
			positionName = TextUtils.isEmpty(positionName) ? "" : positionName;
			condition = TextUtils.isEmpty(condition) ? "" : condition;
			description = TextUtils.isEmpty(description) ? "" : description;
			et_gwadd_gw.setText(positionName);
			et_gwadd_condition.setText(condition);
			et_gwadd_desc.setText(description);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Analytics session tracking, paired with the onResume call below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
