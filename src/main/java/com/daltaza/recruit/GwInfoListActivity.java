/*
 * Shows a paged list of job positions fetched by HTTP POST, with pull-down to reload and a
 * next-page load driven by PageUtil. Background threads fill the shared parameter map and post it
 * to one of two endpoints, chosen by isHomeSeach. Results return to the UI thread through the
 * handler or runOnUiThread. The first load uses filters from the launching intent. A search
 * broadcast replaces the list, resets paging and switches later loads to the search endpoint.
 * Opening a position or company detail requires a non-empty stored sign; otherwise the user is
 * offered the login screen.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.recruit.view.SearchGwEditText;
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
 * 岗位列表展示界面
 * 
 * @Description 岗位List
 * 
 */
public class GwInfoListActivity extends Activity implements View.OnClickListener {

	/**
	 * Pull-to-refresh wrapper given to PageUtil; each next-page load ends by calling
	 * onRefreshComplete on it, whether it succeeds or fails.
	 */
	private PullToRefreshListView lv_user_setting_gw;
	/**
	 * Rows the adapter shows. It is replaced by the first load, by a search broadcast or by a
	 * first successful page, and later pages are appended to it on the UI thread.
	 */
	private List<PositionPojo> list;
	private QueryResponse queryResponse;
	private AsyncImageLoader imageLoader;
	private GwSearchReceiver receiver;
	private ProgressReceiver progressReceiver;
	/**
	 * Most recent page returned by showNext, kept until it is appended to list.
	 */
	private List<PositionPojo> pageList;
	private GwInfoAdapter adapter;
	private ViewHolder viewHolder;
	private SearchGwEditText sgt_gwname;
	private ImageView iv_fh;
	private String headUrl;
	private SharedPreferences sp;
	private LinearLayout ll_loading;
	private TextView tv_nodata;

	// 下拉列表
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	// 数据源
	private String[] mStrings = { "Abbaye de Belloc" };

	/**
	 * Request parameters shared by both loaders. initData replaces it with a fresh map, the search
	 * receiver clears it, and showNext adds to whatever it holds, so filters set earlier carry
	 * into later pages.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Page number of the last page loaded. showNext advances it before requesting and rolls it
	 * back if no page arrives.
	 */
	private int page = CommonConstant.page;
	private int size = CommonConstant.size;

	/**
	 * True until a search broadcast arrives. It selects the query endpoint with intent filters, or
	 * the queryPosition endpoint with the search box text.
	 */
	private boolean isHomeSeach = true;
	/**
	 * Filters read from the launching intent in initData and re-sent by showNext while in
	 * home-search mode.
	 */
	private String city;
	private String money;
	private String job;
	private String type;

	// UI更新
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, so the background loaders post here to
			// show toasts or to install the first page.
			switch (msg.what) {
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_LONG).show();
				break;

