/*
 * Hosts the app's three main screens as tabs of a TabActivity and keeps a title bar and bottom
 * navigation in step with the chosen tab. Tabs are switched by tag from two sets of controls: a
 * radio group, and three clickable views set up in initTable. Each switch also recolors the labels
 * and swaps their top icons between pressed and normal images. Three broadcast receivers,
 * registered in onCreate and removed in onDestroy, show or hide a new-message marker and jump to
 * the question tab after registration. The message and user-center entries pick a screen from the
 * status value saved in the "config" preferences, falling back to LoginActivity.
 */
package com.daltaza.recruit;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.note.NoteListActivity;
import com.daltaza.recruit.boss.ActivityMessage_DW;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.UserSettingActivity_RC;

public class MainActivity extends TabActivity {
    private TabHost tabHost;
    private TabHost.TabSpec spec;
    private Intent intent;
    private TabHost.TabSpec newTabSpec;
    private RadioGroup main_rg;
    private RadioButton main_rb;
    private RadioButton rB_main_sy;
    private RadioButton rB_hd;
    private String username;
    private String password;
    private String device;
    private String deviceId;
    private String appVersion;
    private String deviceSystemVersion;
    private SharedPreferences sp;
    private int status;
    private SuccessRegisterReceiver registerReceiver;//注册成功广播，切换到提问页面
    private NewMessageReceiver receiver;//求职推送广播
    private NoNewMessageReceiver receiver_no;//求职清空广播
	/*
	 * 活动
	 */
	private TextView mHD;
	/*
	 * 求职
	 */
	private TextView mQZ;

	private TextView tvTitle;

	/*
	 * 提问
	 */
	private RelativeLayout mTW;

	private String result;

