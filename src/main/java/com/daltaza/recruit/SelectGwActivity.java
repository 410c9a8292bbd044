/*
 * Shows position categories down the left and the positions of the chosen category in a grid, and
 * returns the tapped position to the caller. onCreate starts two background requests. The first,
 * positionTypes, fills pojos and labels the five category rows. The second asks for the positions
 * of category "1", which handler installs with a fresh PositionAdapter. Tapping a row highlights
 * it and requests that category's positions. Tapping a grid item puts its PositionPojo into the
 * launching intent, sets result HomeActivityConstant.SELECT_POSITION and finishes, with every view
 * update made in handler on the main thread.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.constant.HomeActivityConstant;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.PositionTypePojo;
import com.daltaza.pojo.response.GetPositionTypesResponse;
import com.daltaza.pojo.response.GetPositionsResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 选择岗位类别
 */
public class SelectGwActivity extends Activity implements View.OnClickListener{
	/**
	 * Category list from positionTypes. It is null until the worker thread assigns it just before
	 * sending message 1, so row taps made before then only change the highlight.
	 */
	List<PositionTypePojo> pojos;
	/**
	 * Positions of the category currently shown; PositionAdapter and the item click both index
	 * into this list.
	 */
	private List<PositionPojo> positions;

	private TextView tv_gw1;
	private TextView tv_gw2;
	private TextView tv_gw3;
	private TextView tv_gw4;
	private TextView tv_gw5;
	private ImageView iv_fh;// 返回按钮
	private LinearLayout ln_bg1;
	private LinearLayout ln_bg2;
	private LinearLayout ln_bg3;
	private LinearLayout ln_bg4;
	private LinearLayout ln_bg5;
	private GridView gl_position_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gw_select);
		// 初始化组件
		initView();
		// The first request, for category "1", matches row 1 being highlighted in initView.
		initData();
		initOnClick();
	}
	private void initData() {
		initLeftData();
		initRightData("1");
	}
	private void initOnClick() {
		ln_bg1.setOnClickListener(this);
		ln_bg2.setOnClickListener(this);
		ln_bg3.setOnClickListener(this);
		ln_bg4.setOnClickListener(this);
		ln_bg5.setOnClickListener(this);
		iv_fh.setOnClickListener(this);
	}
	private void initView() {
		tv_gw1=(TextView) findViewById(R.id.tv_gw1);
		tv_gw2=(TextView) findViewById(R.id.tv_gw2);
		tv_gw3=(TextView) findViewById(R.id.tv_gw3);
		tv_gw4=(TextView) findViewById(R.id.tv_gw4);
		tv_gw5=(TextView) findViewById(R.id.tv_gw5);
		iv_fh=(ImageView) findViewById(R.id.iv_fh);
		ln_bg1=(LinearLayout) findViewById(R.id.bg_1);
		ln_bg2=(LinearLayout) findViewById(R.id.bg_2);
		ln_bg3=(LinearLayout) findViewById(R.id.bg_3);
		ln_bg4=(LinearLayout) findViewById(R.id.bg_4);
		ln_bg5=(LinearLayout) findViewById(R.id.bg_5);
		gl_position_list=(GridView) findViewById(R.id.gl_position_list);
		// A fully transparent selector hides the grid's pressed highlight.
		gl_position_list.setSelector(new ColorDrawable(0x00000000));
		gl_position_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses the intent that started this activity to carry the result.
				Intent intent = getIntent();
                // position indexes positions, the same list the current adapter was built from.
                intent.putExtra("positionPojo", positions.get(position));
				setResult(HomeActivityConstant.SELECT_POSITION, intent);
				finish();
			}
		});
		// Row 1 starts highlighted; onClick clears all five rows before highlighting the tapped
		// one.
		ln_bg1.setBackgroundResource(R.color.white);
	}
	/**
	 * 设置岗位类型
	 */
	private void setPositionType() {
		// Labels rows by each category's id, not its place in the list: id 3 goes to tv_gw3. Ids
		// outside 1 to 5 and null names are skipped.
		for(PositionTypePojo pojo : pojos){
			Integer gwLxId = pojo.getId();
			String gwName = pojo.getPositionType();
			if(gwName != null){
				switch (gwLxId) {
				case 1:
					tv_gw1.setText(gwName);
					break;
				case 2:
					tv_gw2.setText(gwName);
					break;
				case 3:
					tv_gw3.setText(gwName);
					break;
				case 4:
					tv_gw4.setText(gwName);
					break;
				case 5:
					tv_gw5.setText(gwName);
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		PositionTypePojo pojo = null;
		// Clears every row background first so only the tapped row ends up white; this also runs
		// for the back button.
		setGwTvBackgroundColor();
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		case R.id.bg_1:
			ln_bg1.setBackgroundResource(R.color.white);
			// Rows map to list indexes in reverse, from bg_1 to index 4 down to bg_5 to index 0,
			// so the list needs at least five entries. The request then uses that entry's id, not
			// the row number.
			if(pojos != null)
				pojo = pojos.get(4);
			break;
		case R.id.bg_2:
			ln_bg2.setBackgroundResource(R.color.white);
			if(pojos != null)
				pojo = pojos.get(3);
			break;
		case R.id.bg_3:
			ln_bg3.setBackgroundResource(R.color.white);
			if(pojos != null)
				pojo = pojos.get(2);
			break;
		case R.id.bg_4:
			ln_bg4.setBackgroundResource(R.color.white);
			if(pojos != null)
				pojo = pojos.get(1);
			break;
		case R.id.bg_5:
			ln_bg5.setBackgroundResource(R.color.white);
			if(pojos != null)
				pojo = pojos.get(0);
			break;
		}
		// pojo stays null for the back button or before categories load, so no request starts.
		if(pojo != null)
			initRightData(String.valueOf(pojo.getId()));
	}
	/**
	 * 设置岗位tv背景色
	 */
	private void setGwTvBackgroundColor() {
		ln_bg1.setBackgroundResource(0);
		ln_bg2.setBackgroundResource(0);
		ln_bg3.setBackgroundResource(0);
		ln_bg4.setBackgroundResource(0);
		ln_bg5.setBackgroundResource(0);
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null or empty list shows a toast and leaves the row labels unchanged.
				if (pojos == null || pojos.size() <= 0) {
					Toast.makeText(getApplicationContext(), "岗位类型无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				setPositionType();
				break;
			// Not-logged-in replies are received, but nothing is shown.
			case CommonConstant.NO_LOGIN:
				break;
			case CommonConstant.SEARCH_POSITIONLIST_SUCCESS:
				// 新类别的岗位在主线程换上,连同新适配器;没有岗位的类别显示空网格
				if (msg.obj == null)
					return;
				// The adapter reads positions when it draws, so the field is set before the new
				// adapter is attached.
				positions = (List<PositionPojo>) msg.obj;
				gl_position_list.setAdapter(new PositionAdapter());
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				// URL errors show the same network toast as network errors.
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	/**
	 * 请求左侧网络数据
	 */
	private void initLeftData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 创建消息对象
				Message message = Message.obtain();
				// If the status isn't 200 or the code is neither success nor not-logged-in, what
				// keeps its obtained value, and handler reacts only if that value matches one of
				// its cases.
				try {
					// 创建map集合，封装请求参数
					Map<String, String> map = new HashMap<String, String>();
					// 发送post请求
					HttpResponse response = HttpUtil
							.postRequest(
									"http://203.0.113.10/recruitService//positionTypes",
									map, SelectGwActivity.this);
					if (response != null
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获取结果
						String result = EntityUtils.toString(response
								.getEntity());
						GetPositionTypesResponse getPositionTypesResponse = JsonUtil
								.fromJson(result,
										GetPositionTypesResponse.class);
						String resultCode = getPositionTypesResponse.getCode();
						if (resultCode.equals(CommonConstant.SUCCESS_CODE)) {
							message.what = 1;
							// pojos is assigned before sendMessage, so handler sees it when
							// message 1 arrives.
							pojos = getPositionTypesResponse.getPositionTypes();
						} else if (resultCode.equals(CommonConstant.NOT_LOGIN_CODE)) {
							message.what = CommonConstant.NO_LOGIN;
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
	 * 请求右侧网络数据
	 */
	private void initRightData(final String positionType) {
		// An empty type id sends no request and leaves the grid unchanged.
		if (TextUtils.isEmpty(positionType))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 创建消息对象
				Message message = Message.obtain();
				try {
					// 创建map集合，封装请求参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", positionType);
					// 发送post请求
					HttpResponse response = HttpUtil
							.postRequest(
									"http://203.0.113.10/recruitService//position/list/positionType",
									map, SelectGwActivity.this);
					if (response != null
							&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获取结果
						String result = EntityUtils.toString(response
								.getEntity());
						GetPositionsResponse getPositionsResponse = JsonUtil
								.fromJson(result,
										GetPositionsResponse.class);
						String resultCode = getPositionsResponse.getCode();
						if (resultCode.equals(CommonConstant.SUCCESS_CODE)) {
							message.what = CommonConstant.SEARCH_POSITIONLIST_SUCCESS;
							// The list travels in message.obj; positions itself is replaced only
							// on the main thread.
							message.obj = getPositionsResponse.getPositions();
						} else if (resultCode.equals(CommonConstant.NOT_LOGIN_CODE)) {
							message.what = CommonConstant.NO_LOGIN;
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
	 * Adapter over positions. getItem and getItemId return placeholders, and the item click reads
	 * positions directly instead.
	 */
	private class PositionAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return positions.size();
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
			// A new row view is inflated on every call; convertView is not reused.
			View view =  View.inflate(SelectGwActivity.this, R.layout.list_ptoition_item, null);
			TextView tv_item = (TextView) view.findViewById(R.id.tv_item);
			tv_item.setText(positions.get(position).getPositionName());
			return view;
		}
	}
	
	@Override
	protected void onPause() {
		// MobclickAgent is notified before the superclass call on both pause and resume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
