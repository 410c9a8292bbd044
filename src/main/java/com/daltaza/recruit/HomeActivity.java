/*
 * Drives the app's home screen: a list whose header holds the sign-in area, a search form, an
 * online-user count and a banner image, with rows of resumes or positions below. Saved preferences
 * decide the mode: stored status 0 shows resumes, and any other value shows positions. When a sign
 * token is stored, background threads fetch the user's center data, then the online count and
 * banner, and later the search list. Each thread reports back through one Handler, whose message
 * codes route the result to the UI thread. Row and header clicks either prompt for login or open
 * detail, settings, search and selection screens, and selections come back through
 * onActivityResult.
 */
package com.daltaza.recruit;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.constant.HomeActivityConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.entity.UserPojo;
import com.daltaza.pojo.response.ActiveNumAndActivityListResponse;
import com.daltaza.pojo.response.CenterResponse;
import com.daltaza.pojo.response.GetResumeDetailResponse;
import com.daltaza.pojo.response.LoginResponse;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.ImageUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.PhoneNumUtil;
import com.daltaza.util.PublicDetailUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * Implements View.OnClickListener so the header views all share the single onClick switch, keyed
 * on view id.
 */
public class HomeActivity extends Activity implements View.OnClickListener{

	/**
	 * Message codes for the search button; onClick posts them straight to the handler, which opens
	 * the matching list screen.
	 */
	protected static final int SUCCESS_SEARCH_POSITION = 103;
	protected static final int SUCCESS_SEARCH_RESUME = 104;

	/**
	 * Preferences file "config"; the keys read here are username, password, status and sign, and
	 * an empty sign is treated as logged out throughout.
	 */
	private SharedPreferences sp;
	private ListView mListView;
	private EditText et_home_city,et_home_money,et_home_job;//智能搜索的控件
	private Button bt_home_login;//登陆
	private Button bt_home_register;//注册
	private Button bt_home_search;//开始搜索
	private RelativeLayout rl_home_not_login;//如果没有登陆，显示这个
	private RelativeLayout rl_home_login_success;//登陆成功会显示这个
	private CircleImageView civ_home_head;//用户头像
	private TextView tv_home_name;//用户名字
	private TextView tv_home_status;//用户级别
	private LinearLayout ll_home_star;//用户星级
	private RadioButton rb_login_mp,rb_login_gw;//人才库和职位库
	/**
	 * Each adapter is created lazily on first need and then refilled through setData rather than
	 * rebuilt.
	 */
	private MpInfAdapter mRcInfAdapter;
	private GwInfoAdapter mGwInfoAdapter;
	
	/**
	 * city, money, job and type are captured by the search button and read later by the handler
	 * when it builds the list screen's extras.
	 */
	private String city;
	private String money;
	private String job;
	/**
	 * "0" selects resumes and "1" positions; it is set from the stored status in initView,
	 * getSearchData and the search button.
	 */
	private String type;
	
	/**
	 * Shared request-parameter map; onClick, login and getSearchData each replace it with a new
	 * map before filling it.
	 */
	private Map<String, String> map;
	private String url;
	/**
	 * Last connection built by initConnection; it is kept in a field, so initConnection returns
	 * the earlier one if building a new one fails.
	 */
	private HttpURLConnection conn;
	
