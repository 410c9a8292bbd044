/*
 * Shows the detail page for one candidate's resume, which arrives as the serializable "resumePojo"
 * intent extra, and lets a recruiter follow or unfollow, chat with, open the profile of, or invite
 * that person. Every server call runs on its own worker thread. Each call posts the "sign" token
 * from the private "config" preferences and reports its outcome as a Message code to the handler,
 * which shows toasts or updates views on the UI thread. Inviting takes two steps: a request fills
 * positionPojos, and message code 1 then opens a dialog where choosing a position sends the
 * invite.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.response.BaseResponse;
import com.daltaza.pojo.response.FriendIsFollowResponse;
import com.daltaza.pojo.response.PositionListResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.ChatUtil;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.PhoneNumUtil;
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

//招聘版  点击 人才列表进入 人才详情
public class MpDetailActivity extends Activity implements View.OnClickListener {

	private ImageView iv_comgw_back;
	private CircleImageView siv_home_head;
	private TextView tv_name;
	private TextView tv_level;
	private LinearLayout ll_star;
	private TextView bt_lt;
	private TextView bt_sc;
	private TextView bt_yqsqgw;
	private TextView tv_ypgw;
	private TextView tv_gzdy;
	private TextView tv_gzdd;
	private TextView tv_lxfs;
	private TextView tv_gzjy;
	private ResumePojo resumePojo;
	/**
	 * Written by the follow-status thread before it sends IS_FOLLOW; the handler treats isFollow()
	 * == 1 as already followed.
	 */
	private FriendIsFollowResponse friendIsFollowResponse;
	private SharedPreferences sp;
	/**
	 * Filled by the positions request thread just before it sends code 1, then read by
	 * showSelectPositionDialog and its item listener.
	 */
	private List<PositionPojo> positionPojos;//招聘的职位集合
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread. Worker
	 * threads therefore report here instead of touching most views themselves.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CommonConstant.QXGZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.GZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.IS_FOLLOW:
				if(friendIsFollowResponse.isFollow() == 1){
					bt_sc.setText("取消");
				}else{
					bt_sc.setText("收藏");
				}
				
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!", Toast.LENGTH_LONG).show();
				//跳转到登录页面
				Intent intent = new Intent(MpDetailActivity.this,LoginActivity.class);
				startActivity(intent);
				break;
			// Literal code that the positions request sets on success; it opens the position
			// picker.
			case 1:
				//展示一个提示框 用户选择发布的职位
				showSelectPositionDialog();
				break;
			case CommonConstant.INVITE_SUCCESS:
				Toast.makeText(getApplicationContext(), "邀请成功!", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.INVITE_REPEAT:
				Toast.makeText(getApplicationContext(), "您已经邀请过此人才申请该岗位，不能重复邀请！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * initView must run before initOnClick and initData, because both use the view fields it
	 * assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉当前这个 activity 的 标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mp_detail);
		//获取偏好存储,文件名config  私有的
		sp = getSharedPreferences("config", MODE_PRIVATE);
		initView();
		initOnClick();
		//数据绑定
		initData();
	}
	/**
	 * Binds the resume and its user to the views, draws the star row, then starts the
	 * follow-status request. Requires the launching intent to carry extras with "resumePojo".
	 */
	private void initData() {
		//获取上一个activity得到的 简历对象 ,进行数据绑定
		resumePojo = (ResumePojo) getIntent().getExtras().getSerializable("resumePojo");
		UserPojo user = resumePojo.getUser();
		
		String userName = user.getNickname();//昵称
		Integer techLevel = user.getTechLevel();//技术等级
		Integer status = user.getStatus();
		//加载头像
		HttpURLConnection connection = ImageUtil.initConnection("http://203.0.113.10/recruitService/"+user.getHeadImage());
		ImageUtil.setImage1(connection, siv_home_head,new ImageUtil.ImageLoadListener() {
			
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
		
		//显示昵称
		if(!TextUtils.isEmpty(userName)){//如果用户昵称不为空
			tv_name.setText(userName);
		}else{
			//显示隐藏部分号码的手机号
			tv_name.setText(PhoneNumUtil.phoneNumHidden(user.getPhone()));
		}
		//显示级别   当status为1 的时候,是人才 ,显示级别(没有等级时不显示)
		if(status != 0 && status ==1 && techLevel != null && techLevel > 0){
			tv_level.setText(CommonConstant.rank_rc[techLevel-1]);
		}
		// A null level becomes 0 here, so the two loops below still draw a full row of five empty
		// stars.
		techLevel = techLevel == null?0:techLevel;
		//根据等级显示星级个数
		for (int i = 0; i < techLevel; i++) {
			ImageView iv_rc_star = new ImageView(this);
			iv_rc_star.setImageResource(R.drawable.xx_1);
			ll_star.addView(iv_rc_star);
		}
		for (int i = 0; i < 5-techLevel; i++) {
			ImageView iv_rc_star = new ImageView(this);
			iv_rc_star.setImageResource(R.drawable.xx_2);
			ll_star.addView(iv_rc_star);
		}
		
		//简历信息 求情岗位
		tv_ypgw.setText(resumePojo.getPositionName());
		//求情待遇
		tv_gzdy.setText(MoneyLeveUtil.getMoneyWithLevel(Integer.parseInt(resumePojo.getMoneyLevel())));
		//求情工作地点
		tv_gzdd.setText(resumePojo.getAddress());
		//求情联系方式
		tv_lxfs.setText(resumePojo.getContactWay());
		//求情工作经验
		tv_gzjy.setText(resumePojo.getExperience());
		
		//根据是否收藏,显示取消或者收藏的功能  ,是否收藏应该从服务器获取
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url_isFollow = "http://203.0.113.10/recruitService/friend/isFollow";
				Message msg = Message.obtain();
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", String.valueOf(resumePojo.getUser().getId()));//当前人才的用户id
					params.put("sign", sp.getString("sign", ""));
					HttpResponse response = HttpUtil.postRequest(url_isFollow, params, MpDetailActivity.this);
					if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String jsonStr = EntityUtils.toString(response.getEntity());
						friendIsFollowResponse = JsonUtil.fromJson(jsonStr, FriendIsFollowResponse.class);
						// Any code other than success leaves msg.what at its default of 0. The
						// message is still sent.
						if(friendIsFollowResponse.getCode().equals(CommonConstant.SUCCESS_CODE)){//成功
							msg.what =CommonConstant.IS_FOLLOW;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = CommonConstant.NETWORK_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void initOnClick() {
		
		iv_comgw_back.setOnClickListener(this);
		bt_lt.setOnClickListener(this);
		bt_sc.setOnClickListener(this);
		bt_yqsqgw.setOnClickListener(this);
		
		siv_home_head.setOnClickListener(this);
	}

	private void initView() {
		
		iv_comgw_back = (ImageView) findViewById(R.id.iv_comgw_back);
		
		siv_home_head = (CircleImageView) findViewById(R.id.siv_home_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_level = (TextView) findViewById(R.id.tv_level);
		
		ll_star = (LinearLayout) findViewById(R.id.ll_star);
		
		tv_ypgw = (TextView) findViewById(R.id.tv_ypgw);
		tv_gzdy = (TextView) findViewById(R.id.tv_gzdy);
		tv_gzdd = (TextView) findViewById(R.id.tv_gzdd);
		tv_lxfs = (TextView) findViewById(R.id.tv_lxfs);
		tv_gzjy = (TextView) findViewById(R.id.tv_gzjy);
		
		bt_lt = (TextView) findViewById(R.id.bt_lt);
		bt_sc = (TextView) findViewById(R.id.bt_sc);
		bt_yqsqgw = (TextView) findViewById(R.id.bt_yqsqgw);
	}
	
	/**
	 * Toggles follow state. The current button label picks the endpoint: "收藏" follows and "取消"
	 * unfollows.
	 */
	public void doSC() {
		//这里的功能是收藏或者取消
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				final TextView sc =bt_sc;
				// The label is read on the worker thread. Whatever it shows at that moment decides
				// which request is sent.
				String bt_str = sc.getText().toString().trim();
				String url = "";
				if("收藏".equals(bt_str)){
					url = "http://203.0.113.10/recruitService/friend/follow";
					
				}else if("取消".equals(bt_str)){
					url = "http://203.0.113.10/recruitService/friend/notFollow";//解除好友关系
				}
				Integer id = resumePojo.getUser().getId();//被收藏人的id
				Map<String,String> params = new HashMap<String,String>();
				params.put("id", String.valueOf(id));
				params.put("sign", sp.getString("sign", ""));
				try {
					HttpResponse httpResponse = HttpUtil.postRequest(url, params, MpDetailActivity.this);
					if(httpResponse != null && httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String jsonStr = EntityUtils.toString(httpResponse.getEntity());
						BaseResponse response = JsonUtil.fromJson(jsonStr, BaseResponse.class);
						if(CommonConstant.SUCCESS_CODE.equals(response.getCode())){//成功
							// After a successful request, the label is flipped directly through
							// runOnUiThread, while the toast travels through the handler.
							if("收藏".equals(bt_str)){
								msg.what = CommonConstant.GZ_SUCCESS;
								//使用runOnUiThread(Runnable action)
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										sc.setText("取消");
									}
								});
								
							}else if("取消".equals(bt_str)){
								msg.what = CommonConstant.QXGZ_SUCCESS;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										sc.setText("收藏");
									}
								});
								
							}
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = CommonConstant.NETWORK_ERROR;
				}
				// Sent even when the response was not 200 or not successful, in which case what
				// stays 0.
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.iv_comgw_back://后退
			finish();
			break;
		case R.id.bt_lt://聊天
			ChatUtil.chatWitUser(this, resumePojo.getUser());
			break;
		case R.id.bt_sc://收藏
			doSC();
			break;
		case R.id.bt_yqsqgw://邀请申请岗位
			//需要借助 自己的岗位, 只有在自己发布了岗位的基础上,才能邀请别人申请岗位
			
			
			int status = sp.getInt("status", -1);
			if(status != -1){
				if(status == 1){
					Toast.makeText(getApplicationContext(), "您的身份是人才,不能进行邀请申请岗位操作！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			//1.获取当前这个用户所有发布的招聘职位
			new Thread(new Runnable() {//发送请求
				
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						Map<String,String> params = new HashMap<String,String>();
						params.put("sign",sp.getString("sign", ""));
						// Fetches the positions this account has published. The result feeds the
						// dialog through positionPojos and message code 1.
						HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/boss/position", params, MpDetailActivity.this);
						if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							String jsonStr = EntityUtils.toString(response.getEntity());
							PositionListResponse positionListResponse = JsonUtil.fromJson(jsonStr, PositionListResponse.class);
							
							String code = positionListResponse.getCode();
							if(code.equals(CommonConstant.SUCCESS_CODE)){//成功
								msg.what = 1;
								//获取 职位对象 集合
								positionPojos = positionListResponse.getPositionList();
							}else if(code.equals(CommonConstant.NOT_LOGIN_CODE)){//未登陆
								msg.what = CommonConstant.NO_LOGIN;
							}
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						msg.what=CommonConstant.URL_ERROR;
					} catch (IOException e) {
						e.printStackTrace();
						msg.what=CommonConstant.NETWORK_ERROR;
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.siv_home_head://点击头像
			//查看个人详细信息
			PublicDetailUtil.showPublicDetail_User(this, resumePojo.getUser());
			break;
		default:
			break;
		}
	}
	//展示一个提示框 让 用户选择邀请对方申请哪个岗位
	private void showSelectPositionDialog() {
		// An empty or missing position list ends here with a toast and no dialog.
		if(positionPojos == null || positionPojos.size()<=0){
			Toast.makeText(getApplicationContext(), "当前您还没有发布岗位,无法邀请对方申请岗位！", Toast.LENGTH_LONG).show();
			return;
		}
		//将集合转成数组
		String[] positions = new String[positionPojos.size()];
		for (int i = 0;i < positionPojos.size();i++) {
			positions[i] = positionPojos.get(i).getPositionName();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择您发布的岗位");
		// The first item starts checked. Tapping any item, including that one, immediately sends
		// the invite and closes the dialog.
		builder.setSingleChoiceItems(positions, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// The ids are captured as finals on the UI thread before the request thread
				// starts.
				final Integer positionId = positionPojos.get(which).getId();
				final String resumeId = resumePojo.getId();
				//在线程中发送请求
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = Message.obtain();
						try {
							Map<String,String> params = new HashMap<String,String>();
							params.put("resumeId",resumeId);
							params.put("positionId",String.valueOf(positionId));
							params.put("sign",sp.getString("sign", ""));
							HttpResponse httpResponse = HttpUtil.postRequest("http://203.0.113.10/recruitService/boss/position/invite", params, MpDetailActivity.this);
							if(httpResponse!=null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								String jsonStr = EntityUtils.toString(httpResponse.getEntity());
								// The body is parsed as PositionListResponse and used only for its
								// code. Success, not-logged-in and repeat-invite each map to their
								// own handler code.
								BaseResponse response = JsonUtil.fromJson(jsonStr, PositionListResponse.class);
								String code = response.getCode();
								if(code.equals(CommonConstant.SUCCESS_CODE)){//成功
									msg.what = CommonConstant.INVITE_SUCCESS;
								}else if(code.equals(CommonConstant.NOT_LOGIN_CODE)){//错误的sign
									msg.what = CommonConstant.NO_LOGIN;
								}else if(code.equals(CommonConstant.INVITE_REPEAT_CODE)){
									msg.what = CommonConstant.INVITE_REPEAT;
								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							msg.what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
							msg.what = CommonConstant.NETWORK_ERROR;
						}
						handler.sendMessage(msg);
					}
				}).start();
				// Dismissed right after the thread starts, without waiting for the request result.
				dialog.dismiss();//关闭对话框
			}
		});
		builder.show();
		
		
	}
	@Override
	//页面跳转统计
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
