/*
 * Lets the user pick a picture from the media store, preview it and send it as the new head image.
 * onActivityResult reads the chosen image fully into the image byte array. upload then posts it
 * Base64-encoded with the stored sign on a new thread, and that thread reports back through
 * handler, which runs on the main thread and shows a toast. On a success code, the returned head
 * image value is saved to the config preferences under headImg and the screen closes.
 */
package com.daltaza.recruit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.response.UpdateHeadImageResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 修改头像：从相册选择图片，预览后上传
 */
public class UpLoadImageActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private static final int CHOOSE_IMAGE = 1;
	private ImageView iv_fh;
	private ImageView imgview;
	private Button bt_choose;
	private Button bt_upload;
	private SharedPreferences sp;
	/**
	 * Null until a pick is read successfully; the upload button refuses to send while it is null.
	 */
	private byte[] image;

	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may show
	 * toasts and call finish; what 1 is success, and what 2 is a server rejection with the
	 * server's desc in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "头像上传失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.NETWORK_ERROR:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_head);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		imgview = (ImageView) findViewById(R.id.imgview);
		bt_choose = (Button) findViewById(R.id.bt_choose);
		bt_upload = (Button) findViewById(R.id.bt_upload);
		iv_fh.setOnClickListener(this);
		bt_choose.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fh:
			finish();
			break;
		case R.id.bt_choose:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, CHOOSE_IMAGE);
			break;
		case R.id.bt_upload:
			if (image == null) {
				Toast.makeText(getApplicationContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
			} else {
				upload();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker or getting no URI leaves any earlier image in place.
		if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				// Copies the stream in 4096-byte chunks until read returns -1, so the whole file
				// sits in memory.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				image = out.toByteArray();
				// decodeByteArray returns null for bytes it can't decode, which clears the
				// preview.
				imgview.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void upload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				Map<String, String> map = new HashMap<String, String>();
				// An empty sign is sent when none has been stored.
				map.put("sign", sp.getString("sign", ""));
				// NO_WRAP keeps the encoded image on one line, with no newline characters in the
				// form value.
				map.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
				try {
					HttpResponse response = HttpUtil.postRequest("http://203.0.113.10/recruitService/headImage/update", map, UpLoadImageActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						UpdateHeadImageResponse res = JsonUtil.fromJson(result, UpdateHeadImageResponse.class);
						if (CommonConstant.SUCCESS_CODE.equals(res.getCode())) {
							// commit writes to disk synchronously; this runs on the worker thread,
							// not the main thread.
							sp.edit().putString("headImg", res.getHeadImage()).commit();
							message.what = 1;
						} else {
							message.what = 2;
							message.obj = res.getDesc();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					message.what = CommonConstant.URL_ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					message.what = CommonConstant.NETWORK_ERROR;
				}
				// Every path ends here, so the handler receives exactly one message per upload.
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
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
