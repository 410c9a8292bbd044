/*
 * Runs the launch screen: it shows the installed version name, then asks the server for the newest
 * version on a background thread while keeping the screen up for at least three seconds. The
 * result is posted as a Message to the handler, which either opens the update dialog or calls
 * enterHome; each error case shows a toast and then also calls enterHome. Accepting the update
 * downloads the APK to external storage with FinalHttp, compares its package name and signatures
 * with the installed app, and passes it to the package installer. enterHome starts a Timer that
 * keeps asking the server for new messages and broadcasts the answer, then opens MainActivity.
 */
package com.daltaza.recruit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.VersionPojo;
import com.daltaza.pojo.response.HasNewMessageResponse;
import com.daltaza.pojo.response.VersionResponse;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class WelcomeActivity extends Activity {
	private TextView tv_version;
	/**
	 * Filled by the version request thread and read later by showUpdateDialog, which runs only
	 * after SHOW_UPDATE_DIALOG was sent, so it is set by then.
	 */
	private VersionPojo versionPojo;
	private AlertDialog dialog_update;
	private SharedPreferences sp;
	/**
	 * Stays on the main thread's looper because the activity is created there, so each case may
	 * touch views, show toasts and start activities.
	 */
	private int id;
	private Timer timer;
	private TimerTask timerTask;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommonConstant.SHOW_UPDATE_DIALOG:
				showUpdateDialog();
				break;
			case CommonConstant.ENTER_HOME:
				enterHome();
				break;
			case CommonConstant.NETWORK_ERROR:// 网络异常
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case CommonConstant.JSON_ERROR:
				Toast.makeText(getApplicationContext(), "解析JSON失败", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case CommonConstant.URL_ERROR:
				Toast.makeText(getApplicationContext(), "URL出错", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		initView();
		initData();
		// Assigned before checkUpdate because enterHome, reached from every path of the check,
		// reads sp for the sign value.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		checkUpdate();
	}

	private void initData() {
		tv_version.setText(getVersionName());
	}

	/*
	 * 利用VersionName作为比对的标准,若旧版本一样,则进入主页面,若VersionName不一样则更新新版本
	 */
	private void checkUpdate() {
		// 子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				Long startTime = System.currentTimeMillis();
				// The message is final so the inner request thread can set its what field; this
				// thread sends it only after join, so that value is the one sent.
				final Message message = Message.obtain();
				Long dTime;
				try {
					Thread requestThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Map<String, String> map = new HashMap<String, String>();

								HttpResponse versionResponse = HttpUtil
										.postRequest(
												"http://203.0.113.10/recruitService/version/new",
												map, WelcomeActivity.this);
								if (versionResponse != null
										&& versionResponse.getStatusLine()
												.getStatusCode() == HttpStatus.SC_OK) {
									String data = EntityUtils
											.toString(versionResponse
													.getEntity());
									VersionResponse vretobj = new VersionResponse();
									try {
										vretobj = JsonUtil.fromJson(data,
												VersionResponse.class);

									} catch (Exception e) {
										e.printStackTrace();
										message.what = CommonConstant.JSON_ERROR;// 解析JSON失败
										return;
									}
									
									// Any code other than SUCCESS_CODE is treated like "no update"
									// and goes straight to the main screen.
									if (vretobj.getCode().equals(CommonConstant.SUCCESS_CODE)) {
										versionPojo = vretobj.getVersion();
										String version = versionPojo
												.getVersion();
										// This is an equality test, not an ordering: installed
										// "1.0" with server "1.1" prompts, server "0.9" would
										// prompt too, and an empty server version goes home.
										if (!TextUtils.isEmpty(version)
												&& !getVersionName().equals(
														version)) {
											message.what = CommonConstant.SHOW_UPDATE_DIALOG;// 提示更新
										} else {
											message.what = CommonConstant.ENTER_HOME;// 进入主页面
										}

									} else {
										message.what = CommonConstant.ENTER_HOME;// 进入主页面
									}

								} else {
									message.what = CommonConstant.NETWORK_ERROR;// 网络异常
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								message.what = CommonConstant.URL_ERROR;// URL错误
							} catch (IOException e) {
								e.printStackTrace();
								message.what = CommonConstant.NETWORK_ERROR;// 网络异常
							}
						}
					});
					requestThread.start();
					// 等待版本请求结束后再发送结果
					requestThread.join();

				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					Long endTime = System.currentTimeMillis();
					dTime = endTime - startTime;
					// Keeps the splash visible for at least three seconds: a request that took
					// 1200 ms is followed by an 1800 ms sleep, and one over 3000 ms adds no delay.
					if (dTime < 3000) {
						SystemClock.sleep(3000 - dTime);
					}
					handler.sendMessage(message);
				}

			}
		}).start();

	}

	private void check() {
		// 子线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				Long startTime = System.currentTimeMillis();
				final Message message = Message.obtain();
			}
		}).start();

	}

	/*
	 * 弹出更新对话框
	 */
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new Builder(this);
		View view = View.inflate(this, R.layout.dialog_update, null);
		TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_desc.setText(versionPojo.getDescription());
		Button bt_ok_dialog = (Button) view.findViewById(R.id.bt_ok_dialog);
		Button bt_cancel_dialog = (Button) view
				.findViewById(R.id.bt_cancel_dialog);
		bt_ok_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog_update is assigned before show() further down, so it is non-null by the
				// time a button can be pressed.
				dialog_update.dismiss();
				final ProgressDialog dialog = new ProgressDialog(
						WelcomeActivity.this);
				dialog.setTitle("新版本更新");
				dialog.setMessage("正在下载,请稍候...");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();
				dialog.setMax(100);
				FinalHttp finalHttp = new FinalHttp();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File file = Environment.getExternalStorageDirectory();
					// Saves to the root of external storage as "recruitAndroidClientt" plus the
					// server version, e.g. version "1.1" gives ".../recruitAndroidClientt1.1.apk".
					finalHttp.download(
							"http://203.0.113.10/recruitService/"
									+ versionPojo.getUrl(),

							file.getAbsolutePath() + "/recruitAndroidClientt"
									+ versionPojo.getVersion() + ".apk",
							new AjaxCallBack<File>() {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									t.printStackTrace();
									enterHome();
									Toast.makeText(getApplicationContext(),
											"下载失败", Toast.LENGTH_LONG).show();
								}

								@Override
								public void onLoading(long count, long current) {
									super.onLoading(count, current);
									// Scales bytes received to 0–100 to match setMax(100): 500000
									// of 2000000 bytes gives 25.
									int progress = (int) ((current * 100) / count);
									dialog.setProgress(progress);
								}

								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
									dialog.dismiss();
									// A file whose package name or signatures differ from this app
									// is deleted and not installed; the user is sent to the main
									// screen instead.
									if (!matchesInstalledSignature(t)) {
										t.delete();
										enterHome();
										Toast.makeText(getApplicationContext(),
												"下载失败", Toast.LENGTH_LONG).show();
										return;
									}
									// finish() only asks for the activity to close, so the
									// installer is still started on the next line.
									finish();
									installAPK(t);
								}

								private void installAPK(File t) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// Opens the file through a file URI with the APK MIME type so
									// the system package installer handles it.
									intent.setDataAndType(Uri.fromFile(t),
											"application/vnd.android.package-archive");
									startActivity(intent);

								}
							});
				} else {
					Toast.makeText(getApplicationContext(), "SD卡不可用...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		bt_cancel_dialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_update.dismiss();
				enterHome();
			}
		});

		dialog_update = builder.create();
		// Not cancelable, so the user must press one of the two buttons, and each button leads on
		// to either the download or enterHome.
		dialog_update.setCancelable(false);
		// Zero padding lets the custom layout fill the whole dialog.
		dialog_update.setView(view, 0, 0, 0, 0);
		dialog_update.show();
	}

	/*
	 * 暂时进入主页面
	 */
	protected void enterHome() {
		final Message message = Message.obtain();
		// Creates the timer and its task only on the first call for this activity instance.
		if (timer == null && timerTask == null) {
			timer = new Timer();

			timerTask = new TimerTask() {

				@Override
				public void run() {
					new Thread(new Runnable() {

						@Override
						public void run() {
							HttpResponse response = null;
							try {
								try {
									Map<String, String> map = new HashMap<String, String>();
									// The request carries the sign stored in the "config"
									// preferences, or an empty string when none is stored.
									map.put("sign", sp.getString("sign", ""));
									response = HttpUtil
											.postRequest(
													"http://203.0.113.10/recruitService//message/hasNewMessage",
													map, WelcomeActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A missing response or a non-200 status sends no broadcast and no
								// message; the next timer run tries again.
								if (response != null

										&& response.getStatusLine()
												.getStatusCode() == HttpStatus.SC_OK) {

									String data = EntityUtils
											.toString(response
													.getEntity());

									HasNewMessageResponse newMessageResponse = JsonUtil.fromJson(data, HasNewMessageResponse.class) ; 

									boolean isNew = newMessageResponse.isHasNewMessage();
									// Listeners tell the two outcomes apart by action:
									// "com.daltaza.newmessage" or "com.daltaza.nonewmessage".
									if (isNew) {
										// 发送广播
										Intent intent = new Intent();
										intent.setAction("com.daltaza.newmessage");
										sendBroadcast(intent);
									} else {
										// 发送广播

										Intent intent = new Intent();
										intent.setAction("com.daltaza.nonewmessage");
										sendBroadcast(intent);

									}

								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								// Errors go to the handler, which shows a toast and runs enterHome
								// again.
								message.what = CommonConstant.URL_ERROR;// URL错误
								handler.sendMessage(message);
							} catch (IOException e) {
								e.printStackTrace();
								message.what = CommonConstant.NETWORK_ERROR;// 网络异常
								handler.sendMessage(message);

							}
						}
					}).start();

				}
			};
		}
		// First run after 1 second, then every 500000 ms (8 min 20 s); the Timer is not cancelled
		// here, so it keeps running after this activity finishes.
		timer.schedule(timerTask, 1000, 500000);

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);

	}

	// 判断下载的安装包与当前程序的包名和签名是否一致
	private boolean matchesInstalledSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the signatures stored in the downloaded archive without installing it, to
			// compare them with those of the running package.
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures, or declares a
			// different package name.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals needs the same number of signatures, equal one by one in the same
			// order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 返回当前程序版本名
	private String getVersionName() {
		// Left as "" when the package lookup fails, so in checkUpdate any non-empty server version
		// then differs and triggers the update prompt.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
