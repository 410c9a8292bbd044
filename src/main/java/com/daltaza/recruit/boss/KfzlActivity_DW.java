/*
 * Shows one company's detail page. It takes the company id and name from the launching intent,
 * posts the id and a stored sign value to the detail service on a worker thread, and parses the
 * reply into companydetailResponse. The worker puts a result code in a single Message and sends it
 * to the handler. The handler runs on the main thread and either fills the views, sends the user
 * to login, or shows an error toast.
 */
package com.daltaza.recruit.boss;

import android.app.Activity;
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
import com.daltaza.pojo.response.CompanyDetailResponse;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.view.CircleImageView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.image.AsyncImageLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class KfzlActivity_DW extends Activity implements View.OnClickListener{
	
	private ImageView bt_back;
	private CircleImageView iv_head;
	private TextView tv_com_id;
	private TextView tv_com_address;
	private TextView tv_com_tel;
	private TextView tv_com_license;
	private TextView tv_com_level;
	private TextView tv_com_project;
	private TextView tv_com_introduce;
	private TextView tv_title;
	private LinearLayout ll_home_star;
	
	private int id;
	private Bundle intentExtras;
	private String companyName;
    private String headUrl;
	private SharedPreferences sp;
	private CompanyDetailResponse companydetailResponse;
	private AsyncImageLoader imageLoader;
	private String result;
	private Map<String,String> map;
	private String url;
	
	/**
	 * 处理返回数据 
	 */
	private Handler handler = new Handler(){
		
		// Runs on the main thread, so it may touch views. Case 1 reads companydetailResponse,
		// which the worker thread set before sending the message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The head image path from the response is appended to the service base. The view
				// is tagged with the full URL so the download callback can tell whether the view
				// still wants this image.
				headUrl = "http://203.0.113.10/recruitService/" + companydetailResponse.getHeadImage();
				iv_head.setTag(headUrl);
				imageLoader = new AsyncImageLoader(KfzlActivity_DW.this);
				if (!TextUtils.isEmpty(headUrl)) {
					Bitmap bitmap = imageLoader.loadImage(iv_head, headUrl,new AsyncImageLoader.ImageDownloadedCallBack() {

								@Override
								public void onImageDownloaded(
										ImageView mImageView,
										Bitmap bitmap) {
									// Applies the bitmap only if the tag still matches headUrl, so
									// a late download cannot overwrite a newer image.
									if (mImageView.getTag() != null
											&& mImageView.getTag().equals(headUrl)) {
										mImageView.setImageBitmap(bitmap);
									}
								}
							});
					// A non-null return means the bitmap was available at once and is shown now.
					// Otherwise the callback shows it when the download finishes.
					if (bitmap != null) {
						iv_head.setImageBitmap(bitmap);
					}
				}
				// A missing level counts as zero, so five empty stars are drawn.
				Integer techLevel = companydetailResponse.getTechLevel();
				if (techLevel == null) {
					techLevel = 0;
				}
				// Draws filled stars, then empty ones up to five. For example, level 3 gives three
				// xx_1 icons and then two xx_2 icons.
				for(int i = 0;i < techLevel;i++){
					ImageView iv = new ImageView(KfzlActivity_DW.this);
					iv.setImageResource(R.drawable.xx_1);
					ll_home_star.addView(iv);
				}
				for(int i=0,size = 5-techLevel;i<size;i++){
					ImageView iv = new ImageView(KfzlActivity_DW.this);
					iv.setImageResource(R.drawable.xx_2);
					ll_home_star.addView(iv);
				}
				if(companydetailResponse.getCompanyName()!=null){
					tv_com_id.setText(companydetailResponse.getCompanyName());
				}
				if(companydetailResponse.getAddress()!=null){
					tv_com_address.setText(companydetailResponse.getAddress());
				}
				if(companydetailResponse.getPhone()!=null){
					String phone = companydetailResponse.getPhone();
					char[] ch = phone.toCharArray();
					// A phone value whose first two characters are not both digits gets smaller
					// blue text. "400…" keeps the default style, while "a1…" or a one-character
					// value is restyled.
					boolean digit = ch.length > 0 && Character.isDigit(ch[0]);
					boolean secondDigit = ch.length > 1 && Character.isDigit(ch[1]);
					if (digit == false || secondDigit == false) {
						tv_com_tel.setTextSize(14);
						tv_com_tel.setTextColor(getResources().getColor(R.color.blue));
					}
					tv_com_tel.setText(companydetailResponse.getPhone());
				}
				// Only an isRegister value of exactly 1 shows the positive label. Null or any
				// other value shows the negative one.
				if(companydetailResponse.getIsRegister()!=null){
					if(companydetailResponse.getIsRegister() == 1){
						tv_com_license.setText("是");
					}else{
						tv_com_license.setText("否");
					}
				}else{
					tv_com_license.setText("否");
				}
				// Rank 1 and rank 2 get their own labels. Any other non-null value, including 0,
				// falls to the third label, and null leaves the text empty.
				if(companydetailResponse.getRepairRank()!=null){
					if(companydetailResponse.getRepairRank()==1){
						tv_com_level.setText("一类");
					}else if(companydetailResponse.getRepairRank()==2){
						tv_com_level.setText("二类");
					}else{
						tv_com_level.setText("三类");
					}
				}else{
					tv_com_level.setText("");
				}
				if(companydetailResponse.getProject()!=null){
					tv_com_project.setText(companydetailResponse.getProject());
				}
				if(companydetailResponse.getDescription()!=null){
					tv_com_introduce.setText(companydetailResponse.getDescription());
				}
				break;
			case CommonConstant.NO_LOGIN:
				Toast.makeText(getApplicationContext(), "未登录，请先登录系统!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(KfzlActivity_DW.this,LoginActivity.class);
				startActivity(intent);
				// Finishing means that pressing back from the login screen does not return to this
				// unloaded page.
				finish();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * The extras are read before initView because initView puts companyName into the title.
	 * initClick runs after initView because bt_back must already be looked up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kfzl_dw);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		if(intent!=null){
			intentExtras = intent.getExtras();
			// getInt returns 0 when the "id" extra is absent, and that 0 is then sent as the id.
			id = intentExtras.getInt("id");
			companyName = intentExtras.getString("name")+"的资料";
		}
		initView();  
		initData();
		initClick();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		bt_back = (ImageView) findViewById(R.id.bt_com_back);
		iv_head = (CircleImageView)findViewById(R.id.iv_com_head);
		tv_com_id = (TextView)findViewById(R.id.tt_com_id);
		tv_com_address = (TextView)findViewById(R.id.tt_com_address);
		tv_com_tel = (TextView)findViewById(R.id.tt_contact);
		tv_com_license = (TextView)findViewById(R.id.tt_kfzl_license);
		tv_com_level = (TextView)findViewById(R.id.tt_kfzl_level);
		tv_com_project = (TextView)findViewById(R.id.tt_kfzl_project);
		tv_com_introduce = (TextView)findViewById(R.id.tt_kfzl_introduce);
		ll_home_star = (LinearLayout) findViewById(R.id.ll_home_star);
		tv_title = (TextView) findViewById(R.id.title);
		if(companyName!=null){
			tv_title.setText(companyName+"");
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initData() {
		map = new HashMap();
		map.put("id", String.valueOf(id));
		// The sign comes from the "config" preferences and is sent as an empty string if it was
		// never stored.
		map.put("sign", sp.getString("sign", ""));
		url = "http://203.0.113.10/recruitService/public/boss/detail";
		// The message is obtained once on the main thread, and the worker thread sets its what
		// code before sending it.
		final Message message = Message.obtain();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpResponse response = HttpUtil.postRequest(url, map, KfzlActivity_DW.this);
					// The body is parsed only on HTTP 200. Inside that, only the success code and
					// the not-logged-in code set a what value.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						result = EntityUtils.toString(response.getEntity());
						companydetailResponse = JsonUtil.fromJson(result, CompanyDetailResponse.class);
						if(CommonConstant.SUCCESS_CODE.equals(companydetailResponse.getCode())){
							message.what = 1;
						}else if(CommonConstant.NOT_LOGIN_CODE.equals(companydetailResponse.getCode())){
							message.what = CommonConstant.NO_LOGIN;
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol failures are reported as a URL error. Other I/O failures are
					// reported as a network error.
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// Sent after the try block, so the handler gets the message on success and after
				// either caught exception.
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * 初始化点击监听事件
	 */
	private void initClick() {
		bt_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_com_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Reports the page leaving and resuming to the Umeng analytics agent for session tracking.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
}
