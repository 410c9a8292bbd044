/*
 * Shows the questions of the user identified by the stored sign in a pull-to-refresh list with
 * paging. onCreate binds the views and starts initData, which fetches the first page on a worker
 * thread and hands it to a main-thread Handler that replaces noteList. onCreate then builds the
 * adapter and lets PageUtil wire the pull gestures. showNext appends the next page, and showPre
 * reloads from the first page. The page counter, the request map, url and noteList are shared
 * between threads; noteList is only replaced or extended on the UI thread, and NoteAdapter renders
 * it. Tapping a row opens MyNoteDetailActivity with the NotePojo as a Serializable extra.
 */
package com.daltaza.pojo.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.NotePojo;
import com.daltaza.pojo.response.NoteListResponse;
import com.daltaza.recruit.R;
import com.daltaza.recruit.view.CircleImageView;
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
 * 我的提问列表界面
 */
public class MyNoteActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private NoteAdapter activityAdapter;
	/** 请求URL */
	private String url;
	/** 请求参数map */
	private Map<String, String> map;
	/** 返回参数bean */
	private NoteListResponse alResponse;
	/**
	 * Current page number. It starts at CommonConstant.activity_page, is raised before each
	 * next-page request and is lowered again when that request fails.
	 */
	private int page = CommonConstant.activity_page;
	private int size = CommonConstant.activity_size;
	/**
	 * Rows shown by the adapter. It stays null until a load succeeds, and getCount reports null as
	 * zero rows.
	 */
	private List<NotePojo> noteList;
	/**
	 * Last page fetched by showNext. It is written on the worker thread and read in the
	 * runOnUiThread task that merges it.
	 */
	private List<NotePojo> pageList;
	private Bundle extraBundle;
	
	/** 标题 */
	private TextView mTitle;
	/** 返回按钮 */
	private ImageView mBack;
	/** 用户中心按钮 */
	private ImageView mUserCenter;
	/** 顶部的布局 */
	private RelativeLayout mTopLayout;

	/** 配置信息存储 */
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notelist);
		initView();
		initClick();
		initData();
		// The adapter must exist before initNextPage, which passes it to PageUtil and sets it on
		// the list. The initData handler also uses it, but that handler only runs after onCreate
		// returns.
		activityAdapter = new NoteAdapter();
		initNextPage();
	}
	private void initNextPage(){
		PageUtil pageUtil = new PageUtil(mPullRefreshListView,
				mListView, activityAdapter, new PageUtil.NextPageListener() {
					@Override
					public void showNext() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// page is raised before the request. For example, with page at
									// 1, the first pull asks for page 2, while page 1 came from
									// initData.
									page = page + 1;
									// Reuses the map built by initData, so the sign entry is sent
									// along with page and size.
									map.put("page", page + "");
									map.put("size", String.valueOf(size));
									HttpResponse response = HttpUtil
											.postRequest(url, map,
													MyNoteActivity.this);
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										String result = EntityUtils
												.toString(response.getEntity());
										NoteListResponse alResponse = JsonUtil
												.fromJson(result,
														NoteListResponse.class);
										// A reply without a list skips both branches and falls
										// through to the failure path below.
										if (alResponse.getList() != null) {
											pageList = alResponse.getList();
											if (pageList != null
													&& pageList.size() > 0) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// 在主线程加入新页;首次加载失败时新页即为列表
														if (noteList == null) {
															// If the first load failed, noteList is still null,
															// and the new page becomes the whole list.
															noteList = pageList;
														} else {
															noteList.addAll(pageList);
														}
														activityAdapter
																.notifyDataSetChanged();
														mPullRefreshListView
																.onRefreshComplete();
													}
												});
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																getApplicationContext(),
																"没有更多数据",
																Toast.LENGTH_SHORT)
																.show();
														mPullRefreshListView
																.onRefreshComplete();
													}
												});
											}
											// An empty page also returns here and keeps the raised
											// page number, so the next pull asks for the page
											// after it.
											return;
										}
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// 请求失败、状态码不是200或没有列表:退回页码并结束刷新
								page--;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "网络连接异常",
												Toast.LENGTH_SHORT).show();
										mPullRefreshListView.onRefreshComplete();
									}
								});
							}
						}).start();
					}

					@Override
					public void showPre() {
						// Reloads page 1 and resets paging. initData builds a new map, so later
						// showNext calls send the fresh one.
						initData();
						page = CommonConstant.activity_page;
						size = CommonConstant.activity_size;
					}
				});
		pageUtil.setClickListener();
		// mListView comes from PageUtil rather than from findViewById, and the adapter is set on
		// that list.
		mListView = pageUtil.businessMethod();
		mListView.setAdapter(activityAdapter);
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_notelist);
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("我的提问");
		mBack = (ImageView) findViewById(R.id.bt_back);
		mUserCenter = (ImageView) findViewById(R.id.user_center);
		// The shared top bar is reused, with the user-center icon hidden and the title set to this
		// screen's name.
		mUserCenter.setVisibility(View.GONE);
		mTopLayout = (RelativeLayout) findViewById(R.id.toplayout);
		mTopLayout.setVisibility(View.VISIBLE);
	}

	private void initClick() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		final Message message = Message.obtain();
		// A fresh map on every call; showNext later adds page and size to this same map.
		map = new HashMap<String, String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// url is assigned on this worker thread, and showNext posts to the same url
					// for later pages.
					url = "http://203.0.113.10/recruitService/question/problem/getUserProblemlist";
					map.put("page", 1 + "");
					map.put("size", String.valueOf(size));
					map.put("sign", sp.getString("sign", ""));
					HttpResponse response = HttpUtil.postRequest(url, map,MyNoteActivity.this);
					response.getStatusLine().getStatusCode();
					// Only a 200 reply whose code equals SUCCESS_CODE sets what to 1. Otherwise
					// what stays 0, and the handler does nothing.
					if (response != null&&response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						alResponse = JsonUtil.fromJson(result,
								NoteListResponse.class);
						if (alResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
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
				// Sent after success and after caught exceptions alike, so the handler always gets
				// one message per load.
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Replaces the whole list with the first page. A null list from the server
					// shows as an empty list.
					noteList = alResponse.getList();
					activityAdapter.notifyDataSetChanged();
					break;
				case CommonConstant.NETWORK_ERROR:
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					break;
				case CommonConstant.URL_ERROR:
					Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	/** 时间戳的时间转换 */
	private String getStrTime(String cc_time) {
		// Treats the string as milliseconds since the epoch and formats it in the device's default
		// time zone; for example, "0" gives "1970-01-01 00:00:00" in UTC. A non-numeric string
		// such as "null" makes Long.valueOf throw NumberFormatException.
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time));
		return re_StrTime;
	}
	/** 根据状态来设置按钮样式 */
	private String setStatu(int i,TextView mStatu){
		String mStr;
		// Status：0已解决，其他未解决
		if (i==0) {
			mStr = "已解决";
			mStatu.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
		}else{
			mStr = "未解决";
			mStatu.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_gray));
		}
		// The label is both set on the view and returned; getView ignores the return value.
		mStatu.setText(mStr);
		return mStr;
	}
	class NoteAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows until a list has been loaded.
			return noteList != null ? noteList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up only for newly inflated rows. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MyNoteActivity.this, R.layout.list_note_item, null);
				holder.head = (CircleImageView) convertView.findViewById(R.id.siv_note_head);
				holder.userName = (TextView) convertView.findViewById(R.id.username);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.statu = (TextView) convertView.findViewById(R.id.statu);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.priseCount = (TextView) convertView.findViewById(R.id.price_count);
				holder.bestAnswer = (TextView) convertView.findViewById(R.id.best_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NotePojo info = noteList.get(position);
			// Appending "" makes a null nickname print as "null" instead of throwing.
			holder.userName.setText(noteList.get(position).getUser().getNickname() + "");
			holder.time.setText(getStrTime(noteList.get(position).getCreateTime() + ""));
			setStatu(noteList.get(position).getStatus(), holder.statu);
			holder.content.setText(noteList.get(position).getContent() + "");
			holder.priseCount.setText("  "+noteList.get(position).getAnswerNum());
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's state.
			if (noteList.get(position).getBestAnswer().equals("")) {
				holder.bestAnswer.setVisibility(View.GONE);
			}else{
				holder.bestAnswer.setVisibility(View.VISIBLE);
				holder.bestAnswer.setText(""+noteList.get(position).getBestAnswer());
			}
			// A new listener is attached on every bind and captures this row's position, so a
			// recycled view opens the note it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyNoteActivity.this,MyNoteDetailActivity.class);
					// Serializable类实现对象序列化 
					intent.putExtra("object", noteList.get(position));
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * holder复用项
	 */
	static class ViewHolder {
		CircleImageView head;
		TextView userName;
		TextView time;
		TextView statu;
		TextView content;
		TextView priseCount; 
		TextView bestAnswer; 
	}

	/**
	 * Reports pause and resume to the analytics agent so it can time visits to this page.
	 */
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
