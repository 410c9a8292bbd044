/*
 * Shows and edits the employer's company profile. On creation it wires the views, fills the phone
 * field and avatar from the "config" preferences, and starts a background POST to boss/detail. The
 * parsed reply comes back as a Message to the main-thread handler, which fills the form. Saving
 * checks the required fields, copies the form into the shared map and posts it to
 * boss/detail/update on another thread, reporting the outcome through the same handler. Both
 * requests share the url, map and static result fields, and each sends the stored "sign" value.
 */
package com.daltaza.recruit.boss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.CompanyDetailResponse;
import com.daltaza.pojo.response.RegisterResponse;
import com.daltaza.recruit.ChangetelActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.UpLoadImageActivity;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class CompanyDetailActivity extends Activity implements View.OnClickListener {
	private EditText company_telno;
	private TextView bt_save;
	private RadioGroup style_group;
	private EditText company_id, company_contact, company_tel,
					 company_address, company_introduce,company_operate;
	private CircleImageView bt_head;
	private ImageView bt_back;
	private SharedPreferences sp;
	private Bundle userData;
	private Map<String, String> map;
	/**
	 * isRegister starts at "1" to match the yes button that initView checks. level stays null
	 * until the rank spinner moves to position 1, 2 or 3.
	 */
	private String url, isRegister = "1", level;
	private RadioButton yes, no;
	private Spinner spinner1;
	private ArrayAdapter<String> spinneradaper1;

	/**
	 * The position in this array equals the rank code sent as repairRank. Index 0 is a placeholder
	 * that sets no level.
	 */
	private String[] levels = new String[] { "请选择", "一类", "二类", "三类" };
	private HttpURLConnection conn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉应用程序标题栏
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects a window
		// feature requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_companydetail);
		// The same "config" file holds the login username, the avatar path, the session sign and
		// the cached company address and phone.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		url = "http://203.0.113.10/recruitService/";
		// 加载应用程序界面布局资源
		initView();
		// Runs after initView so the handler that fills the form finds the views assigned. The
		// request runs on a worker thread, so onCreate returns before the data arrives.
		initData();
		initOnClick();

		// Copies the licence choice into isRegister, which saveInfo sends. A check made in code
		// from the loaded data also fires this listener, so the field follows the server value.
		style_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == yes.getId()) {
					isRegister = "1";
				} else if (checkedId == no.getId()) {
					isRegister = "0";
				}
			}
		});
	}
	

	private void initView() {
		bt_back = (ImageView) findViewById(R.id.bt_com_back);
		company_contact = (EditText) findViewById(R.id.bt_contact);
		bt_save = (TextView) findViewById(R.id.bt_com_save);
		bt_head = (CircleImageView) findViewById(R.id.iv_com_head);
		company_id = (EditText) findViewById(R.id.bt_com_id);
		company_tel = (EditText) findViewById(R.id.bt_com_tel);
		company_address = (EditText) findViewById(R.id.bt_com_address);
		company_telno = (EditText) findViewById(R.id.bt_com_tel_no);
		company_introduce = (EditText) findViewById(R.id.com_exp);
		company_operate=(EditText) findViewById(R.id.com_operate);
		style_group = (RadioGroup) findViewById(R.id.style_radio_license);
		yes = (RadioButton) findViewById(R.id.yes);
		// Checked before any data loads so the screen agrees with isRegister's default of "1".
		yes.setChecked(true);
		no = (RadioButton) findViewById(R.id.no);
		spinner1=(Spinner) findViewById(R.id.level);
		spinneradaper1=new ArrayAdapter<String>(this, R.layout.levelspinner, levels);
		spinneradaper1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(spinneradaper1);
		// Shows the stored login username. onClick sends taps on this field to ChangetelActivity.
		company_tel.setText(sp.getString("username", ""));
		// The avatar is fetched only when a path was stored, and that path is appended to the
		// service base URL.
		if (sp.getString("headImg", null)!=null) {
			HttpURLConnection conn=ImageUtil.initConnection("http://203.0.113.10/recruitService/"+sp.getString("headImg", ""));
			ImageUtil.setImage1(conn, bt_head,new ImageUtil.ImageLoadListener() {
				
				@Override
				public void onLoadImage(final ImageView iv, final Bitmap bitmap) {
					// The bitmap is set through runOnUiThread so the view is touched on the UI
					// thread, whatever thread delivers the callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
							
						}
					});
				}
			});
		}
	}
	
	private void initOnClick() {
		bt_back.setOnClickListener(this);
		bt_head.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener());
		company_tel.setOnClickListener(this);

	}
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {


		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			 // Maps spinner position to rank code. For example, picking position 2 sets level to
			 // "2". Position 0 leaves level at its previous value.
			 if(position==1){
				level ="1";
			}else if(position==2){
				level="2";
			}
			if(position==3){
				level="3";
			}
		}
	}
	private void initData() {
		map = new HashMap<String, String>();
		// An empty sign is sent when none is stored.
		map.put("sign", sp.getString("sign", ""));
		url="http://203.0.113.10/recruitService/boss/detail";
		// The Message is obtained here and filled in by the worker. Its what stays 0 if no branch
		// sets it, and the handler's default case then does nothing.
		final Message message = Message.obtain();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpResponse response = null;
					try {
						// A failure here is only logged. response stays null, so nothing is parsed
						// and the message goes out with what 0.
						response = HttpUtil.postRequest(url, map,
								CompanyDetailActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (null != response) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils.toString(response.getEntity());
							CompanyDetailResponse bossResponse=JsonUtil.fromJson(result, CompanyDetailResponse.class);
							// Address and phone from the reply are cached before the code is
							// checked, so they are stored whatever code comes back.
							SharedPreferences.Editor editor=sp.edit();
							if (bossResponse.getAddress()!=null) {
								editor.putString("com_address", bossResponse.getAddress());
							}
							if (bossResponse.getPhone()!=null) {
								editor.putString("com_phone", bossResponse.getPhone());
							}
							editor.commit();
							// Only a success code hands the parsed response to the handler.
							// NOT_LOGIN leads to the login screen.
							if (bossResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.obj = bossResponse;
								message.what = CommonConstant.SUCCESS_ENTER_COMPANYDETAIL;
							}
							else if(bossResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)){
								message.what = CommonConstant.NO_LOGIN;
							}
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
			// Sent after the normal path and after both caught exceptions, one message per
			// request.
			handler.sendMessage(message); 
			}
			
		}).start();
		
		
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views. Both worker threads report here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 is set only by saveInfo, when the update succeeds.
			case 1:
				Toast.makeText(getApplicationContext(), "修改成功！",
						Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.SYSTEM_ERROR:
				Toast.makeText(getApplicationContext(), "服务器异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
						Toast.LENGTH_LONG).show();
				Intent intent=new Intent(CompanyDetailActivity.this, LoginActivity.class);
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
			case CommonConstant.SUCCESS_ENTER_COMPANYDETAIL:
		          CompanyDetailResponse bossResponse=(CompanyDetailResponse)msg.obj;
					// A company name already on record locks the name field by making it
					// unfocusable. An empty or missing name leaves the field editable and cleared.
					if (bossResponse.getCompanyName()!=null&&!"".equals(bossResponse.getCompanyName())) {
						company_id.setFocusable(false);
						company_id.setText(bossResponse.getCompanyName());
					}else{
						company_id.setFocusable(true);
						company_id.setText("");
					}
					if (bossResponse.getBossName()!=null) {
						company_contact.setText(bossResponse.getBossName());
					}else{
						company_contact.setText("");
					}
					if (bossResponse.getAddress()!=null) {
						company_address.setText(bossResponse.getAddress());
					}else{
						company_address.setText("");
					}
					if (bossResponse.getContactWay()!=null) {
						company_telno.setText(bossResponse.getContactWay());
					}else{
						company_telno.setText("");
					}
					
					if (bossResponse.getIsRegister()!=null) {
						// The value is unboxed and compared with 1: 1 checks yes, any other value
						// checks no, and null leaves the current choice. Checking a button fires
						// the radio listener, which updates isRegister.
						if (bossResponse.getIsRegister()==1) {
							yes.setChecked(true);
						} else {
							no.setChecked(true);
						}
					}
					if (bossResponse.getRepairRank()!=null) {
						// The rank is used directly as the spinner position. For example, rank 3
						// selects index 3, and SpinnerOnSelectedListener then sets level to "3".
						spinner1.setSelection(bossResponse.getRepairRank().intValue(), true);
					}
					if (bossResponse.getProject()!=null) {
						company_operate.setText(bossResponse.getProject());
					}else{
						company_operate.setText("");
					}
					if(bossResponse.getDescription()!=null){
						company_introduce.setText(bossResponse.getDescription());
					}else{
						company_introduce.setText("");
					}
				
				break;
			case CommonConstant.LOADING_IMAGE_SUCCESS:
				Bitmap btmp = (Bitmap) msg.obj;
				bt_head.setImageBitmap(btmp);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_com_back:
			finish();
			break;
		case R.id.bt_com_save:
			// On failure only a toast appears and nothing is sent.
			if (validate()) {
				saveInfo();
			} else {
				Toast.makeText(getApplicationContext(),
						"单位名称，联系人，手机号码，单位地址是必填选项", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_com_head:
			intent = new Intent(this, UpLoadImageActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_com_tel:
			intent = new Intent(this, ChangetelActivity.class);
			startActivity(intent);
			break;
		}

	}

	/* 注册信息的编写方式 */
	public void saveInfo() {
		// A new map replaces the one initData used, so the worker posts exactly these fields plus
		// the sign.
		map = new HashMap<String, String>();
		map.put("companyName", company_id.getText().toString());
		map.put("bossName", company_contact.getText().toString());
		map.put("address", company_address.getText().toString());
		map.put("contactWay", company_telno.getText().toString());
		map.put("isRegister", isRegister); // 是否取得建筑资质证书（0：没有，1：有）
		// level holds whatever the spinner last set, from a user pick or from the loaded rank.
		map.put("repairRank", level);
		map.put("description", company_introduce.getText().toString());
		map.put("project", company_operate.getText().toString());
		map.put("sign", sp.getString("sign", ""));
		// The address and contact number are cached locally before the request starts, so they
		// stay stored whether or not the update succeeds.
		SharedPreferences.Editor editor=sp.edit();
		if (company_address.getText().toString()!=null) {
			editor.putString("com_address", company_address.getText().toString());
		}
		if (company_telno.getText().toString()!=null) {
			editor.putString("com_phone", company_telno.getText().toString());
		}
		editor.commit();
		// url is a shared field. saveInfo sets it before starting the thread, and the thread reads
		// it when it runs.
		url = "http://203.0.113.10/recruitService/boss/detail/update";

		final Message message = Message.obtain();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					HttpResponse response = HttpUtil.postRequest(url, map, CompanyDetailActivity.this);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity());
						// The body is parsed as RegisterResponse but used only through
						// BaseResponse's code. Success becomes what 1, which shows the handler's
						// success toast.
						BaseResponse baseResponse = JsonUtil.fromJson(result, RegisterResponse.class);			
						if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
							message.what = 1;
						} else if (baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)) {
							message.what = CommonConstant.NO_LOGIN;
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
				handler.sendMessage(message); 
			}

		}).start();
	}

	public boolean validate() {
		// Returns false if company name, login phone, contact or address is exactly empty. Text
		// that is only whitespace passes.
		return !(company_id.getText().toString().equals("")
				|| company_tel.getText().toString().equals("")
				|| company_contact.getText().toString().equals("") 
				|| company_address.getText().toString().equals(""));
	}

	
	@Override
	protected void onPause() {
		// MobclickAgent calls are paired across onResume and onPause so Umeng analytics records
		// this screen's sessions.
		MobclickAgent.onPause(this);
		super.onPause();
	}


	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Static and shared: each worker thread stores the raw response body here just before parsing
	 * it.
	 */
	public static String result;

}
