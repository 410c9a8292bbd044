/*
 * Shows one job position passed in the launching intent and lets the user go back, chat with the
 * position's boss, open the company's public details, follow or unfollow the boss, and apply with
 * one of their own resumes. Each network action runs on a new thread, posts form fields with the
 * stored sign through HttpUtil, reads the JSON code of a 200 response and sends a Message whose
 * what value the handler turns into a toast, a login redirect, a button label or the resume
 * dialog. Worker threads write friendIsFollowResponse and resumePojos before sending the message
 * that makes the handler read them.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.EmployeeResumeListResponse;
import com.daltaza.pojo.response.FriendIsFollowResponse;
import com.daltaza.pojo.response.PositionListResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.ChatUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.PublicDetailUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class GwDetailActivity extends Activity implements View.OnClickListener
{
	private ImageView fh; // 返回
	private CircleImageView civ_home_head; // 头像
	private TextView tv_name; // 名字
	private TextView tv_have_yyzz; // 是否拥有营业执照
	private TextView tv_address; // 地址
	private TextView tv_gwmc; // 岗位名称
	private TextView tv_gzdy; // 工资待遇
	private TextView tv_flqk; // 福利情况
	private TextView tv_gzdd; // 工作地点
	private TextView tv_lxfs; // 联系方式
	private TextView tv_gwms; // 岗位描述
	private TextView tv_zptj; //  招聘条件
	private Button bt_lt; // 聊天
	private Button bt_sc; // 收藏
	private Button bt_sqgw; // 申请岗位
	//　缓存文件
	private SharedPreferences sp;
	/**
	 * Session token read once from the "config" preferences in onCreate and sent with the apply
	 * and resume-list requests; the follow calls read it again from preferences at request time.
	 */
	private String sign;
	private PositionPojo positionPojo;
	/**
	 * Written by the follow-status thread before it sends IS_FOLLOW, so the handler reads it only
	 * after that write.
	 */
	private FriendIsFollowResponse friendIsFollowResponse;
	/**
	 * Resume list from the last successful resume fetch; the select dialog maps its chosen index
	 * straight into this list.
	 */
	private List<ResumePojo> resumePojos;
	/**
	 * Created while the activity is constructed on the main thread, so every Message sent from a
	 * worker thread is handled there and may touch views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Sent only by the resume-list fetch, and only after it has stored resumePojos.
				case 1: 
					showSelectResumeDialog();
					break;
				case CommonConstant.NO_LOGIN:
					Toast.makeText(getApplicationContext(), "未登录，请先登录系统!", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(GwDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					break;
				case CommonConstant.NETWORK_ERROR:
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					break;
				case CommonConstant.URL_ERROR:
					Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
					break;
				case CommonConstant.GZ_SUCCESS: // 收藏
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
					break;
				case CommonConstant.QXGZ_SUCCESS: // 取消收藏
					Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();
					break;
				case CommonConstant.APPLY_SUCCESS: // 申请岗位成功
					Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_SHORT).show();
					break;
				// isFollow() of 1 means the boss is already followed, so the button offers cancel
				// ("取消"); any other value offers follow ("收藏"). doSC picks its endpoint from this
				// label.
				case CommonConstant.IS_FOLLOW:
					if(friendIsFollowResponse.isFollow() == 1)
					{
						bt_sc.setText("取消");
					} else
					{
						bt_sc.setText("收藏");
					}
					break;
				case CommonConstant.APPLY_REPEAT:
					Toast.makeText(getApplicationContext(), "您已经申请过此岗位，不能重复申请！",Toast.LENGTH_LONG).show();
					break;
			}
		};
	};
	/**
	 * Lists each resume by its position name in a single-choice dialog; tapping an item sends the
	 * apply request for that resume and this position, then closes the dialog without waiting for
	 * the reply.
	 */
	private void showSelectResumeDialog()
	{
		if(resumePojos != null && resumePojos.size() >0)
		{
			// Labels keep list order, so with two resumes a tap on the second row gives which = 1
			// and applies with resumePojos.get(1).
			String[] resumes_position = new String[resumePojos.size()];
			for (int i = 0; i < resumePojos.size(); i++)
			{
				resumes_position[i] = resumePojos.get(i).getPositionName();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(GwDetailActivity.this);
			builder.setTitle("选择当前创建的简历(名片)");
			builder.setSingleChoiceItems(resumes_position, 0, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Ids are copied into finals before the thread starts so the worker only uses
					// these values.
					final String resumeId = resumePojos.get(which).getId();
					final Integer positionId = positionPojo.getId();
					
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							Message message = Message.obtain();
							try
							{
								Map<String, String> map = new HashMap<String, String>();
								map.put("resumeId", resumeId);
								map.put("positionId", String.valueOf(positionId));
								map.put("sign", sign);
								HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/employee/position/apply", map, GwDetailActivity.this);
								if(response != null)
								{
									if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										String result = EntityUtils.toString(response.getEntity());
										// The body is parsed as a PositionListResponse but only
										// its result code is read.
										BaseResponse baseResponse = JsonUtil.fromJson(result, PositionListResponse.class);
										String resultCode = baseResponse.getCode();
										// Success, not-logged-in and already-applied codes each
										// map to their own handler case.
										if (resultCode.equals(CommonConstant.SUCCESS_CODE))
										{
											// 申请成功
											message.what = CommonConstant.APPLY_SUCCESS;
										} else if (resultCode.equals(CommonConstant.NOT_LOGIN_CODE))
										{
											// 未登录，请先登录系统
											message.what = CommonConstant.NO_LOGIN;
										} else if(resultCode.equals(CommonConstant.APPLY_REPEAT_CODE))
										{
											// 用户已进行过该操作
											message.what = CommonConstant.APPLY_REPEAT;
										}
									}
								}
							} catch (ClientProtocolException e)
							{
								e.printStackTrace();
								message.what = CommonConstant.URL_ERROR;
							} catch (IOException e)
							{
								e.printStackTrace();
								message.what = CommonConstant.NETWORK_ERROR;
							}
							// Sent once after the try, so the caught error cases also reach the
							// handler with their code.
							handler.sendMessage(message);
						}
					}).start();
					dialog.dismiss();
				}
			});
			builder.show();
		}else
		{
			Toast.makeText(getApplicationContext(), "当前您还没有创建名片", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gw_detail);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		sign = sp.getString("sign", "");
		// Views must be found before listeners are attached and before initData fills them.
		initView();
		initOnClick();
		initData();
	}

	private void initOnClick()
	{
		fh.setOnClickListener(this);
		bt_sqgw.setOnClickListener(this);
		bt_lt.setOnClickListener(this);
		bt_sc.setOnClickListener(this);
		civ_home_head.setOnClickListener(this);

	}

	private void initView()
	{
		fh = (ImageView) findViewById(R.id.iv_comgw_back);
		civ_home_head = (CircleImageView) findViewById(R.id.civ_home_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_have_yyzz = (TextView) findViewById(R.id.tv_have_yyzz);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_gwmc = (TextView) findViewById(R.id.tv_gwmc);
		tv_gzdy = (TextView) findViewById(R.id.tv_gzdy);
		tv_flqk = (TextView) findViewById(R.id.tv_flqk);
		tv_gzdd = (TextView) findViewById(R.id.tv_gzdd);
		tv_lxfs = (TextView) findViewById(R.id.tv_lxfs);
		tv_gwms = (TextView) findViewById(R.id.tv_gwms);
		tv_zptj = (TextView) findViewById(R.id.tv_zptj);
		bt_lt = (Button) findViewById(R.id.bt_lt);
		bt_sc = (Button) findViewById(R.id.bt_sc);
		bt_sqgw = (Button) findViewById(R.id.bt_sqgw);
	}

	private void initData()
	{
		Bundle exras = getIntent().getExtras();
		// The position is read from the "positionPojo" extra.
		positionPojo = (PositionPojo) exras.get("positionPojo");
		if (positionPojo != null)
		{
			if(positionPojo.getCompany().getHeadImage()!=null){
				// The company's image path is appended to the service root; the load listener
				// posts setImageBitmap through runOnUiThread so the view is changed on the main
				// thread.
				HttpURLConnection conn = ImageUtil.initConnection("http://203.0.113.10/recruitService/"+positionPojo.getCompany().getHeadImage());
				ImageUtil.setImage1(conn, civ_home_head,new ImageUtil.ImageLoadListener() {
					
					@Override
					public void onLoadImage(final ImageView iv, final Bitmap bitmap) {
						GwDetailActivity.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								iv.setImageBitmap(bitmap);					
							}
							
						});
					}
				});
				
				
			}
			// Each field is set only when its value is non-null, so a missing value leaves the
			// layout's text in place.
			if (positionPojo.getCompany().getName() != null)
			{
				tv_name.setText(positionPojo.getCompany().getName());
			}

			// 1 shows "是" (yes); any other non-null value shows "否" (no).
			if (positionPojo.getCompany().getIsRegister() != null)
			{
				tv_have_yyzz
						.setText(positionPojo.getCompany().getIsRegister() == 1 ? "是"
								: "否");
			}

			if (positionPojo.getCompany().getAddress() != null)
			{
				tv_address.setText(positionPojo.getCompany().getAddress());
			}

			if (positionPojo.getPositionName() != null)
			{
				tv_gwmc.setText(positionPojo.getPositionName());
			}

			if (positionPojo.getMoneyLevel() != null)
			{
				// The stored level is turned into display text by MoneyLeveUtil.
				tv_gzdy.setText(MoneyLeveUtil.getMoneyWithLevel(positionPojo
						.getMoneyLevel()));
			}

			if (positionPojo.getBenefits() != null)
			{
				tv_flqk.setText(positionPojo.getBenefits());
			}

			if (positionPojo.getAddress() != null)
			{
				tv_gzdd.setText(positionPojo.getAddress());
			}
			// Both this block and the next write tv_lxfs; the position's contact runs second, so
			// it replaces the company's when both are present.
			if (positionPojo.getCompany().getContactWay() != null)
			{
				tv_lxfs.setText(positionPojo.getCompany().getContactWay());
			}
			if (positionPojo.getContactWay() != null)
			{
				tv_lxfs.setText(positionPojo.getContactWay()+"");
			}

			if (positionPojo.getDescription() != null)
			{
				tv_gwms.setText(positionPojo.getDescription());
			}

			if (positionPojo.getCondition()  != null)
			{
				tv_zptj.setText(positionPojo.getCondition());
			}
			// Asks the service once whether the user follows the position's boss, so the follow
			// button starts with the right label.
			new Thread(new Runnable() {
				@Override
				public void run() {
					//　用户是否收藏公司
					Message message = Message.obtain();
					try
					{
						String url_isFollow = "http://203.0.113.10/recruitService/friend/isFollow";
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", positionPojo.getBoss().getId()+"");
						map.put("sign", sp.getString("sign", ""));
						HttpResponse response = HttpUtil.postRequest(url_isFollow, map, GwDetailActivity.this);
						if(response != null)
						{
							if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								String result = EntityUtils.toString(response.getEntity());
								friendIsFollowResponse = JsonUtil.fromJson(
										result, FriendIsFollowResponse.class);
								// 结果
								String resultCode = friendIsFollowResponse.getCode();
								// Only a success code sets IS_FOLLOW, after friendIsFollowResponse
								// has been assigned.
								if (resultCode.equals(CommonConstant.SUCCESS_CODE))
								{
									//　查询成功
									message.what = CommonConstant.IS_FOLLOW;
								} 
							}
						}

					} catch (ClientProtocolException e)
					{
						e.printStackTrace();
						message.what = CommonConstant.URL_ERROR;
					} catch (IOException e)
					{
						e.printStackTrace();
						message.what = CommonConstant.NETWORK_ERROR;
					}
					handler.sendMessage(message);
				}
			}).start();
			
		}

	}
	/**
	 * Chooses follow or unfollow from the current label of bt_sc, posts the boss id with the sign,
	 * and on a success code flips the label and sends the matching toast message.
	 */
	public void doSC()
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Message message = Message.obtain();
				String url = "";
				// Final copy so the inner runnables can update the same button.
				final Button sc = bt_sc;
				String bt_str = sc.getText().toString().trim();
				String url_follow = "http://203.0.113.10/recruitService/friend/follow";
				String url_notfollow = "http://203.0.113.10/recruitService/friend/notFollow";
				// Compared after trim, so surrounding spaces in the label do not change the
				// choice.
				if ("收藏".equals(bt_str))
				{
					url = url_follow;
				} else if ("取消".equals(bt_str))
				{
					url = url_notfollow;
				}
				Integer id = positionPojo.getBoss().getId();
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(id));
				map.put("sign", sp.getString("sign", ""));
				try
				{
					HttpResponse response = HttpUtil.postRequest(url, map, GwDetailActivity.this);
					if(response != null){
						if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
							String result = EntityUtils.toString(response.getEntity());
							BaseResponse baseResponse = JsonUtil.fromJson(result,
									BaseResponse.class);
							String resultCode = baseResponse.getCode();
							if (CommonConstant.SUCCESS_CODE.equals(resultCode))
							{
								// The label read before the request decides the outcome: "收藏" plus
								// success sends GZ_SUCCESS and relabels the button "取消", and the
								// reverse for "取消".
								if ("收藏".equals(bt_str))
								{
									message.what = CommonConstant.GZ_SUCCESS;
									// The label change goes through runOnUiThread because this
									// code runs on the worker thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run()
										{
											sc.setText("取消");
										}
									});
								} else if ("取消".equals(bt_str))
								{
									message.what = CommonConstant.QXGZ_SUCCESS;
									runOnUiThread(new Runnable() {
										@Override
										public void run()
										{
											sc.setText("收藏");
										}
									});
								}
							}

						}
					}
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e)
				{
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_comgw_back: // 返回
				finish();
				break;
			case R.id.bt_lt: // 聊天
				ChatUtil.chatWitUser(this, positionPojo.getBoss());
				break;
			case R.id.bt_sc: // 收藏
				doSC();
				break;
			case R.id.bt_sqgw: // 申请岗位
				// The stored status defaults to -1 when absent; only a stored 0 shows the refusal
				// toast, and break skips the request.
				int status = sp.getInt("status", -1);
				if(status != -1 && (status == 0)){
					Toast.makeText(getApplicationContext(), "您的身份是单位,不能进行申请岗位操作！", Toast.LENGTH_LONG).show();
					break;
				}
				// Fetches the user's resumes; on success the list is stored and message 1 opens
				// the select dialog on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run()
					{
						//　获取用户的简历列表
						Message message = Message.obtain();
						try
						{
							String url_employeeresume = "http://203.0.113.10/recruitService/employee/resume";
							Map<String, String> map = new HashMap<String, String>();
							map.put("sign", sign);
							HttpResponse response = HttpUtil.postRequest(url_employeeresume, map, GwDetailActivity.this);
							if(response != null)
							{
								if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									String result = EntityUtils.toString(response.getEntity());
									EmployeeResumeListResponse employeeResumeListResponse = JsonUtil.fromJson(
											result, EmployeeResumeListResponse.class);
									// 结果
									String resultCode = employeeResumeListResponse.getCode();
									if (resultCode.equals(CommonConstant.SUCCESS_CODE))
									{
										//　获取简历成功
										message.what = 1;
										// Assigned before sendMessage, so the handler sees this
										// list when it builds the dialog.
										resumePojos = employeeResumeListResponse.getResumeList();
									} else if (resultCode.equals(CommonConstant.NOT_LOGIN_CODE))
									{
										// 未登录，请先登录系统
										message.what = CommonConstant.NO_LOGIN;
									}
								}
							}
						} catch (ClientProtocolException e)
						{
							e.printStackTrace();
							message.what = CommonConstant.URL_ERROR;
						} catch (IOException e)
						{
							e.printStackTrace();
							message.what = CommonConstant.NETWORK_ERROR;
						}
						handler.sendMessage(message);
					}
				}).start();
				break;
			case R.id.civ_home_head:
				// Opens the company's public detail using the boss id and company name.
				PublicDetailUtil.showPublicDetail_DW(this, positionPojo
						.getBoss().getId(), positionPojo.getCompany().getName());
				break;
		}

	}
	
	/**
	 * Reports the pause to the analytics agent before the framework call.
	 */
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Reports the resume to the analytics agent, mirroring onPause.
	 */
	protected void onResume()
	{
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
