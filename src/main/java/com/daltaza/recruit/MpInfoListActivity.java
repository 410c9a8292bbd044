/*
 * Shows a pull-to-refresh list of resumes fetched by HTTP POST, and opens a resume's detail screen
 * when a row or its buttons are tapped. Worker threads build the request map, call HttpUtil and
 * parse JSON. They report back through the Handler, or through runOnUiThread for paging, so only
 * the UI thread swaps the list and refreshes the adapter. The list, the shared request map, the
 * page counter and the isHomeSeach flag are shared by the first-page load, the next-page loader
 * and the search broadcast receiver. A second receiver shows the loading bar, and the analytics
 * agent is paused and resumed with the activity.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.GetResumeDetailResponse;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.SearchRcEditText;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.PageUtil;
import com.daltaza.util.PublicDetailUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 简历列表信息界面 *
 */
public class MpInfoListActivity extends Activity implements View.OnClickListener {

	/**
	 * Pull-to-refresh wrapper. PageUtil wires its refresh and next-page events to the listener
	 * built in initNextPage.
	 */
	private PullToRefreshListView lv_user_setting_mp;
	private SharedPreferences sp;
	/**
	 * Null until initNextPage runs, because it is taken from PageUtil.businessMethod() rather than
	 * from the layout.
	 */
	private ListView mListView;
	private MpInfAdapter adapter;
	private LinkedList<String> mListItems;
	private String[] mStrings = { "Abbaye de Belloc" };
	private ImageView iv_fh;
	/**
	 * Rows the adapter renders. The first-page Handler branch and the search receiver replace it,
	 * and the next-page loader appends to it.
	 */
	private List<ResumePojo> list;
	private AsyncImageLoader imageLoader;
	/**
	 * Number of the last page requested. showNext raises it before each request and lowers it
	 * again on failure, and refresh or a new search resets it to CommonConstant.page.
	 */
	private int page = CommonConstant.page;
	private int size = CommonConstant.size;
	/**
	 * Last page returned by showNext. It is kept only until it is appended to list.
	 */
	private List<ResumePojo> pageList;
	private String headUrl;
  //从首页搜索所带过来的参数
	private String city;
	private String job;
	private String money;
	private String type;
	
	private ViewHolder viewHolder;
	/**
	 * Request parameters shared by initData and showNext. initData replaces it with a fresh map,
	 * showNext adds to the current one, and the search receiver clears it.
	 */
	private Map map = new HashMap();
	private Integer id;

	private RcSearchReceiver receiver;

	/**
	 * True sends page requests to the query endpoint with the home-screen filters. The search
	 * receiver sets it false, so later requests go to queryResume with the search box text.
	 */
	private boolean isHomeSeach = true;//默认为首页搜索，

	/**
	 * Written by the initData worker thread and read by the Handler when SEARCH_RESUME_SUCCESS
	 * arrives.
	 */
	private QueryResponse queryResponse;

	private ProgressReceiver progressReceiver;

	private LinearLayout ll_loading;

	private SearchRcEditText srt_positionname;

	private TextView tv_nodata;
	//UI控制Handler

