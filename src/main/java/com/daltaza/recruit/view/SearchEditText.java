/*
 * Abstract single-line search field that runs a query when the user confirms with the search key
 * or Enter. search() can broadcast a loading action first. It builds the form from the subclass's
 * params() on the UI thread, then posts to url() on a new thread. On HTTP 200 it broadcasts the
 * Intent that result() builds from the body. Network and protocol failures go as messages to a
 * Handler, which shows a toast. Subclasses supply url, params and result, and can use pageParams
 * for list-style paging queries.
 */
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
import com.daltaza.util.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 搜索框：用户确认(键盘搜索键或回车)后在后台查询，并通过广播把结果交给列表界面
 */
public abstract class SearchEditText extends EditText implements TextView.OnEditorActionListener {

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view, so the
	 * toasts below run there, not on the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A message whose what matches neither constant shows nothing. The worker sends a
			// message after every request, including successful ones.
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 查询前是否广播com.daltaza.showLoading */
	private final boolean showLoading;

	public SearchEditText(Context context, AttributeSet attrs, boolean showLoading) {
		super(context, attrs);
		this.showLoading = showLoading;
		// Single-line mode makes Enter trigger an editor action instead of inserting a newline,
		// and the search IME action gives the keyboard a search key.
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		setOnEditorActionListener(this);
	}

	/** 查询地址 */
	protected abstract String url();

	/** 查询参数 */
	protected abstract Map<String, String> params(SharedPreferences sp);

	/** 把服务器的回答做成要广播的结果 */
	protected abstract Intent result(String json);

	/** 列表界面的分页查询参数：关键字、列表界面的type、第一页、签名 */
	protected Map<String, String> pageParams(SharedPreferences sp) {
		Map<String, String> map = new HashMap<String, String>();
		String search = getText().toString().trim();
		if (!TextUtils.isEmpty(search)) {
			map.put("search", search);
		}
		// This requires the view's context to be the Activity itself. A missing "type" extra
		// becomes null, and HttpUtil.postRequest then leaves that parameter out.
		map.put("type", ((Activity) getContext()).getIntent().getStringExtra("type"));
		// Every search asks for the first page, with the page and size held in CommonConstant.
		map.put("page", CommonConstant.page + "");
		map.put("size", CommonConstant.size + "");
		// The sign is only sent when the "config" preferences hold a non-empty one.
		if (!TextUtils.isEmpty(sp.getString("sign", ""))) {
			map.put("sign", sp.getString("sign", ""));
		}
		return map;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key fires both a down and an up event. Searching only on up, or when no
		// event exists (an IME action), gives one search per press. Returning true consumes both
		// events.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
				search();
			}
			return true;
		}
		return false;
	}

	private void search() {
		if (showLoading) {
			getContext().sendBroadcast(new Intent("com.daltaza.showLoading"));
		}
		// Params are read on the UI thread before the worker starts, so getText() and the
		// preferences are read here, not on the background thread.
		final Map<String, String> map = params(getContext().getSharedPreferences("config", Context.MODE_PRIVATE));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					HttpResponse response = HttpUtil.postRequest(url(), map, getContext());
					// A non-200 status broadcasts nothing and sends a message with what left at
					// its default.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// result() parses the body on the worker thread. The broadcast Intent
						// reaches whichever receivers listen for its action.
						getContext().sendBroadcast(result(EntityUtils.toString(response.getEntity())));
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// This is sent whether the request succeeded or failed.
				handler.sendMessage(message);
			}
		}).start();
	}
}
