/*
 * Shows the signed-in user's business cards (resumes) in a list and lets the user create, view,
 * edit, delete, refresh and switch each card online or offline. Every server call runs on a new
 * background thread, posts a form with the stored "sign" token and reports back through one
 * Message to the shared handler, which updates the list or shows a toast on the UI thread.
 * onCreate loads the token, starts the list request, then binds views. Results from the create and
 * edit screens trigger a full reload of the list.
 */
package com.daltaza.recruit.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.EmployeeResumeListResponse;
import com.daltaza.pojo.response.GetResumeDetailResponse;
import com.daltaza.recruit.MpDetailActivity;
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

public class ZzmpActivity extends Activity implements OnClickListener{

	private ImageView iv_fh;
	private TextView bt_mp_zzmp;
	private ListView ll_mplist;
	private FrameLayout fl_mp_add;
	/**
	 * Rebuilt each time a list response arrives; the row actions call notifyDataSetChanged on
	 * whichever instance is current.
	 */
	private MpAdapter adapter;
	private SharedPreferences sp;
	private String sign;
	private String url;
	/**
	 * Raw response body of the latest request; every worker thread overwrites it before parsing.
	 */
	private String result;
	/**
	 * Set only by the handler's case 1; the adapter reads it by position, and delete and the
	 * online/offline toggles change it in place.
	 */
	private List<ResumePojo> resumeList;

	
	/**
	 * Written by the online and offline workers just before they build their request, so it holds
	 * the last value sent, not any card's state.
	 */
	private int isShow=1;//在线为1
	/**
	 * Handler code for a successful online, offline or refresh call; it only shows a toast.
	 */
	private static final int LINE_OK=101;
	/**
	 * Reads the token before initData so the first request carries it. An absent token becomes the
	 * empty string rather than null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_mp);
		//拿到sign值
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		sign = sp.getString("sign", "");
		// Starting the request before initView works because the handler runs on the UI thread and
		// cannot process the reply until onCreate has returned and ll_mplist is bound.
		initData();
		initView();
		initOnClick();
	}
	
	//获取数据
	private void initData() {
		url="http://203.0.113.10/recruitService/employee/resume";
		// Obtained up front so every exit path sends it. If the status is not 200 or the server
		// code is not success, what stays 0; the handler has no case for 0 and ignores it.
		final Message message =Message.obtain();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String,String> map =new HashMap<String, String>();
				map.put("sign", sign);
				try {
					//发送请求
					HttpResponse httpResponse=HttpUtil.postRequest(url, map,ZzmpActivity.this);
					if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						//获取请求成功的数据
						result = EntityUtils.toString(httpResponse.getEntity());
						EmployeeResumeListResponse employeeResumeListResponse = JsonUtil.fromJson(result,EmployeeResumeListResponse.class);
	
						// Only a success code fills the message; obj carries the list straight to
						// the handler's case 1.
						if(CommonConstant.SUCCESS_CODE.equals(employeeResumeListResponse.getCode())){
							message.what=1;
							message.obj=employeeResumeListResponse.getResumeList();
						}
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					message.what=CommonConstant.URL_ERROR;
				} catch (IOException e1) {
					e1.printStackTrace();
					message.what=CommonConstant.NETWORK_ERROR;
				}
				// Sent from the worker thread; the handler switches back to the UI thread for the
				// adapter work.
				handler.sendMessage(message);
			}
		}).start();
	}
	
	//点击事件
	private void initOnClick(){
		bt_mp_zzmp.setOnClickListener(this);
		fl_mp_add.setOnClickListener(this);
		iv_fh.setOnClickListener(this);
	}
	
	//初始化控件
	private void initView() {
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		bt_mp_zzmp= (TextView) findViewById(R.id.bt_mp_zzmp);
		ll_mplist= (ListView) findViewById(R.id.ll_mplist);
		fl_mp_add= (FrameLayout) findViewById(R.id.fl_mp_add);
		
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only the back and create views are handled here. The create screen is started for a
		// result so onActivityResult can reload the list.
		switch (v.getId()) {
		case R.id.iv_fh://返回
			finish();
			break;
		case R.id.bt_mp_zzmp://点击制作名片按钮进入名片制作界面
			intent =new Intent(this,MpAddActivity.class);
			startActivityForResult(intent,0);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, because both the create and edit screens are
		// launched with request code 0. Either success code re-fetches the whole list.
		switch (resultCode) {
		case CommonConstant.MP_ADD_SUCESS_DESC:
			initData();
			break;
		case CommonConstant.MP_EDIT_SUCESS_DESC:
			initData();
			break;
		}
	}
	
	
	/**
	 * Built on the UI thread when the activity is constructed, so handleMessage runs there. That
	 * is why adapter, list and toast work is funnelled through it.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Each reload replaces the list and creates a new adapter instead of notifying the
				// old one.
				resumeList = (List<ResumePojo>) msg.obj;
				adapter=new MpAdapter();
				ll_mplist.setAdapter(adapter);
				break;
			case CommonConstant.NETWORK_ERROR://网络异常
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR://URL错误
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;	
			case LINE_OK://操作成功
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				break;	
			// The detail fetched by the update button opens the edit screen with the full
			// ResumePojo. Its result code is handled in onActivityResult.
			case CommonConstant.DETAIL_SUCCESS:
				GetResumeDetailResponse getResumeDetailResponse = (GetResumeDetailResponse) msg.obj;
				ResumePojo resumePojo = getResumeDetailResponse.getResume();
				Intent intent = new Intent(ZzmpActivity.this,MpEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("resumePojo", resumePojo);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
				break;	
			// The worker puts the removed card in obj. remove(Object) drops the first element
			// equal to it, then the rows are redrawn.
			case CommonConstant.DEL_SUCCESS://删除
				Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_SHORT).show();
				ResumePojo pojo = (ResumePojo) msg.obj;
				resumeList.remove(pojo);
				adapter.notifyDataSetChanged();
				break;	

			}
		};
	};
/**
 * Row adapter over resumeList. It is created only after resumeList is set, so getCount never sees
 * it unset.
 */
private class MpAdapter extends BaseAdapter{
	private ViewHolder holder=null;
	
