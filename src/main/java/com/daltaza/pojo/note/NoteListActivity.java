/*
 * Shows a paged list of questions loaded from a server, with a header button for posting a new one
 * and a button for the user center. The first page is fetched on a worker thread in initData and
 * handed to the handler, which swaps in noteList and refreshes the adapter. Pull-up paging through
 * PageUtil's showNext appends later pages on the main thread. Because the adapter reads noteList,
 * the list is changed only on the main thread. The page and size fields are the paging cursor
 * shared by the first load and later pages, and the "config" preferences supply the login state.
 */
package com.daltaza.pojo.note;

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
import android.view.View.OnClickListener;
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
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PageUtil;
import com.daltaza.util.image.AsyncImageLoader;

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

public class NoteListActivity extends Activity {

	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	
	private TextView mAddNote;
	
	private View listHeadView;
	private NoteAdapter activityAdapter;
	// 请求的页数
	private int page = CommonConstant.activity_page;
	
	// 请求的大小
	private int size = CommonConstant.activity_size;
	private String url;
	private NoteListResponse alResponse;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there. A what
	 * of 1 means the first page came back with the success code, and its list replaces noteList,
	 * dropping any pages appended before it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				noteList = alResponse.getList();
				activityAdapter.notifyDataSetChanged();
				break;

			// These codes are set only by initData's catch blocks. A what of 0, left when the
			// status is not 200 or the code is not the success code, matches no case and shows
			// nothing.
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(NoteListActivity.this.getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(NoteListActivity.this.getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private List<NotePojo> pageList;
	private List<NotePojo> noteList;
	private Map<String, String> map;
	private SharedPreferences sp;
	private AsyncImageLoader imageLoader;
	
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_notelist);
		
		initView();
		initClick();
		// initData starts its thread before the adapter exists. This is fine because the handler
		// message is queued on this same main thread and handled only after onCreate returns and
		// the adapter is set.
		initData();
		activityAdapter = new NoteAdapter();
		initNextPage();
	}
	
