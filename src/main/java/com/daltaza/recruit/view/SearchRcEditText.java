package com.daltaza.recruit.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 简历搜索框：确认搜索后查询简历，并通过广播把结果交给列表界面
 */
public class SearchRcEditText extends EditText implements TextView.OnEditorActionListener {

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Toast.makeText(getContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public SearchRcEditText(Context context) {
		this(context, null);
	}

	public SearchRcEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
				search();
			}
			return true;
		}
		return false;
	}

	private void search() {
		getContext().sendBroadcast(new Intent("com.daltaza.showLoading"));
		final SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		final Map<String, String> map = new HashMap<String, String>();
		String search = getText().toString().trim();
		if (!TextUtils.isEmpty(search)) {
			map.put("search", search);
		}
		map.put("type", ((Activity) getContext()).getIntent().getStringExtra("type"));
		map.put("page", CommonConstant.page + "");
		map.put("size", CommonConstant.size + "");
		if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
			map.put("sign", sp.getString("sign", ""));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/resume/queryResume", map, getContext());
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity());
						QueryResponse queryResponse = JsonUtil.fromJson(result, QueryResponse.class);
						List<ResumePojo> list = queryResponse.getResumeList();
						if (list == null) {
							list = new ArrayList<ResumePojo>();
						}
						Intent intent = new Intent("com.daltaza.searchRcList");
						intent.putExtra("resumeList", (Serializable) list);
						getContext().sendBroadcast(intent);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = 4;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = 3;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