	private RelativeLayout iv_newmsg;// 标题新消息小红点提示
	private ImageView imUserCenter;
	/**
	 * Maps result codes to toasts. The locked-account case also finishes this screen before
	 * opening LoginActivity. The wrong-password and unknown-account cases open LoginActivity but
	 * leave this screen in the back stack.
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
				MainActivity.this.finish();
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "帐号被冻结,请联系管理员", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NAME_PWD_ERROD:
				Toast.makeText(getApplicationContext(), "帐号或密码错误", Toast.LENGTH_SHORT).show();
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case CommonConstant.SUCCESS_LOGIN:
				Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.ERROR_LOGIN:
				Toast.makeText(getApplicationContext(), "帐号不存在", Toast.LENGTH_SHORT).show();
				intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView, as requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		rB_main_sy = (RadioButton) findViewById(R.id.RB_main_sy);
		rB_hd = (RadioButton) findViewById(R.id.RB_main_hd);
		tvTitle = (TextView) findViewById(R.id.title);
		mQZ = (TextView) findViewById(R.id.qz);
		mTW = (RelativeLayout) findViewById(R.id.tw);
		mHD = (TextView) findViewById(R.id.hd);
		imUserCenter = (ImageView) findViewById(R.id.user_center);
		// The user-center icon and the new-message marker both route through status-based helpers,
		// so a missing saved status sends the user to login.
		imUserCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=enterUserCenter();
				startActivity(intent);
			}
		});
		iv_newmsg = (RelativeLayout) findViewById(R.id.iv_newmsg);// 新消息提示
		iv_newmsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=enterNews();
				startActivity(intent);
			}
		});
		// Receivers and initTable's listeners are attached before sp, tabHost and main_rb are
		// assigned below. This holds because they read those fields only when invoked later on the
		// main thread, after onCreate has returned.
		initReceiver();//初始化广播服务
		initTable();//底部导航栏初始化
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		tabHost = getTabHost();

		// Tabs are added in the order question, job, activity, giving indexes 0, 1 and 2. The tags
		// given here are the ones every setCurrentTabByTag call in this class looks up, so
		// renaming one means changing them all.
		intent = new Intent().setClass(this, NoteListActivity.class);
		newTabSpec = tabHost.newTabSpec("提问");
		spec = newTabSpec.setIndicator("提问").setContent(intent);
		tabHost.setCurrentTab(0);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, HomeActivity.class);
		spec = tabHost.newTabSpec("求职").setIndicator("求职").setContent(intent);
		tabHost.setCurrentTab(1);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActivityActivity.class);
		spec = tabHost.newTabSpec("活动").setIndicator("活动").setContent(intent);
		tabHost.setCurrentTab(2);
		tabHost.addTab(spec);

		// main_rb is the question-tab radio button; initTable's listeners and
		// SuccessRegisterReceiver also recolor or check it.
		main_rg = (RadioGroup) findViewById(R.id.main_tab_group);
		main_rb = (RadioButton) findViewById(R.id.RB_main_gr);
		main_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case selects one tab and sets the title. It colors the chosen label orange
				// (244, 159, 64) and the other two gray (179, 179, 179), giving the chosen one its
				// pressed icon and the rest their normal icons.
				switch (checkedId) {
				case R.id.RB_main_sy:
					tabHost.setCurrentTabByTag("求职");
					tvTitle.setText("胖妞求职");
					rB_main_sy.setTextColor(Color.rgb(244, 159, 64));
					main_rb.setTextColor(Color.rgb(179, 179, 179));
					rB_hd.setTextColor(Color.rgb(179, 179, 179));
					Drawable drawable1 = getResources().getDrawable(R.drawable.sy_press);
					rB_main_sy.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
					Drawable drawable2 = getResources().getDrawable(R.drawable.tw);
					main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
					Drawable drawable3 = getResources().getDrawable(R.drawable.hd);
					rB_hd.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
					break;
				case R.id.RB_main_gr:
					tabHost.setCurrentTabByTag("提问");
					tvTitle.setText("立即提问");
					rB_main_sy.setTextColor(Color.rgb(179, 179, 179));
					main_rb.setTextColor(Color.rgb(244, 159, 64));
					rB_hd.setTextColor(Color.rgb(179, 179, 179));
					drawable1 = getResources().getDrawable(R.drawable.sy);
					rB_main_sy.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
					drawable2 = getResources().getDrawable(R.drawable.tw_press);
					main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
					drawable3 = getResources().getDrawable(R.drawable.hd);
					rB_hd.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
					break;
				case R.id.RB_main_hd:
					tabHost.setCurrentTabByTag("活动");
					tvTitle.setText("胖妞活动");
					rB_main_sy.setTextColor(Color.rgb(179, 179, 179));
					main_rb.setTextColor(Color.rgb(179, 179, 179));
					rB_hd.setTextColor(Color.rgb(244, 159, 64));
					drawable1 = getResources().getDrawable(R.drawable.sy);
					rB_main_sy.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
					drawable2 = getResources().getDrawable(R.drawable.tw);
					main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
					drawable3 = getResources().getDrawable(R.drawable.hd_press);
					rB_hd.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
					break;
				// Ids outside these three change nothing.
				default:
					break;
				}
			}
		});
	}

	private void initTable() {
		// These listeners mirror the radio group cases for the three clickable views. They recolor
		// mQZ and mHD directly but use main_rb, the radio button, for the question entry.
		mQZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("求职");
				tvTitle.setText("胖妞求职");
				mQZ.setTextColor(Color.rgb(244, 159, 64));
				main_rb.setTextColor(Color.rgb(179, 179, 179));
				mHD.setTextColor(Color.rgb(179, 179, 179));
				Drawable drawable1 = getResources().getDrawable(R.drawable.sy_press);
				mQZ.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
				Drawable drawable2 = getResources().getDrawable(R.drawable.tw);
				main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
				Drawable drawable3 = getResources().getDrawable(R.drawable.hd);
				mHD.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
			}
		});
		mTW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("提问");
				tvTitle.setText("立即提问");
				mQZ.setTextColor(Color.rgb(179, 179, 179));
				main_rb.setTextColor(Color.rgb(244, 159, 64));
				mHD.setTextColor(Color.rgb(179, 179, 179));
				Drawable drawable1 = getResources().getDrawable(R.drawable.sy);
				mQZ.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
				Drawable drawable2 = getResources().getDrawable(R.drawable.tw_press);
				main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
				Drawable drawable3 = getResources().getDrawable(R.drawable.hd);
				mHD.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
			}
		});
		mHD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("活动");
				tvTitle.setText("胖妞活动");
				mQZ.setTextColor(Color.rgb(179, 179, 179));
				main_rb.setTextColor(Color.rgb(179, 179, 179));
				mHD.setTextColor(Color.rgb(244, 159, 64));
				Drawable drawable1 = getResources().getDrawable(R.drawable.sy);
				mQZ.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
				Drawable drawable2 = getResources().getDrawable(R.drawable.tw);
				main_rb.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
				Drawable drawable3 = getResources().getDrawable(R.drawable.hd_press);
				mHD.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
			}
		});
	}

	private void initReceiver() {
		// 注册成功通知，切换到提问页面
		registerReceiver=new SuccessRegisterReceiver();
		IntentFilter filter_register=new IntentFilter();
		// Each action string gets its own receiver instance and field, so onDestroy can remove all
		// three separately.
		filter_register.addAction("com.daltaza.successRegister");
		registerReceiver(registerReceiver, filter_register);
		// 求职订阅消息提示
		receiver = new NewMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daltaza.newmessage");
		registerReceiver(receiver, filter);
		// 求职无新消息隐藏提示
		receiver_no = new NoNewMessageReceiver();
		IntentFilter filter_no = new IntentFilter();
		filter_no.addAction("com.daltaza.nonewmessage");
		registerReceiver(receiver_no, filter_no);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three receivers registered in initReceiver are removed here; skipping one would
		// leave it registered against a destroyed activity.
		unregisterReceiver(receiver);
		receiver = null;
		unregisterReceiver(receiver_no);
		receiver_no = null;
		unregisterReceiver(registerReceiver);
		registerReceiver = null;
	}
	private Intent enterNews() {
		// status comes from the shared "config" preferences, with -1 when no value is stored. For
		// example, 0 opens ActivityMessage_DW, 1 opens ActivityMessage_RC, and -1 or any other
		// number opens LoginActivity.
		int status = sp.getInt("status", -1);
		Intent intent;
		if (status == 0) {
			intent = new Intent(MainActivity.this, ActivityMessage_DW.class);
		} else if (status == 1) {
			intent = new Intent(MainActivity.this, ActivityMessage_RC.class);
		} else {
			intent = new Intent(MainActivity.this, LoginActivity.class);
		}
		return intent;
	}
	private Intent enterUserCenter() {
		// Same status rule as enterNews, choosing between the two settings screens or login.
		int status = sp.getInt("status", -1);
		Intent intent;
		if (status == 0) {
			intent = new Intent(this, UserSettingActivity_DW.class);
		} else if (status == 1) {
			intent = new Intent(this, UserSettingActivity_RC.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		return intent;
	}
	// 获取消息推送
	private class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// VISIBLE shows the new-message marker; NoNewMessageReceiver hides it again with
			// INVISIBLE, which keeps its layout space.
			iv_newmsg.setVisibility(View.VISIBLE);
		}
	}

	// 清空新消息提示
	private class NoNewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			iv_newmsg.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 接收注册成功广播，切换到提问页面
	 */
	public class SuccessRegisterReceiver extends BroadcastReceiver {
		private static final String TAG = "SuccessRegisterReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checking main_rb fires the radio group listener, which restyles the bar and sets the
			// title. The explicit tab switch after it still selects the question tab when the
			// button was already checked and no change event fires.
			main_rb.setChecked(true);
			tabHost.setCurrentTabByTag("提问");
		}
	}
}