	/**
	 * Pull-down (showPre) reloads the first page and resets the cursor. Pull-up (showNext) fetches
	 * the next page.
	 */
	private void initNextPage() {
		PageUtil pageUtil = new PageUtil(mPullRefreshListView, mListView, activityAdapter, new PageUtil.NextPageListener() {
			@Override
			public void showPre() {
				initData();
				// The cursor goes back to the first-page value, so the next pull-up asks for the
				// page after it. For example, if activity_page is 1, the next request sends page
				// 2.
				page = CommonConstant.activity_page;
				size = CommonConstant.activity_size;
			}

			@Override
			public void showNext() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The pre-increment moves page before the request, for example from 1
							// to 2, and the fall-through below undoes it if the page fails. url
							// and map are the ones set by the latest initData call, so initData
							// must have run first.
							map.put("page", String.valueOf(++page));
							map.put("size", String.valueOf(size));
							HttpResponse response = HttpUtil.postRequest(url, map, NoteListActivity.this);
							if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(response.getEntity());
								NoteListResponse noteListResponse = JsonUtil.fromJson(result, NoteListResponse.class);
								if(noteListResponse.getList() != null) {
									pageList = noteListResponse.getList();
									// An empty list means there is no more data. The toast is
									// shown and the refresh ends, but page stays advanced.
									if(pageList!=null&&pageList.size()>0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The page is added here on the main thread, which the adapter
												// reads; it becomes the list if the first load failed.
												if(noteList == null) {
													noteList = pageList;
												}else {
													noteList.addAll(pageList);
												}
												activityAdapter.notifyDataSetChanged();
												mPullRefreshListView.onRefreshComplete();
											}
										});
									}else { 
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
												mPullRefreshListView.onRefreshComplete();	
											}
										});
									}
									// Returning here skips the page rollback below, for an empty
									// page as well as a full one.
									return;
									}	
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The request failed, the status was not 200 or there was no list: the page is
						// given back so the next pull-up asks for it again, and the refresh ends.
						page--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
								mPullRefreshListView.onRefreshComplete();
							}
						});
					}
				}).start();
			}
		});
		pageUtil.setClickListener();
		mListView = pageUtil.businessMethod();
		// The header is added before setAdapter because older platform versions reject
		// addHeaderView after an adapter is set.
		mListView.addHeaderView(listHeadView);
		mListView.setAdapter(activityAdapter);
	}
	
	private ImageView mUserCenter, mBack;

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_notelist);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Inflated with no parent and added as a list header later, in initNextPage.
		listHeadView = LayoutInflater.from(this).inflate(R.layout.list_note_head, null);
		mUserCenter = (ImageView)findViewById(R.id.user_center);
		mBack = (ImageView)findViewById(R.id.bt_back);
		mBack.setVisibility(View.GONE);
		
		mAddNote = (TextView)listHeadView.findViewById(R.id.add_note);
		
		mAddNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty "sign" counts as not logged in. The dialog's confirm button
				// closes this screen and opens the login screen, and cancel only dismisses the
				// dialog.
				if(TextUtils.isEmpty(sp.getString("sign", ""))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(NoteListActivity.this);
					builder.setTitle("未登录提示");
					builder.setMessage("请先注册或登录一个帐号");
					
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						  Intent intent = new Intent();
						  builder.setCancelable(false);//点击对话框以外的区域是否让对话框消失  
						  NoteListActivity.this.finish();
						  // 跳转到登录页
						  intent.setClass(NoteListActivity.this, LoginActivity.class);
						  startActivity(intent);		
						}
						});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.show();
					
				}else {
					Intent intent = new Intent(NoteListActivity.this, AddNoteActivity.class);
					// Request code 1000 is the one onActivityResult checks to reload the first
					// page after posting.
					startActivityForResult(intent, 1000);
				}
				
			}
		});
	}
	
	private void initClick() {
		mUserCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = enterUserSetting();
				startActivity(intent);
				// Finishing after starting the next screen keeps this one off the back stack.
				NoteListActivity.this.finish();
			}
		});
	}
	
	/**
	 * A status of 0 picks the DW settings screen and 1 picks the RC one. Any other value,
	 * including the -1 default when the key is missing, opens login.
	 */
	private Intent enterUserSetting() {
		int status = sp.getInt("status", -1);
		Intent intent;
		if(status == 0) {
			intent = new Intent(NoteListActivity.this, UserSettingActivity_DW.class);
		}else if(status == 1) {
			intent = new Intent(NoteListActivity.this, UserSettingActivity_RC.class);
		}else {
			intent = new Intent(NoteListActivity.this, LoginActivity.class);
		}
		return intent;
	}

	private void initData() {
		final Message message = Message.obtain();
		// A new map on every call. The worker thread fills it and sets url, and showNext reuses
		// both later.
		map = new HashMap<String, String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					url = "http://203.0.113.10/recruitService/question/problems";
					map.put("page", "1");
					map.put("size", String.valueOf(size));
					HttpResponse response = HttpUtil.postRequest(url, map, NoteListActivity.this);
					// A null response or a status other than 200 leaves message.what at 0.
					if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						try {
							// alResponse is written on the worker thread and read by handleMessage
							// only after sendMessage below. A parse failure or a missing code is
							// caught here and leaves what at 0.
							alResponse = JsonUtil.fromJson(result, NoteListResponse.class);
							NoteListResponse noteListResponse = JsonUtil.fromJson(result, NoteListResponse.class);
							if (alResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = 1;
							}
						} catch (Exception e) {
							e.printStackTrace();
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
	
	/**
	 * 当帖子发布，刷新数据列表
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for request 1000 reloads the first page and resets the cursor.
		if(1000 == requestCode) {
			initData();
			page = CommonConstant.activity_page;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 格式化时间
	 * @param time
	 * @return 格式化后的时间
	 */
	private String getStrTime(String time) { 
		// time must be epoch milliseconds as a decimal string. Long.valueOf throws
		// NumberFormatException on anything else, for example "null". The result is formatted in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
        long lTime = Long.valueOf(time);   
        Date date = new Date(lTime);   
		return  sdf.format(date);

	}
	
	/**
	 * 根据问题状态进行赋值
	 * @param type 问题状态
	 * @return 根据不同问题状态返回将要赋给textView的值
	 */
	private String setStatu(int type, TextView statu) {
		// Status 0 shows "已解决" on green and any other value shows "未解决" on gray. The returned
		// string is the same text that was set.
		String statuStr;
		if(type == 0) {
			statuStr = "已解决";
			statu.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_green));
		}else {
			statuStr = "未解决";
			statu.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_gray));
		}
		statu.setText(statuStr);
		return statuStr;
	}
	
	/**
	 * 问题列表的adapter
	 *
	 */
	class NoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is 0 while noteList is null, so the list stays empty until the first page
			// or a next page arrives.
			return noteList!=null?noteList.size():0;
		}

		@Override
		public Object getItem(int positon) {
			// getItem and getItemId are not used for row actions; each row sets its own click
			// listener in getView instead.
			return null;
		}

		@Override
		public long getItemId(int positon) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row carries its holder as a tag, so the findViewById lookups run once per
			// inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(NoteListActivity.this, R.layout.list_note_item, null);
				
				viewHolder.head = (CircleImageView)convertView.findViewById(R.id.siv_note_head);
				viewHolder.userName = (TextView)convertView.findViewById(R.id.username);
				viewHolder.time = (TextView)convertView.findViewById(R.id.time);
				viewHolder.statu = (TextView)convertView.findViewById(R.id.statu);
				viewHolder.content = (TextView)convertView.findViewById(R.id.content);
				viewHolder.priseCount = (TextView)convertView.findViewById(R.id.price_count);
				viewHolder.bestAnswer = (TextView)convertView.findViewById(R.id.best_answer);		
				viewHolder.bestAnswerBG = (RelativeLayout)convertView.findViewById(R.id.best_answer_bg);
				//用来讲viewHolder和convertView相绑定，相当于设置key和value
				convertView.setTag(viewHolder);
			}else {
				//如果convertView已经存在，则用上面相对应的viewHolder
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			NotePojo notePojo = noteList.get(position);
			if(notePojo != null) {
				final String headUrl = "http://203.0.113.10/recruitService/" + noteList.get(position).getUser().getHeadImage();		
				// The view is tagged with this URL so a late download can tell whether a recycled
				// ImageView now belongs to another row.
				viewHolder.head.setTag(headUrl);
				imageLoader = new AsyncImageLoader(NoteListActivity.this);
				//只有当HeadUrl不为空的时候才去开启加载图片的线程
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap bitmap = imageLoader.loadImage(viewHolder.head, headUrl, new AsyncImageLoader.ImageDownloadedCallBack() {
						 @Override
						 public void onImageDownloaded(ImageView imageView,
								Bitmap bitmap) {
							// The bitmap is written only if the view still carries the URL it was
							// requested for.
							if(imageView.getTag() != null&&imageView.getTag().equals(headUrl))  
	                        {  
								imageView.setImageBitmap(bitmap);  
							 }
						 }
					});
					// A bitmap returned directly by loadImage is shown at once, without waiting
					// for the callback.
					if(bitmap != null) {
						viewHolder.head.setImageBitmap(bitmap);
					}
					}
				// The position is copied into a final local so the click listener can read it.
				final int index = position;	//在点击列表进行跳转的时候需要传递position值，这里需要定义一个变量赋值给position标识
				viewHolder.userName.setText(noteList.get(position).getUser().getNickname()+"");
				viewHolder.time.setText(getStrTime(noteList.get(position).getCreateTime()+""));
				setStatu(noteList.get(position).getStatus(), viewHolder.statu);
				viewHolder.content.setText(noteList.get(position).getContent()+"");
				viewHolder.priseCount.setText("  " + noteList.get(position).getAnswerNum());
				// Both branches set visibility, so a recycled row never keeps the best-answer box
				// from the row it showed before.
				if(noteList.get(position).getBestAnswer().equals("")) {	
					viewHolder.bestAnswerBG.setVisibility(View.GONE);
				}else {
					viewHolder.bestAnswerBG.setVisibility(View.VISIBLE);	
					viewHolder.bestAnswer.setText(noteList.get(position).getBestAnswer()+"");	
				}
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NoteListActivity.this, NoteDetailActivity.class);
						// The row's NotePojo is passed whole; putExtra accepting it means NotePojo
						// is Serializable or Parcelable.
						intent.putExtra("object", noteList.get(index));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	
	}
	
	
	/**
	 * 定义一个viewHolder类用来缓存，提升listview的性能
	 * 即item中的组件
	 */
	static class ViewHolder {
		/** 用户头像*/
		CircleImageView head;
		/**昵称*/
		TextView userName;
		/**时间*/
		TextView time;
		/**状态*/
		TextView statu;
		/**内容*/
		TextView content;
		/**回答数量*/
		TextView priseCount;
		/**最佳回答*/
		TextView bestAnswer;
		/**最佳回复的背景*/
		RelativeLayout bestAnswerBG;
		
	}
	
	@Override
	protected void onPause() {
		// Reports the session pause and resume to the analytics agent, paired with onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}



}
