/*
 * Shows and edits a job seeker's profile (nickname, phone, sex, education, head image) and their
 * list of work-experience cards. On start it reads the stored sign and, if present, a worker
 * thread posts it to the server's employee detail endpoint and sends the parsed result to a
 * main-thread Handler, which fills the form and inflates one card per experience. Saving posts
 * nickname, sex and education codes from fields kept current by the spinner and radio listeners.
 * Deleting a card posts its id. Each network call reports back through the same Handler message
 * codes.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.EmployeeDetailResponse;
import com.daltaza.recruit.ChangetelActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.UpLoadImageActivity;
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

/**
 * The fields sex and education hold the codes sent to the server; education stays "-1" until a
 * real spinner entry is chosen, which validate treats as missing. The field i is only the loop
 * counter for building experience cards, and detailResponse is written by the load thread and read
 * on the main thread once LOAD_EXP arrives.
 */
public class WorkerDetailActivity extends Activity implements View.OnClickListener {
	private ImageView bt_back;
	private Button bt_save;
	private TextView bt_add;
	private CircleImageView iv_head;
	private EditText worker_nickName;
	private EditText worker_tel;
	private RadioGroup sex_group;
	private RadioButton male, female;
	private Spinner education_selector;
	private ArrayAdapter<String> selector_adaper1;
	private String sex = "1";
	private String education = "-1";
	private String[] educations = { "请选择", "大专及以下", "本科", "硕士", "博士" };
	private int education_no;
	private String headUrl;
	private int select_edu;
	private int select_sex;