	//记录退出时间  
    private long exitTime = 0;
    private TextView onLineUser;
    private ImageView mUserCenter;
    private TextView tv_user_type;
    /**
     * Holds -1 until a SUCCESS_LOGIN message copies the server's user id; the banner click and the
     * header avatar click depend on it.
     */
    private Integer userId = -1;
    /**
     * Header inflated in initView; nearly every header widget lives inside it, so those widgets
     * are found through it rather than through the activity.
     */
    private View listHeadView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		//初始化布局
		initView();
		//初始化数据
		initData();
		//初始化监听器
		initOnClick();
	}

	/**
	 * Restores the mode radio button from the stored status. If a sign is stored and no center
	 * response has been handled yet, it starts two background requests: the user's center data,
	 * and the online count plus banner. Because onCreate and onResume both call it, a first launch
	 * runs it twice. mIsLoginSuccess only blocks later runs once the handler has processed
	 * SUCCESS_LOGIN.
	 */
	private void initData() {
		// One message is reused for whichever outcome the thread reaches; if no branch sets what,
		// it is sent with what 0.
		Message message = Message.obtain();
		String password = sp.getString("password", "");
		Integer status = sp.getInt("status", -1);
		String username = sp.getString("username", "");
		final String sign = sp.getString("sign", "");	
		// Only 0 and 1 touch the UI; -1 (nothing stored) leaves both radio buttons as the layout
		// defines them.
		switch (status) {
		case 0:
			rb_login_mp.setChecked(true);
			tv_user_type.setText("人才");
			break;
		case 1:
			tv_user_type.setText("岗位");
			rb_login_gw.setChecked(true);
			break;
		default:
			break;
		}
		if(!TextUtils.isEmpty(sign) && !mIsLoginSuccess){//判断sign是否为空，如果为空就不能进中心了
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						HttpResponse response = null;
						Map<String, String> map = new HashMap<String, String>();
						map.put("sign", sign);
						// Stored status 1 posts to the employee center path, and any other value
						// to the boss path, each with the sign as the only field.
						if (status==1) {
							response = HttpUtil.postRequest(
									"http://203.0.113.10/recruitService/employee/center", map,HomeActivity.this);
						}else {
							response = HttpUtil.postRequest(
									"http://203.0.113.10/recruitService/boss/center", map,HomeActivity.this);
						}
				
						if (response != null) {
							int code = response.getStatusLine().getStatusCode();
							// A null response or a non-200 reply leaves what unset; the message is
							// still sent at the end.
							if(code == HttpStatus.SC_OK){
								//拿到返回的字符串
								result = EntityUtils.toString(response.getEntity());
								//解析返回的json数据
								CenterResponse centerResponse = JsonUtil.fromJson(result,CenterResponse.class);
								// The error and lock codes are checked before success; only a
								// success reply carries the parsed CenterResponse to the handler
								// in obj.
								if (CommonConstant.ERROR_LOGIN_CODE.equals(centerResponse.getCode())) {
									message.what = CommonConstant.NAME_PWD_ERROD;
								}else if ("241_3".equals(centerResponse.getCode())) {
									message.what = CommonConstant.ACCOUNT_LOCK;
								}else if (centerResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
									message.obj = centerResponse;
									message.what = CommonConstant.SUCCESS_LOGIN;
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
					// Sending through the handler moves the outcome onto the UI thread, since the
					// views may only be touched there.
					handler.sendMessage(message);
				}
			}).start();	
			//设置在线人数和广告图
			setOnLineUserAndAdvertisement();
		}
	}

	/**
	 * Set once the handler processes SUCCESS_LOGIN; initData then skips its network requests on
	 * later resumes.
	 */
	private boolean mIsLoginSuccess = false;
	
	/**
	 * Written by the background thread before it sends UPDATA_ONLINEUSER_Advertisement and read by
	 * the handler afterwards, so the send orders the write before the read.
	 */
	private ActiveNumAndActivityListResponse activeNumAndActivityListResponse;
	private SmartImageView advisterment;
	/**
	 * Replaced with a new AsyncImageLoader on each banner update and on each row bind.
	 */
	private AsyncImageLoader imageLoader;
	/**
	 * Fetches the active user count and activity list with a GET. On a success code, it signals
	 * the handler to show the count and the first activity's image.
	 */
	private void setOnLineUserAndAdvertisement() {
		final Message message = new Message();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpResponse response = null;
					String url = "http://203.0.113.10/recruitService/activeNumAndActivityList";
					try {
						// Any exception from the request itself is printed and swallowed, leaving
						// response null so nothing is parsed; only failures while reading the body
						// reach the outer catches.
						response = HttpUtil.getRequest(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(response!=null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						String result = EntityUtils.toString(response.getEntity());
						activeNumAndActivityListResponse = JsonUtil.fromJson(result, ActiveNumAndActivityListResponse.class);
						// A non-success code leaves what at 0, so the message carries no update
						// code.
						if (activeNumAndActivityListResponse.getCode().equals(CommonConstant.SUCCESS_CODE)) {
							message.what = CommonConstant.UPDATA_ONLINEUSER_Advertisement;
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
	 * Builds, but does not connect, a GET connection with a 5000 ms connect timeout and a 3000 ms
	 * read timeout, for ImageUtil.setImage to use. On any exception it prints the trace and
	 * returns whatever conn held before, which is null if no earlier call succeeded.
	 */
	private HttpURLConnection initConnection(String url_str) {
		try {
			URL url = new URL(url_str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	public String result;

	private String mNickName;

	/**
	 * Posts username and password as form fields to the URL held in the url field at call time;
	 * note that the password is the first parameter.
	 */
	private void login(String password, String username) throws ClientProtocolException, IOException {

		map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		HttpUtil.postRequest(url,map,HomeActivity.this);
	}

	/**
	 * Created on the main thread as a field initializer, so it dispatches on the UI looper; every
	 * background thread in this class reports through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;	
			// Fills the signed-in header from the center response, then marks login as handled and
			// loads the home list.
			case CommonConstant.SUCCESS_LOGIN:
				CenterResponse centerResponse = (CenterResponse) msg.obj;
				
				String username = sp.getString("username", "");//用户名
				String nickname = centerResponse.getNickname();//昵称
				Integer techLevel = centerResponse.getTechLevel();//级别
				Integer status = centerResponse.getStatus();
				String headImageUrl = centerResponse.getHeadImage();//头像
				userId = centerResponse.getUserId();
				// The header switches to the signed-in layout only if there is a nickname or
				// stored username, a non-empty head image path, and status and techLevel are not
				// -1. Otherwise the header stays as it was, but the steps after this block still
				// run.
				if((!TextUtils.isEmpty(nickname) || !TextUtils.isEmpty(username)) && !TextUtils.isEmpty(headImageUrl) && status!=-1 && techLevel!=-1){
					rl_home_not_login.setVisibility(View.GONE);
					rl_home_login_success.setVisibility(View.VISIBLE);
					
					
					// The head image path is relative and is appended to the service base; the
					// LOADING_IMAGE_SUCCESS case later places the Bitmap in the avatar.
					conn = initConnection("http://203.0.113.10/recruitService/"+headImageUrl);
					Message message = Message.obtain();
					ImageUtil.setImage(conn, handler, message);
					
					
					StringBuilder sb = new StringBuilder();
					if (!TextUtils.isEmpty(nickname)) {
						sb.append(nickname);
					}else {
						StringBuilder num = PhoneNumUtil.phoneNumHidden(username);
						sb.append(num.toString());
					}
					
					// For status 1 a rank title is appended, with levels counted from 1: techLevel
					// 2 reads rank_rc[1].
					if (status == 1 && techLevel > 0) {		
					   sb.append(CommonConstant.rank_rc[techLevel-1]);	   
					}
					// Kept so the avatar click can pass the shown name to the company detail view.
					mNickName = sb.toString();
					tv_home_name.setText(sb.toString());
					
					// Cleared first so a repeated login message does not stack stars. With
					// techLevel 3, the loops add three filled and two empty stars. A techLevel
					// above 5 gives only filled stars, because the second loop's bound is then
					// negative.
					ll_home_star.removeAllViews();
					//绘制星级
					for(int i=0;i<techLevel;i++){
						ImageView starView = new ImageView(HomeActivity.this);
						starView.setImageResource(R.drawable.xx_1);
						ll_home_star.addView(starView);
					}
					for(int i=0;i<(5-techLevel);i++){
						ImageView starView = new ImageView(HomeActivity.this);
						starView.setImageResource(R.drawable.xx_2);
						ll_home_star.addView(starView);
					}
				}
				
				//三个状态:-1:还没有进行状态选择。0:bs求人  1:rc找工作
				mIsLoginSuccess = true;
				// Runs whether or not the header check above passed.
				getSearchData();
				break;
			case CommonConstant.LOADING_IMAGE_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				civ_home_head.setImageBitmap(bitmap);
				break;
			// Sent by the row detail requests, with the fetched ResumePojo in obj.
			case 1://从点击查看名片跳转到名片详情界面
				Intent resumeIntent = new Intent(HomeActivity.this, MpDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("resumePojo", (ResumePojo) msg.obj);
				resumeIntent.putExtras(b);
				startActivity(resumeIntent);
				break;
			case CommonConstant.NO_JURISDICTION_CODE://用户星星等级比对方低，返回12
				Toast.makeText(getApplicationContext(), "您的星星等级比对方低，无法查看其名片详情，赶紧去升级吧！",Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.NO_DATA_CODE:
				Toast.makeText(getApplicationContext(), "没有获取到数据", Toast.LENGTH_LONG).show();
				break;
			// Sent by getSearchData once queryResponse holds the list that matches the stored
			// status.
			case 32:
				Integer userStatus = sp.getInt("status", -1);
				
				// The status is read again here; if it no longer matches the attached adapter, the
				// other adapter is created and setAdapter swaps it in.
				if (userStatus == 0) {
					type = "0";
					List<ResumePojo> list = queryResponse.getResumeList();
					if (mRcInfAdapter == null) {
					    mRcInfAdapter = new MpInfAdapter();	    
					    mListView.setAdapter(mRcInfAdapter);
					}
					mRcInfAdapter.setData(list);
				}else {
					List<PositionPojo> list = queryResponse.getPositionList();
					type = "1";
					if (mGwInfoAdapter==null) {
						 mGwInfoAdapter = new GwInfoAdapter();
						 mListView.setAdapter(mGwInfoAdapter);
					}
					mGwInfoAdapter.setData(list);
				}
				break;
			//在线人数和广告图
			case CommonConstant.UPDATA_ONLINEUSER_Advertisement:
				onLineUser.setText("在线:"+activeNumAndActivityListResponse.getActiveNum()+"人");
				String adverUrl = activeNumAndActivityListResponse.getActivityList().isEmpty() ? "" : "http://203.0.113.10/recruitService/" + activeNumAndActivityListResponse.getActivityList().get(0).getImage();
				// The URL tag lets the download callback check that the view still wants this
				// image before setting it.
				advisterment.setTag(adverUrl);
				imageLoader = new AsyncImageLoader(HomeActivity.this);
				if (TextUtils.isEmpty(adverUrl)) {
				}else {
					// A non-null return is shown at once; otherwise the callback sets the bitmap
					// when the download ends.
					Bitmap bitmap_temp = imageLoader.loadImage(advisterment, adverUrl,
							new AsyncImageLoader.ImageDownloadedCallBack() {

								@Override
								public void onImageDownloaded(ImageView imageView,Bitmap bitmap) {
									if (null != imageView.getTag()
											&& imageView.getTag().equals(adverUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap_temp != null) {
						advisterment.setImageBitmap(bitmap_temp);
					}
				}
				break;
			// Both search cases pass the search fields captured in onClick to their list screen as
			// extras.
			case SUCCESS_SEARCH_POSITION://成功搜索职位
				Intent intent = new Intent(HomeActivity.this,GwInfoListActivity.class);
				intent.putExtra("city", city);
				intent.putExtra("money", money);
				intent.putExtra("job", job);
				intent.putExtra("type", type);
				intent.putExtra("positionList", (Serializable)msg.obj);
				startActivity(intent);
				break;
			case SUCCESS_SEARCH_RESUME://成功搜索求职者
				Intent intent2 = new Intent(HomeActivity.this,MpInfoListActivity.class);
				intent2.putExtra("city", city);
				intent2.putExtra("money", money);
				intent2.putExtra("job", job);
				intent2.putExtra("type", type);
				startActivity(intent2);
				break;
			}
			
		}

		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every header control routes to onClick; the controls must be found in initView first, which
	 * onCreate calls before this.
	 */
	private void initOnClick() {
		civ_home_head.setOnClickListener(this);
		et_home_city.setOnClickListener(this);
		bt_home_login.setOnClickListener(this);
		bt_home_register.setOnClickListener(this);
		et_home_money.setOnClickListener(this);
		bt_home_search.setOnClickListener(this);
		et_home_job.setOnClickListener(this);
		advisterment.setOnClickListener(this);
		mUserCenter.setOnClickListener(this);
	}

	/**
	 * Finds every header widget in the inflated list header, attaches the header, then attaches
	 * the adapter for the stored mode.
	 */
	private void initView() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		mListView = (ListView) findViewById(R.id.search_list);
		// Inflated with no parent so it can be handed to addHeaderView.
		listHeadView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.list_head_home, null);
		onLineUser = (TextView) listHeadView.findViewById(R.id.onLineUser);
		advisterment = (SmartImageView) listHeadView.findViewById(R.id.advisterment);

		et_home_city = (EditText) listHeadView.findViewById(R.id.et_home_city);
		bt_home_login = (Button) listHeadView.findViewById(R.id.bt_home_login);
		bt_home_register = (Button) listHeadView.findViewById(R.id.bt_home_register);

		rl_home_not_login = (RelativeLayout) listHeadView.findViewById(R.id.rl_home_not_login);
		rl_home_login_success = (RelativeLayout) listHeadView.findViewById(R.id.rl_home_login_success);
		civ_home_head = (CircleImageView) listHeadView.findViewById(R.id.siv_home_head);
		tv_home_name = (TextView) listHeadView.findViewById(R.id.tv_home_name);
		tv_home_status = (TextView) listHeadView.findViewById(R.id.tv_home_status);
		ll_home_star = (LinearLayout) listHeadView.findViewById(R.id.ll_home_star);

		bt_home_search = (Button) listHeadView.findViewById(R.id.bt_home_search);
		et_home_money = (EditText) listHeadView.findViewById(R.id.et_home_money);
		et_home_job = (EditText) listHeadView.findViewById(R.id.et_home_job);

		rb_login_mp = (RadioButton) listHeadView.findViewById(R.id.rb_login_mp);
		rb_login_gw = (RadioButton) listHeadView.findViewById(R.id.rb_login_gw);
		
		mUserCenter = (ImageView) listHeadView.findViewById(R.id.user_center);
		tv_user_type = (TextView) listHeadView.findViewById(R.id.user_type);
		//头部数据
		mListView.addHeaderView(listHeadView);
		Integer userStatus = sp.getInt("status", -1);
		//0bs 1rc
		if (userStatus == 0) {
			type = "0";
			if (mRcInfAdapter==null) {
				mRcInfAdapter = new MpInfAdapter();
				mListView.setAdapter(mRcInfAdapter);
			}
		}else {
			if (mGwInfoAdapter==null) {
				 mGwInfoAdapter = new GwInfoAdapter();
				 mListView.setAdapter(mGwInfoAdapter);
			}
		}
		
	}
	

	/**
	 * Last intelligent-search reply; written by the getSearchData thread and read by the handler's
	 * case 32.
	 */
	private QueryResponse queryResponse;
	/**
	 * Posts the type derived from the stored status, plus the sign if one is stored, and on a 200
	 * reply parses a QueryResponse. Message 32 is sent only when the list for the current mode is
	 * non-null: positions for status 1, resumes for status 0. Any other status sends what 0.
	 */
	private void getSearchData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				map = new HashMap<String, String>();
				String url = "http://203.0.113.10/recruitService/IntelligentSearch";
				
				Integer userStatus = sp.getInt("status", -1);
				if (userStatus == 0) {
					type = "0";
				}else {
					type = "1";
				}
				map.put("type", type);
				// Without a stored sign, the request still goes out, just without that field.
				if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
					map.put("sign", sp.getString("sign", ""));
				}
				Message message = Message.obtain();
				
				//发送请求
				try {
					
					HttpResponse response = HttpUtil.postRequest(url, map, HomeActivity.this);
					
					int code = response.getStatusLine().getStatusCode(); 
					
					System.err.println();
					if (response != null) {
						if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							String result = EntityUtils.toString(response.getEntity());
							
							queryResponse = JsonUtil.fromJson(result,QueryResponse.class);
							
							if (userStatus == 1) {
								if (queryResponse.getPositionList() != null) {
									message.what = 32;
								}
								
							}else if (userStatus == 0) {
								if (queryResponse.getResumeList() != null) {
									message.what = 32;
								}
								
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
	}

	/**
	 * Dispatches every header click by view id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_center://个人中心入口
			Intent intent2 = enterUserSetting();
			startActivity(intent2);
			break;
		case R.id.siv_home_head://顶部头像
			// The avatar opens a detail view only when a status and a sign are stored. The
			// UserPojo carries just userId, which stays -1 until a center reply sets it.
			int status = sp.getInt("status", -1);
			if (status != -1 && !sp.getString("sign", "").equals("")) {
				UserPojo userPojo = new UserPojo();
				userPojo.setId(userId);
				if (status == 1) {//人才的头像
					PublicDetailUtil.showPublicDetail_User(HomeActivity.this,userPojo);
				}else if (status == 0) {//公司的头像
					PublicDetailUtil.showPublicDetail_DW(HomeActivity.this,userPojo.getId(),mNickName);
				}
			}
			break;
		case R.id.advisterment://广告点击
			// The banner opens registration only while no center reply has set userId.
			if (userId == -1) {
				Intent intent3 = new Intent(HomeActivity.this,RegisterActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.bt_home_login://登录
			finish();
			Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
			startActivityForResult(intent, HomeActivityConstant.LOGIN);
			
			break;
		case R.id.bt_home_register://注册
			Intent intent1 = new Intent(HomeActivity.this,RegisterActivity.class);
			startActivity(intent1);
			break;
		case R.id.et_home_city://城市
			Intent intent4 = new Intent(HomeActivity.this,SearchCityActivity.class);
			startActivityForResult(intent4,HomeActivityConstant.SEARCH_CITY);
			break;
		case R.id.et_home_money://薪水
			// Single-choice list with the first entry preselected; picking index 3 writes
			// "2000-2999" into the salary field and closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择薪水");
			
			final String[] moneys = new String[]{"不限", 
					            "1000以下", 
					            "1000-1999", 
					            "2000-2999", 
					            "3000-3999", 
					            "4000-4999", 
					            "5000-5999", 
					            "6000-7999", 
					            "8000-9999", 
					            "10000-14999", 
					            "15000-20000", 
					            "20000以上"};
			builder.setSingleChoiceItems(moneys, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					et_home_money.setText(moneys[which]);
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		case R.id.et_home_job://职位
			Intent intent5 = new Intent(HomeActivity.this,SelectGwActivity.class);
			startActivityForResult(intent5, HomeActivityConstant.SELECT_GW);
			break;
		case R.id.bt_home_search://搜索
			// The radio choice sets type first, and an empty type stops the search with a toast.
			// The stored status then overwrites type a few lines below.
			if (rb_login_mp.isChecked()) {
				type = "0";
			}else if (rb_login_gw.isChecked()) {
				type = "1";
			}
			if (TextUtils.isEmpty(type)) {
				Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
				break;
			}
			//确定type的值
			Integer userStatus = sp.getInt("status", -1);
			if (userStatus == 0) {
				type = "0";
			}else {
				type = "1";
			}
			city = et_home_city.getText().toString();
			// The "不限" (no limit) city is cleared, so no address filter is sent.
			if (city.equals("不限")) {
				city = null;
			}
			money = et_home_money.getText().toString();
			job = et_home_job.getText().toString();
			map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(city)) {
				map.put("address", city);
			}
			if (!TextUtils.isEmpty(money)) {
				// The chosen salary text is converted by MoneyLeveUtil into the level sent as
				// moneyLevel.
				String moneyLevel = MoneyLeveUtil.getMoneyLevel(money);//转换薪资区间
				map.put("moneyLevel", moneyLevel);
			}
			if (!TextUtils.isEmpty(job)) {
				map.put("positionName", job);
			}
			map.put("type", type);
			// Paging comes from CommonConstant.page and CommonConstant.size.
			map.put("page", String.valueOf(CommonConstant.page));
			map.put("size", String.valueOf(CommonConstant.size));
			if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
				map.put("sign", sp.getString("sign", ""));
			}    
			url = "http://203.0.113.10/recruitService/query";
			Message message = Message.obtain();
			if (TextUtils.isEmpty(type)) {
				Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
				break;
			}
			// No request is sent from here; the handler receives the code and opens the list
			// screen with city, money, job and type as extras.
			if ("0".equals(type)) {
				message.what = SUCCESS_SEARCH_RESUME;
			}else if ("1".equals(type)) {
				message.what = SUCCESS_SEARCH_POSITION;
			}
			handler.sendMessage(message);


			break;
		}	
		
	}
	
	/**
	 * Branches on the result code that the returning screen set, not on the request code; any
	 * other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case HomeActivityConstant.RETURN_CITY://返回选择城市
			// Each branch reads an extra from data, so the returning screen must supply an intent.
			String city = data.getStringExtra("city");
			et_home_city.setText(city);
			break;
		// Fills the signed-in header from the returned LoginResponse's user, like the
		// SUCCESS_LOGIN case but without the rank suffix or the validity check.
		case HomeActivityConstant.LOGIN://返回登录信息
			rl_home_not_login.setVisibility(View.GONE);
			rl_home_login_success.setVisibility(View.VISIBLE);
			LoginResponse loginResponse = (LoginResponse) data.getSerializableExtra("loginResponse");
			String nickname = loginResponse.getUser().getNickname();
			Integer techLevel = loginResponse.getUser().getTechLevel();
			Integer status = loginResponse.getUser().getStatus();			
			String headImageUrl = loginResponse.getUser().getHeadImage();
			
			// Here the head image value is passed to initConnection as it is, without the service
			// base prefix.
			conn = initConnection(headImageUrl);
			Message message = Message.obtain();
			ImageUtil.setImage(conn, handler, message);
			
			mNickName = nickname;
			tv_home_name.setText(nickname);
			Toast.makeText(getApplicationContext(), nickname, Toast.LENGTH_SHORT).show();
			if (status == 0) {
				
			}else if (status == 1) {
				
			}
			// Same star rule as the handler: techLevel filled stars, then 5 minus techLevel empty
			// ones.
			ll_home_star.removeAllViews();
			//绘制星级
			for(int i=0;i<techLevel;i++){
				ImageView starView = new ImageView(HomeActivity.this);
				starView.setImageResource(R.drawable.xx_1);
				ll_home_star.addView(starView);
			}
			for(int i=0;i<(5-techLevel);i++){
				ImageView starView = new ImageView(HomeActivity.this);
				starView.setImageResource(R.drawable.xx_2);
				ll_home_star.addView(starView);
			}
			break;
		// Fills the job field from the selected PositionPojo's name.
		case HomeActivityConstant.SELECT_POSITION://返回选择职位
			PositionPojo positionPojo = (PositionPojo) data.getSerializableExtra("positionPojo");
			String positionName = positionPojo.getPositionName();
			et_home_job.setText(positionName);
			break;
		default:
			break;
	}
	}
	

	/**
	 * Adapter for resume rows; it holds the list it is given rather than a copy.
	 */
	private class MpInfAdapter extends BaseAdapter{
		
		List<ResumePojo> list;

		@Override
		public int getCount() {
			// A null list, before any setData call, counts as zero rows.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			// The click handlers read rows from list directly, so getItem and getItemId are not
			// consulted by them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * If a different non-empty list was set before, it is emptied before being dropped. Since
		 * that is the object a caller handed in, its owner sees it empty too. Then the new list is
		 * stored and the view refreshed.
		 */
		public void setData(List<ResumePojo> pojos){
			if (list != null && list != pojos && list.size()!=0) {
				list.clear();
			}
			list = pojos;
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(HomeActivity.this, R.layout.mpinfo_item, null);
				viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_gwmc_content = (TextView) convertView.findViewById(R.id.tv_gwmc_content);
				viewHolder.tv_gzdd = (TextView) convertView.findViewById(R.id.tv_gzdd);
				viewHolder.tv_yx = (TextView) convertView.findViewById(R.id.tv_yx);				
				viewHolder.tv_ckmp = (TextView) convertView.findViewById(R.id.tv_ckmp);				
				viewHolder.tv_ckmptb = (ImageView) convertView.findViewById(R.id.tv_ckmptb);	
				viewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
				viewHolder.ll_home_star = (LinearLayout) convertView.findViewById(R.id.ll_home_star);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
	
			final ResumePojo pojo = list.get(position);
			if(pojo != null){
				//如果这个人有头像
				if (pojo.getUser().getHeadImage() != null) {
					// The full image URL is stored as the tag, so a late download for an earlier
					// item is not shown in a view that has been rebound to another row.
					viewHolder.civ_head.setTag("http://203.0.113.10/recruitService/"+pojo.getUser().getHeadImage());
					imageLoader = new AsyncImageLoader(HomeActivity.this);
					if (TextUtils.isEmpty("http://203.0.113.10/recruitService/"+pojo.getUser().getHeadImage())) {
					}else {
						try {
							Bitmap bitmap = imageLoader.loadImage(viewHolder.civ_head, "http://203.0.113.10/recruitService/"+pojo.getUser().getHeadImage(),
									new AsyncImageLoader.ImageDownloadedCallBack() {

										@Override
										public void onImageDownloaded(ImageView imageView,Bitmap bitmap) {
											if (null != imageView.getTag()
													&& imageView.getTag().equals("http://203.0.113.10/recruitService/"+pojo.getUser().getHeadImage())) {
												imageView.setImageBitmap(bitmap);
											}
										}
									});
							if (bitmap != null) {
								viewHolder.civ_head.setImageBitmap(bitmap);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				//设置level
				if (pojo.getUser().getTechLevel()!=null && pojo.getUser().getTechLevel() > 0) {	
					// Levels start at 1: techLevel 1 shows rank_rc[0]. A null or zero level leaves
					// the text unchanged.
					viewHolder.tv_level.setText(CommonConstant.rank_rc[pojo.getUser().getTechLevel()-1]);			
				}

				
				
				// A null level is drawn as 0, which gives five empty stars.
				Integer techLevel = pojo.getUser().getTechLevel();
				if (techLevel==null) {
					techLevel=0;
				}
				viewHolder.ll_home_star.removeAllViews();
				//绘制星级
				for(int i=0;i<techLevel;i++){
					ImageView starView = new ImageView(HomeActivity.this);
					starView.setImageResource(R.drawable.xx_1);
					viewHolder.ll_home_star.addView(starView);
				}
				for(int i=0;i<(5-techLevel);i++){
					ImageView starView = new ImageView(HomeActivity.this);
					starView.setImageResource(R.drawable.xx_2);
					viewHolder.ll_home_star.addView(starView);
				}
				
				//昵称
				if (pojo.getUser().getNickname() != null) {
					viewHolder.tv_name.setText(pojo.getUser().getNickname());
				}else {
					viewHolder.tv_name.setText("");
				}
				//岗位名称
				if (pojo.getPositionName() != null) {
					viewHolder.tv_gwmc_content.setText(pojo.getPositionName());
				}else {
					viewHolder.tv_gwmc_content.setText("");
				}
				//地址
				if(pojo.getAddress() != null){
					viewHolder.tv_gzdd.setText(pojo.getAddress());
				}else {
					viewHolder.tv_gzdd.setText("");
				}
		
				//薪资
				String money = "";
				if (!TextUtils.isEmpty(pojo.getMoneyLevel())) {
					// moneyLevel holds numeric text: "4" is parsed to 4 and turned into a salary
					// label by MoneyLeveUtil, while non-numeric text makes Integer.parseInt throw.
					money = MoneyLeveUtil.getMoneyWithLevel(Integer.parseInt(pojo.getMoneyLevel()));
				}
				viewHolder.tv_yx.setText(money);
			}
			
			//点击头像
			viewHolder.civ_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no stored sign, each row action shows the login prompt; confirming
					// finishes this activity and opens the login screen.
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
					}else {
						// When signed in, the avatar opens the public user detail view for the
						// row's user.
						PublicDetailUtil.showPublicDetail_User(HomeActivity.this,pojo.getUser());
					}
				
				}
			});
					
			//查看联系方式
			viewHolder.tv_ckmp.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else {
						// Fetches the resume detail by row id and sign. A success code opens
						// MpDetailActivity through message 1, "420" shows the level warning and
						// "-2" the no-data toast. Other codes leave what at 0.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message message = Message.obtain();
								String id = pojo.getId();
								Map<String,String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse response = HttpUtil.postRequest(url, map, HomeActivity.this);
									if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										//处理服务器响应
										String result = EntityUtils.toString(response.getEntity());
										GetResumeDetailResponse res = JsonUtil.fromJson(result,GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										}else if ("420".equals(res.getCode())) {
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										}else if ("-2".equals(res.getCode())) {
											message.what = CommonConstant.NO_DATA_CODE;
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
			//查看联系方式TB
			viewHolder.tv_ckmptb.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message message = Message.obtain();
								String id = pojo.getId();
								Map<String,String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse response = HttpUtil.postRequest(url, map, HomeActivity.this);
									if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										//处理服务器响应
										String result = EntityUtils.toString(response.getEntity());
										GetResumeDetailResponse res = JsonUtil.fromJson(result,GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										}else if ("420".equals(res.getCode())) {
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										}else if ("-2".equals(res.getCode())) {
											message.what = CommonConstant.NO_DATA_CODE;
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
			
			// Tapping the whole row runs the same resume detail flow as the contact buttons.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is looked up again by position at click time.
					ResumePojo pojo = list.get(position);
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message message = Message.obtain();
								String id = pojo.getId();
								Map<String,String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse response = HttpUtil.postRequest(url, map, HomeActivity.this);
									if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										//处理服务器响应
										String result = EntityUtils.toString(response.getEntity());
										GetResumeDetailResponse res = JsonUtil.fromJson(result,GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										}else if ("420".equals(res.getCode())) {
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										}else if ("-2".equals(res.getCode())) {
											message.what = CommonConstant.NO_DATA_CODE;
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
			return convertView;
		}
	
	}

	/**
	 * Caches a resume row's child views so recycled rows skip the lookups.
	 */
	static class ViewHolder{
		com.daltaza.recruit.view.CircleImageView civ_head;
		TextView tv_name;
		LinearLayout ll_home_star;
		TextView tv_gwmc_content;
		TextView tv_gzdd;
		TextView tv_yx;
		TextView tv_ckmp;
		ImageView tv_ckmptb;
		Button bt_lt;
		Button bt_sc;
		TextView tv_level;
	}
	
	/**************************************************************************************************/
	private class GwInfoAdapter extends BaseAdapter{

		/**
		 * Positions shown by GwInfoAdapter, whose methods mirror MpInfAdapter's; setData replaces
		 * this list the same way.
		 */
		private List<PositionPojo> list;

		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public void setData(List<PositionPojo> pojos){
			if (list != null && list != pojos && list.size()!=0) {
				list.clear();
			}
			list = pojos;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder viewHolder;
			if (convertView == null) {
				viewHolder = new Holder();
				convertView = View.inflate(HomeActivity.this, R.layout.gwinfo_item, null);
				viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_gwmc_content = (TextView) convertView.findViewById(R.id.tv_gwmc_content);
				viewHolder.tv_gzdd = (TextView) convertView.findViewById(R.id.tv_gzdd);
				viewHolder.tv_yx = (TextView) convertView.findViewById(R.id.tv_yx);		
				viewHolder.ll_home_star = (LinearLayout) convertView.findViewById(R.id.ll_home_star);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (Holder) convertView.getTag();
			}
	
			final PositionPojo pojo = list.get(position);
			// Each position row's stars come from the company's boss; a null level draws five
			// empty stars.
			Integer techLevel = pojo.getCompany().getBoss().getTechLevel();
			if (techLevel == null ) {
				techLevel = 0;
			}
			viewHolder.ll_home_star.removeAllViews();
			//绘制星级
			for(int i=0;i<techLevel;i++){
				ImageView starView = new ImageView(HomeActivity.this);
				starView.setImageResource(R.drawable.xx_1);
				viewHolder.ll_home_star.addView(starView);
			}
			for(int i=0;i<(5-techLevel);i++){
				ImageView starView = new ImageView(HomeActivity.this);
				starView.setImageResource(R.drawable.xx_2);
				viewHolder.ll_home_star.addView(starView);
			}
			if (pojo != null) {
				//设置头像
				viewHolder.civ_head.setTag("http://203.0.113.10/recruitService/"+pojo.getCompany().getBoss().getHeadImage());
				imageLoader = new AsyncImageLoader(HomeActivity.this);
				if (TextUtils.isEmpty("http://203.0.113.10/recruitService/"+pojo.getCompany().getBoss().getHeadImage())) {
				}else {
					Bitmap bitmap = imageLoader.loadImage(viewHolder.civ_head, "http://203.0.113.10/recruitService/"+pojo.getCompany().getBoss().getHeadImage(),
							new AsyncImageLoader.ImageDownloadedCallBack() {

								@Override
								public void onImageDownloaded(ImageView imageView,Bitmap bitmap) {
									if (null != imageView.getTag()
											&& imageView.getTag().equals("http://203.0.113.10/recruitService/"+pojo.getCompany().getBoss().getHeadImage())) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						viewHolder.civ_head.setImageBitmap(bitmap);
					}
				}
				// 设置公司名字
				viewHolder.tv_name.setText(pojo.getCompany().getName());
				//岗位名称
				viewHolder.tv_gwmc_content.setText(pojo.getPositionName());
				//地址
				viewHolder.tv_gzdd.setText(pojo.getAddress());
				//薪资
				String money = "";
				// moneyLevel here is already a number and goes straight to MoneyLeveUtil.
				if (pojo.getMoneyLevel() != null) {
					money = MoneyLeveUtil.getMoneyWithLevel(pojo.getMoneyLevel());
				}
				viewHolder.tv_yx.setText(money);
			}
			viewHolder.civ_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
							}
						});
						builder.show();
					}else {
						// When signed in, the avatar opens the company detail for the boss,
						// together with the company name.
						PublicDetailUtil.showPublicDetail_DW_name(HomeActivity.this,pojo.getCompany().getBoss(),pojo.getCompany().getName());
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								HomeActivity.this.finish();
								Intent intent = new Intent(HomeActivity.this,LoginActivity.class);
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
						// When signed in, a row click opens GwDetailActivity with the position at
						// that index in list.
						PositionPojo positionPojo = list.get(position);
						Intent intent = new Intent(HomeActivity.this,GwDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("positionPojo", positionPojo);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				
				}
			});
			
			return convertView;
		}
	
	}

	/**
	 * Caches a position row's child views, as ViewHolder does for resume rows.
	 */
	static class Holder{
		CircleImageView civ_head;
		TextView tv_name;
		LinearLayout ll_home_star;
		TextView tv_gwmc_content;
		TextView tv_gzdd;
		TextView tv_yx;
		Button bt_sc;
		Button bt_lt;
	}

	/**
	 * Picks the screen for the stored status: UserSettingActivity_DW for 0, UserSettingActivity_RC
	 * for 1, and the login screen for anything else.
	 */
	private Intent enterUserSetting() {
		int status = sp.getInt("status", -1);
		
		Intent intent = null;
		if (status == 0) {
			intent = new Intent(HomeActivity.this,UserSettingActivity_DW.class);
			
		}else if (status == 1) {
			intent = new Intent(HomeActivity.this,UserSettingActivity_RC.class);		   
		}else {
			intent = new Intent(HomeActivity.this,LoginActivity.class);
		}
		return intent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按的是返回键 并持续按了两次，在两秒内
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}
	  
	/** 
	 * 退出程序 
	 */  
	public void exit(){  
	    // Double press to quit. A press at 10000 ms shows the hint and records 10000. Another
	    // press at 11500 is 1500 ms later, not over 2000, so the app finishes and the process
	    // ends. A press at 12500 instead shows the hint again and resets the time.
	    if ((System.currentTimeMillis() - exitTime) > 2000) {  
	        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	        exitTime = System.currentTimeMillis();  
	    } else {  
	        finish();  
	        // Ends the whole process after finish, not just this screen.
	        System.exit(0);  
	    }  
	}
	
	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls are paired, onResume here and onPause in onPause. initData reruns on
		// every resume, so returning to this screen retries the center request until one has been
		// handled.
		MobclickAgent.onResume(this);
		initData();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
}
