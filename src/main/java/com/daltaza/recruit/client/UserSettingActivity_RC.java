package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.note.MyNoteActivity;
import com.daltaza.pojo.response.CenterResponse;
import com.daltaza.pojo.response.HasNewMessageResponse;
import com.daltaza.recruit.AboutActivity;
import com.daltaza.recruit.ChangepswActivity;
import com.daltaza.recruit.FeedbackActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.NewMessageReceiver;
import com.daltaza.recruit.R;
import com.daltaza.recruit.WdscActivity;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.UserSettingItem;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PhoneNumUtil;
import com.daltaza.util.PublicDetailUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 用户设置模块
 */
public class UserSettingActivity_RC extends Activity implements OnClickListener {

	private UserSettingItem usi_grzl;
	private UserSettingItem usi_wdgw;
	private UserSettingItem usi_wdtw;
	private UserSettingItem usi_wdmp;
	private UserSettingItem usi_wdsc;
	private UserSettingItem usi_xgmm;
	private UserSettingItem usi_feedback;
	private UserSettingItem usi_about;
	private UserSettingItem usi_wdxx;
	private TextView tv_user_center_logout;
	private ImageView imBack;// 返回按钮
	private SharedPreferences sp;// 获取登录后的唯一标识：sign
	private HttpURLConnection conn;
	private CircleImageView civ_home_head;
	private TextView tv_home_name;
	private TextView tv_home_status;
	private LinearLayout ll_home_star;
	private AlertDialog dialog_star; // 升级对话框
	private Integer id;// 请求id
	private String sign; // 登录标识
	private NewMessageReceiver receiver;// 广播接收
	private HasNewMessageResponse hasNewMessageResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_rc);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		String savedSign = sp.getString("sign", "");
		// 未登录则跳转到登录界面
		if (TextUtils.isEmpty(savedSign)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

		}

		initView();
		initData();
		initOnClick();
		initReceiver();
	}

	private void initReceiver() {
		receiver = new NewMessageReceiver(usi_wdxx);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daltaza.newmessage");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		receiver = null;
	}

	private void initData() {
		final Message message = Message.obtain();
		setNewMessageStatus(Message.obtain());

		final String sign = sp.getString("sign", "");

		if (!TextUtils.isEmpty(sign)) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("sign", sign);
						HttpResponse httpResponse = HttpUtil.postRequest(
								"http://203.0.113.10/recruitService/employee/center", map,
								UserSettingActivity_RC.this);
						if (null != httpResponse
								&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String entity = EntityUtils.toString(httpResponse
									.getEntity());
							CenterResponse centerResponse = JsonUtil.fromJson(
									entity, CenterResponse.class);
							if (CommonConstant.ERROR_LOGIN_CODE.equals(centerResponse.getCode())) {
								message.what = CommonConstant.NAME_PWD_ERROD;
							} else if ("241_3"
									.equals(centerResponse.getCode())) {

								message.what = CommonConstant.ACCOUNT_LOCK;
							} else if (centerResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {

								message.obj = centerResponse;
								message.what = CommonConstant.SUCCESS_LOGIN;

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
	}

	private void initView() {

		Message message = Message.obtain();

		civ_home_head = (CircleImageView) findViewById(R.id.civ_home_head);
		tv_home_name = (TextView) findViewById(R.id.tv_home_name);
		tv_home_status = (TextView) findViewById(R.id.tv_home_status);
		ll_home_star = (LinearLayout) findViewById(R.id.ll_home_star);

		usi_grzl = (UserSettingItem) findViewById(R.id.usi_grzl);
		usi_wdgw = (UserSettingItem) findViewById(R.id.usi_wdgw);
		usi_wdtw = (UserSettingItem) findViewById(R.id.usi_wdtw);
		usi_wdmp = (UserSettingItem) findViewById(R.id.usi_wdmp);
		usi_wdsc = (UserSettingItem) findViewById(R.id.usi_wdsc);
		usi_xgmm = (UserSettingItem) findViewById(R.id.usi_xgmm);
		usi_feedback = (UserSettingItem) findViewById(R.id.usi_feedback);
		usi_about = (UserSettingItem) findViewById(R.id.usi_about);
		tv_user_center_logout = (TextView) findViewById(R.id.tv_user_center_logout);
		usi_wdxx = (UserSettingItem) findViewById(R.id.usi_wdxx);

		imBack = (ImageView) findViewById(R.id.bt_cancel);

	}

	private void setNewMessageStatus(final Message message) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					String sign = sp.getString("sign", "");
					map.put("sign", sign);
					HttpResponse httpResponse = null;
					try {
						httpResponse = HttpUtil.postRequest(
								"http://203.0.113.10/recruitService//message/hasNewMessage", map,
								UserSettingActivity_RC.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != httpResponse
							&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String entity = EntityUtils.toString(httpResponse
								.getEntity());
						hasNewMessageResponse = JsonUtil.fromJson(entity,
								HasNewMessageResponse.class);
						final boolean isNew = hasNewMessageResponse
								.isHasNewMessage();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								usi_wdxx.isNewShow(isNew);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
					handler.sendMessage(message);
				}

			}
		}).start();

	}

	private void initOnClick() {
		usi_grzl.setOnClickListener(this);
		usi_wdgw.setOnClickListener(this);
		usi_wdtw.setOnClickListener(this);
		usi_wdmp.setOnClickListener(this);
		usi_wdsc.setOnClickListener(this);
		usi_wdxx.setOnClickListener(this);
		usi_xgmm.setOnClickListener(this);
		usi_feedback.setOnClickListener(this);
		usi_about.setOnClickListener(this);
		tv_user_center_logout.setOnClickListener(this);
		civ_home_head.setOnClickListener(this);
		ll_home_star.setOnClickListener(this);
		imBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		// 头像点击事件
		case R.id.civ_home_head:

			if (!TextUtils.isEmpty(sign)) {
				UserPojo userPojo = new UserPojo();
				userPojo.setId(id);
				PublicDetailUtil.showPublicDetail_User(this, userPojo);
			}
			break;
		// 星级点击，弹出升级对话框
		case R.id.ll_home_star:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = View.inflate(UserSettingActivity_RC.this,
					R.layout.dialog_rc_layout, null);
			// 确定与取消按钮
			Button bt_ok_dialog = (Button) dialogView.findViewById(R.id.bt_ok_dialog);
			Button bt_cancel_dialog = (Button) dialogView
					.findViewById(R.id.bt_cancel_dialog);
			bt_ok_dialog.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 取消
					dialog_star.dismiss();
					Intent intent = new Intent(UserSettingActivity_RC.this,
							AddexpActivity.class);
					startActivity(intent);
				}
			});
			bt_cancel_dialog.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 取消
					dialog_star.dismiss();
				}
			});

			dialog_star = builder.create();
			dialog_star.setCancelable(false);
			dialog_star.setView(dialogView, 0, 0, 0, 0);
			dialog_star.show();
			break;
		// 退出登录的逻辑处理
		case R.id.tv_user_center_logout:
			// 删除
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("username", "");
			edit.putString("nickname", "");
			edit.putString("password", "");
			edit.putInt("techLevel", -1);
			edit.putInt("status", -1);
			edit.putString("headImg", "");
			edit.putString("sign", "");
			edit.commit();
			Intent intent = new Intent(this, MainActivity.class);
			finish();
			startActivity(intent);

			break;
		case R.id.usi_grzl:

			Intent intent1 = new Intent(this, WorkerDetailActivity.class);
			startActivity(intent1);
			break;
		case R.id.usi_wdgw:
			Intent intent2 = new Intent(this, WdgwActivity.class);
			startActivity(intent2);
			break;
		case R.id.usi_wdtw:
			Intent intent3 = new Intent(this, MyNoteActivity.class);
			startActivity(intent3);
			break;
		case R.id.usi_wdsc:
			Intent intent4 = new Intent(this, WdscActivity.class);
			startActivity(intent4);
			break;
		case R.id.usi_wdxx:
			intent = new Intent(this, ActivityMessage_RC.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.usi_xgmm:
			Intent intent5 = new Intent(this, ChangepswActivity.class);
			startActivity(intent5);
			break;
		case R.id.usi_feedback:
			Intent intent6 = new Intent(this, FeedbackActivity.class);
			startActivity(intent6);
			break;
		case R.id.usi_about:
			Intent intent7 = new Intent(this, AboutActivity.class);
			startActivity(intent7);
			break;
		case R.id.usi_wdmp:
			Intent intent8 = new Intent(this, ZzmpActivity.class);
			startActivity(intent8);
			break;
		}
	}

	// 初始化联网通道
	private HttpURLConnection initConnection(String url_str) {
		try {
			URL url = new URL(url_str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CommonConstant.SUCCESS_LOGIN:
				CenterResponse centerResponse = (CenterResponse) msg.obj;
				final String headImg = centerResponse.getHeadImage();

				int techLevel = centerResponse.getTechLevel() == null ? 0 : centerResponse.getTechLevel();
				String nickname = centerResponse.getNickname();
				int status = centerResponse.getStatus();
				id = centerResponse.getUserId();

				String username = centerResponse.getUsername();
				sign = sp.getString("sign", "");
				conn = initConnection("http://203.0.113.10/recruitService/"
						+ headImg);
				Message message = Message.obtain();
				ImageUtil.setImage(conn, handler, message);

				ll_home_star.removeAllViews();
				for (int i = 0; i < techLevel; i++) {
					ImageView image_working = new ImageView(
							UserSettingActivity_RC.this);
					image_working.setImageResource(R.drawable.xx_1);
					ll_home_star.addView(image_working);
				}

				for (int i = 0; i < 5 - techLevel; i++) {
					ImageView image_working = new ImageView(
							UserSettingActivity_RC.this);
					image_working.setImageResource(R.drawable.xx_2);
					ll_home_star.addView(image_working);
				}

				if (techLevel != 5) {
					ImageView image_working = new ImageView(
							UserSettingActivity_RC.this);
					image_working.setImageResource(R.drawable.sj);
					ll_home_star.addView(image_working);
				}

				// 姓名
				if (!TextUtils.isEmpty(nickname)) {
					tv_home_name.setText(nickname);
				} else {
					tv_home_name.setText(PhoneNumUtil.phoneNumHidden(username));
				}

				// 技能水平、星级、
				if (status != 0) {
					if (status == 1 && techLevel > 0) {
						tv_home_status
								.setText(CommonConstant.rank_rc[techLevel - 1]);
					}

				}
				break;
			default:
				break;
			case CommonConstant.LOADING_IMAGE_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				civ_home_head.setImageBitmap(bitmap);
				break;
			}

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case CommonConstant.IS_NEW:
			boolean isNew = data.getBooleanExtra("isNew", false);
			usi_wdxx.isNewShow(isNew);
			Intent intent = new Intent();
			if (isNew) {
				intent.setAction("com.daltaza.newmessage");
			} else {
				intent.setAction("com.daltaza.nonewmessage");
			}
			sendBroadcast(intent);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		MobclickAgent.onPause(this); // 页面展示完成，上报统计
		super.onPause();
	};

	protected void onResume() {
		MobclickAgent.onResume(this); // 页面可见时，上报统计
		initData();
		super.onResume();

	};
}
