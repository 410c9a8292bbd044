/*
 * Shows a job seeker's messages in one ListView under a three-tab bar: position invites, chats and
 * system notices, each fetched from the message service by a type code and shown through its own
 * adapter. Worker threads make every HTTP POST, always sending the stored "sign", and report back
 * through the main-thread handler, whose message codes choose which list to fill, shrink or open.
 * Unread-dot counts are refreshed by three parallel requests on create and on every resume.
 * Pressing back asks the server whether anything is new, returns that flag as the activity result,
 * then closes. The protected fields let a subclass reuse the invite tab with another layout, type
 * and detail address.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.w.song.widget.navigation.PressNavigationBar;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.MessageChatPojo;
import com.daltaza.pojo.entity.MessageInvitePojo;
import com.daltaza.pojo.entity.MessagePojo;
import com.daltaza.pojo.entity.MessageSystemPojo;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.ChatDetailResponse;
import com.daltaza.pojo.response.HasNewMessageResponse;
import com.daltaza.pojo.response.InviteDetailResponse;
import com.daltaza.pojo.response.MessageResponse;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.ChatUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.IceTypeUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 消息界面--->猎仓消息界面
 */
public class ActivityMessage_RC extends Activity implements View.OnClickListener {

	/**
	 * iv_fh closes the screen; the three *_new images are the unread dots on the tabs, shown or
	 * hidden by initTabNewImage.
	 */
	private ImageView iv_fh,iv_gw_new,iv_lt_new,iv_system_new;
	/**
	 * Each list is replaced wholesale by the handler after a fetch and read by the matching
	 * adapter; delete handlers remove single entries from them.
	 */
	private List<MessagePojo> gw_rc_list,chat_list,system_list;
	/**
	 * Written by the chat-detail worker thread and read later in the runnable it posts to the UI
	 * thread, so it has to be a field.
	 */
	private ChatDetailResponse res;
	private MessageChatAdapter adapter_chat;
	private MessageSystemAdapter adapter_system;
	private MessagePositionRcAdapter adapter_gw;
	/**
	 * Unread totals set on the counting threads and read in the UI runnables they post; each is
	 * reset to 0 before counting.
	 */
	private int gw_count,lt_count,system_count;
	/**
	 * The "config" preferences; only the "sign" entry is read, and an empty string is sent when it
	 * is absent.
	 */
	private SharedPreferences sp;
	/**
	 * Assigned by handler case 33 and also overwritten by the invite and chat delete threads with
	 * the delete reply.
	 */
	private MessageResponse messageResponse;
	
	/**
	 * 用来指定布局文件
	 */
	protected int layout = R.layout.gw_message_item_rc;
	/**
	 * 行内名称控件、岗位消息的类型(收到的邀请为2)、标签文字与详情地址,单位消息界面另行指定
	 */
	protected int nameId = R.id.tv_dw;
	/**
	 * Read by onCreate's first fetch and by the unread count for the first tab; a subclass may
	 * assign another type before onCreate runs.
	 */
	protected String gwType = "2";
	protected String gwTabText = "岗位消息";
	/**
	 * Used only when a position name is clicked in the invite tab, as the address of the detail
	 * request.
	 */
	protected String detailUrl = "http://203.0.113.10/recruitService/employee/message/invite/detail";
	/**
	 * The single list for all three tabs; switching tabs swaps its adapter and its item-click
	 * listener.
	 */
	private ListView ll_message;