	@Override
	public int getCount() {
		return resumeList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each row's buttons capture the final position and read resumeList.get(position) again when
	 * clicked. A click after the list has shrunk reads whatever card now sits at that index.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ResumePojo pojo = resumeList.get(position);
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once per
		// inflated row.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(ZzmpActivity.this, R.layout.mps_item, null);
			holder.tv_mp_item_num = (TextView) convertView.findViewById(R.id.tv_mp_item_num);
			holder.tv_mp_item_ck = (TextView) convertView.findViewById(R.id.ck);
			holder.tv_mp_item_gw = (TextView) convertView.findViewById(R.id.tv_mp_item_gw);
			holder.tv_mp_item_createdate = (TextView) convertView.findViewById(R.id.tv_mp_item_createdate);
			holder.tv_mp_item_update = (TextView) convertView.findViewById(R.id.tv_mp_item_update);
			holder.tv_mp_item_delete = (TextView) convertView.findViewById(R.id.tv_mp_item_delete);
			holder.tv_mp_item_online = (TextView) convertView.findViewById(R.id.tv_mp_item_online);
			holder.tv_mp_item_downline = (TextView) convertView.findViewById(R.id.tv_mp_item_downline);
			holder.tv_mp_item_refresh = (TextView) convertView.findViewById(R.id.tv_mp_item_refresh);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The action the user can take is drawn in blue. For example, isShow 1 (online) draws
		// "online" gray and "offline" blue. A value other than 0 or 1 leaves the recycled row's
		// previous colors.
		if(pojo.getIsShow()==1){
			holder.tv_mp_item_online.setTextColor(getResources().getColor(R.color.gray));
			holder.tv_mp_item_downline.setTextColor(getResources().getColor(R.color.blue));
		}else if(pojo.getIsShow()==0){
			holder.tv_mp_item_online.setTextColor(getResources().getColor(R.color.blue));
			holder.tv_mp_item_downline.setTextColor(getResources().getColor(R.color.gray));
		}
		
		holder.tv_mp_item_update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ResumePojo pojo = resumeList.get(position);
				final String id = pojo.getId();
				final Message message = Message.obtain();
				// With an empty token the tap does nothing and no message is sent.
				if(!TextUtils.isEmpty(sign)){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Map<String,String> map =new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign",sign);
							// Fetches the full detail before editing, because the list entry alone
							// is not passed to the edit screen.
							url="http://203.0.113.10/recruitService/resume/detail";
							try {
								HttpResponse httpResponse = HttpUtil.postRequest(url, map,ZzmpActivity.this);
								if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									//获取请求成功的数据
									result = EntityUtils.toString(httpResponse.getEntity());
									GetResumeDetailResponse getResumeDetailResponse = JsonUtil.fromJson(result, GetResumeDetailResponse.class);
									if(CommonConstant.SUCCESS_CODE.equals(getResumeDetailResponse.getCode())){
										message.obj=getResumeDetailResponse;
										message.what=CommonConstant.DETAIL_SUCCESS;
										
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
				
			}
		});
		holder.tv_mp_item_delete.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Asks for confirmation first, since deleting a card also removes the job
				// applications made with it. Cancel simply closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(ZzmpActivity.this);
				builder.setTitle("删除名片");
				builder.setMessage("删除名片会一同删除用此名片申请的岗位相关信息，确认要删除吗?");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ResumePojo pojo = resumeList.get(position);
						final String id = pojo.getId();
						final Message message = Message.obtain();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Map<String,String> map =new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign",sign);
								url="http://203.0.113.10/recruitService/employee/resume/delete";
								try {
									HttpResponse httpResponse = HttpUtil.postRequest(url, map,ZzmpActivity.this);
									// If no response object comes back, the message goes out with
									// what 0 and the handler ignores it.
									if(httpResponse!=null){
									if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										//获取请求成功的数据
										result = EntityUtils.toString(httpResponse.getEntity());
										EmployeeResumeListResponse employeeResumeListResponse = JsonUtil.fromJson(result,EmployeeResumeListResponse.class);
	
										if(CommonConstant.SUCCESS_CODE.equals(employeeResumeListResponse.getCode())){
											// The card is looked up again here by position and
											// handed to the handler, which removes it on the UI
											// thread.
											ResumePojo pojo = resumeList.get(position);
											message.what=CommonConstant.DEL_SUCCESS;
											message.obj=pojo;
										}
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
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		holder.tv_mp_item_online.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only acts when the card is offline (0); tapping "online" on an online card does
				// nothing.
				if(resumeList.get(position).getIsShow()==0){
					final ResumePojo pojo = resumeList.get(position);
					final String id = pojo.getId();
					final Message message = Message.obtain();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Map<String,String> map =new HashMap<String, String>();
							// Sets the shared field to 1 and sends it as the new isShow value for
							// this card's id.
							isShow=1;
							map.put("id", String.valueOf(id));
							map.put("isShow", String.valueOf(isShow));
							map.put("sign",sign);
							url="http://203.0.113.10/recruitService/employee/resume/setIsShow";
							try {
								HttpResponse httpResponse = HttpUtil.postRequest(url, map,ZzmpActivity.this);
								if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									//获取请求成功的数据
									result = EntityUtils.toString(httpResponse.getEntity());
									BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
									if(CommonConstant.SUCCESS_CODE.equals(baseResponse.getCode())){
										message.obj=baseResponse;
										message.what=LINE_OK;
										// The local card is updated only after the server reports
										// success. The redraw is posted with runOnUiThread because
										// this runs on the worker thread.
										resumeList.get(position).setIsShow(1);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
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
			}
		});
		holder.tv_mp_item_downline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Mirror of the online toggle: it only acts on an online card (1) and sends isShow
				// 0.
				if(resumeList.get(position).getIsShow()==1){
					final ResumePojo pojo = resumeList.get(position);
					final String id = pojo.getId();
					final Message message = Message.obtain();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Map<String,String> map =new HashMap<String, String>();
							isShow=0;
							map.put("id", String.valueOf(id));
							map.put("isShow", String.valueOf(isShow));
							map.put("sign",sign);
							url="http://203.0.113.10/recruitService/employee/resume/setIsShow";
							try {
								HttpResponse httpResponse = HttpUtil.postRequest(url, map,ZzmpActivity.this);
								if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									//获取请求成功的数据
									result = EntityUtils.toString(httpResponse.getEntity());
									BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
									if(CommonConstant.SUCCESS_CODE.equals(baseResponse.getCode())){
										message.obj=baseResponse;
										message.what=LINE_OK;
										// The list change happens on the worker thread; the redraw
										// runs later on the UI thread.
										resumeList.get(position).setIsShow(0);
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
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
			}
		});
		// Viewing needs no request; the card already in the list is passed to the detail screen as
		// a Serializable extra.
		holder.tv_mp_item_ck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ZzmpActivity.this,MpDetailActivity.class);
				ResumePojo pojo = resumeList.get(position);
				Bundle bundle=new Bundle();
				bundle.putSerializable("resumePojo", pojo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		ResumePojo data=resumeList.get(position);
		if(data!=null){
		
				// Cards are numbered from 1, so position 0 shows "1" and position 4 shows "5".
				holder.tv_mp_item_num.setText("名  片: "+String.valueOf(position+1));
			
			// A null position name shows the label with nothing after it instead of "null".
			if(data.getPositionName()!=null){
				holder.tv_mp_item_gw.setText("应聘岗位: "+data.getPositionName());
			}else{
				holder.tv_mp_item_gw.setText("应聘岗位: ");
			}
			// The creation time prints as year-month-day, for example 2020-03-07, with no time of
			// day.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");  
			String dateString = formatter.format(data.getCreateTime());  
			holder.tv_mp_item_createdate.setText("制作时间: "+dateString);	
			// Registered only when the row's card is non-null. A recycled row showing a null card
			// keeps its previous refresh listener.
			holder.tv_mp_item_refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final ResumePojo pojo = resumeList.get(position);
					final String id = pojo.getId();
					final Message message = Message.obtain();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Map<String,String> map =new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign",sign);
							url="http://203.0.113.10/recruitService/employee/resume/refresh";
							try {
								HttpResponse httpResponse = HttpUtil.postRequest(url, map,ZzmpActivity.this);
								if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									//获取请求成功的数据
									result = EntityUtils.toString(httpResponse.getEntity());
									BaseResponse baseResponse = JsonUtil.fromJson(result, BaseResponse.class);
									if(CommonConstant.SUCCESS_CODE.equals(baseResponse.getCode())){
										message.obj=baseResponse;
										message.what=LINE_OK;
										// A successful refresh starts a full reload on another
										// thread. The redraw below runs before the new list
										// arrives, and case 1 later replaces the adapter.
										initData();
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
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
			});
		}
		
		
		
		return convertView;
	}
}

/**
 * Holds the row's child views so getView can rebind a recycled row without looking them up again.
 * tv_mp_item_op is never assigned.
 */
static class ViewHolder{
	TextView tv_mp_item_num;
	TextView tv_mp_item_ck;
	TextView tv_mp_item_gw;
	TextView tv_mp_item_createdate;
	TextView tv_mp_item_op;
	TextView tv_mp_item_update;
	TextView tv_mp_item_delete;
	TextView tv_mp_item_online;
	TextView tv_mp_item_downline;
	TextView tv_mp_item_refresh;
}

/**
 * 当activity将要pause的时候，调用该方法
 */
@Override
protected void onPause() {
	// Reports the pause to the analytics agent before the framework's own onPause runs.
	MobclickAgent.onPause(this);
	super.onPause();
}

/**
 * 当activity将要resume的时候，调用该方法
 */
@Override
protected void onResume() {
	// Reports the resume to the analytics agent, paired with the call in onPause.
	MobclickAgent.onResume(this);
	super.onResume();
}
}
