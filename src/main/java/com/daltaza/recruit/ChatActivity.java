/*
 * Shows a paged chat history with one partner, lets the user send messages, and polls the server
 * for new ones every five seconds. Each server call runs on its own background thread, which fills
 * a Message and sends it to the single handler. The handler then updates chat_layout on the main
 * thread according to msg.what. History replies (what 1) rebuild the list and start the poll chain
 * once, poll replies (what GETVIEW) append bubbles and reschedule sleep_1, and a successful send
 * (what POST) either reloads history or appends a local bubble through addpost. The fields page,
 * chatResponse, post_flag and content are shared between these steps.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.ViewMyMessageResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.TimeTrans;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class ChatActivity extends Activity implements View.OnClickListener {
	private ImageView bt_back;
	private Button bt_post;
	private EditText et_post;
	private TextView bt_pre, bt_next;
	private String head, date, url, content;
	private Bundle extras;
	/**
	 * id is the chat partner's id, taken from the intent extra "id". my_id is the signed-in user's
	 * id from preferences, or -1 when unset. getMyMessage compares both against each chat entry to
	 * pick the bubble side.
	 */
	private Integer id, my_id;
	private LinearLayout chat_layout;
	private SharedPreferences sp;
	/**
	 * Holds the latest decoded reply, whether from history or from a poll. getMyMessage reads its
	 * entries from this field, so the handler assigns it before drawing.
	 */
	private ViewMyMessageResponse chatResponse;
	private SimpleDateFormat sDateFormat;
	private HttpURLConnection conn;
	/**
	 * Posted to the handler with a delay to trigger the next poll, and removed again in onDestroy.
	 */
	private sleep sleep_1;
	private SoundPool pool;
	private int s_id;
	private HashMap<Integer, Integer> soundMap;
	/**
	 * The current history page, starting at CommonConstant.activity_page. The pre and next buttons
	 * change it, and a successful send resets it.
	 */
	private int page = CommonConstant.activity_page;
	private int size = 20;
	private String my_head;
	private ScrollView scrollview;
	private static final int GETVIEW = 10;
	private static final int POST = 19;
	private static final int LAST = 20;
	/**
	 * Set when a send starts. addpost uses it to append one local bubble for that send and clears
	 * it at the same time.
	 */
	private boolean post_flag = false;
	/**
	 * Becomes true on the first history reply, so later history reloads don't start a second poll
	 * chain.
	 */
	private boolean polling = false;
	private boolean destroyed = false;
	/**
	 * Shared by every bubble added to chat_layout; onCreate sets its top margin to 25.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A background request that neither succeeds nor throws leaves msg.what at 0 from
			// Message.obtain. No case matches 0, so nothing is drawn.
			switch (msg.what) {
			case 1:
				chatResponse = (ViewMyMessageResponse) msg.obj;
				// A history page replaces everything shown, so the old bubbles are removed first.
				// The page's entries are then drawn in list order, followed by the history_item
				// view.
				chat_layout.removeAllViews();
				if (chatResponse.getChatList().size() > 0) {
					for (int i = 0; i < chatResponse.getChatList().size(); i++) {
						getMyMessage(i);
					}
				}
				View ll = LayoutInflater.from(ChatActivity.this).inflate(
						R.layout.history_item, null);
				chat_layout.addView(ll);
				addpost();
				// The first history reply starts polling. Later ones find polling already true and
				// leave the running chain alone.
				if (!polling) {
					polling = true;
					getViewMessage();
				}
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			case GETVIEW:
				chatResponse = (ViewMyMessageResponse) msg.obj;
				// Poll replies are appended without clearing the list. The scroll and the
				// notification sound only happen when at least one entry arrived.
				if(chatResponse.getChatList().size()>0){
				for (int i = 0; i < chatResponse.getChatList().size(); i++) {
					getMyMessage(i);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						scrollview.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				// Plays the sound loaded in onCreate at full volume on both channels, with
				// priority 1, no loop and normal rate.
				pool.play(s_id, 1, 1, 1, 0, 1);
				}
				break;
			case POST:
				// After a send, the view returns to the starting page. Any other page is reloaded
				// from the server, and case 1's addpost then draws the sent bubble. On page 1 only
				// the local bubble is appended and nothing is fetched.
				page=CommonConstant.activity_page;
				if(page!=1)
					initData();
				else {
					addpost();
				}
				break;
			case LAST:
				Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
				break;
			}
			// poll for new messages again in five seconds, also after a failed poll, until the screen is destroyed
			if (msg.arg1 == GETVIEW && !destroyed)
				handler.postDelayed(sleep_1, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		my_id = sp.getInt("myid", -1);
		layoutParams.topMargin = 25;
		sleep_1 = new sleep();
		pool = new SoundPool(10, android.media.AudioManager.STREAM_MUSIC, 0);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
		s_id = pool.load(getApplicationContext(), R.raw.msg, 1);// 第2个参数为res/raw里的声音资源文件，第3个为音乐的优先级
		Intent intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			id = extras.getInt("id");
		}
		// initView runs first because initClick attaches listeners to the view fields and every
		// reply draws into chat_layout and scrollview.
		initView();
		initData();
		initClick();
	}

	private void initView() {
		bt_back = (ImageView) findViewById(R.id.bt_chat_back);
		bt_post = (Button) findViewById(R.id.bt_post);
		et_post = (EditText) findViewById(R.id.et_post);
		chat_layout = (LinearLayout) findViewById(R.id.chat_layout);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		bt_pre = (TextView) findViewById(R.id.pre);
		bt_next = (TextView) findViewById(R.id.next);
	}

	private void initClick() {
		bt_post.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_pre.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * Requests the current page of history with the partner (to = id, size 20) on a new thread and
	 * hands the result to the handler as what 1. The parameters, page included, are captured on
	 * the calling thread before the thread starts.
	 */
	private void initData() {
		final Message message = Message.obtain();
		final Map<String, String> map = new HashMap<String, String>();
		map.put("to", id + "");
		map.put("page", page + "");
		map.put("size", size + "");
		map.put("sign", sp.getString("sign", ""));
		new Thread(new Runnable() {
			public void run() {
				HttpResponse httpResponse;
				try {
					String url = "http://203.0.113.1/recruitService/chat/history";
					httpResponse = HttpUtil.postRequest(url, map,
							ChatActivity.this);
					if (httpResponse != null)
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							ViewMyMessageResponse chatResponse = JsonUtil.fromJson(result,
									ViewMyMessageResponse.class);
							// Only a reply with the success code is passed on; any other code
							// leaves what at 0.
							if (chatResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = 1;
								message.obj = chatResponse;
							}
						}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Failures are reported through what alone, and obj stays null.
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
	 * Polls the chat/view endpoint for messages from the partner. arg1 is set to GETVIEW before
	 * the request, so the handler schedules the next poll whatever the outcome.
	 */
	private void getViewMessage() {
		final Message message = Message.obtain();
		message.arg1 = GETVIEW;
		final Map<String, String> map = new HashMap<String, String>();
		map.put("from", id + "");
		map.put("sign", sp.getString("sign", ""));
		new Thread(new Runnable() {
			public void run() {
				HttpResponse httpResponse;
				try {
					String url = "http://203.0.113.1/recruitService/chat/view";
					httpResponse = HttpUtil.postRequest(url, map,
							ChatActivity.this);
					if (httpResponse != null)
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							ViewMyMessageResponse chatResponse = JsonUtil.fromJson(result,
									ViewMyMessageResponse.class);
							if (chatResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = GETVIEW;
								message.obj = chatResponse;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_chat_back:
			ChatActivity.this.finish();
			break;
		case R.id.pre:
			// Page 1 is the lower bound, so no request is made from there.
			if (page == 1) {
				Toast.makeText(getApplicationContext(), "已经是第一页了", Toast.LENGTH_SHORT).show();
			} else {
				final Message message = Message.obtain();
				final Map<String, String> map = new HashMap<String, String>();
				map.put("to", id + "");
				// The page is decremented before sending. For example, from page 3 the request
				// asks for page 2, and page holds 2 from then on.
				map.put("page", (--page) + "");
				map.put("size", size + "");
				map.put("sign", sp.getString("sign", ""));
				new Thread(new Runnable() {
					public void run() {
						HttpResponse httpResponse;
						try {
							String url = "http://203.0.113.1/recruitService/chat/history";
							httpResponse = HttpUtil.postRequest(url, map,
									ChatActivity.this);
							if (httpResponse != null)
								if (httpResponse.getStatusLine()
										.getStatusCode() == HttpStatus.SC_OK) {
									String result = EntityUtils
											.toString(httpResponse.getEntity());
									ViewMyMessageResponse chatResponse = JsonUtil.fromJson(result,
											ViewMyMessageResponse.class);
									if (chatResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
										message.what = 1;
										message.obj = chatResponse;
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
			break;
		case R.id.next:
			final Message message = Message.obtain();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("to", id + "");
			// The page is incremented before sending, mirroring pre: from page 2 the request asks
			// for page 3.
			map.put("page", (++page) + "");
			map.put("size", size + "");
			map.put("sign", sp.getString("sign", ""));
			new Thread(new Runnable() {
				public void run() {
					HttpResponse httpResponse;
					try {
						String url = "http://203.0.113.1/recruitService/chat/history";
						httpResponse = HttpUtil.postRequest(url, map,
								ChatActivity.this);
						if (httpResponse != null)
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils
										.toString(httpResponse.getEntity());
								ViewMyMessageResponse chatResponse = JsonUtil.fromJson(result,
										ViewMyMessageResponse.class);
								// An empty list marks a page past the end. page is stepped back,
								// e.g. from 4 to 3, and the handler only shows the LAST toast, so
								// the current bubbles stay in place. This check comes before the
								// code check, so an empty list counts as the end whatever its
								// code.
								if (chatResponse.getChatList() != null && chatResponse.getChatList().size() == 0) {
									page--;
									message.what = LAST;
								} else {
									if (chatResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
										message.what = 1;
										message.obj = chatResponse;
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
					handler.sendMessage(message);
				}
			}).start();
			break;
		case R.id.bt_post:
			post();
			
			break;
		}
	}

	/**
	 * Sends the typed text to the partner, and an empty box only shows a toast. The text is kept
	 * in content so addpost can show it once the send succeeds, and post_flag marks that a bubble
	 * is owed.
	 */
	public void post() {
		if (et_post.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "不能发送空消息", Toast.LENGTH_SHORT).show();
		}else{
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			public void run() {
				HttpResponse httpResponse;
				try {
					post_flag = true;
					content = et_post.getText().toString();
					Map<String, String> map = new HashMap<String, String>();
					map.put("to", String.valueOf(id));
					map.put("content", content);
					map.put("sign", sp.getString("sign", ""));
					String url = "http://203.0.113.1/recruitService/chat/send";
					httpResponse = HttpUtil.postRequest(url, map,
							ChatActivity.this);
					if (httpResponse != null)
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							BaseResponse addResponse = JsonUtil.fromJson(
									result, BaseResponse.class);
							if (addResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
								message.what = POST;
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
	 * Draws chat entry i of chatResponse as a bubble at the end of chat_layout. An entry from the
	 * partner to this user uses get_chat_item, and one from this user to the partner uses
	 * chat_item. An entry matching neither pair adds nothing. Ids are compared with equals, so the
	 * Integer values are compared by value.
	 */
	private void getMyMessage(int i) {
		LayoutInflater layout_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View ll;
		TextView tv_get, chat_time;
		// message received from the chat partner
		if (chatResponse.getChatList().get(i).getFrom().getId().equals(id)
				&& chatResponse.getChatList().get(i).getTo().getId()
						.equals(my_id)) {
			ll = layout_inflater.inflate(R.layout.get_chat_item, null);
			chat_time = (TextView) ll.findViewById(R.id.chat_time);
			tv_get = (TextView) ll.findViewById(R.id.tv_chat);
			CircleImageView iv_head = (CircleImageView) ll
					.findViewById(R.id.iv_chat_head);
			chat_layout.addView(ll, layoutParams);
			tv_get.setText(chatResponse.getChatList().get(i).getContent());
			chat_time.setText(TimeTrans.format(chatResponse.getChatList().get(
					i).getTime()));
			// A missing time is shown as an empty label.
			if (chatResponse.getChatList().get(i).getTime() != null)
				chat_time.setText(TimeTrans.format(chatResponse.getChatList()
						.get(i).getTime()));
			else
				chat_time.setText("");
			// The head image path of the entry's sender is appended to the server base. The bitmap
			// goes to the view through runOnUiThread, so it is applied on the main thread
			// whichever thread calls the listener.
			HttpURLConnection conn = ImageUtil.initConnection(
					"http://203.0.113.1/recruitService/"+chatResponse.getChatList().get(i)
							.getFrom().getHeadImage());
			ImageUtil.setImage1(conn, iv_head, new ImageUtil.ImageLoadListener() {
				@Override
				public void onLoadImage(final ImageView iv, final Bitmap bitmap) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							iv.setImageBitmap(bitmap);
						}
					});
				}
			});
		}

		// message sent by the current user
		if (chatResponse.getChatList().get(i).getFrom().getId().equals(my_id)
				&& chatResponse.getChatList().get(i).getTo().getId().equals(id)) {
			ll = layout_inflater.inflate(R.layout.chat_item, null);
			chat_time = (TextView) ll.findViewById(R.id.chat_time);
			tv_get = (TextView) ll.findViewById(R.id.tv_chat);
			CircleImageView iv_head = (CircleImageView) ll
					.findViewById(R.id.iv_chat_head);
			chat_layout.addView(ll, layoutParams);
			tv_get.setText(chatResponse.getChatList().get(i).getContent());
			if (chatResponse.getChatList().get(i).getTime() != null)
				chat_time.setText(TimeTrans.format(chatResponse.getChatList()
						.get(i).getTime()));
			else
				chat_time.setText("");
			HttpURLConnection conn = ImageUtil.initConnection(
					"http://203.0.113.1/recruitService/"+chatResponse.getChatList().get(i)
							.getFrom().getHeadImage());
			ImageUtil.setImage1(conn, iv_head, new ImageUtil.ImageLoadListener() {
				@Override
				public void onLoadImage(final ImageView iv, final Bitmap bitmap) {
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

	/**
	 * Appends the local bubble for a completed send, then scrolls to the bottom in every case.
	 * There is at most one bubble per send, because post_flag is cleared first. The bubble's time
	 * comes from the device clock, not from the server.
	 */
	private void addpost() {
		if (post_flag) {
			post_flag = false;
			View ll_post = LayoutInflater.from(ChatActivity.this).inflate(
					R.layout.chat_item, null);
			chat_layout.addView(ll_post, layoutParams);
			TextView chat_time = (TextView) ll_post.findViewById(R.id.chat_time), tv_post = (TextView) ll_post
					.findViewById(R.id.tv_chat);
			CircleImageView iv_chat_head = (CircleImageView) ll_post
					.findViewById(R.id.iv_chat_head);
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
			date = sDateFormat.format(new Date());
			chat_time.setText(date);
			// If the box was emptied before the reply arrived, the bubble keeps only its time,
			// with no text and no head image.
			if (!TextUtils.isEmpty(et_post.getText().toString())) {
				// The user's own head image path comes from preferences; an empty value leaves the
				// layout's default image.
				String headImg = sp.getString("headImg", "");
				if (!TextUtils.isEmpty(headImg)) {
					HttpURLConnection conn = ImageUtil.initConnection("http://203.0.113.1/recruitService/"+headImg);
					ImageUtil.setImage1(conn, iv_chat_head,
							new ImageUtil.ImageLoadListener() {
								@Override
								public void onLoadImage(final ImageView iv,
										final Bitmap bitmap) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											iv.setImageBitmap(bitmap);
										}
									});
								}
							});
				}
				tv_post.setText(content);
				// The box is cleared here, after a successful send, not when the send starts.
				et_post.setText("");
			}
		}
		// The scroll is queued on the handler, so it runs after the current message has finished
		// adding views.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Used only as a Runnable: the handler runs run() on its own thread after the five-second
	 * delay. run() just starts the next poll, which makes its own background thread.
	 */
	private class sleep extends Thread {

		@Override
		public void run() {
			getViewMessage();
		}
	}

	@Override
	protected void onDestroy() {
		// destroyed is set before the pending poll is removed, so a reply already in flight can't
		// post it again.
		destroyed = true;
		handler.removeCallbacks(sleep_1);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the onResume call so the analytics library can record the time spent on this
		// screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