	private Handler handler = new Handler(){
		// Runs on the UI thread. It turns worker results into toasts, list updates or navigation.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//查询到简历列表后进行列表适配器的赋值显示
			case CommonConstant.SEARCH_RESUME_SUCCESS:
				// Replaces the rows with the first page and sets the adapter again, so the
				// ListView rebuilds from the new list.
				list = queryResponse.getResumeList();
				mListView.setAdapter(adapter);
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.NO_DATA_CODE:
				Toast.makeText(getApplicationContext(), "没有获取到数据", Toast.LENGTH_LONG).show();
				break;
			// Carries the ResumePojo parsed from the detail response. It opens MpDetailActivity
			// with the resume as a Serializable extra under "resumePojo".
			case 1://从点击查看名片跳转到名片详情界面
				ResumePojo resumePojo = (ResumePojo) msg.obj;
				Intent intent = new Intent(MpInfoListActivity.this,MpDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("resumePojo", resumePojo);
				intent.putExtras(b);
				startActivity(intent);
				break;
			// Set when the detail endpoint answers with code "420".
			case CommonConstant.NO_JURISDICTION_CODE://用户星星等级比对方低，返回12
				Toast.makeText(getApplicationContext(), "您的星星等级比对方低，无法查看其名片详情，赶紧去升级吧！",Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.QXGZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.GZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_query_mp);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Receivers are registered before the first load, so a search broadcast that arrives
		// during startup is handled.
		initReceiver();
		// 初始化组件
		initView();
		//初始化监听器
		initOnClick();
		//初始化首页搜索数据
		initData();
		//初始化适配器
		adapter = new MpInfAdapter();
		//初始化下一页数据
		initNextPage();
		// Must follow initNextPage, because mListView is only assigned there.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one from the row position, so position 1 maps to list element 0.
				final ResumePojo pojo = list.get(position - 1);

				// An empty "sign" in the "config" preferences counts as not logged in. Then the
				// detail request is skipped and a login prompt is shown.
				if (TextUtils.isEmpty(sp.getString("sign", ""))) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(MpInfoListActivity.this);
					builder.setTitle("未登录提示");
					builder.setMessage("请先注册或登录一个帐号");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming builds and shows another non-cancelable dialog, closes
							// this screen and opens LoginActivity.
							builder.setCancelable(false);
							builder.create().show();
							finish();
							Intent intent = new Intent(MpInfoListActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else {

					// Runs the detail request off the UI thread and sends the result to the
					// Handler as a Message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message message = Message.obtain();
							String id = pojo.getId();
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign", sp.getString("sign", ""));
							String url = "http://203.0.113.10/recruitService/resume/detail";
							try {
								HttpResponse response = HttpUtil.postRequest(
										url, map,MpInfoListActivity.this);
								// Any status other than 200, or an unmatched response code, leaves
								// message.what at its default of 0 when the message is sent.
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									//从服务器获得一个json数据
									String result = EntityUtils.toString(response.getEntity());
								
									GetResumeDetailResponse res = JsonUtil
											.fromJson(result,GetResumeDetailResponse.class);
									// Success puts what=1 and the resume into the message, which
									// the Handler turns into a detail-screen launch.
									if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
										ResumePojo resumePojo = res
												.getResume();
										message.what = 1;
										message.obj = resumePojo;
									} else if ("420".equals(res.getCode())) {
										message.what = CommonConstant.NO_JURISDICTION_CODE;
									} else if ("-2".equals(res.getCode())) {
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
							// Sent on every path, including both exception branches.
							handler.sendMessage(message);
						}
					}).start();

				}

			}
		});

	}

	private void initOnClick() {
		// Only the back icon is wired here. onClick then closes the screen.
		iv_fh.setOnClickListener(this);
	}

	private void initReceiver() {
		receiver = new RcSearchReceiver(); //注册简历搜索广播接收者
		IntentFilter filter = new IntentFilter();
		// The searchRcList action delivers a new result list to RcSearchReceiver. The showLoading
		// action only reveals the loading bar.
		filter.addAction("com.daltaza.searchRcList");
		registerReceiver(receiver, filter);
		progressReceiver = new ProgressReceiver(); //注册进度广播接收者
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.daltaza.showLoading");
		registerReceiver(progressReceiver, filter1);
	}

	/**
	 * Loads the first page on a worker thread. The result reaches the UI through the Handler
	 * rather than runOnUiThread.
	 */
	private void initData() {
		new Thread(new Runnable() {
			private String url;
			@Override
			public void run() {
				// A new map is built on each first-page load, so parameters from earlier next-page
				// requests are dropped.
				map = new HashMap();
				//首页搜索
				if(isHomeSeach){
					// Home-search mode reads city, money, job and type from the launching Intent.
					// Empty values are left out of the request.
					url = "http://203.0.113.10/recruitService/query";
					city = getIntent().getStringExtra("city");
					money = getIntent().getStringExtra("money");
					job = getIntent().getStringExtra("job");
					type = getIntent().getStringExtra("type");
					if (!TextUtils.isEmpty(city)) {
						map.put("address", city);
					}
					if (!TextUtils.isEmpty(money)) {
						// The salary text from the Intent is turned into a level value through
						// MoneyLeveUtil before it is sent.
						String moneyLevel = MoneyLeveUtil.getMoneyLevel(money);
						map.put("moneyLevel", moneyLevel);
					}
					if (!TextUtils.isEmpty(job)) {
						map.put("positionName", job);
					}
				}else{//点击搜索，其实还是搜索简历
					// Search mode posts the trimmed search box text as "search". An empty box
					// sends no filter.
					url = "http://203.0.113.10/recruitService/resume/queryResume";
					String positionName = srt_positionname.getText().toString().trim();
					if (!TextUtils.isEmpty(positionName)) {
						map.put("search", positionName);
					}
				}
				// type is sent in both modes. In search mode it keeps the value read during an
				// earlier home-search load.
				map.put("type", type);
				// Always asks for the first page, whatever the page field holds.
				map.put("page", CommonConstant.page+"");
				map.put("size", CommonConstant.size + "");
				// sign is added only when it is not empty, so logged-out users can still load the
				// list.
				if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
					map.put("sign", sp.getString("sign", ""));
				}
				Message message = Message.obtain();
				try {
					HttpResponse response = HttpUtil.postRequest(url, map,MpInfoListActivity.this);
					// A null response or a status other than 200 skips parsing, and the message
					// goes out with what left at 0.
					if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						//从服务器获得一个json数据
						String result = EntityUtils.toString(response.getEntity());
						System.out.println(result);
						
						queryResponse = JsonUtil.fromJson(result,QueryResponse.class);
						// A response with no resume list sends no success code, so the Handler
						// does not replace the rows.
						if (queryResponse.getResumeList() != null) {
							message.what = CommonConstant.SEARCH_RESUME_SUCCESS;
						}
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}	
				//简历数据查询完成
				handler.sendMessage(message);
			}
		}).start();
	}
	private void initView() {
		srt_positionname = (SearchRcEditText) findViewById(R.id.srt_positionname);
		lv_user_setting_mp = (PullToRefreshListView)findViewById(R.id.lv_user_setting_mp);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers registered in initReceiver are removed here, matching onCreate.
		unregisterReceiver(receiver);
		receiver = null;
		unregisterReceiver(progressReceiver);
		progressReceiver = null;

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		
		default:
			break;
		}
		
	}
	private void initNextPage() {
		// PageUtil gets the adapter and the pull-to-refresh view. It calls showPre on pull-down
		// and showNext on load-more.
		PageUtil pageUtil =  new PageUtil(lv_user_setting_mp, mListView, adapter, new PageUtil.NextPageListener() {
			
			@Override
			public void showPre() {//刷新时恢复到首次刷新的状态，也就是从第一页开始重新查
				// The fresh load starts first, and page and size are reset right after. The new
				// first-page request always asks for CommonConstant.page in any case.
				initData();
				page = CommonConstant.page;
				size = CommonConstant.size;
			}

			@Override
			public void showNext() {//加载下一页
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 没有取到这一页的列表时为3(网络连接异常),协议错误为4
						int what = CommonConstant.NETWORK_ERROR;
						try {
							// Pre-increments the shared counter. For example, with page at 1 this
							// requests page 2, and a failure lowers it back to 1.
							map.put("page",++page + "");
							map.put("size", size + "");
							String url;
							// Rebuilds the same filters as initData into the shared map, so the
							// next page matches the current search mode.
							if (isHomeSeach) {
								url = "http://203.0.113.10/recruitService/query";
								if (!TextUtils.isEmpty(city)) {
									map.put("address", city);
								}
								if (!TextUtils.isEmpty(money)) {
									String moneyLevel = MoneyLeveUtil.getMoneyLevel(money);
									map.put("moneyLevel", moneyLevel);
								}
								if (!TextUtils.isEmpty(job)) {
									map.put("positionName", job);
								}

							} else {
								url = "http://203.0.113.10/recruitService/resume/queryResume";
								String positionName = srt_positionname.getText().toString().trim();
								if (!TextUtils.isEmpty(positionName)) {
									map.put("search", positionName);
								}
							}
							map.put("type", type);
							if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
								map.put("sign", sp.getString("sign", ""));
							}
							HttpResponse response = HttpUtil.postRequest(url, map,MpInfoListActivity.this);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								//从服务器获得一个json数据
								String result = EntityUtils.toString(response.getEntity());
								QueryResponse queryResponse = JsonUtil.fromJson(result,QueryResponse.class);
								// A null list leaves what unchanged, so the page number is rolled
								// back.
								if (queryResponse.getResumeList() != null) {
									what = 0;
									pageList = queryResponse.getResumeList();
									// An empty page counts as success. The page number is kept and
									// a "no more data" toast is shown.
									if (pageList != null && pageList.size() > 0) {
										// Copied into a final local, because the Runnable below
										// can only capture effectively-final variables.
										final List<ResumePojo> newPage = pageList;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//刷新成功后在UI线程将数据集添加到父集合中(首次加载失败时这一页就是集合)，notifyDataSet
												if (list == null) {
													// If no first page was ever loaded, this page
													// becomes the whole list.
													list = newPage;
												} else {
													list.addAll(newPage);
												}
												// Must run on the UI thread, because it changes the
												// list the adapter reads from.
												adapter.notifyDataSetChanged();
												lv_user_setting_mp.onRefreshComplete();//刷新完成
											}
										});
									} else {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), "没有更多数据",Toast.LENGTH_SHORT).show();
												lv_user_setting_mp.onRefreshComplete();
											}
										});
									}

								}
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							what = CommonConstant.URL_ERROR;
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Any failure undoes the page increment, shows the matching toast through
						// the Handler and closes the refresh spinner.
						if (what != 0) {//没有取到这一页：页码退回，结束刷新
							page--;
							handler.sendEmptyMessage(what);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									lv_user_setting_mp.onRefreshComplete();
								}
							});
						}
					}
				}).start();
			}
		});
		pageUtil.setClickListener();
		// Assigns mListView. onCreate sets the adapter and the click listener only after this
		// call.
		mListView = pageUtil.businessMethod();
	}
	/**
	 * Builds rows straight from list. getItem and getItemId carry no data, so clicks are resolved
	 * by position.
	 */
	private class MpInfAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows as an empty list instead of throwing.
			return list != null ? list.size() : 0;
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
			// Recycled rows reuse the ViewHolder stored in their tag. New rows inflate mpinfo_item
			// and look up each child view once.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(MpInfoListActivity.this, R.layout.mpinfo_item, null);
				viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder.tv_gwmc_content = (TextView)convertView.findViewById(R.id.tv_gwmc_content);
				viewHolder.tv_gzdd = (TextView)convertView.findViewById(R.id.tv_gzdd);
				viewHolder.tv_yx = (TextView)convertView.findViewById(R.id.tv_yx);
				viewHolder.tv_ckmp = (TextView)convertView.findViewById(R.id.tv_ckmp);
				viewHolder.tv_ckmptb = (ImageView) convertView.findViewById(R.id.tv_ckmptb);
				viewHolder.tv_level = (TextView)convertView.findViewById(R.id.tv_level);
				viewHolder.ll_home_star = (LinearLayout) convertView.findViewById(R.id.ll_home_star);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ResumePojo pojo = list.get(position);
			
			if (pojo != null) {
				if (pojo.getUser().getHeadImage() != null) {//头像
					// The head image path is appended to the service base URL.
					headUrl = "http://203.0.113.10/recruitService/" + pojo.getUser().getHeadImage();
					// Each row keeps its own copy of the URL, because the headUrl field is
					// overwritten by every getView call.
					final String rowHeadUrl = headUrl;
					//给控件设置一个对应的url，只有控件的tag和url把这里的url匹配上了，才设置头像
					viewHolder.civ_head.setTag(headUrl);
					imageLoader = new AsyncImageLoader(MpInfoListActivity.this);
					if (!TextUtils.isEmpty(headUrl)) {
						// loadImage may return a bitmap at once, which is then set directly.
						// Otherwise the callback sets it when the download finishes.
						Bitmap bitmap = imageLoader.loadImage(viewHolder.civ_head, headUrl, new AsyncImageLoader.ImageDownloadedCallBack() {
									@Override
									public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
										// A recycled view has been retagged with another row's
										// URL, so its stale bitmap is dropped.
										if (imageView.getTag() != null  && imageView.getTag().equals(rowHeadUrl)) {
											imageView.setImageBitmap(bitmap);
										}
									}
								});
						if (bitmap != null) {
							viewHolder.civ_head.setImageBitmap(bitmap);
							}
					}
				}
			  //等级(没有等级时不显示)
				if (pojo.getUser().getTechLevel() != null && pojo.getUser().getTechLevel() > 0) {
					// Levels start at 1, so level 1 reads CommonConstant.rank_rc[0]. Level 0 or
					// null shows no rank text.
					viewHolder.tv_level.setText(CommonConstant.rank_rc[pojo.getUser().getTechLevel()-1]);
				}
				//星星
				Integer techLevel = pojo.getUser().getTechLevel();
				// A missing level is drawn as zero filled stars.
				if(techLevel==null){
					techLevel = 0;
				}
				// Recycled rows still hold the stars of their previous row, so they are cleared
				// before redrawing.
				viewHolder.ll_home_star.removeAllViews();
				//先添加红星再添加灰星
				for (int i = 0; i < techLevel; i++) {
					ImageView iv = new ImageView(MpInfoListActivity.this);
					iv.setImageResource(R.drawable.xx_1);
					viewHolder.ll_home_star.addView(iv);
				}
				for (int i = 0; i < 5-techLevel; i++) {
					ImageView iv = new ImageView(MpInfoListActivity.this);
					iv.setImageResource(R.drawable.xx_2);
					viewHolder.ll_home_star.addView(iv);
				}
				// Each text field is set to "" when its value is null, so a recycled row never
				// shows the previous row's text.
				if (pojo.getUser().getNickname() != null) {//昵称
					viewHolder.tv_name.setText(pojo.getUser().getNickname());
				}else{
					viewHolder.tv_name.setText("");
				}
				if (pojo.getPositionName() != null) {
					viewHolder.tv_gwmc_content.setText(pojo.getPositionName());
				}else{
					viewHolder.tv_gwmc_content.setText("");
				}
				if (pojo.getAddress() != null) {
					viewHolder.tv_gzdd.setText(pojo.getAddress());
				}else{
					viewHolder.tv_gzdd.setText("");
				}
				
				String money ="";
				//用MoneyLevelUtil返回具体薪资
				if(!TextUtils.isEmpty(pojo.getMoneyLevel())){
					
					// moneyLevel is parsed as an int and mapped to salary text. An empty level
					// shows an empty string.
					money = MoneyLeveUtil.getMoneyWithLevel(Integer.parseInt(pojo.getMoneyLevel())); 
				}
				viewHolder.tv_yx.setText(money);
			}
			// The head image opens the user's public detail panel, but only for a logged-in user.
			viewHolder.civ_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(MpInfoListActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								finish();
								Intent intent = new Intent(MpInfoListActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
						builder.show();
					}else{
						//弹出用户的信息
						PublicDetailUtil.showPublicDetail_User(MpInfoListActivity.this, pojo.getUser());
					}
				}
			});
			
			// The card text and the card icon below send the same resume detail request as a row
			// click.
			viewHolder.tv_ckmp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(MpInfoListActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								finish();
								Intent intent = new Intent(MpInfoListActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					} else {

						// The result reaches the shared Handler, where what=1 opens
						// MpDetailActivity.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message message = Message.obtain();
								String id = pojo.getId();
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse response = HttpUtil.postRequest(
											url, map,MpInfoListActivity.this);
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										//从服务器获得一个json数据
										String result = EntityUtils.toString(response.getEntity());
									
										GetResumeDetailResponse res = JsonUtil.fromJson(result,GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										} else if ("420".equals(res.getCode())) {
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										} else if ("-2".equals(res.getCode())) {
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
			viewHolder.tv_ckmptb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(sp.getString("sign", ""))) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(MpInfoListActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								finish();
								Intent intent = new Intent(MpInfoListActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else{
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message message = Message.obtain();
								String id = pojo.getId();
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse response = HttpUtil.postRequest(
											url, map,MpInfoListActivity.this);
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										//从服务器获得一个json数据
										String result = EntityUtils.toString(response.getEntity());
									
										GetResumeDetailResponse res = JsonUtil.fromJson(result,GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										} else if ("420".equals(res.getCode())) {
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										} else if ("-2".equals(res.getCode())) {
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
			// Click listeners are attached again on every bind, so a recycled row acts on the
			// resume at its current position.
			return convertView;
		}
	}
	/**
	 * Caches each row's child views, so rebinding a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {//头像
		CircleImageView civ_head;
		//姓名、岗位名称、工作地点、意向、查看名片、等级
		TextView tv_name, tv_gwmc_content, tv_gzdd,tv_yx,tv_ckmp,tv_level;
		ImageView tv_ckmptb;
		LinearLayout ll_home_star;
		Button bt_lt,bt_sc;
	}
	private class RcSearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast list replaces the rows outright. It is not merged with the current
			// pages.
			list = (List<ResumePojo>) intent.getSerializableExtra("resumeList");
			// An empty result shows the no-data text, and any other result hides it.
			if (list.size() == 0) {
				tv_nodata.setVisibility(View.VISIBLE);
			}else{
				tv_nodata.setVisibility(View.INVISIBLE);
			}
			adapter.notifyDataSetChanged();
			// Clears the shared request map, so the next load-more builds search-mode parameters
			// from scratch.
			map.clear();
			//恢复到首次刷新的状态，也就是从第一页开始重新查
			page = CommonConstant.page;
			// Paging restarts, so the next load-more asks for the page after CommonConstant.page.
			size = CommonConstant.size;
			// From here on, refresh and load-more both call the queryResume endpoint with the
			// search box text.
			isHomeSeach = false;
			// Hides the loading bar that ProgressReceiver showed when the search started.
			ll_loading.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Only shows the loading bar. RcSearchReceiver hides it again when the results arrive.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ll_loading.setVisibility(View.VISIBLE);
		}
	}
	 // 友盟统计相关
	  @Override
	  protected void onPause() {
	    // The analytics agent is paused before the activity's own onPause.
	    MobclickAgent.onPause(this);
	    super.onPause();

	  }
	
	  @Override
	  protected void onResume() {
	    // The analytics agent is resumed before the activity's own onResume, mirroring onPause.
	    MobclickAgent.onResume(this);
	    super.onResume();

	  }


}