	private SharedPreferences sp;
	private Map<String, String> map;
	private String sign;
	private Handler handler;
	private Bundle expData;
	private LinearLayout top_layout;
	private int i;
	private static final int LOAD_EXP = 10;
	private EmployeeDetailResponse detailResponse;
	private AsyncImageLoader imageLoader;
	/**
	 * One LayoutParams instance is shared by every inflated experience card, so the margins set in
	 * onCreate apply to all of them.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_workerdetail);
		layoutParams.topMargin = 25;
		layoutParams.leftMargin = 25;
		layoutParams.rightMargin = 25;

		// The "config" preferences hold the login sign that every request sends; an empty sign
		// means no request is made from initData or saveInfo.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		sign = sp.getString("sign", "");
		// A no-argument Handler built here binds to the main thread's looper, so handleMessage can
		// touch views even though the messages come from background threads; it must exist before
		// initData starts its thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1 is sent on a successful save and also on a successful card delete, so
				// both cases copy the current nickname, sex and education position into
				// preferences.
				case 1:
					save2Sp();
					Toast.makeText(getApplicationContext(), "操作成功！",
							Toast.LENGTH_LONG).show();
					break;
				case CommonConstant.NO_LOGIN:
					Toast.makeText(getApplicationContext(), "未登录，请先登录系统!",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(WorkerDetailActivity.this,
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
				case LOAD_EXP:
					// The tag marks which URL the view currently expects, so a download that
					// finishes late is applied only if the tag still matches.
					headUrl = "http://203.0.113.10/recruitService/" + detailResponse.getUser().getHeadImage();
					iv_head.setTag(headUrl);
					imageLoader = new AsyncImageLoader(
							WorkerDetailActivity.this);
					if (!TextUtils.isEmpty(headUrl)) {
						Bitmap bitmap = imageLoader.loadImage(iv_head, headUrl,
								new AsyncImageLoader.ImageDownloadedCallBack() {
									@Override
									public void onImageDownloaded(
											ImageView imageView, Bitmap bitmap) {
										if (imageView.getTag() != null
												&& imageView.getTag().equals(
														headUrl)) {
											imageView.setImageBitmap(bitmap);
										}
									}
								});
						// A non-null return means the image was available at once; otherwise only
						// the callback sets it.
						if (bitmap != null) {
							iv_head.setImageBitmap(bitmap);
						}
					}
					if (detailResponse.getUser().getPhone() != null) {
						worker_tel.setText(detailResponse.getUser().getPhone());
					} else {
						worker_tel.setText("");
					}
					if (detailResponse.getUser().getNickname() != null) {
						worker_nickName.setText(detailResponse.getUser()
								.getNickname());
					} else {
						worker_nickName.setText("");
					}
					if (detailResponse.getUser().getEducation() != null) {
						// The server code maps back to spinner position as 4 minus code, the
						// inverse of SpinnerOnSelectedListener: code 3 gives position 1, code 0
						// gives position 4.
						education_selector.setSelection(4 - detailResponse
								.getUser().getEducation(), true);
					}
					if (detailResponse.getUser().getSex() != null) {
						// Sex code 1 checks male; any other non-null value checks female.
						if (detailResponse.getUser().getSex() == 1) {
							male.setChecked(true);
						} else {
							female.setChecked(true);
						}
					}
					// Cards are numbered from 1, and exp_operator reads list entry i - 1, so a
					// list of three builds cards 1, 2 and 3 from entries 0, 1 and 2.
					for (i = 1; i <= detailResponse.getWorkExperienceList()
							.size(); i++) {
						exp_operator(i);
					}
					break;
				default:
					break;
				}
			}
		};
		// Views must be bound before initData, since the LOAD_EXP branch writes into them.
		initView();
		initOnClick();
		initData();
	}

	private void initView() {
		top_layout = (LinearLayout) findViewById(R.id.layout);
		bt_back = (ImageView) findViewById(R.id.bt_worker_back);
		bt_save = (Button) findViewById(R.id.bt_worker_save);
		bt_add = (TextView) findViewById(R.id.add_exp);
		iv_head = (CircleImageView) findViewById(R.id.iv_worker_head);
		worker_nickName = (EditText) findViewById(R.id.bt_worker_nickName);
		worker_tel = (EditText) findViewById(R.id.bt_worker_tel);
		sex_group = (RadioGroup) findViewById(R.id.sex_selecter);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		education_selector = (Spinner) findViewById(R.id.education_selector);
		selector_adaper1 = new ArrayAdapter<String>(this,
				R.layout.levelspinner, educations);
		selector_adaper1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		education_selector.setAdapter(selector_adaper1);

	}

	private void initOnClick() {
		worker_tel.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		education_selector
				.setOnItemSelectedListener(new WorkerDetailActivity.SpinnerOnSelectedListener());
		sex_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Male is sent as "1" and female as "0", matching the values read back in
						// the LOAD_EXP branch.
						if (checkedId == male.getId()) {
							sex = "1";
						} else if (checkedId == female.getId()) {
							sex = "0";
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_worker_back:
			finish();
			break;
		case R.id.bt_worker_save:
			// validate checks the nickname, phone and education; the phone is checked but not
			// sent, since saveInfo posts only nickname, sex, education and sign.
			if (validate()) {
				saveInfo();
			} else {
				Toast.makeText(getApplicationContext(), "昵称，学历，手机是必须填写项",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_worker_head:
			// Opening the image upload screen and the add-experience screen both finish this
			// activity, so coming back recreates it and reloads data; the phone change screen
			// keeps it open.
			Intent intent = new Intent(this, UpLoadImageActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_worker_tel:
			Intent intent2 = new Intent(this, ChangetelActivity.class);
			startActivity(intent2);
			break;
		case R.id.add_exp:
			Intent intent3 = new Intent(this, AddexpActivity.class);
			startActivity(intent3);
			finish();
			break;
		}

	}

	// 获取详细信息，返回成功则进行初始化工作
	public void initData() {
		// The message starts with what set to 0, which the Handler ignores; it only becomes
		// LOAD_EXP when the server code equals SUCCESS_CODE, or an error code if the request
		// throws.
		final Message message = Message.obtain();
		// 如果已经有登录记录，就访问服务端数据
		if (!TextUtils.isEmpty(sign)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("sign", sign);
						String url = "http://203.0.113.10/recruitService/employee/detail";
						HttpResponse response = HttpUtil.postRequest(url, map,
								WorkerDetailActivity.this);
						if (response == null) {
						} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response
									.getEntity());
							detailResponse = JsonUtil.fromJson(result,
									EmployeeDetailResponse.class);
							if (detailResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = LOAD_EXP;
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						// A ClientProtocolException is reported as a URL error, other I/O failures
						// as a network error.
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

	// 保存用户昵称，性别，学历
	public void saveInfo() {
		// The map is a field, so the background thread reads whatever it holds when the request is
		// sent.
		map = new HashMap<String, String>();
		map.put("nickname", worker_nickName.getText().toString());
		map.put("sex", sex);
		map.put("education", education);
		map.put("sign", sign);
		final Message message = Message.obtain();
		if (!TextUtils.isEmpty(sign)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "http://203.0.113.10/recruitService/employee/detail/update";
						HttpResponse response = HttpUtil.postRequest(url, map,
								WorkerDetailActivity.this);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response
									.getEntity());
							BaseResponse baseResponse = JsonUtil.fromJson(
									result, BaseResponse.class);
							// A success code leads to code 1 and a preferences update; a
							// not-logged-in code sends the user to the login screen; any other
							// code leaves what at 0 and nothing is shown.
							if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = 1;
							} else if (baseResponse.getCode().equals(
									CommonConstant.NOT_LOGIN_CODE)) {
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
	}

	/**
	 * education_no is the spinner position (1 to 4), not the server code, so the stored value
	 * differs from what saveInfo sends; for example, choosing 本科 stores 2 and sends "2", while
	 * choosing 硕士 stores 3 and sends "1".
	 */
	private void save2Sp() {
		String nickname = worker_nickName.getText().toString();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("nickname", nickname);
		editor.putString("sex", sex);
		editor.putInt("education", education_no);
		editor.commit();
	}

