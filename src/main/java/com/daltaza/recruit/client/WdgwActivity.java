package com.daltaza.recruit.client;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ApplyPojo;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.EmployeeApplyListResponse;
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
 * 个人求职模块 我的岗位
 * 
 */
public class WdgwActivity extends Activity implements OnClickListener {
	private String sign;
	private String url;
	private String result;
	private SharedPreferences sp;
	private ImageView iv_fh;
	private ListView ll_gwlist;
	private MpAdapter adapter;
	private List<ApplyPojo> applyPositionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_setting_wdgw);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		sign = sp.getString("sign", "");
		initData();
		initView();
		initOnClick();
	}

	private void initData() {
		url = "http://203.0.113.10/recruitService/employee/position";
		final Message message = Message.obtain();

		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sign", sign);
				try {

					HttpResponse httpResponse = HttpUtil.postRequest(url, map,
							WdgwActivity.this);
					if (null != httpResponse
							&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils
								.toString(httpResponse.getEntity());
						EmployeeApplyListResponse employeeApplyListResponse = JsonUtil
								.fromJson(result,
										EmployeeApplyListResponse.class);
						if (CommonConstant.SUCCESS_CODE.equals(employeeApplyListResponse.getCode())) {
							applyPositionList = employeeApplyListResponse
									.getApplyList();
							message.what = 1;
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

	private void initOnClick() {
		iv_fh.setOnClickListener(this);
	}

	private void initView() {
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		ll_gwlist = (ListView) findViewById(R.id.ll_gwlist);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				adapter = new MpAdapter();
				ll_gwlist.setAdapter(adapter);
				break;
			case 18:
				PositionPojo positionPojo = (PositionPojo) msg.obj;
				Intent intentTemp = new Intent(WdgwActivity.this,
						GwDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("positionPojo", positionPojo);
				intentTemp.putExtras(bundle);
				startActivity(intentTemp);
				break;

			}

		}
	};

	protected void onPause() {
		MobclickAgent.onPause(this); // 页面展示完成，上报统计
		super.onPause();
	};

	protected void onResume() {
		MobclickAgent.onResume(this); // 页面可见时，上报统计
		super.onResume();
	};

	private class MpAdapter extends BaseAdapter {

		ViewHolder holder = null;

		@Override
		public int getCount() {
			return applyPositionList.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(WdgwActivity.this,
						R.layout.wsqdgw_item, null);
				holder.tv_wsqdgw_item_bh = (TextView) convertView
						.findViewById(R.id.tv_wsqdgw_item_bh);
				holder.tv_wsqdgw_item_gw = (TextView) convertView
						.findViewById(R.id.tv_wsqdgw_item_gw);
				holder.tv_wsqdgw_item_company = (TextView) convertView
						.findViewById(R.id.tv_wsqdgw_item_company);
				holder.tv_wsqdgw_item_applydate = (TextView) convertView
						.findViewById(R.id.tv_wsqdgw_item_applydate);
				holder.tv_wsqdgw_item_gotodetail = (TextView) convertView
						.findViewById(R.id.goto_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_wsqdgw_item_gotodetail
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ApplyPojo applyPojo = applyPositionList
									.get(position);
							PositionPojo positionPojo = applyPojo
									.getPosition();

							Intent intentTemp = new Intent(WdgwActivity.this,
									GwDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("positionPojo", positionPojo);
							intentTemp.putExtras(bundle);
							startActivity(intentTemp);
						}
					});
			ApplyPojo applyPojo = applyPositionList.get(position);
			if (null != applyPojo) {
				holder.tv_wsqdgw_item_bh.setText(String.valueOf(position + 1));
				if (null != applyPojo.getPosition()
						&& null != applyPojo.getPosition().getPositionName()) {
					holder.tv_wsqdgw_item_gw.setText(applyPojo
							.getPosition().getPositionName());
				} else {
					holder.tv_wsqdgw_item_gw.setText("");
				}
				if (null != applyPojo.getPosition()
						&& null != applyPojo.getPosition().getCompany()
						&& null != applyPojo.getPosition().getCompany().getName()) {
					holder.tv_wsqdgw_item_company.setText(applyPojo
							.getPosition().getCompany().getName());
				} else {
					holder.tv_wsqdgw_item_company.setText("");
				}

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = formatter.format(applyPojo.getApplyTime());
				holder.tv_wsqdgw_item_applydate.setText("  " + dateString);
			}

			return convertView;
		};
	}

	static class ViewHolder {
		TextView tv_wsqdgw_item_bh;
		TextView tv_wsqdgw_item_gw;
		TextView tv_wsqdgw_item_company;
		TextView tv_wsqdgw_item_applydate;
		TextView tv_wsqdgw_item_gotodetail;
	}
}