			case CommonConstant.SEARCH_POSITIONLIST_SUCCESS:
				// Reads the queryResponse field that initData's thread filled just before sending
				// this message. Re-setting the adapter makes the list rebuild from the new rows.
				list = queryResponse.getPositionList();
				mListView.setAdapter(adapter);
				break;
			case CommonConstant.QXGZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_LONG).show();
				break;
			case CommonConstant.GZ_SUCCESS:
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_query_gw);

		// The "sign" entry in this store is the login marker: empty means not logged in, and a
		// non-empty value is sent with every request.
		sp = getSharedPreferences("config", MODE_PRIVATE);

		// initView must run before initData, because in search mode the loader thread reads the
		// search box.
		initReceiver();
		initView();// 初始化控件
		initData();
		initOnclick();

		// The adapter must exist before initNextPage, which hands it to PageUtil.
		adapter = new GwInfoAdapter();
		
		initNextPage();
		
		
		// mListView is only assigned inside initNextPage, so this call and the item listener must
		// come after it.
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only opens details when a sign is stored; otherwise a dialog offers the
				// login screen and finishes this activity.
				String sign = sp.getString("sign", "");
				if (TextUtils.isEmpty(sign)) {// 没有登录
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							GwInfoListActivity.this);
					builder.setTitle("未登录提示");
					builder.setMessage("请先注册或登录一个帐号");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									builder.setCancelable(false);
									builder.create().show();
									GwInfoListActivity.this.finish();
									Intent intent = new Intent(
											GwInfoListActivity.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				} else {// 已经登录
					// The subtraction treats row 0 of mListView as a non-data row. For example,
					// clicking the second visible data row (position 2) opens list.get(1).
					PositionPojo positionPojo = list.get(position - 1);
					Intent intent = new Intent(GwInfoListActivity.this,
							GwDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("positionPojo", positionPojo);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}

		});
	
	}

	/**
	 * Builds the PageUtil that drives pull-to-refresh (showPre) and loading more (showNext). It
	 * also assigns mListView from PageUtil.businessMethod().
	 */
	private void initNextPage() {

		PageUtil pageUtil = new PageUtil(lv_user_setting_gw, mListView,
				adapter, new PageUtil.NextPageListener() {

					@Override
					public void showPre() {
						// A refresh reloads the first page from scratch and resets the counters,
						// so the next showNext requests the page after CommonConstant.page.
						initData();
						page = CommonConstant.page;
						size = CommonConstant.size;

					}

					@Override
					public void showNext() {
						new Thread(new Runnable() {

							@Override
							public void run() {
								HttpResponse response;
								// 没有取到这一页的列表时为3(网络连接异常),协议错误为4
								int what = CommonConstant.NETWORK_ERROR;
								try {
									String url;
									// The page is advanced before the request. For example, from
									// page 1 the request asks for page 2, and on any failure page
									// drops back to 1.
									page = page + 1;
									map.put("page", page + "");
									map.put("size", size + "");
									if (isHomeSeach) {
										url = "http://203.0.113.10/recruitService/query";

										if (!TextUtils.isEmpty(city)) {
											map.put("address", city);
										}
										if (!TextUtils.isEmpty(money)) {
											String currentLevel = MoneyLeveUtil
													.getMoneyLevel(money);
											map.put("moneyLevel", currentLevel);
										}
										if (!TextUtils.isEmpty(job)) {
											map.put("positionName", job);
										}
									} else {
										url = "http://203.0.113.10/recruitService/position/queryPosition";
										String search = sgt_gwname.getText()
												.toString().trim();
										if (!TextUtils.isEmpty(search)) {
											map.put("search", search);
										}
									}
									// type stays as initData read it from the intent; the search
									// receiver does not change it.
									map.put("type", type);
									String sign = sp.getString("sign", "");
									if (!TextUtils.isEmpty(sign)) {
										map.put("sign", sp.getString("sign",
												""));
									}

									response = HttpUtil.postRequest(url, map,
											GwInfoListActivity.this);
									String result = "";
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										result = EntityUtils.toString(response
												.getEntity());
										QueryResponse queryResponse = JsonUtil.fromJson(
												result, QueryResponse.class);
										// what becomes 0 only when the reply parses with a
										// non-null position list. A non-OK status or a missing
										// list leaves NETWORK_ERROR, which rolls the page back
										// below.
										if (queryResponse.getPositionList() != null) {
											what = 0;
											pageList = queryResponse
													.getPositionList();
											if (pageList != null
													&& pageList.size() > 0) {
												// The list is touched only on the UI thread. If the
												// first load failed and list is still null, this
												// page becomes the whole list.
												final List<PositionPojo> newPage = pageList;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// 在UI线程添加并通知(首次加载失败时这一页就是列表)
														if (list == null) {
															list = newPage;
														} else {
															list.addAll(newPage);
														}
														adapter.notifyDataSetChanged();
														lv_user_setting_gw
																.onRefreshComplete();
													}
												});
											} else {
												// An empty page still counts as success (what is 0),
												// so the page number stays advanced and only a "no
												// more data" toast is shown.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(GwInfoListActivity.this.getApplicationContext(),
																"没有更多数据",
																Toast.LENGTH_SHORT).show();
														lv_user_setting_gw.onRefreshComplete();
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
								// Any failure path reaches here with a non-zero code: the page is
								// undone, a toast is shown through the handler, and the refresh
								// spinner is stopped.
								if (what != 0) {
									// 没有取到这一页：页码退回，结束刷新
									page = page - 1;
									handler.sendEmptyMessage(what);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											lv_user_setting_gw.onRefreshComplete();
										}
									});
								}

							}
						}).start();

					}
				});

		// businessMethod's return value replaces mListView, so the list used everywhere else is
		// the one PageUtil set up.
		pageUtil.setClickListener();
		mListView = pageUtil.businessMethod();

	}

	/**
	 * Both receivers are unregistered in onDestroy. The search broadcast carries a new result
	 * list, and the loading broadcast only shows the progress view.
	 */
	private void initReceiver() {

		receiver = new GwSearchReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.daltaza.searchGwList");
		registerReceiver(receiver, filter);

		progressReceiver = new ProgressReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.daltaza.showLoading");
		registerReceiver(progressReceiver, filter1);
	}

	// 为控件设置点击事件
	private void initOnclick() {
		iv_fh.setOnClickListener(this);
	}

	// 初始化数据
	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A new map is built on each first-page load, so filters and page values from
				// earlier loads do not leak into the request.
				map = new HashMap<String, String>();
				String url;
				if (isHomeSeach) {
					url = "http://203.0.113.10/recruitService/query";
					city = GwInfoListActivity.this.getIntent()
							.getStringExtra("city");
					money = GwInfoListActivity.this.getIntent()
							.getStringExtra("money");
					job = GwInfoListActivity.this.getIntent().getStringExtra(
							"job");
					type = GwInfoListActivity.this.getIntent().getStringExtra(
							"type");

					if (!TextUtils.isEmpty(city)) {
						map.put("address", city);
					}
					if (!TextUtils.isEmpty(money)) {
						String currentLevel = MoneyLeveUtil
								.getMoneyLevel(money);
						map.put("moneyLevel", currentLevel);
					}
					if (!TextUtils.isEmpty(job)) {
						map.put("positionName", job);
					}
				} else {
					url = "http://203.0.113.10/recruitService/position/queryPosition";

					String search = sgt_gwname.getText().toString().trim();
					if (!TextUtils.isEmpty(search)) {
						map.put("search", search);
					}
				}
				map.put("type", type);

				// The first-page load always asks for CommonConstant.page and size and does not
				// change the page field; showPre resets that separately.
				map.put("page", CommonConstant.page + "");
				map.put("size", CommonConstant.size + "");

				String sign = sp.getString("sign", "");
				if (!TextUtils.isEmpty(sign)) {
					map.put("sign", sp.getString("sign", ""));
				}

				HttpResponse response;
				// message.what keeps the value Message.obtain gives it unless the load succeeds or
				// an exception is caught, and the message is sent either way.
				Message message = Message.obtain();
				try {
					response = HttpUtil.postRequest(url, map,
							GwInfoListActivity.this);

					// The null check covers HttpUtil returning no response, which then leaves the
					// message without a success code.
					if (response != null
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response
								.getEntity());

						queryResponse = JsonUtil.fromJson(result,
								QueryResponse.class);

						if (queryResponse.getPositionList() != null) {
							message.what = CommonConstant.SEARCH_POSITIONLIST_SUCCESS;
						}

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// Sent from the worker thread; the handler applies the result on the activity's
				// thread.
				handler.sendMessage(message);
			}
		}).start();

	}

	// 初始化View
	private void initView() {

		sgt_gwname = (SearchGwEditText) findViewById(R.id.sgt_gwname);
		lv_user_setting_gw = (PullToRefreshListView) findViewById(R.id.lv_user_setting_gw);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister pairs with a registerReceiver in initReceiver, which onCreate calls
		// once.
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

	/**
	 * Rows come straight from list. getItem and getItemId return placeholders, and clicks index
	 * list themselves.
	 */
	private class GwInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (list != null ? list.size() : 0);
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

			// Child views are looked up only when a row is inflated and cached in its tag.
			// Recycled rows reuse the holder.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(GwInfoListActivity.this,
						R.layout.gwinfo_item, null);
				viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_gwmc_content = (TextView) convertView.findViewById(R.id.tv_gwmc_content);
				viewHolder.tv_gzdd = (TextView) convertView.findViewById(R.id.tv_gzdd);
				viewHolder.tv_yx = (TextView) convertView.findViewById(R.id.tv_yx);
				viewHolder.ll_home_star = (LinearLayout) convertView.findViewById(R.id.ll_home_star);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			final PositionPojo pojo = list.get(position);
			// 星星个数
			Integer techLevel = pojo.getCompany().getBoss().getTechLevel();
			// A boss with no tech level gets zero filled stars.
			if (techLevel == null) {
				techLevel = 0;
			}

			// Recycled rows still hold the previous row's stars, so they are cleared before being
			// rebuilt.
			viewHolder.ll_home_star.removeAllViews();

			// Filled stars come first, then empty ones up to five. For example, level 3 gives
			// three xx_1 images and two xx_2 images; above 5, the second loop adds none.
			for (int i = 0; i < techLevel; i++) {
				ImageView imageView = new ImageView(GwInfoListActivity.this);
				imageView.setImageResource(R.drawable.xx_1);
				viewHolder.ll_home_star.addView(imageView);
			}
			for (int i = 0; i < (5 - techLevel); i++) {
				ImageView imageView = new ImageView(GwInfoListActivity.this);
				imageView.setImageResource(R.drawable.xx_2);
				viewHolder.ll_home_star.addView(imageView);
			}

			if (pojo != null) {
				headUrl = "http://203.0.113.10/recruitService/"
						+ pojo.getCompany().getBoss().getHeadImage();
				// headUrl is a field that the next row overwrites, so the callback compares
				// against this row's own copy.
				final String rowHeadUrl = headUrl;
				viewHolder.civ_head.setTag(headUrl);

				imageLoader = new AsyncImageLoader(GwInfoListActivity.this);
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap cachedImage = imageLoader.loadImage(
							viewHolder.civ_head, headUrl,
							new AsyncImageLoader.ImageDownloadedCallBack() {
								@Override
								public void onImageDownloaded(
										ImageView imageView, Bitmap bitmap) {
									// The image view's tag is reset to the URL of whatever row it
									// now shows. A download that finishes after the view was
									// recycled for another row is therefore dropped.
									if (imageView.getTag() != null
											&& imageView.getTag().equals(
													rowHeadUrl)) {
										imageView.setImageBitmap(bitmap);
									}
								}
							});
					// 设置已缓存的图片
					if (cachedImage != null) {
						viewHolder.civ_head.setImageBitmap(cachedImage);
					}
				}
				viewHolder.tv_name.setText(pojo.getCompany().getName());
				viewHolder.tv_gwmc_content.setText(pojo.getPositionName());
				viewHolder.tv_gzdd.setText(pojo.getAddress());

				// An empty string clears the pay text left over on a recycled row when this
				// position has no money level.
				String moneyLevel = "";
				if (pojo.getMoneyLevel() != null) {
					moneyLevel = MoneyLeveUtil.getMoneyWithLevel(pojo
							.getMoneyLevel());
				}

				viewHolder.tv_yx.setText(moneyLevel);
			}

			// The head image click follows the same login check as row clicks. When logged in, it
			// opens the public detail for the company's boss, labelled with the company name.
			viewHolder.civ_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String sign = sp.getString("sign", "");
					if (TextUtils.isEmpty(sign)) {// 没有登录
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								GwInfoListActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										builder.setCancelable(false);
										builder.create().show();
										GwInfoListActivity.this.finish();
										Intent intent = new Intent(
												GwInfoListActivity.this,
												LoginActivity.class);
										startActivity(intent);
									}
								});
						builder.setNegativeButton("取消了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					} else {// 已经登录
						PublicDetailUtil.showPublicDetail_DW_name(
								GwInfoListActivity.this, pojo.getCompany()
										.getBoss(), pojo.getCompany().getName());
					}

				}
			});
			return convertView;
		}

	}

	/**
	 * Row child views cached in each row's tag. ll_home_star holds the star images rebuilt on
	 * every bind.
	 */
	static class ViewHolder {
		CircleImageView civ_head;
		TextView tv_name;
		TextView tv_gwmc_content;
		TextView tv_gzdd;
		TextView tv_yx;
		Button bt_lt;
		Button bt_sc;
		LinearLayout ll_home_star;
	}

	/**
	 * Handles the search broadcast: it installs the carried list, shows the no-data text when that
	 * list is empty, and resets paging.
	 */
	private class GwSearchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			list = (List<PositionPojo>) intent.getSerializableExtra("positionList");
			if(list.size()==0){
				tv_nodata.setVisibility(View.VISIBLE);
			}else{
				tv_nodata.setVisibility(View.INVISIBLE);
			}
			adapter.notifyDataSetChanged();

			// Clearing the map and the page counters makes the next showNext start after the first
			// page with only search parameters.
			map.clear();
			page = CommonConstant.page;
			size = CommonConstant.size;

			// From now on, loads use the queryPosition endpoint and the search box text instead of
			// the intent filters.
			isHomeSeach = false;
			
			ll_loading.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Shows the loading view; the search receiver hides it again when results arrive.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ll_loading.setVisibility(View.VISIBLE);

		}
	}


	//友盟
		@Override
		protected void onPause() {
			// Reports the pause to MobclickAgent, and onResume reports the resume, so session
			// tracking covers this screen.
			MobclickAgent.onPause(this);
			super.onPause();
		}

		@Override
		protected void onResume() {
			MobclickAgent.onResume(this);
			super.onResume();
		}

}
