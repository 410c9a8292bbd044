/*
 * Shows the signed-in account's job positions, loaded from a server, and lets each row be edited,
 * deleted, put online or offline, refreshed, or opened for details. Every server call builds a
 * form map carrying the "sign" value from the "config" preferences. Each call runs on its own new
 * thread, then posts a Message to the handler, which applies the result on the main thread. The
 * handler and MpAdapter share positionList, adapter and position_id. onCreate starts the first
 * load before initView, which still works because the handler cannot run until onCreate returns
 * and ll_wdgw is set.
 */
package com.daltaza.recruit.boss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.EmployeeResumeListResponse;
import com.daltaza.pojo.response.PositionDetailResponse;
import com.daltaza.pojo.response.PositionListResponse;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 我的岗位
 * 
 */
public class WdgwActivity extends Activity implements OnClickListener {
	private ImageView bt_back;
	private TextView bt_fbgw;
	private ListView ll_wdgw;
	private SharedPreferences sp;
	/**
	 * Raw body of the latest response; every request thread overwrites it, so it only holds
	 * meaning inside the thread that just wrote it.
	 */
	private String result;
	/**
	 * Endpoint of the latest request; each worker thread assigns it right before posting.
	 */
	private String url;
	/**
	 * Local message code for a successful online, offline or refresh call, kept apart from the
	 * CommonConstant codes the handler also switches on.
	 */
	private static final int LINE_OK = 101;
	private List<PositionPojo> positionList;
	private MpAdapter adapter;
	/**
	 * Holds the visibility flag last sent by the online (1) or offline (0) action; it is written
	 * just before the request is built.
	 */
	private int isShow = 1;
	/**
	 * Only ever false in this class, so the update screen always receives false for "is_ck".
	 */
	private boolean is_ck = false;
	private FrameLayout fl_add;
	/**
	 * Id of the row whose "sbqk" view was tapped; it is set just before CK_SUCCESS is sent so the
	 * handler can read it.
	 */
	private int position_id;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replaces the whole list and builds a new adapter instead of notifying the old
				// one, so a reload after refresh or add shows the fresh server data.
				positionList = (List<PositionPojo>) msg.obj;
				adapter = new MpAdapter();
				ll_wdgw.setAdapter(adapter);
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.DEL_SUCCESS:
				Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_SHORT).show();
				// msg.obj is the pojo that the delete thread read from the list.
				// List.remove(Object) drops the first entry equal to it, then the row disappears
				// on notify.
				PositionPojo pojo = (PositionPojo) msg.obj;
				positionList.remove(pojo);
				adapter.notifyDataSetChanged();
				break;
			case CommonConstant.DETAIL_SUCCESS:
				PositionDetailResponse res = (PositionDetailResponse) msg.obj;
				PositionPojo positionPojo = res.getPosition();
				// The detail response, not the list row, is what the update screen edits. finish()
				// closes this list, so it is rebuilt the next time it is opened.
				Intent intent = new Intent(WdgwActivity.this,
						GwupdateActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("positionPojo", positionPojo);
				b.putBoolean("is_ck", is_ck);
				intent.putExtras(b);
				startActivity(intent);
				finish();
				break;
			case LINE_OK:
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.CK_SUCCESS:
				// Reads position_id from the field, not from msg.obj; the click handler sets it on
				// this same main thread before sending.
				Intent intent1 = new Intent(WdgwActivity.this,CkgwsbActivity.class);
				Bundle bb = new Bundle();
				bb.putInt("position_id", position_id);
				intent1.putExtras(bb);
				startActivity(intent1);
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
		setContentView(R.layout.activity_company_wdgw);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		initData();
		initView();
		initClick();
	}

	/**
	 * Fetches the position list on a background thread and reports to the handler with code 1. If
	 * the status is not 200 or the response code is not SUCCESS_CODE, the message keeps what = 0
	 * and the handler's default case ignores it. Refresh and onActivityResult call this again to
	 * reload.
	 */
	private void initData() {
		url = "http://203.0.113.10/recruitService/boss/position";
		// The message is obtained before the thread starts, and the thread sends it exactly once
		// at the end, whichever branch set its fields.
		final Message message = Message.obtain();
		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sign", sp.getString("sign", ""));
				try {
					HttpResponse response = HttpUtil.postRequest(url, map,
							WdgwActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(response.getEntity());
						PositionListResponse positionListResponse = JsonUtil
								.fromJson(result, PositionListResponse.class);
						if (CommonConstant.SUCCESS_CODE.equals(positionListResponse.getCode())) {
							message.what = 1;
							message.obj = positionListResponse.getPositionList();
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

	private void initView() {
		bt_back = (ImageView) this.findViewById(R.id.iv_comgw_back);
		bt_fbgw = (TextView) this.findViewById(R.id.bt_comgw_fbgw);
		ll_wdgw = (ListView) this.findViewById(R.id.ll_comgwlist);
		fl_add = (FrameLayout) this.findViewById(R.id.fl_comgw_add);
	}

	private void initClick() {
		bt_back.setOnClickListener(this);
		bt_fbgw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comgw_back:
			this.finish();
			break;
		case R.id.bt_comgw_fbgw:
			Intent intent = new Intent(this, GwAddActivity.class);
			// Request code 0; the reply is handled by resultCode in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. RESULT_CANCELED is 0, so backing out of the add
		// screen also reloads. RESULT_OK (-1) and other codes do nothing.
		switch (resultCode) {
		case 0:
			initData();
			break;
		case 1:
			initData();
			break;
		}
	}

	/**
	 * Binds positionList to rows. getCount dereferences positionList, which is safe here only
	 * because the handler creates this adapter after assigning the list.
	 */
	private class MpAdapter extends BaseAdapter {

		/**
		 * One holder reference shared by all getView calls and reassigned on each call, so it is
		 * only meaningful within the current call.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return positionList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PositionPojo pojo = positionList.get(position);
			// Inflates and caches the row's views on first use. Recycled rows reuse the cached
			// ViewHolder from the tag. Note that the holder field tv_mp_item_sbqk maps to id
			// tv_mp_item_ck, while tv_mp_item_ck maps to id ck.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(WdgwActivity.this,
						R.layout.gws_item, null);
				holder.tv_mp_item_num = (TextView) convertView
						.findViewById(R.id.tv_mp_item_num);
				holder.tv_mp_item_gw = (TextView) convertView
						.findViewById(R.id.tv_mp_item_gw);
				holder.tv_mp_item_update = (TextView) convertView
						.findViewById(R.id.tv_mp_item_update);
				holder.tv_mp_item_delete = (TextView) convertView
						.findViewById(R.id.tv_mp_item_delete);
				holder.tv_mp_item_ck = (TextView) convertView
						.findViewById(R.id.ck);
				holder.tv_mp_item_online = (TextView) convertView
						.findViewById(R.id.tv_mp_item_online);
				holder.tv_mp_item_downline = (TextView) convertView
						.findViewById(R.id.tv_mp_item_downline);
				holder.tv_mp_item_sbqk = (TextView) convertView
						.findViewById(R.id.tv_mp_item_ck);
				holder.tv_mp_item_refresh = (TextView) convertView
						.findViewById(R.id.tv_mp_item_refresh);
				holder.tv_mp_item_createtime = (TextView) convertView
						.findViewById(R.id.tv_mp_item_createtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// isShow 1 greys the online label and highlights offline; 0 does the reverse. Any
			// other value keeps whatever colors a recycled row already had.
			if (pojo.getIsShow() == 1) {
				holder.tv_mp_item_online.setTextColor(getResources().getColor(
						R.color.gray));
				holder.tv_mp_item_downline.setTextColor(Color.rgb(244, 159, 64));
			} else if (pojo.getIsShow() == 0) {
				holder.tv_mp_item_online
						.setTextColor(Color.rgb(244, 159, 64));
				holder.tv_mp_item_downline.setTextColor(getResources().getColor(
						R.color.gray));
			}
			// Every listener is set again on each bind and captures the final position, so a
			// recycled row acts on the item it currently shows.
			holder.tv_mp_item_update.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads the full position detail; on success the handler opens
					// GwupdateActivity with it.
					PositionPojo positionPojo = positionList.get(position);
					final Integer id = positionPojo.getId();
					final Message message = Message.obtain();
					new Thread(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign", sp.getString("sign", ""));
							url = "http://203.0.113.10/recruitService/position/detail";
							try {
								HttpResponse response = HttpUtil.postRequest(
										url, map, WdgwActivity.this);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									result = EntityUtils.toString(response
											.getEntity());
									PositionDetailResponse res = JsonUtil
											.fromJson(result,
													PositionDetailResponse.class);
									if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
										message.obj = res;
										message.what = CommonConstant.DETAIL_SUCCESS;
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
			holder.tv_mp_item_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion only starts after the user confirms; the negative button's null
					// listener just closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							WdgwActivity.this);
					builder.setTitle("删除名片");
					builder.setMessage("删除一个岗位，同时会删除跟该岗位相关的其它信息，确认要删除吗?");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PositionPojo positionPojo = positionList
											.get(position);
									final Integer id = positionPojo.getId();
									final Message message = Message.obtain();
									new Thread(new Runnable() {

										@SuppressWarnings("deprecation")
										@Override
										public void run() {
											Map<String, String> map = new HashMap<String, String>();
											map.put("id", String.valueOf(id));
											map.put("sign", sp.getString("sign",
													""));
											url = "http://203.0.113.10/recruitService/boss/position/delete";
											try {
												HttpResponse response = HttpUtil
														.postRequest(url, map,
																WdgwActivity.this);
												if (response.getStatusLine()
														.getStatusCode() == HttpStatus.SC_OK) {
													result = EntityUtils
															.toString(response
																	.getEntity());
													// The delete reply is parsed only for its code,
													// using EmployeeResumeListResponse.
													EmployeeResumeListResponse res = JsonUtil
															.fromJson(
																	result,
																	EmployeeResumeListResponse.class);
													if (CommonConstant.SUCCESS_CODE.equals(res
															.getCode())) {
														// The list entry is read again on the worker thread
														// and handed to the handler, which removes it from
														// the list on the main thread.
														PositionPojo pojo = positionList
																.get(position);
														message.what = CommonConstant.DEL_SUCCESS;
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
			holder.tv_mp_item_sbqk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Makes no network call; it only routes through the handler to open
					// CkgwsbActivity for this row's id.
					Message message = Message.obtain();
					message.what = CommonConstant.CK_SUCCESS;
					PositionPojo positionPojo = positionList.get(position);
					position_id = positionPojo.getId();
					handler.sendMessage(message);
				}
			});
			holder.tv_mp_item_online.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Acts only when the row is offline (0), so tapping online on a row that is
					// already online sends nothing.
					if (positionList.get(position).getIsShow() == 0) {
						PositionPojo positionPojo = positionList
								.get(position);
						final Integer id = positionPojo.getId();
						final Message message = Message.obtain();
						new Thread(new Runnable() {

							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								isShow = 1;
								map.put("id", String.valueOf(id));
								map.put("isShow", String.valueOf(isShow));
								map.put("sign", sp.getString("sign", ""));
								url = "http://203.0.113.10/recruitService/boss/position/setIsShow";
								try {
									HttpResponse response = HttpUtil
											.postRequest(url, map,
													WdgwActivity.this);
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										result = EntityUtils
												.toString(response.getEntity());
										BaseResponse res = JsonUtil.fromJson(
												result,
												BaseResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											message.obj = res;
											message.what = LINE_OK;
											// Updates the local copy on the worker thread. The
											// repaint is posted to the UI thread because adapter
											// views may only change there.
											positionList.get(position).setIsShow(1);
											runOnUiThread(new Runnable() {
												public void run() {
													adapter.notifyDataSetChanged();
												}
											});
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
			});
			holder.tv_mp_item_downline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirror of the online action: it acts only when the row is online (1) and
					// sends isShow 0.
					if (positionList.get(position).getIsShow() == 1) {
						PositionPojo positionPojo = positionList
								.get(position);
						final Integer id = positionPojo.getId();
						final Message message = Message.obtain();
						new Thread(new Runnable() {

							@SuppressWarnings("deprecation")
							@Override
							public void run() {
								Map<String, String> map = new HashMap<String, String>();
								isShow = 0;
								map.put("id", String.valueOf(id));
								map.put("isShow", String.valueOf(isShow));
								map.put("sign", sp.getString("sign", ""));
								url = "http://203.0.113.10/recruitService/boss/position/setIsShow";
								try {
									HttpResponse response = HttpUtil
											.postRequest(url, map,
													WdgwActivity.this);
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										result = EntityUtils
												.toString(response.getEntity());
										BaseResponse res = JsonUtil.fromJson(
												result,
												BaseResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											message.obj = res;
											message.what = LINE_OK;
											positionList.get(position).setIsShow(0);
											runOnUiThread(new Runnable() {
												public void run() {
													adapter.notifyDataSetChanged();
												}
											});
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
			});
			// Asks the server to refresh this position. On success initData starts a second fetch,
			// and that new list only shows up when its code-1 message arrives.
			holder.tv_mp_item_refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PositionPojo positionPojo = positionList.get(position);
					final Integer id = positionPojo.getId();
					final Message message = Message.obtain();
					new Thread(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign", sp.getString("sign", ""));
							url = "http://203.0.113.10/recruitService/boss/position/refresh";
							try {
								HttpResponse response = HttpUtil
										.postRequest(url, map,
												WdgwActivity.this);
								if (response.getStatusLine()
										.getStatusCode() == HttpStatus.SC_OK) {
									result = EntityUtils
											.toString(response.getEntity());
									BaseResponse res = JsonUtil.fromJson(
											result,
											BaseResponse.class);
									if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
										message.obj = res;
										message.what = LINE_OK;
										initData();
										// Repaints the current adapter at once. The handler
										// replaces that adapter again after the reload completes.
										runOnUiThread(new Runnable() {
											public void run() {
												adapter.notifyDataSetChanged();
											}
										});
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
			final PositionPojo positionPojo = positionList.get(position);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Formats createTime as year-month-day; a null createTime would make format throw.
			String dateString = formatter.format(positionPojo.getCreateTime());
			holder.tv_mp_item_num
					.setText("编　　号: " + String.valueOf(position + 1));
			holder.tv_mp_item_gw.setText("应聘岗位: "
					+ positionPojo.getPositionName());
			holder.tv_mp_item_createtime.setText(dateString);
			holder.tv_mp_item_ck.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WdgwActivity.this,
							GwDetailActivity.class);
					Bundle b = new Bundle();
					// Sends the list's pojo as-is to GwDetailActivity, with no detail request
					// first, unlike the update action.
					b.putSerializable("positionPojo", positionPojo);
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		// The analytics pause call pairs with the onResume call so each visible period is counted
		// as a session.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView tv_mp_item_num;
		TextView tv_mp_item_gw;
		TextView tv_mp_item_sbqk;
		TextView tv_mp_item_update;
		TextView tv_mp_item_delete;
		TextView tv_mp_item_ck;
		TextView tv_mp_item_createtime;
		TextView tv_mp_item_online;
		TextView tv_mp_item_downline;
		TextView tv_mp_item_refresh;
	}
}
