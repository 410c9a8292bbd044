/*
 * Shows the signed-in user's list of favourited users and lets the user unfavourite, chat with, or
 * open the details of each one. On create, a background thread posts the "sign" token to the
 * friend service, and the handler on the main thread then binds the returned list to the ListView
 * through ScAdapter. A broadcast with a searched list can replace the same friendList field at any
 * time. Unfavouriting runs a second request and reports back through the same handler with code
 * 17. friendList, url and result are fields shared by the worker threads, the receiver, the
 * adapter and the handler.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.FriendListResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.SearchFriendEditText;
import com.daltaza.util.ChatUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.PublicDetailUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class WdscActivity extends Activity implements View.OnClickListener {

	private ImageView iv_fh;
	private String url;
	private String result;
	private String headUrl;
	private SharedPreferences sp;
	private SearchFriendEditText search_str;
	private ListView lv_user_setting_sc;
	private FriendSearchReceiver receiver;
	private AsyncImageLoader imageLoader;
	/**
	 * Written by the loader thread and by the receiver, then read by the adapter and the handler;
	 * the adapter keeps no copy, so any replacement shows on the next refresh.
	 */
	private List<UserPojo> friendList;
	private ScAdapter adapter;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_sc);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		lv_user_setting_sc = (ListView) findViewById(R.id.lv_user_setting_sc);
		res = getResources();
		// The receiver is registered before the first load starts, so a search broadcast can
		// arrive while that request is still running.
		initReceiver();// 初始化广播接收器
		initData();
		initView();
		initOnClick();
	}

	/**
	 * iv_fh is only assigned in initView, so this must run after it.
	 */
	private void initOnClick() {
		iv_fh.setOnClickListener(this);
		
	}

	private void initView() {
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		search_str = (SearchFriendEditText) findViewById(R.id.search_str);
		lv_user_setting_sc = (ListView) findViewById(R.id.lv_user_setting_sc);

	}

	private void initData() {
		url = "http://203.0.113.10/recruitService/friend";
		// Message.obtain starts with what = 0, so a non-200 reply or a non-success code leaves
		// what at 0 and the handler's default branch shows nothing.
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sign",
						sp.getString("sign", ""));
				HttpResponse response;
				try {
					response = HttpUtil.postRequest(url, map,
							WdscActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity());
						FriendListResponse friendListResponse = JsonUtil.fromJson(
								result, FriendListResponse.class);
						if (CommonConstant.SUCCESS_CODE.equals(friendListResponse
								.getCode())) {
							// friendList is assigned on the worker thread, but the adapter reads
							// it only once the handler runs on the main thread.
							friendList = friendListResponse.getFriendList();
							// 1：收藏列表加载成功
							message.what = 1;
							message.obj = friendList;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// 4：URL错误
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					// 3：网络连接异常
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// Exactly one message is sent per request, whether it succeeded or failed, because
				// the send comes after the try block.
				handler.sendMessage(message);
			};
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the worker threads talk to the UI only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 取消收藏
			case 17:
				Toast.makeText(getApplicationContext(), "成功取消收藏!",
						Toast.LENGTH_SHORT).show();
				UserPojo pojo = (UserPojo) msg.obj;
				// remove(Object) matches by equals, and the object comes from
				// friendList.get(position), so the same entry is removed before the list is
				// redrawn.
				friendList.remove(pojo);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// A new adapter is built on each successful load; it reads friendList directly
				// rather than msg.obj.
				adapter = new ScAdapter();
				lv_user_setting_sc.setAdapter(adapter);
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(),
						"URL错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(),
						"网络连接异常", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		
		}
	}

	/** 初始化广播 */
	private void initReceiver() {
		// Only the "com.daltaza.searchFriendList" action is received, and the receiver lives from
		// onCreate to onDestroy.
		receiver = new FriendSearchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daltaza.searchFriendList");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in initReceiver; leaving it registered after destroy
		// would leak the activity.
		unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * 用于接收搜索网络请求的广播。 <br>
	 * 收到广播后，取出请求到的内容，并显示到ListView中
	 */
	private class FriendSearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's "friendList" extra replaces the whole list. If no adapter exists
			// yet, because the first load has not finished, one is created here; otherwise the
			// existing adapter is just refreshed.
			friendList = (List<UserPojo>) intent
					.getSerializableExtra("friendList");
			if (adapter == null) {
				adapter = new ScAdapter();
				lv_user_setting_sc.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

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
	
	/**
	 * Binds each friendList entry to a sc_item row, with avatar, name, rank text and five star
	 * icons, and wires the row's cancel, chat and avatar buttons.
	 */
	private class ScAdapter extends BaseAdapter{
		private ViewHolder holder = null;
		@Override
		public int getCount() {
			// The row count follows friendList, so its size must be current before any
			// notifyDataSetChanged.
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view caches its children in a ViewHolder tag, and a reused
			// view takes that holder back instead of calling findViewById again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(WdscActivity.this, R.layout.sc_item, null);
				holder.tv_sc_head = (CircleImageView) convertView.findViewById(R.id.tv_sc_head);
				holder.tv_sc_name = (TextView) convertView.findViewById(R.id.tv_sc_name);
				holder.tv_sc_status = (TextView) convertView.findViewById(R.id.tv_sc_status);
				holder.ll_sc_xx1 = (ImageView) convertView.findViewById(R.id.ll_sc_xx1);
				holder.ll_sc_xx2 = (ImageView) convertView.findViewById(R.id.ll_sc_xx2);
				holder.ll_sc_xx3 = (ImageView) convertView.findViewById(R.id.ll_sc_xx3);
				holder.ll_sc_xx4 = (ImageView) convertView.findViewById(R.id.ll_sc_xx4);
				holder.ll_sc_xx5 = (ImageView) convertView.findViewById(R.id.ll_sc_xx5);
				holder.bt_sc_lt = (Button) convertView.findViewById(R.id.bt_sc_lt);
				holder.bt_sc_cancel = (Button) convertView.findViewById(R.id.bt_sc_cancel);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final UserPojo userPojo = friendList.get(position);
			if(userPojo != null){
				// headUrl is a shared field that the next row overwrites, so this row's value is
				// copied into the final rowHeadUrl for the callback.
				headUrl = "http://203.0.113.10/recruitService/"+userPojo.getHeadImage();
				final String rowHeadUrl = headUrl;
				// Tagging the avatar with its URL lets a late download tell whether this view
				// still belongs to the same user.
				holder.tv_sc_head.setTag(headUrl);
				imageLoader = new AsyncImageLoader(WdscActivity.this);
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap image = imageLoader.loadImage(holder.tv_sc_head,
							headUrl,
							new AsyncImageLoader.ImageDownloadedCallBack() {
								@Override
								public void onImageDownloaded(ImageView imageView,
										Bitmap image) {
									// After recycling, the tag may hold another user's URL; in
									// that case the downloaded bitmap is dropped instead of being
									// shown on the wrong row.
									if (imageView.getTag() != null
											&& imageView.getTag().equals(
													rowHeadUrl)) {
										imageView.setImageBitmap(image);
									}
								}
							});
					// A non-null return means the image was already available and is set right
					// away; otherwise the callback sets it later.
					if (null != image) {
						holder.tv_sc_head.setImageBitmap(image);
					}
				}
				if(userPojo.getNickname() != null){
					holder.tv_sc_name.setText(userPojo.getNickname());
				}else{
					holder.tv_sc_name.setText("");
				}
				// The rank text is shown only for status 1 with a positive level, indexed from
				// zero; for example, techLevel 2 shows rank_rc[1].
				if(userPojo.getStatus() == 1 && userPojo.getTechLevel() > 0){
					holder.tv_sc_status.setText(CommonConstant.rank_rc[userPojo.getTechLevel()-1]);
				}else{
					holder.tv_sc_status.setText("");
				}
				// The level N fills the first N stars with xx_1 and the rest with xx_2; for
				// example, level 3 gives three xx_1 and two xx_2. Levels outside 1 to 5 change
				// none of the icons.
				switch (userPojo.getTechLevel()) {
				case 1:
					holder.ll_sc_xx1.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx2.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx3.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx4.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx5.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					break;
				case 2:
					holder.ll_sc_xx1.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx2.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx3.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx4.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx5.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					break;
				case 3:
					holder.ll_sc_xx1.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx2.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx3.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx4.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					holder.ll_sc_xx5.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					break;
				case 4:
					holder.ll_sc_xx1.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx2.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx3.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx4.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx5.setImageDrawable(res.getDrawable(R.drawable.xx_2));
					break;
				case 5:
					holder.ll_sc_xx1.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx2.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx3.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx4.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					holder.ll_sc_xx5.setImageDrawable(res.getDrawable(R.drawable.xx_1));
					break;
				}
			}
			// Unfavouriting asks for confirmation first; the "取消" button only dismisses the
			// dialog.
			holder.bt_sc_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(WdscActivity.this);
					builder.setTitle("取消收藏");
					builder.setMessage("确认要取消收藏对方吗?");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// The user is looked up again by the captured position when the dialog
							// is confirmed, and its id is sent with the sign token to notFollow.
							UserPojo userPojo = friendList.get(position);
							final Integer id = userPojo.getId();
							final Message message = Message.obtain();
							
							new Thread(new Runnable() {
								public void run() {
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", String.valueOf(id));
									map.put("sign", sp.getString("sign", ""));
									url = "http://203.0.113.10/recruitService/friend/notFollow";
									try {
									HttpResponse response = HttpUtil.postRequest(url, map,WdscActivity.this);
									if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										result = EntityUtils.toString(response.getEntity());
										BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
										if(CommonConstant.SUCCESS_CODE.equals(baseResponse.getCode())){
											// The entry is read from the current list at this
											// position and passed as msg.obj, so case 17 removes
											// that same object.
											UserPojo pojo=friendList.get(position);
											// 17：取消收藏成功
											message.what = 17;
											message.obj = pojo;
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
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});
			// Without a stored sign token, a login prompt appears instead of the details.
			// Otherwise status 1 opens the user detail view with the whole UserPojo, and any other
			// status opens the company view by id and nickname.
			holder.tv_sc_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								WdscActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										builder.setCancelable(false);
										builder.create().show();
										// Confirming closes this screen and opens LoginActivity.
										finish();
										Intent intent = new Intent(WdscActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								});
						builder.setNegativeButton(	"取消了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					} else {
						if (userPojo.getStatus() == 1) {
							PublicDetailUtil.showPublicDetail_User(WdscActivity.this, userPojo);
						} else {
							PublicDetailUtil.showPublicDetail_DW(WdscActivity.this, userPojo.getId(),userPojo.getNickname());
						}
					}
				}
			});
			holder.bt_sc_lt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// userPojo is the final entry captured when this row was bound, so the chat
					// opens with that row's user.
					ChatUtil.chatWitUser(WdscActivity.this, userPojo);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views so getView can refill a recycled row without searching for them
	 * again.
	 */
	static class ViewHolder {
		CircleImageView tv_sc_head;
		TextView tv_sc_name;
		TextView tv_sc_status;
		ImageView ll_sc_xx1;
		ImageView ll_sc_xx2;
		ImageView ll_sc_xx3;
		ImageView ll_sc_xx4;
		ImageView ll_sc_xx5;
		Button bt_sc_lt;
		Button bt_sc_cancel;
	}
}
