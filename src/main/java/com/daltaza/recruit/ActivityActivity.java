/*
 * Shows a pull-to-refresh list of activities fetched from the server, loads further pages on
 * demand, and sends the user-center icon to a screen chosen by login status. onCreate wires the
 * views, starts the first load on a worker thread, then hands the adapter to PageUtil, whose
 * listener either reloads from page 1 (showPre) or appends the next page (showNext). The first
 * load reports back through handler. Later pages change activityList inside runOnUiThread.
 * activityList, page, map and url are shared between worker threads and the UI, and the adapter
 * reads activityList on every redraw.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ActivityPojo;
import com.daltaza.pojo.response.ActivityListResponse;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PageUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 类型： 公告/活动 中心
 */
public class ActivityActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView; // 下拉刷新ListView
	/**
	 * Replaced in initNextPage by the list that PageUtil returns; the handler sets the adapter on
	 * that list.
	 */
	private ListView mListView;
	private ImageView mUserCenter;
	private Bundle bundle;
	/**
	 * Request parameters. initData creates a new map on each call, and showNext reuses it,
	 * overwriting page and size.
	 */
	private Map<String, String> map;
	/**
	 * Result of the first-page load. It is written on the worker thread and read by the handler
	 * once message 1 arrives.
	 */
	private ActivityListResponse alResponse;
	/**
	 * Rows the adapter shows. It stays null until the first load or the first appended page, which
	 * getCount treats as zero rows.
	 */
	private List<ActivityPojo> activityList;
	private SharedPreferences sp;
	/**
	 * Last page number requested. It starts at CommonConstant.activity_page, rises before each
	 * next-page request and drops back when that request fails.
	 */
	private int page;
	private int size;
	/**
	 * Latest next-page result; it either becomes activityList or is appended to it.
	 */
	private List<ActivityPojo> pageList;

	/*
	 *下拉刷新需要的属性 
	 */
	private String url;

	/**
	 * Created in onCreate before PageUtil receives it; the handler installs it once the first page
	 * has loaded.
	 */
	private ActivityAdapter activityAdapter;

	/**
	 * Created on the main thread, so messages are handled there. what 1 means loaded, 3 an IO
	 * error (or a next page that did not arrive), 4 a protocol error; 0 is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activityList = alResponse.getActivityList();
				// 通过mListView的setAdapter()方法将数据填充进列表
				mListView.setAdapter(activityAdapter);
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activity);
		page = CommonConstant.activity_page;
		size = CommonConstant.activity_size;
		initView();
		initClick();
		initData();
		// Creating the adapter after initData has started still works. The handler runs on the
		// main thread, so it cannot process message 1 before onCreate has returned.
		activityAdapter = new ActivityAdapter();
		// Must follow adapter creation, because PageUtil is given activityAdapter and returns the
		// ListView used from then on.
		initNextPage();
	}

	private void initNextPage() {
		PageUtil pageUtil = new PageUtil(mPullRefreshListView, mListView, activityAdapter, new PageUtil.NextPageListener() {
			@Override
			public void showPre() {
				initData();
				// initData sends page 1 itself. Resetting page here means the next showNext again
				// asks for one past the configured first page; for example, if activity_page is 1,
				// it asks for page 2.
				page = CommonConstant.activity_page;
				size = CommonConstant.activity_size;
			}
			
			@Override
			public void showNext() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Stays 3 (网络连接异常) unless a page list arrives, 4 on a protocol error.
						int what = CommonConstant.NETWORK_ERROR;
						try {
							// Incremented before the request, so with page at 1 this sends page=2;
							// the failure branch below restores it to 1.
							map.put("page", String.valueOf(++page));
							map.put("size", String.valueOf(size));
							// url is only assigned inside initData's thread, so this call relies
							// on the first load having set it.
							HttpResponse response = HttpUtil.postRequest(url,
									map, ActivityActivity.this);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(response
										.getEntity());
								ActivityListResponse activityListResponse = JsonUtil
										.fromJson(result,
												ActivityListResponse.class);
								if (activityListResponse.getActivityList() != null) {
									// An empty but non-null list still sets what to 0. It
									// therefore shows 没有更多数据 and keeps the incremented page
									// number.
									what = 0;
									pageList = activityListResponse
											.getActivityList();
									if (pageList != null && pageList.size() > 0) {
										// Kept in a final local because the UI-thread Runnable
										// needs it, and pageList may be replaced by a later
										// request.
										final List<ActivityPojo> newPage = pageList;
										// View updates must run on the UI thread, not this worker
										// thread: the list the adapter reads grows there, right
										// before the notify; the page is the list if the first
										// load failed.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (activityList == null) {
													activityList = newPage;
												} else {
													activityList.addAll(newPage);
												}
												activityAdapter
														.notifyDataSetChanged();
												// Ends the pull-to-refresh indicator; each branch of
												// showNext calls this once on the UI thread.
												mPullRefreshListView
														.onRefreshComplete();
											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT)
														.show();
												mPullRefreshListView
														.onRefreshComplete();
											}
										});
									}
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							// This catch comes before the IOException one because
							// ClientProtocolException is a subtype of it and would otherwise be
							// caught there.
							what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (what != 0) {
							// No page arrived: give the page number back and end the refresh.
							page--;
							handler.sendEmptyMessage(what);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							});
						}
					}
				}).start();
			}
		});
		pageUtil.setClickListener();
		mListView = pageUtil.businessMethod();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_activity);
		mUserCenter = (ImageView) findViewById(R.id.user_center);
		// The config preferences hold the login status that enterUserSetting reads.
		sp = getSharedPreferences("config", MODE_PRIVATE);
	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		mUserCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = enterUserSetting();
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the opened
				// screen does not return here.
				ActivityActivity.this.finish();
			}

		});
	}

	/**
	 * 判断进入BOSS还是人才用户中心
	 * 
	 * @return
	 */
	private Intent enterUserSetting() {
		Intent intent;
		// A missing status key yields -1 and falls through to the login branch.
		int status = sp.getInt("status", -1);
		if (status == 0) {
			// BOSS用户
			intent = new Intent(this, UserSettingActivity_DW.class);
		} else if (status == 1) {
			// 人才用户
			intent = new Intent(this, UserSettingActivity_RC.class);
		} else {
			// 未登录用户
			intent = new Intent(this, LoginActivity.class);
		}
		return intent;
	}

	/** 初始化数据 **/
	private void initData() {
		// Message.obtain starts with what 0. If the response is null, is not HTTP 200, or carries
		// a code other than SUCCESS_CODE, what stays 0 and the handler does nothing.
		final Message message = Message.obtain();
		// A new map on each call; showNext then writes its page numbers into this latest one.
		map = new HashMap<String, String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Stored in the field so that showNext posts to the same endpoint.
					url = "http://203.0.113.10/recruitService/activity";
					// Always page 1 here, whatever the page field holds, so this call restarts the
					// list.
					map.put("page", "1");
					map.put("size", String.valueOf(size));
					HttpResponse response = HttpUtil.postRequest(url, map,
							ActivityActivity.this);
					if (response != null) {
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response
									.getEntity());
							// 解析返回值
							alResponse = JsonUtil.fromJson(result,
									ActivityListResponse.class);
							if (alResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = 1;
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
				// Sent both after a normal response and after a caught exception, leaving the
				// handler to decide what to show.
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 活动适配器
	 */
	private class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reporting zero rows while activityList is null lets the list draw before any data
			// arrives.
			return activityList != null ? activityList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads activityList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Row views are inflated once and then recycled; the ViewHolder caches the child
			// lookups so recycled rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View
						.inflate(ActivityActivity.this, R.layout.activity_layout, null);
				vh.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				vh.siv_activity = (SmartImageView) convertView
						.findViewById(R.id.siv_activity);
				vh.textview = (TextView) convertView
						.findViewById(R.id.textview);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.bt_detail = (Button) convertView
						.findViewById(R.id.bt_detail);
				// An alpha of 120 out of 255 makes the row background partly transparent. It is
				// set only at inflation, because recycled rows keep it.
				vh.layout.getBackground().setAlpha(120);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The entry's image field is appended to the service base path to form the full image
			// URL.
			final String imageUrl = "http://203.0.113.10/recruitService/"
					+ activityList.get(position).getImage();
			final String desc = activityList.get(position).getDescription();
			final String name = activityList.get(position).getName();
			Date datatime = activityList.get(position).getCreateTime();
			vh.siv_activity.setImageUrl(imageUrl);
			vh.textview.setText(name);
			
			// 时间格式化
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Each entry needs a createTime, because format does not accept null. HH gives 24-hour
			// time, so 9:05 pm shows as 21:05.
			String dateString = formatter.format(datatime);
			vh.tv_date.setText(dateString);
			// 图片按钮跳转
			vh.siv_activity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ActivityActivity.this,
							ActivityDetailActivity.class);
					bundle = new Bundle();
					// Passes the full image URL, the description and the name to
					// ActivityDetailActivity under these keys.
					bundle.putString("headImage", imageUrl);
					bundle.putString("desc", desc);
					bundle.putString("activity_name", name);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * 记录控件的类
	 */
	static class ViewHolder {
		RelativeLayout layout;
		SmartImageView siv_activity;
		TextView textview;
		TextView tv_date;
		Button bt_detail;
		ImageView image;
	}
	@Override
	protected void onPause() {
		// Reports the pause to Umeng analytics before the base class handles it; onResume does the
		// same for resuming.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
