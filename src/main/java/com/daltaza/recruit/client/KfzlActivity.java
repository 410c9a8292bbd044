/*
 * Shows an employee's profile and work history, fetched from the recruit service by the id passed
 * in the intent extras. `initData` posts the id and stored sign on a worker thread, keeps the
 * parsed response in `detailresponse` and sends a result code to `handler`. On the main thread,
 * the handler fills the header fields, loads the avatar asynchronously and draws the star rating.
 * It also inflates one card per work-experience entry into `top_layout`. A not-logged-in code
 * sends the user to the login screen.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.EmployeeDetailResponse;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class KfzlActivity extends Activity implements View.OnClickListener {
	/**
	 * 展示员工资料及工作经历
	 */
	private TextView tv_id; // 昵称
	private TextView tv_title;
	private TextView tv_level;
	private TextView tv_tel;
	private TextView tv_sex;
	private TextView tv_education;
	private ImageView bt_back;
	private LinearLayout top_layout;
	private LinearLayout ll_home_star;
	/**
	 * Written by the worker thread and read only by the handler after the success message, so the
	 * handler sees the fully parsed response.
	 */
	private EmployeeDetailResponse detailresponse;
	private String url, result;
	private Bundle b;
	private int id;
	private SharedPreferences sp;
	private Map<String, String> map;
	private String headUrl;
	private AsyncImageLoader imageLoader;
	private CircleImageView iv_head;
	/**
	 * One LayoutParams instance, with margins set in onCreate, is shared by every experience card
	 * added by `exp_operator`.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 成功
				// The head-image path in the response is relative and is joined to the service
				// base URL.
				headUrl = "http://203.0.113.10/recruitService/"
						+ detailresponse.getUser().getHeadImage();
				// The tag records which URL this view expects. The download callback sets the
				// bitmap only if the tag still matches, so a late download cannot overwrite a
				// newer image.
				iv_head.setTag(headUrl);
				imageLoader = new AsyncImageLoader(KfzlActivity.this);
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap cachImage = imageLoader.loadImage(iv_head, headUrl,
							new AsyncImageLoader.ImageDownloadedCallBack() {
								@Override
								public void onImageDownloaded(ImageView imageView,
										Bitmap bitmap) {
									if (imageView.getTag() != null
											&& imageView.getTag().equals(headUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					// `loadImage` can return an already-available bitmap immediately; otherwise
					// the image arrives later through the callback.
					if (cachImage != null) {
						iv_head.setImageBitmap(cachImage);
					}
				}
				
				Integer techLevel = detailresponse.getUser().getTechLevel();
				// A missing level is treated as 0: no level label is set and every star is drawn
				// empty.
				techLevel = techLevel == null?0:techLevel;
				if (techLevel > 0) {
					// Level n maps to entry n-1 of `rank_rc`.
					String levelDesc = CommonConstant.rank_rc[techLevel-1];
					tv_level.setText(levelDesc);
				}
				//添加星星
				for (int i = 0; i < techLevel; i++) {// 根据技术等级添加黄色星星
					ImageView imageView = new ImageView(KfzlActivity.this);
					imageView.setImageResource(R.drawable.xx_1);
					ll_home_star.addView(imageView);
				}
				//如果技术等级没有满5个
				for (int i = 0; i < 5-techLevel; i++) {
					ImageView imageView = new ImageView(KfzlActivity.this);
					imageView.setImageResource(R.drawable.xx_2);
					ll_home_star.addView(imageView);
				}
				if (detailresponse.getUser().getNickname() != null) {
					tv_id.setText(detailresponse.getUser().getNickname()); // 昵称
					tv_title.setText(detailresponse.getUser().getNickname()+"的资料");// 昵称+"的资料"
				}
				if (detailresponse.getUser().getPhone() != null) {
					/*
					 * 前两位不全是数字时以蓝色小字显示
					 */
					String phone =detailresponse.getUser().getPhone();
					char[] num= phone.toCharArray();	
					// A phone value shorter than two characters, or one whose first two characters
					// are not both digits, is shown in smaller blue text. For example, "13..."
					// keeps the default style, while "a1" does not.
					if(num.length < 2 || (Character.isDigit(num[0]) != true)||
					     (Character.isDigit(num[1])!= true)) {
						tv_tel.setTextSize(14);
						tv_tel.setTextColor(getResources().getColor(R.color.blue));
					}
					tv_tel.setText(detailresponse.getUser().getPhone());
				}
				if (detailresponse.getUser().getEducation() != null) {
					// Education codes: 0, 1 and 2 map to doctorate, master's and bachelor's; any
					// other value is shown as junior college or below.
					if (detailresponse.getUser().getEducation() == 0) {
						tv_education.setText("博士");
					} else if (detailresponse.getUser().getEducation() == 1) {
						tv_education.setText("硕士");
					} else if (detailresponse.getUser().getEducation() == 2) {
						tv_education.setText("本科");
					} else {
						tv_education.setText("大专及以下");
					}
				}
				if (detailresponse.getUser().getSex() != null) {
					// Sex code 1 is shown as male; any other non-null value is shown as female.
					if (detailresponse.getUser().getSex() == 1) {
						tv_sex.setText("男");
					} else {
						tv_sex.setText("女");
					}
				}			
				// Adds one inflated card per work-experience entry, in list order.
				for (int i = 0; i < detailresponse.getWorkExperienceList()
						.size(); i++) {
					exp_operator(i);
				}
				break;
			case CommonConstant.NO_LOGIN:// 未登录
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
						Toast.LENGTH_LONG).show();
				// When not logged in, the user is sent to the login screen and this activity
				// closes.
				Intent intent =new Intent(KfzlActivity.this,LoginActivity.class);
				startActivity(intent);
				KfzlActivity.this.finish();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", 
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kfzl_rc);
		layoutParams.topMargin=25;
		layoutParams.leftMargin=25;
		layoutParams.rightMargin=25;
		layoutParams.bottomMargin=5;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		// Calls `getInt` on the extras without a null check, so this screen expects to be started
		// with extras that include `id`.
		if (intent != null) {
			b = intent.getExtras();
			id = b.getInt("id");
		}
		initView();
		initData();
		initClick();
	}

	private void initView() {
		bt_back = (ImageView) findViewById(R.id.tt_com_back);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		tv_id = (TextView) findViewById(R.id.tt_id);
		tv_title = (TextView) findViewById(R.id.title);
		tv_sex = (TextView) findViewById(R.id.tt_sex);
		tv_tel = (TextView) findViewById(R.id.tt_contact);
		tv_education = (TextView) findViewById(R.id.tt_kfzl_education);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		ll_home_star = (LinearLayout) findViewById(R.id.ll_home_star);
		tv_level = (TextView) findViewById(R.id.tv_level);
	}

	private void initData() {
		map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		// The stored sign goes with the id; an empty string is sent if none was saved.
		map.put("sign", sp.getString("sign", ""));
		url = "http://203.0.113.10/recruitService/public/employee/detail";
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = HttpUtil.postRequest(url, map,KfzlActivity.this);
					// A non-200 status leaves `what` at 0, which the handler ignores.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity());
						detailresponse = JsonUtil.fromJson(result,
								EmployeeDetailResponse.class);
						if (detailresponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
							message.what = 1;
						} else if (detailresponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)) {
							message.what = CommonConstant.NO_LOGIN;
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

	private void initClick() {
		bt_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tt_com_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	// 对工作经历的操作
	private void exp_operator(final int i) {
		View view = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.hisexp_layout, null);
		// The card is attached before its fields are filled; each card lands below the earlier
		// ones in `top_layout`.
		top_layout.addView(view, layoutParams);
		TextView company_name = (TextView) view
				.findViewById(R.id.company_name);
		TextView boss_name = (TextView) view.findViewById(R.id.boss);
		TextView workmate_name = (TextView) view.findViewById(R.id.workmate);
		TextView position = (TextView) view.findViewById(R.id.my_position);
		TextView start_time = (TextView) view.findViewById(R.id.start_time);
		TextView end_time = (TextView) view.findViewById(R.id.end_time);

		// 设置相应的内容
		company_name.setText(detailresponse.getWorkExperienceList().get(i)
				.getCompanyName());
		// Each line adds a fixed Chinese label in front of the value, so a null field is shown as
		// the text "null" after the label.
		boss_name.setText("领导姓名："
				+ detailresponse.getWorkExperienceList().get(i).getBossName());
		workmate_name.setText("同事姓名："
				+ detailresponse.getWorkExperienceList().get(i)
						.getWorkmateName());
		position.setText("本人岗位名称："
				+ detailresponse.getWorkExperienceList().get(i).getMyPosition());
		start_time.setText("上岗时间:"
				+ detailresponse.getWorkExperienceList().get(i).getStartTime());
		end_time.setText("离岗时间:"
				+ detailresponse.getWorkExperienceList().get(i).getEndTime());
	}

	// 友盟统计
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