	/**
	 * 监听物理键的点击，返回首页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Obtained on the UI thread but only filled and sent from the worker when the request
		// throws.
		final Message message = Message.obtain();
		// Only the back key starts the check, yet the final return of true consumes every key, so
		// other keys do nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/**
			 * 访问网络来判断是否有新消息
			 */
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResponse response = null;
						Map<String, String> map = new HashMap<String, String>();
						map.put("sign", sp.getString("sign", ""));
						try {
							// Asks whether the user has unseen messages; any exception from the
							// call is swallowed and leaves response null.
							response = HttpUtil.postRequest("http://203.0.113.10/recruitService//message/hasNewMessage", map,ActivityMessage_RC.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On a null or non-200 reply no result is set, but the thread still
						// reaches finish below.
						if (response != null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity());
							HasNewMessageResponse hasNewMessageResponse = JsonUtil.fromJson(result, HasNewMessageResponse.class);
							boolean isNew = hasNewMessageResponse.isHasNewMessage();
							// The activity's own launch intent is reused to carry "isNew" back to
							// the caller under the IS_NEW result code.
							Intent intent = getIntent();
							intent.putExtra("isNew", isNew);
							setResult(CommonConstant.IS_NEW, intent);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						message.what=CommonConstant.URL_ERROR;
						handler.sendMessage(message);
					} catch (IOException e) {
						e.printStackTrace();
						message.what=CommonConstant.NETWORK_ERROR;
						handler.sendMessage(message);
					}
					// Closes the screen only after the network round trip completes, whatever its
					// outcome, so setResult above has already run.
					finish();
				}
			}).start();
		}
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title bar must be turned off before setContentView, or the window feature request fails.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_message_rc);
		
		// Must be set before initData and initTabNewImage, whose threads read "sign" from it.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		
		initView();
		initOnClick();
		// Passes the literal 33, which matches the handler's first case, so the invite tab is
		// filled on start.
		initData(gwType,33);
		/**
		 * 提示最新消息
		 */
		initTabNewImage();
	}
	//聊天消息listView的item的点击事件
	private void initChatOnItemClick() {
		// Replaces any earlier listener; tabs 0 and 2 clear it again so chat rows are the only
		// clickable ones.
		ll_message.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Message message = Message.obtain();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looks up the clicked row in chat_list, the same list the chat adapter
						// displays.
						final MessagePojo pojo = chat_list.get(position);
						Integer messageId = pojo.getMessageId();
						try {
							String url="http://203.0.113.10/recruitService/message/chat/detail";
							HttpResponse response = null;
							Map<String, String> map = new HashMap<String, String>();
							map.put("messageId",String.valueOf(messageId));
							map.put("sign",sp.getString("sign",""));
							try {
								response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								String result =  EntityUtils.toString(response.getEntity());
								// Stored in the field so the UI runnable below can read the sender
								// after this thread moves on.
								res = JsonUtil.fromJson(result, ChatDetailResponse.class);
								if(res.getCode().equals(CommonConstant.SUCCESS_CODE)){
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// Opens a one-to-one chat with the sender named in the
											// detail reply.
											ChatUtil.chatWitUser(ActivityMessage_RC.this, res.getChat().getFrom()); 
											// Marks the row read only locally; the refresh then
											// hides its unread dot because getView shows it for
											// isRead 0.
											pojo.setIsRead(1);
											adapter_chat.notifyDataSetChanged();
										}
									});
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							message.what=CommonConstant.URL_ERROR;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							message.what=CommonConstant.NETWORK_ERROR;
							handler.sendMessage(message);
						}
					}

				}).start();
			}
		});
	}
	/**
	 * 提示最新消息--统计未读数，然后设置小红点
	 */
	private void initTabNewImage() {
		//用来统计该用户的新消息（岗位消息）
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each of the three counting threads follows the same path: post the type, count
				// entries with isRead 0, then toggle one tab's dot on the UI thread.
				Message message = Message.obtain();
				try {
					String url="http://203.0.113.10/recruitService/message";
					HttpResponse response = null;
					Map<String, String> map = new HashMap<String, String>();
					map.put("type",gwType);
					map.put("sign", sp.getString("sign",""));
					try {
						response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String result =  EntityUtils.toString(response.getEntity());
						MessageResponse messageResponse= JsonUtil.fromJson(result, MessageResponse.class);
						// Reset before counting so repeated resumes do not add onto the previous
						// total; e.g. 3 unread then 1 unread shows 1.
						gw_count=0;
						if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
							for (MessagePojo p : messageResponse.getMessageList()) {
								if(p.getIsRead()==0){
									gw_count++;
								}
							}
							//进行小红点提示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(gw_count>0){
										iv_gw_new.setVisibility(View.VISIBLE);
									}else{
										iv_gw_new.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what=CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what=CommonConstant.NETWORK_ERROR;
				}
				// Sent on every path; on success its what stays at Message's default of 0.
				handler.sendMessage(message);
			}
		}).start();
		
		//用来统计该用户的新消息（聊天信息）
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					String url="http://203.0.113.10/recruitService/message";
					HttpResponse response = null;
					Map<String, String> map = new HashMap<String, String>();
					map.put("type","3");
					map.put("sign", sp.getString("sign",""));
					try {
						response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String result =  EntityUtils.toString(response.getEntity());
						MessageResponse messageResponse= JsonUtil.fromJson(result, MessageResponse.class);
						// Type "3" is the chat type, the same code the chat tab passes to
						// initData.
						lt_count=0;
						if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
							for (MessagePojo p : messageResponse.getMessageList()) {
								if(p.getIsRead()==0){
									lt_count++;
								}
							}
							//进行小红点提示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(lt_count>0){
										iv_lt_new.setVisibility(View.VISIBLE);
									}else{
										iv_lt_new.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what=CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what=CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
		
		//用来统计该用户的新消息（系统信息）
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					String url="http://203.0.113.10/recruitService/message";
					HttpResponse response = null;
					Map<String, String> map = new HashMap<String, String>();
					map.put("type","0");
					map.put("sign", sp.getString("sign",""));
					try {
						response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String result =  EntityUtils.toString(response.getEntity());
						MessageResponse messageResponse= JsonUtil.fromJson(result, MessageResponse.class);
						// Type "0" is the system type, matching the third tab's fetch.
						system_count=0;
						if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
							for (MessagePojo p : messageResponse.getMessageList()) {
								if(p.getIsRead()==0){
									system_count++;
								}
							}
							//进行小红点提示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(system_count>0){
										iv_system_new.setVisibility(View.VISIBLE);
									}else{
										iv_system_new.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what=CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what=CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Only the close image gets this activity as listener; onClick switches on its id.
	 */
	private void initOnClick() {
		iv_fh.setOnClickListener(this);
	}

	private void initView() {
		// Finds the views and builds the three-tab navigation bar with its touch handling.
		ll_message = (ListView) findViewById(R.id.ll_message);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		iv_gw_new = (ImageView) findViewById(R.id.iv_gw_new);//用来拿到数据，进行新消息提示
		iv_lt_new = (ImageView) findViewById(R.id.iv_lt_new);//用来拿到数据，进行新消息提示
		iv_system_new = (ImageView) findViewById(R.id.iv_system_new);//用来拿到数据，进行新消息提示
		
		final PressNavigationBar pressNavigationBar=(PressNavigationBar)findViewById(R.id.navigationbartest_ui_PressNavigationBar);
		// First tab label comes from gwTabText so a subclass can rename it; the others are fixed.
		final String[] text={gwTabText,"聊天消息","系统消息"};
		int[] textSize={14,14,14};
		int[] textColor={R.drawable.blue,R.drawable.blue,R.drawable.blue};
		int[] image=new int[]{R.drawable.left_normal,R.drawable.center_normal,R.drawable.right_normal};
		int[] imageSelected=new int[]{R.drawable.left_pressed,R.drawable.center_pressed,R.drawable.right_pressed};
		
		List<Map<String, Object>> pressBarList=new LinkedList<Map<String,Object>>();
		// Builds one map per tab with the keys text, textSize, textColor, image and imageSelected
		// that PressNavigationBar.addChild takes; all arrays have three entries.
		for(int i=0;i<image.length;i++){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("text", text[i]);
			map.put("textSize", textSize[i]);
			map.put("textColor", textColor[i]);
			map.put("image", image[i]);
			map.put("imageSelected", imageSelected[i]);
			pressBarList.add(map);
		}
		pressNavigationBar.addChild(pressBarList);
		pressNavigationBar.setPressNavigationBarListener(
				new PressNavigationBar.PressNavigationBarListener() {
					@Override
					public void onNavigationBarClick(int position, View v, MotionEvent event) {
						TextView tv=new TextView(ActivityMessage_RC.this);
						// Tabs react only to ACTION_DOWN; other touch actions fall through with no
						// effect.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (position == 0) {
								// The invite tab reuses the already fetched gw_rc_list without a
								// new request; its clicks are set on views inside each row
								// instead.
								ll_message.setOnItemClickListener(null);
								adapter_gw = new MessagePositionRcAdapter();
								ll_message.setAdapter(adapter_gw);
							} else if (position == 1) {
								/**
								 * 聊天界面的点击事件--进入聊天界面（和某一个人一对一聊天）
								 */
								initChatOnItemClick();
								
								// Attaches chat row clicks first, then fetches type "3"; the
								// handler swaps in a new chat adapter when it arrives.
								initData("3", CommonConstant.SEARCH_CHAT_MSG_SUCCESS);
							} else if (position == 2) {
								ll_message.setOnItemClickListener(null);
								// System rows have no row click, so the listener is cleared before
								// fetching type "0".
								initData("0", CommonConstant.SEARCH_SYSTEM_MSG_SUCCESS);
							}
							break;
						}
					}
		});
		
	}
	/**
	 * Fetches one message type and hands the reply to the handler under the caller's what code; a
	 * failure code or non-200 reply sends the message with what 0 and no obj.
	 */
	private void initData(String type, final int what) {
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url="http://203.0.113.10/recruitService/message";
					HttpResponse response = null;
					Map<String, String> map = new HashMap<String, String>();
					map.put("sign", sp.getString("sign",""));
					map.put("type", type);
					try {
						response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String result =  EntityUtils.toString(response.getEntity());
						MessageResponse messageResponse= JsonUtil.fromJson(result, MessageResponse.class);
						if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
							message.what=what;
							message.obj=messageResponse;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what=CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what=CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so every case below runs on
	 * the UI thread and may touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The literal used by onCreate's first fetch; stores the reply and shows the invite
			// list.
			case 33:
				messageResponse = (MessageResponse) msg.obj;
				gw_rc_list = messageResponse.getMessageList();
				adapter_gw = new MessagePositionRcAdapter();
				ll_message.setAdapter(adapter_gw);
				break;
			case CommonConstant.SEARCH_CHAT_MSG_SUCCESS:
				chat_list = ((MessageResponse) msg.obj).getMessageList();
				adapter_chat = new MessageChatAdapter();
				ll_message.setAdapter(adapter_chat);
				break;
			case CommonConstant.SEARCH_SYSTEM_MSG_SUCCESS:
				system_list = ((MessageResponse) msg.obj).getMessageList();
				adapter_system = new MessageSystemAdapter();
				ll_message.setAdapter(adapter_system);
				break;
			case CommonConstant.DELETE_GW_MESSAGE_SUCCESS:
				// Removes the pojo the delete thread passed, which is the object taken from this
				// list, then redraws.
				gw_rc_list.remove(msg.obj);
				adapter_gw.notifyDataSetChanged();
				break;
			case CommonConstant.DELETE_SYSTEM_MESSAGE_SUCCESS:
				system_list.remove(msg.obj);
				adapter_system.notifyDataSetChanged();
				break;
			case CommonConstant.SEARCH_POSITION_DETAIL_SUCCESS:
				// obj is the GwDetailActivity intent built by detailIntent on the worker thread.
				startActivity((Intent) msg.obj);
				break;
			case CommonConstant.DELETE_CHAT_MESSAGE_SUCCESS:
				chat_list.remove(msg.obj);
				adapter_chat.notifyDataSetChanged();
				break;
			// Error codes come from the catch blocks in the worker threads; they only show a short
			// toast.
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}
	/**
	 * 聊天消息adapter
	 */
	private class MessageChatAdapter extends BaseAdapter {
		/**
		 * A new loader is created on every getView call and kept here.
		 */
		private AsyncImageLoader imageLoader;
		@Override
		public int getCount() {
			// Shows no rows until the chat fetch has filled chat_list.
			return (chat_list != null) ? chat_list.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Rows are read straight from chat_list by position, so no item or id is exposed.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_Chat vh_chat = null;
			// Inflates and caches the row's views once; recycled rows reuse the holder stored in
			// the tag.
			if(convertView==null){
				vh_chat = new ViewHolder_Chat();
				convertView = View.inflate(ActivityMessage_RC.this, R.layout.lt_message_item, null);
				vh_chat.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				vh_chat.tv_other_name = (TextView) convertView.findViewById(R.id.tv_other_name);
				vh_chat.iv_isnew = (ImageView) convertView.findViewById(R.id.iv_isnew);
				vh_chat.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				vh_chat.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				vh_chat.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(vh_chat);
			}else{
				vh_chat = (ViewHolder_Chat) convertView.getTag();
			}
			final MessagePojo pojo = chat_list.get(position);
			String summary = pojo.getSummary();
			// Summary is a JSON string parsed into MessageChatPojo for each row drawn.
			MessageChatPojo json = JsonUtil.fromJson(summary, MessageChatPojo.class);
			Date chatDate = json.getChatDate();
			if(chatDate != null){
				// Formats like 2020-03-05 14:07:09 with a 24-hour clock.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String chatDate_str= format.format(chatDate);
				vh_chat.tv_date.setText(chatDate_str);
			}
			Integer is_read = pojo.getIsRead();
			// isRead 0 shows the dot, 1 hides it; any other value leaves the visibility as the
			// recycled row had it.
			if(is_read==0){
				vh_chat.iv_isnew.setVisibility(View.VISIBLE);
			}else if(is_read==1){
				vh_chat.iv_isnew.setVisibility(View.INVISIBLE);
			}
			String name = json.getName();
			if(!TextUtils.isEmpty(name)){
				// Names over 7 characters are cut at index 8 and get "..."; a 10-character name
				// shows its first 8 characters plus "...".
				if(name.length()>7){
					name=name.substring(0,8)+"...";
				}
				vh_chat.tv_other_name.setText(name);
			}
			final String headImage = json.getHeadImage();
			// The tag holds the URL this row wants, so a late download can tell whether the
			// recycled view now shows another head.
			vh_chat.civ_head.setTag(headImage);
			imageLoader=new AsyncImageLoader(ActivityMessage_RC.this);
			if (!TextUtils.isEmpty(headImage)) {
				final Bitmap bitmap=imageLoader.loadImage(vh_chat.civ_head, headImage	,new AsyncImageLoader.ImageDownloadedCallBack() {
					@Override
					public void onImageDownloaded(final ImageView imageView, Bitmap bitmap) {
						// Drops the bitmap if the view has been recycled to another row meanwhile.
						if(imageView.getTag()!=null && imageView.getTag().equals(headImage)){
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				// A non-null return is an image already at hand and is shown at once; otherwise
				// the callback fills it later.
				if(bitmap!=null){
					vh_chat.civ_head.setImageBitmap(bitmap);
				}
			}
			String message_str = json.getMessage();
			if(!TextUtils.isEmpty(message_str)){
				// Messages longer than chat_size keep chat_size+1 characters plus "..."; with
				// chat_size N, a message of N+5 characters shows N+1 of them.
				if(message_str.length()>CommonConstant.chat_size){
					message_str=message_str.substring(0,CommonConstant.chat_size+1)+"...";
				}
				vh_chat.tv_message.setText(message_str);
			}
			/**
			 * 点击删除的点击事件--请求服务器删除聊天记录
			 */
			vh_chat.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//AlertDialog--将数据删除
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMessage_RC.this);
					builder.setTitle("删除操作");
					builder.setMessage("是否要删除与此人的所有聊天记录");
					// Deletion only starts after the user confirms in the dialog.
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Message message = Message.obtain();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Deletes by the row's id, not the messageId used for the
									// detail request.
									Integer id = pojo.getId();
									try {
										String url="http://203.0.113.10/recruitService/message/delete";
										HttpResponse response = null;
										Map<String, String> map = new HashMap<String, String>();
										map.put("id",id+"");
										map.put("sign", sp.getString("sign",""));
										try {
											response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
											String result =  EntityUtils.toString(response.getEntity());
											// Stores the delete reply in the shared field that
											// case 33 also uses.
											messageResponse = JsonUtil.fromJson(result, MessageResponse.class);
											if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
												// Handler then removes this pojo from chat_list and
												// refreshes the chat adapter.
												message.what=CommonConstant.DELETE_CHAT_MESSAGE_SUCCESS;
												message.obj=pojo;
											}
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										message.what=CommonConstant.URL_ERROR;
									} catch (IOException e) {
										e.printStackTrace();
										message.what=CommonConstant.NETWORK_ERROR;
									}
									handler.sendMessage(message);
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}
			});
			return convertView;
		}
	}
	/**
	 * 在行内显示邀请摘要里的单位与日期,返回岗位名
	 */
	protected String showSummary(String summary, TextView tv_dw, TextView tv_date) {
		// Parses the invite summary, fills company name and date when present, and returns the
		// position name, which may be null or empty.
		MessageInvitePojo json = JsonUtil.fromJson(summary, MessageInvitePojo.class);
		String companyName = json.getCompanyName();
		if(!TextUtils.isEmpty(companyName)){
			tv_dw.setText(companyName);
		}
		Date inviteDate = json.getInviteDate();
		if(inviteDate != null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String inviteDate_str = format.format(inviteDate);
			tv_date.setText(inviteDate_str);
		}
		return json.getPositionName();
	}
	/**
	 * 解析邀请详情,成功时返回岗位详情界面,否则返回null
	 */
	protected Intent detailIntent(String result) {
		InviteDetailResponse inviteDetailResponse=JsonUtil.fromJson(result, InviteDetailResponse.class);
		// A non-success code yields null, which the caller takes as "do not open the detail
		// screen".
		if (!inviteDetailResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
			return null;
		}
		// Only the invite's position is passed on.
		final PositionPojo positionPojo = inviteDetailResponse.getInvite().getPosition();
		Intent intent =new Intent(this, GwDetailActivity.class);
		Bundle bundle = new Bundle();
		// Passed as a Serializable extra under "positionPojo" for GwDetailActivity.
		bundle.putSerializable("positionPojo", positionPojo);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * 岗位邀请消息adapter
	 */
	private class MessagePositionRcAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the list stored by case 33, so the tab is empty until that fetch succeeds.
			return (gw_rc_list != null) ? gw_rc_list.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_Rc vh_rc = null;
			if(convertView==null){
				vh_rc = new ViewHolder_Rc();
				// layout and nameId are the protected fields, letting a subclass swap the row
				// layout and the name view.
				convertView = View.inflate(ActivityMessage_RC.this, layout, null);
				vh_rc.tv_dw = (TextView) convertView.findViewById(nameId);
				vh_rc.iv_isnew = (ImageView) convertView.findViewById(R.id.iv_isnew);
				vh_rc.tv_gw = (TextView) convertView.findViewById(R.id.tv_gw);
				vh_rc.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh_rc.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(vh_rc);
			}else{
				vh_rc = (ViewHolder_Rc) convertView.getTag();
			}
			final MessagePojo pojo = gw_rc_list.get(position);
			String summary = pojo.getSummary();
			
			Integer is_read = pojo.getIsRead();
			if(is_read==0){
				vh_rc.iv_isnew.setVisibility(View.VISIBLE);
			}else if(is_read==1){
				vh_rc.iv_isnew.setVisibility(View.INVISIBLE);
			}
			// Fills the name and date views and returns the position name for the clickable title.
			String positionName = showSummary(summary, vh_rc.tv_dw, vh_rc.tv_date);
			// Only rows with a position name get a clickable title; others keep whatever listener
			// the recycled view had.
			if(!TextUtils.isEmpty(positionName)){
				vh_rc.tv_gw.setText(positionName);
				/**
				 * tv_gw点击进行详情界面的跳转
				 */
				vh_rc.tv_gw.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Message message = Message.obtain();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Integer messageId = pojo.getMessageId();
									// detailUrl lets a subclass point the detail request
									// elsewhere.
									String url=detailUrl;
									HttpResponse response = null;
									Map<String, String> map = new HashMap<String, String>();
									map.put("messageId",String.valueOf(messageId));
									map.put("sign",sp.getString("sign",""));
									try {
										response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										String result =  EntityUtils.toString(response.getEntity());
										//解析json串
										Intent detail = detailIntent(result);
										if (detail != null) {
											message.what = CommonConstant.SEARCH_POSITION_DETAIL_SUCCESS;
											message.obj = detail;
											/**
											 * 界面跳转前将本地数据标记为已读
											 */
											pojo.setIsRead(1);
											/**
											 * 更新界面
											 */
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Must run on the UI thread, since the adapter
													// drives ListView views.
													notifyDataSetChanged();
												}
											});
										}
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									message.what=CommonConstant.URL_ERROR;
								} catch (IOException e) {
									e.printStackTrace();
									message.what=CommonConstant.NETWORK_ERROR;
								}
								// On success the handler starts the detail activity; otherwise it
								// gets an error code or what 0.
								handler.sendMessage(message);
							}
						}).start();
					}
				});
			}
			/**
			 * 点击删除的点击事件--请求服务器删除此消息
			 */
			vh_rc.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Obtained when the delete icon is clicked, before the dialog; the worker
					// fills it if the delete is confirmed.
					final Message message = Message.obtain();
					//AlertDialog--将数据删除
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMessage_RC.this);
					builder.setTitle("删除操作");
					builder.setMessage("是否要删除此消息");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Same delete endpoint and id field as the chat and system
									// tabs.
									Integer id = pojo.getId();
									try {
										String url="http://203.0.113.10/recruitService/message/delete";
										HttpResponse response = null;
										Map<String, String> map = new HashMap<String, String>();
										map.put("id",id+"");
										map.put("sign", sp.getString("sign",""));
										try {
											response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
											String result =  EntityUtils.toString(response.getEntity());
											messageResponse = JsonUtil.fromJson(result, MessageResponse.class);
											if(messageResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){
												// Handler removes this pojo from gw_rc_list and
												// refreshes adapter_gw.
												message.what=CommonConstant.DELETE_GW_MESSAGE_SUCCESS;
												message.obj=pojo;
											}
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										message.what=CommonConstant.URL_ERROR;
									} catch (IOException e) {
										e.printStackTrace();
										message.what=CommonConstant.NETWORK_ERROR;
									}
									handler.sendMessage(message);
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}
			});
			return convertView;
		}

	}
	
	/**
	 * 处理系统消息adapter
	 */
	private class MessageSystemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (system_list != null) ? system_list.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder_System vh_system = null;
			if(convertView==null){
				vh_system = new ViewHolder_System();
				// System rows use their own layout with name, reason, date and delete views.
				convertView = View.inflate(ActivityMessage_RC.this, R.layout.system_message_item, null);
				vh_system.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh_system.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh_system.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				vh_system.tv_sq = (TextView) convertView.findViewById(R.id.tv_sq);
				convertView.setTag(vh_system);
			}else{
				vh_system = (ViewHolder_System) convertView.getTag();
			}
			final MessagePojo pojo = system_list.get(position);
			String summary = pojo.getSummary();
			// Summary JSON carries nickname, reason, block type and block date.
			MessageSystemPojo messageSystemPojo = JsonUtil.fromJson(summary, MessageSystemPojo.class);
			String nickName = messageSystemPojo.getNickName();
			if(!TextUtils.isEmpty(nickName)){
				vh_system.tv_name.setText(nickName);
			}
			String iceReason = messageSystemPojo.getIceReason();
			String iceType = messageSystemPojo.getIceType();
			// type2day turns the block type into display text, compared below with "永久".
			String type2day = IceTypeUtil.type2day(iceType);
			// The reason line is written only when a nickname is present.
			if(!TextUtils.isEmpty(nickName)){
				String result = "";
				// "永久" gives a permanent-block suffix; any other non-empty type appends "帐号已被封停"
				// plus the text; an empty type shows the reason alone.
				if("永久".equals(type2day)){
					result=",帐号已经被永久封停!";
				}else if(!TextUtils.isEmpty(iceType)){
					result=",帐号已被封停"+type2day;
				}
				vh_system.tv_sq.setText(iceReason+result);
			}
			Date iceDate = messageSystemPojo.getIceDate();
			if(iceDate != null){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String iceDate_str = format.format(iceDate);
				vh_system.tv_date.setText(iceDate_str);
			}
			//请求服务器删除相应的消息
			vh_system.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//AlertDialog--将数据删除
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMessage_RC.this);
					builder.setTitle("删除操作");
					builder.setMessage("是否要删除此消息");
					builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Message message = Message.obtain();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Integer id = pojo.getId();
									try {
										String url="http://203.0.113.10/recruitService/message/delete";
										HttpResponse response = null;
										Map<String, String> map = new HashMap<String, String>();
										map.put("id",id+"");
										map.put("sign", sp.getString("sign",""));
										try {
											response = HttpUtil.postRequest(url, map,ActivityMessage_RC.this);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(response!=null && response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
											String result =  EntityUtils.toString(response.getEntity());
											// Parsed into a local BaseResponse, so the shared
											// messageResponse field is left untouched here.
											BaseResponse res = JsonUtil.fromJson(result, MessageResponse.class);
											if(res.getCode().equals(CommonConstant.SUCCESS_CODE)){
												// Handler removes this pojo from system_list and
												// refreshes adapter_system.
												message.what=CommonConstant.DELETE_SYSTEM_MESSAGE_SUCCESS;
												message.obj=pojo;
											}
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										message.what=CommonConstant.URL_ERROR;
									} catch (IOException e) {
										e.printStackTrace();
										message.what=CommonConstant.NETWORK_ERROR;
									}
									handler.sendMessage(message);
								}
							}).start();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 创建ViewHolder类--- 聊天消息
	 */
	static class ViewHolder_Chat {
		/**
		 * Cached row views for one chat entry, stored in the row's tag.
		 */
		CircleImageView civ_head;
		ImageView iv_delete;
		ImageView iv_isnew;
		TextView tv_other_name;
		TextView tv_message;
		TextView tv_date;
	}
	/**
	 * 创建ViewHolder类--- 系统消息
	 */
	static class ViewHolder_System {
		/**
		 * Cached row views for one system entry.
		 */
		ImageView iv_delete;
		TextView tv_name;
		TextView tv_sq;
		TextView tv_date;
	}
	/**
	 * 创建ViewHolder类--- 岗位消息
	 */
	static class ViewHolder_Rc {
		/**
		 * Cached row views for one invite entry; tv_dw is found by nameId, which can differ per
		 * layout.
		 */
		ImageView iv_isnew;
		TextView tv_dw;
		TextView tv_gw;
		TextView tv_date;
		ImageView iv_delete;
	}
	@Override
	protected void onPause() {
		// Ends the analytics page session before the activity pauses.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		/**
		 * 提示最新消息
		 */
		initTabNewImage();
		super.onResume();
	}
}
