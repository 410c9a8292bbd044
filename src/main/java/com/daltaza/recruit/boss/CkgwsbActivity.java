/*
 * Shows the applicants for one position and opens their details when tapped. onCreate reads
 * position_id from the launching intent. initData then starts a background thread that posts the
 * id and the saved sign to the server and stores the parsed reply in pdResponse; the thread
 * reports back through handler, which binds MpInfAdapter to the list. Tapping a row or its tv_ckmp
 * text, when a sign is saved, fetches that applicant's resume on another thread, and handler opens
 * MpDetailActivity with it. Tapping the head image opens KfzlActivity instead. The ckmp flag tells
 * handler which request a what of 1 answers.
 */
package com.daltaza.recruit.boss;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.GetResumeDetailResponse;
import com.daltaza.pojo.response.PositionDetailResponse;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.client.KfzlActivity;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.MoneyLeveUtil;
import com.daltaza.util.image.AsyncImageLoader;
import com.daltaza.util.image.AsyncImageLoader.ImageDownloadedCallBack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class CkgwsbActivity extends Activity implements OnClickListener{
	
	private ImageView bt_back;
	private ListView lv;
	private AsyncImageLoader imageLoader ;
	private ViewHolder viewHolder;
	private int id;
	/**
	 * Parsed application list for the position, null until the first request succeeds; the adapter
	 * and the row click handler both read its apply list, so neither may run before it is set.
	 */
	private PositionDetailResponse pdResponse;
	private SharedPreferences sp;
	private String url;
	private Bundle extras;
	private int position_id;
	private String result;
	/**
	 * Overwritten by every getView call, so it only holds the head URL of the row bound last.
	 */
	private String headUrl;
	/**
	 * Set to true just before a resume-detail request starts and back to false when handler
	 * consumes a successful reply; while true, a what of 1 means "open resume" rather than "fill
	 * the list".
	 */
	private boolean ckmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ckgwsb);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		
		Intent intent = getIntent();
		extras = intent.getExtras();
		// getInt returns 0 when the key is missing; the intent itself must carry extras, or this
		// line fails on a null Bundle.
		position_id = extras.getInt("position_id");
		
		// The order matters: initClick and initData attach listeners to views that initView looks
		// up.
		initView();
		initClick();
		initData();
	}

	private void initView() {
		
		lv = (ListView) findViewById(R.id.lv_ckgwsb_mp);
		bt_back = (ImageView) findViewById(R.id.iv_fh);
	}

	private void initClick() {
		bt_back.setOnClickListener(this);
	}

	private void initData() {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Message message = Message.obtain();
				// Rows exist only after the adapter is set, which happens after pdResponse is
				// filled, so this lookup relies on that order; position indexes the apply list
				// directly, e.g. the third row reads getApplyList().get(2).
				final ResumePojo pojo = pdResponse.getApplyList().get(position).getResume();
				String sign = sp.getString("sign", "");
				// An empty or absent sign means no login; the dialog offers the login screen, and
				// this activity is finished when that is chosen.
				if(TextUtils.isEmpty(sign)){
					final AlertDialog.Builder builder = new AlertDialog.Builder(CkgwsbActivity.this);
					builder.setTitle("未登录提示");
					builder.setMessage("请先注册或登录一个帐号");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							builder.setCancelable(false);
							builder.create().show();
							finish();
							Intent intent = new Intent(CkgwsbActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}else{
					// Must be set before the thread starts so that handler sees it when the reply
					// arrives.
					ckmp = true;
					// 登录之后
					new Thread(new Runnable() {
						public void run() {
							String id = pojo.getId();
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", String.valueOf(id));
							map.put("sign", sp.getString("sign", ""));
							String url = "http://203.0.113.10/recruitService/resume/detail";
							try {
								HttpResponse httpResponse = HttpUtil.postRequest(url, map, CkgwsbActivity.this);
								// On a non-200 status or an unmatched code, message.what stays 0
								// and handler takes its default branch, showing nothing.
								if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String result = EntityUtils.toString(httpResponse.getEntity());
									GetResumeDetailResponse res = JsonUtil.fromJson(result, GetResumeDetailResponse.class);
									if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
										ResumePojo resumePojo = res.getResume();
										message.what = 1;
										message.obj = resumePojo;
									} else if("420".equals(res.getCode())){
										message.what = CommonConstant.NO_JURISDICTION_CODE;
									} else if("-2".equals(res.getCode())){
										// What 13 has no case in handler, so this reply also ends
										// in the default branch.
										message.what = 13;
									} 
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								message.what = CommonConstant.URL_ERROR;
							} catch (IOException e) {
								e.printStackTrace();
								message.what = CommonConstant.NETWORK_ERROR;
							}
							
							// Sent from the worker thread; handleMessage runs later on the thread
							// that created handler.
							handler.sendMessage(message);
						}
					}).start();
				}
				
			}
		});
		
		url = "http://203.0.113.10/recruitService/boss/position/getPositionApplication";
		// One message is enough here because this thread runs once per onCreate.
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(position_id));
				map.put("sign", sp.getString("sign", ""));
				try {
					HttpResponse httpResponse = HttpUtil.postRequest(url, map, CkgwsbActivity.this);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// Kept in the field result as well as parsed into pdResponse, which the
						// adapter later reads on the UI thread.
						result = EntityUtils.toString(httpResponse.getEntity());
						pdResponse  = JsonUtil.fromJson(result, PositionDetailResponse.class);
						// Only a SUCCESS_CODE reply sets what to 1; any other code sends a message
						// with what 0.
						if (CommonConstant.SUCCESS_CODE.equals(pdResponse .getCode())) {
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		}
	}

	/**
	 * Created during field initialization, which for an activity happens on the main thread, so
	 * its messages are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With ckmp false, a what of 1 comes from the position request and the adapter is
				// built from pdResponse; otherwise msg.obj holds the ResumePojo from a detail
				// request.
				if (!ckmp) {
					MpInfAdapter adapter = new MpInfAdapter();
					lv.setAdapter(adapter);
				} else {
					// Cleared first so that a later position reply is not taken for a resume
					// reply.
					ckmp = false;
					ResumePojo resumePojo = (ResumePojo) msg.obj;
					Intent intent = new Intent(CkgwsbActivity.this, MpDetailActivity.class);
					Bundle bundle = new Bundle();
					// ResumePojo travels as a Serializable extra, so it must implement
					// Serializable.
					bundle.putSerializable("resumePojo", resumePojo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;

			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NO_JURISDICTION_CODE:
				Toast.makeText(getApplicationContext(), "您的星星等级比对方低，无法查看其名片详情，赶紧去升级吧！", Toast.LENGTH_LONG).show();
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
	
	private class MpInfAdapter extends BaseAdapter {
		public int getCount() {
			// Relies on pdResponse and its apply list being non-null; the adapter is only set
			// after a successful reply.
			return pdResponse.getApplyList().size();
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
			Message message = Message.obtain();
			
			// Rows are recycled: a new row inflates mpinfo_item and stores its views in a
			// ViewHolder tag, while a reused row takes them back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(CkgwsbActivity.this, R.layout.mpinfo_item, null);
				viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_gwmc_content = (TextView) convertView.findViewById(R.id.tv_gwmc_content);
				viewHolder.tv_gzdd = (TextView) convertView.findViewById(R.id.tv_gzdd);
				viewHolder.tv_yx = (TextView) convertView.findViewById(R.id.tv_yx);
				viewHolder.bt_lt = (Button) convertView.findViewById(R.id.bt_lt);
				viewHolder.bt_sc = (Button) convertView.findViewById(R.id.bt_sc);
				viewHolder.tv_ckmp = (TextView) convertView.findViewById(R.id.tv_ckmp);
				viewHolder.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ResumePojo pojo = pdResponse.getApplyList().get(position).getResume();
			headUrl = "http://203.0.113.10/recruitService/" + pojo.getUser().getHeadImage();
			// headUrl is a field shared by all rows, so the callback keeps its own copy of this
			// row's URL.
			final String rowHeadUrl = headUrl;
			// The tag marks which URL this image view currently expects; a recycled view gets the
			// new row's URL here.
			viewHolder.civ_head.setTag(headUrl);
			imageLoader = new AsyncImageLoader(CkgwsbActivity.this);
			if (!TextUtils.isEmpty(headUrl)) {
				Bitmap bitmap = imageLoader.loadImage(viewHolder.civ_head, headUrl,
						new ImageDownloadedCallBack() {
							@Override
							public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
								// A download can finish after the view has been rebound to another
								// row, so the image is applied only if the tag still equals the
								// URL it was requested for.
								if (imageView.getTag() != null && imageView.getTag().equals(rowHeadUrl)) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
				// A non-null return means the image was available at once, and it is shown now
				// instead of through the callback.
				if (bitmap != null) {
					viewHolder.civ_head.setImageBitmap(bitmap);
				}
			}
			

			viewHolder.tv_name.setText(pojo.getUser().getNickname());
			// Levels start at 1 and map to rank_rc from index 0, e.g. techLevel 3 shows
			// rank_rc[2]; null or values below 1 leave the text unchanged.
			if (pojo.getUser().getTechLevel() != null && pojo.getUser().getTechLevel() > 0) {
				viewHolder.tv_level.setText(CommonConstant.rank_rc[(pojo.getUser().getTechLevel())-1]);
			}
			viewHolder.tv_gwmc_content.setText(pojo.getPositionName());
			viewHolder.tv_gzdd.setText(pojo.getAddress());
			String money="";
			// moneyLevel arrives as a string and is parsed to an int for MoneyLeveUtil; an empty
			// value shows an empty text.
			if(!TextUtils.isEmpty(pojo.getMoneyLevel())){
				money = MoneyLeveUtil.getMoneyWithLevel(Integer.parseInt(pojo.getMoneyLevel()));
			}
			viewHolder.tv_yx.setText(money);
			
			// Tapping the head image opens KfzlActivity with the applicant's user id when a sign
			// is saved, and otherwise shows the same login dialog.
			viewHolder.civ_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String sign = sp.getString("sign", "");
					if(TextUtils.isEmpty(sign)){
						final AlertDialog.Builder builder = new AlertDialog.Builder(CkgwsbActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								builder.setCancelable(false);
								builder.create().show();
								finish();
								Intent intent = new Intent(CkgwsbActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消了", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.show();
					}else{
						Intent intent = new Intent(CkgwsbActivity.this,KfzlActivity.class);
						Bundle b = new Bundle();
						// Stored in the field id before being passed in the bundle.
						id = pojo.getUser().getId();
						b.putInt("id", id);
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});
			
			// Follows the same path as a row click: a login check, then a resume-detail request
			// whose reply handler turns into MpDetailActivity.
			viewHolder.tv_ckmp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String sign = sp.getString("sign", "");
					if(TextUtils.isEmpty(sign)){
						final AlertDialog.Builder builder = new AlertDialog.Builder(CkgwsbActivity.this);
						builder.setTitle("未登录提示");
						builder.setMessage("请先注册或登录一个帐号");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog , int which) {
								builder.setCancelable(false);
								builder.create().show();
								finish();
								Intent intent = new Intent(CkgwsbActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
						
						builder.setNegativeButton("取消了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else{
						// Set on the UI thread before the request and read by handler when the
						// reply comes.
						ckmp = true;
						// a fresh message per click; a message already sent cannot be sent again
						final Message message = Message.obtain();
						// 登录之后
						new Thread(new Runnable() {
							public void run() {
								String id = pojo.getId();
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", String.valueOf(id));
								map.put("sign", sp.getString("sign", ""));
								String url = "http://203.0.113.10/recruitService/resume/detail";
								try {
									HttpResponse httpResponse = HttpUtil.postRequest(url, map, CkgwsbActivity.this);
									if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
										String result = EntityUtils.toString(httpResponse.getEntity());
										GetResumeDetailResponse res = JsonUtil.fromJson(result, GetResumeDetailResponse.class);
										if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
											ResumePojo resumePojo = res.getResume();
											message.what = 1;
											message.obj = resumePojo;
										} else if("420".equals(res.getCode())){
											message.what = CommonConstant.NO_JURISDICTION_CODE;
										} else if("-2".equals(res.getCode())){
											message.what = 13;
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
	 * Holds one row's views so getView does not look them up again for recycled rows.
	 */
	static class ViewHolder {
		CircleImageView civ_head;
		TextView tv_name;
		TextView tv_level;
		TextView tv_gwmc_content;
		TextView tv_gzdd;
		TextView tv_yx;
		Button bt_lt;
		Button bt_sc;
		TextView tv_ckmp;
	}
	
	@Override
	protected void onPause() {
		// Reports the pause to Umeng analytics before the platform call; onResume calls them in
		// the reverse order.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