	/**
	 * Position 0 is the "请选择" prompt and changes nothing, so choosing it after a real entry keeps
	 * the earlier code. Positions 1 to 4 map to codes "3", "2", "1" and "0", so higher education
	 * gets a lower code.
	 */
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == 1) {
				education = "3";
				education_no = position;
			} else if (position == 2) {
				education = "2";
				education_no = position;
			}
			if (position == 3) {
				education = "1";
				education_no = position;
			}
			if (position == 4) {
				education = "0";
				education_no = position;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Returns false if the nickname or phone text is empty or no education entry was ever chosen.
	 */
	public boolean validate() {
		if (worker_nickName.getText().toString().equals("")
				|| worker_tel.getText().toString().equals("")
				|| education.equals("-1")) {
			return false;
		}
		return true;
	}

	// 动态增加item
	public void exp_operator(int i) {
		LayoutInflater layout_inflater = ((LayoutInflater) (this)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		final View ll = layout_inflater.inflate(R.layout.exp_layout, null);
		// The index is copied into a final local so the click listeners below can read it after
		// this method returns.
		final int touch_id = i;
		top_layout.addView(ll, layoutParams);
		TextView company_name = (TextView) ll.findViewById(R.id.company_name);
		TextView boss = (TextView) ll.findViewById(R.id.boss);
		TextView boss_tel = (TextView) ll.findViewById(R.id.boss_tel);
		TextView workmate = (TextView) ll.findViewById(R.id.workmate);
		TextView workmate_tel = (TextView) ll.findViewById(R.id.mate_tel);
		TextView position = (TextView) ll.findViewById(R.id.my_position);
		TextView start_time = (TextView) ll.findViewById(R.id.start_time);
		TextView end_time = (TextView) ll.findViewById(R.id.end_time);
		LinearLayout delete = (LinearLayout) ll.findViewById(R.id.delete);
		LinearLayout revise = (LinearLayout) ll.findViewById(R.id.revise);
		// The server id is captured now and used as the key for both edit and delete.
		final int exp_id = detailResponse.getWorkExperienceList().get(i - 1)
				.getId();
		company_name.setText(detailResponse.getWorkExperienceList().get(i - 1)
				.getCompanyName());
		boss.setText("领导姓名:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getBossName());
		boss_tel.setText("电话:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getBossPhone());
		workmate.setText("同事姓名:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getWorkmateName());
		workmate_tel.setText("电话:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getWorkmatePhone());
		position.setText("本人岗位名称:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getMyPosition());
		start_time.setText("上岗时间:"
				+ detailResponse.getWorkExperienceList().get(i - 1)
						.getStartTime());
		end_time.setText("离岗时间:"
				+ detailResponse.getWorkExperienceList().get(i - 1).getEndTime());
		revise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card's values are passed in a Bundle so AddexpActivity opens in edit mode
				// with the fields filled in; this activity then finishes and reloads when it is
				// opened again.
				expData = new Bundle();
				expData.putInt("id", exp_id);
				expData.putString("companyname", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getCompanyName());
				expData.putString("bossname", detailResponse
						.getWorkExperienceList().get(touch_id - 1).getBossName());
				expData.putString("bossphone", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getBossPhone());
				expData.putString("workmatename", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getWorkmateName());
				expData.putString("station", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getMyPosition());
				expData.putString("workmatephone", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getWorkmatePhone());
				expData.putString("startTime", detailResponse
						.getWorkExperienceList().get(touch_id - 1)
						.getStartTime());
				expData.putString("endTime", detailResponse
						.getWorkExperienceList().get(touch_id - 1).getEndTime());
				Intent intent = new Intent(WorkerDetailActivity.this,
						AddexpActivity.class);
				intent.putExtras(expData);
				startActivity(intent);
				finish();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						WorkerDetailActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除吗？");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The card is removed from the screen before the request is sent,
								// so it disappears even if the server call later fails.
								top_layout.removeView(ll);
								// This replaces the shared map field, the same one saveInfo fills,
								// with the id and sign for the delete request.
								map = new HashMap<String, String>();
								map.put("id", String.valueOf(exp_id));
								map.put("sign", sign);
								final Message message = Message.obtain();
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											String url = "http://203.0.113.10/recruitService/employee/workExperience/delete";
											HttpResponse response = HttpUtil
													.postRequest(
															url,
															map,
															WorkerDetailActivity.this);
											if (response.getStatusLine()
													.getStatusCode() == HttpStatus.SC_OK) {
												String result = EntityUtils
														.toString(response
																.getEntity());
												BaseResponse baseResponse = JsonUtil
														.fromJson(
																result,
																BaseResponse.class);
												if (baseResponse
														.getCode()
														.equals(CommonConstant.SUCCESS_CODE)) {
													// A successful delete sends code 1, so the user sees
													// the same success toast as for a save.
													message.what = 1;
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
						});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onPause() {
		// Reports the session pause and resume to Umeng analytics so that time spent on this
		// screen is counted.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
