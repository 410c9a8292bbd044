/*
 * Collects one work-experience entry (company, leader and colleague names and phones, position,
 * start and end month) and posts it to the recruit service. When the intent carries extras, the
 * form opens in edit mode: fields are prefilled and the stored id switches the request from the
 * add endpoint to the update endpoint. Two date dialogs share a single listener and use the `type`
 * field to know which label to fill. The POST runs on a worker thread, which hands one Message to
 * `handler`; on success the handler opens the worker detail screen and closes this one.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.recruit.R;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

public class AddexpActivity extends Activity implements View.OnClickListener {
	/*
	 * 工作经历
	 */
	private TextView bt_add;
	private ImageView bt_cancel;
	private TextView tv_exp_title, start_time, end_time;
	private EditText company_name;
	private EditText leader_name;
	private EditText leader_tel;
	private EditText workmate_name;
	private EditText workmate_tel;
	private EditText station;
	private int day;
	private int month;
	private int year;
	/**
	 * `start` and `end` hold the text sent as startTime and endTime; they are set only from the
	 * extras in edit mode or by the date listener. `url` is overwritten with the full add or
	 * update endpoint before each request.
	 */
	private String sign, url = "http://203.0.113.10/recruitService/", start, end;
	/**
	 * `type` is 1 while the start-date dialog is open and 2 for the end-date dialog. `exp_id`
	 * stays -1 for a new entry and takes the id from the extras when editing, which selects the
	 * update endpoint.
	 */
	private int type, exp_id = -1;
	private SharedPreferences sp;
	private Map<String, String> map;
	private String result;
	private Bundle expData;
	/**
	 * Runs on the main thread and turns the worker's result code into UI feedback. A message whose
	 * `what` stays 0 (non-200 status, or a code that is neither success nor not-logged-in) matches
	 * no case, so nothing is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 成功
				Toast.makeText(getApplicationContext(), "操作成功！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AddexpActivity.this,
						WorkerDetailActivity.class);
				startActivity(intent);
				AddexpActivity.this.finish();
				break;
			case CommonConstant.NO_LOGIN:// 未登录
				Toast.makeText(getApplicationContext(), "未登录!",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NETWORK_ERROR:// 网络异常
				Toast.makeText(getApplicationContext(), "网络异常!",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addexp);
		// The picker's initial year, month and day come from the current date. Month is
		// zero-based, as Calendar and DatePicker both use it.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);// 获取当前日期
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// The empty string is the fallback when no sign has been stored; it is sent unchanged as
		// the request's `sign` parameter.
		sign = sp.getString("sign", "");
		initView();
		initClick();
	}

	public void initView() {
		expData = getIntent().getExtras();
		tv_exp_title = (TextView) findViewById(R.id.add_title);
		company_name = (EditText) findViewById(R.id.add_company);
		leader_name = (EditText) findViewById(R.id.add_leader);
		leader_tel = (EditText) findViewById(R.id.add_ltel);
		workmate_name = (EditText) findViewById(R.id.add_colleage);
		workmate_tel = (EditText) findViewById(R.id.add_ctel);
		station = (EditText) findViewById(R.id.add_station);
		bt_cancel = (ImageView) findViewById(R.id.addexp_cancel);
		bt_add = (TextView) findViewById(R.id.bt_add);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		// 有传入数据时为修改已有经历，否则为添加新经历
		if (expData != null) {
			tv_exp_title.setText("修改工作经历");
			bt_add.setText("确认修改");
			company_name.setText(expData.getString("companyname"));
			leader_name.setText(expData.getString("bossname"));
			leader_tel.setText(expData.getString("bossphone"));
			workmate_name.setText(expData.getString("workmatename"));
			workmate_tel.setText(expData.getString("workmatephone"));
			station.setText(expData.getString("station"));
			start_time.setText(expData.getString("startTime"));
			// Read back from the label so that `start` and `end` are set even when the user saves
			// without reopening the date dialogs.
			start = start_time.getText().toString();
			end_time.setText(expData.getString("endTime"));
			end = end_time.getText().toString();
			exp_id = expData.getInt("id");
		}
	}

	public void initClick() {
		bt_cancel.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addexp_cancel:// 取消
			finish();
			break;
		case R.id.bt_add:// 添加
			// `validate` also checks the date labels, so once it passes, `start` and `end` were
			// filled by the extras or the listener.
			if (validate()) {
				map = new HashMap<String, String>();
				map.put("companyName",
						company_name.getText().toString());
				map.put("bossName", leader_name.getText().toString());
				map.put("bossPhone", leader_tel.getText().toString());
				map.put("workmateName", workmate_name.getText().toString());
				map.put("workmatePhone", workmate_tel.getText()
						.toString());
				map.put("myPosition", station.getText().toString());
				map.put("startTime", start);
				map.put("endTime", end);
				map.put("sign", sign);
				if (exp_id == -1) {// exp_id为-1
					url = "http://203.0.113.10/recruitService//employee/workExperience/add";
				} else {
					url = "http://203.0.113.10/recruitService//employee/workExperience/update";
					// Only updates send the record id; an add request omits it.
					map.put("workExperienceId", String.valueOf(exp_id));
				}
				
				// The worker thread fills in this Message and sends it to `handler`; UI work stays
				// on the main thread.
				final Message message = Message.obtain();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpResponse response = HttpUtil.postRequest(url,
									map,AddexpActivity.this);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils
										.toString(response.getEntity());
								BaseResponse baseResponse = JsonUtil.fromJson(result,
										BaseResponse.class);
								if (baseResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
									message.what = 1;
								} else if (baseResponse.getCode().equals(CommonConstant.NOT_LOGIN_CODE)) {
									//未登录 
									message.what = CommonConstant.NO_LOGIN;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;//异常
						}
						// Sent on every path, including non-200 responses, so the handler is
						// always called once per request.
						handler.sendMessage(message);
					}
				}).start();

			}
			break;
		case R.id.start_time:// 上岗时间
			DatePickerDialog dpd_1 = new DatePickerDialog(this, Datelistener,
					year, month, day);
			dpd_1.show();
			// Set after `show()`; the listener reads it only later, when the user confirms a date.
			type = 1;
			DatePicker dp_1 = findDatePicker((ViewGroup) dpd_1.getWindow()
					.getDecorView());
			// Searches the dialog's view tree for the picker and hides the third child of its
			// nested layout, so the dialog shows fewer fields. This depends on the platform
			// picker's internal view structure; if the search finds no picker, nothing is hidden.
			if (dp_1 != null) {
				((ViewGroup) ((ViewGroup) dp_1.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			break;

		case R.id.end_time:// 离岗时间
			DatePickerDialog dpd_2 = new DatePickerDialog(this, Datelistener,
					year, month, day);
			dpd_2.show();
			type = 2;
			DatePicker dp_2 = findDatePicker((ViewGroup) dpd_2.getWindow()
					.getDecorView());
			if (dp_2 != null) {
				((ViewGroup) ((ViewGroup) dp_2.getChildAt(0)).getChildAt(0))
						.getChildAt(2).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Saves the chosen date so the next dialog opens on it. The chosen date is shared by
			// both the start and end dialogs.
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		/*
		 * 给 TextView 控件赋值描述：设置完时间后，把该时间赋值给TextView
		 */
		private void updateDate() {
			// The label gets only "year-month", with the month made one-based; the day does not
			// appear in the text. A picked month value below 9 (January to September) gets a
			// leading zero, e.g. month 2 gives "<year>-03". Values 9 to 11 already give two
			// digits, e.g. month 10 gives "<year>-11". The day conditions do not change the
			// output.
			if (type == 1) {

				// 月份为个位数时补0
				if (month < 9 && day > 9) {
					start_time.setText(new StringBuilder().append(year)
							.append("-").append("0").append(month + 1).toString());
				}
				else if (month < 9 && day < 10) {
					start_time.setText(new StringBuilder().append(year)
							.append("-").append("0").append(month + 1).toString());
				}
				// 月份为两位数
				else if (month > 9 && day < 10) {
					start_time.setText(new StringBuilder().append(year)
							.append("-").append(month + 1).toString());
				}
				else {
					start_time.setText(new StringBuilder().append(year)
							.append("-").append(month + 1).toString());
				}
				// Copies the formatted label into the value that is sent.
				start = start_time.getText().toString();
			} else if (type == 2) {

				// 月份为个位数时补0
				if (month < 9 && day > 9) {
					end_time.setText(new StringBuilder().append(year)
							.append("-").append("0").append(month + 1).toString());
				}
				else if (month < 9 && day < 10) {
					end_time.setText(new StringBuilder().append(year)
							.append("-").append("0").append(month + 1).toString());
				}
				// 月份为两位数
				else if (month > 9 && day < 10) {
					end_time.setText(new StringBuilder().append(year)
							.append("-").append(month + 1).toString());
				}
				else {
					end_time.setText(new StringBuilder().append(year)
							.append("-").append(month + 1).toString());
				}

				end = end_time.getText().toString();
			}
		}

	};

	// 用于判断是否填写完整
	public boolean validate() {
		boolean valid = true;
		// Every text field and both date labels must be non-empty. Whitespace-only input passes
		// this check.
		if (company_name.getText().toString().equals("")
				|| leader_name.getText().toString().equals("")
				|| leader_tel.getText().toString().equals("")
				|| workmate_name.getText().toString().equals("")
				|| workmate_tel.getText().toString().equals("")
				|| station.getText().toString().equals("")
				|| start_time.getText().toString().equals("")
				|| end_time.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "信息未填完整", Toast.LENGTH_LONG)
					.show();
			valid = false;
		}
		return valid;
	}

	/*
	 * 递归查找对话框中的DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// Depth-first search that returns the first DatePicker found. Returns null if the
			// group is null or contains no picker.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);

				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPause() {
		// Tells the Umeng analytics SDK about the pause and resume so it can track page sessions.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
