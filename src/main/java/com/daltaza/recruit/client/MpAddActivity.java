/*
 * Lets a signed-in user create a résumé card and post it to the recruit service. The card holds
 * position, salary, city, phone and experience. Position and city come from child activities,
 * whose replies arrive in onActivityResult; salary is picked from CommonConstant.moneys in a
 * dialog. Saving builds a form map that includes the stored sign token and posts it on a worker
 * thread. The server's code is turned into a message what value, and the handler, running on the
 * main thread, shows a toast, opens login, or closes the screen with a result for the caller.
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
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 添加名片界面
 */
public class MpAddActivity extends Activity implements View.OnClickListener {
	private ImageView iv_fh;
	private EditText et_addmp_city;
	private EditText et_mpadd_gw;
	private EditText et_addmp_money;
	private TextView bt_mp_add;
	private EditText et_addmp_phone;
	private EditText et_addmp_workdesc;
	/**
	 * The "config" preferences hold the sign token; it is read again at save time, so a login done
	 * after onCreate is picked up.
	 */
	private SharedPreferences sp;
	private String sign;
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there, where toasts and activity calls are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1 is the success value set by the worker thread; the screen closes and hands
			// MP_ADD_SUCESS_DESC and its own intent back to the caller.
			case 1:
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				setResult(CommonConstant.MP_ADD_SUCESS_DESC, getIntent());
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
						Toast.LENGTH_LONG).show();
				// 跳转到登录界面
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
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
				Toast.makeText(getApplicationContext(), "不能重复制作应聘岗位名称相同的名片！",
						Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.NO_POSITION:
				Toast.makeText(getApplicationContext(), "无此岗位！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_setting_mp_add);
		
		sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		sign = sp.getString("sign", "");
		
		// initView fills the view fields that initOnClick attaches listeners to, so this order is
		// required.
		initView();
		initOnClick();
	}

	

	

	private void initOnClick() {
		iv_fh.setOnClickListener(this);
		// City, salary and position fields are tapped to open pickers rather than only being typed
		// into.
		et_addmp_city.setOnClickListener(this);
		et_addmp_money.setOnClickListener(this);
		bt_mp_add.setOnClickListener(this);
		et_mpadd_gw.setOnClickListener(this);
	}

	private void initView() {
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		// 保存按钮
		bt_mp_add = (TextView) findViewById(R.id.bt_mp_add);
		// 岗位
		et_mpadd_gw = (EditText) findViewById(R.id.et_mpadd_gw);
		// 薪水
		et_addmp_money = (EditText) findViewById(R.id.et_addmp_money);
		// 城市
		et_addmp_city = (EditText) findViewById(R.id.et_addmp_city);
		// 联系电话
		et_addmp_phone = (EditText) findViewById(R.id.et_addmp_phone);
		// 工作经验
		et_addmp_workdesc = (EditText) findViewById(R.id.et_addmp_workdesc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			// 返回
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
			// 省市列表
			Intent intent_search_city = new Intent(this, SearchCityActivity.class);
			// SearchCityActivity replies with result code RETURN_CITY and a "city" extra.
			startActivityForResult(intent_search_city, HomeActivityConstant.SEARCH_CITY);
			
			break;
		case R.id.bt_mp_add:
			// With no token the login screen opens; the code below still runs, but the request is
			// only started when sign is non-empty, so nothing is sent.
			if(TextUtils.isEmpty(sp.getString("sign", ""))){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "请先登录帐号", Toast.LENGTH_SHORT).show();
			}
			// 保存名片
			String name = et_mpadd_gw.getText().toString();
			String money = et_addmp_money.getText().toString();
			String city = et_addmp_city.getText().toString();
			String phone = et_addmp_phone.getText().toString();
			String workdesc = et_addmp_workdesc.getText().toString();
			// 薪水等级
			String moneyLevel = MoneyLeveUtil.getMoneyLevel(money);
			final Map<String, String> map = new HashMap<String, String>();
			map.put("positionName", name);
			map.put("moneyLevel", moneyLevel);
			map.put("address", city);
			map.put("contactWay", phone);
			map.put("experience", workdesc);
			// 从SharedPreference里面获取
			sign = sp.getString("sign", "");
			map.put("sign", sign);
			// Obtained on the main thread, filled in by the worker, then sent once to the handler.
			final Message message = Message.obtain();
			if(!TextUtils.isEmpty(sign)){
				// Android does not allow network calls on the main thread, so the post runs on a
				// new thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 子线程
						try {
							HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/employee/resume/add", map, MpAddActivity.this);
							// Only 200 responses are parsed; any other status leaves what as
							// obtain gave it, which matches no handler case, so no toast appears.
							if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK){
								String resultJson = EntityUtils.toString(response.getEntity());
								BaseResponse baseResponse = JsonUtil.fromJson(resultJson, BaseResponse.class);
								// The server's code string picks the message; a code matching none
								// of these branches likewise leaves what unchanged.
								if(baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
									message.what = 1;
								} else if(baseResponse.getCode().equals(CommonConstant.ADD_REPEAT_CODE)){
									message.what = CommonConstant.ADD_REPEAT;
								}else if(baseResponse.getCode().equals(CommonConstant.NO_POSITION_CODE)){
									message.what = CommonConstant.NO_POSITION;
								}else if(baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)){
									// 未登录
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
						// Hands the result to the main thread, where the handler acts on it.
						handler.sendMessage(message);
					}
				}).start();
			}
			break;

		case R.id.et_mpadd_gw:
			// 岗位界面
			Intent intent_selectGw = new Intent(this, SelectGwActivity.class);
			startActivityForResult(intent_selectGw, HomeActivityConstant.SELECT_GW);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child is identified by its result code (RETURN_CITY or SELECT_POSITION), not by
		// requestCode.
		switch (resultCode) {
		case HomeActivityConstant.RETURN_CITY:
			String city = data.getStringExtra("city");
			// Surrounding whitespace is dropped so the address is sent as shown.
			et_addmp_city.setText(city.trim());
			break;
		case HomeActivityConstant.SELECT_POSITION:
			// 返回选中的岗位信息
			PositionPojo pojo = (PositionPojo) data.getSerializableExtra("positionPojo");
			String positionName = pojo.getPositionName();
			et_mpadd_gw.setText(positionName);
			
			break;
		}
	}

	@Override
	protected void onPause() {
		// Paired with the onResume call so the analytics agent can measure time spent on this
		// screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
