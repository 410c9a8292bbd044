package com.daltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.response.LoginResponse;
import com.daltaza.pojo.response.QueryResponse;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.HttpUtil;
import com.daltaza.util.JsonUtil;
import com.daltaza.util.LoginUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecruitServer;

/** Robolectric host for the app's screens, with a fresh stub server on the proxy port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final int PORT = Integer.getInteger("stub.port", 18089);
	protected static final String API = "http://203.0.113.10/recruitService/";
	protected RecruitServer server;

	@Before
	public void startServer() throws Exception {
		server = new RecruitServer();
		server.start(PORT);
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences sp() {
		return app().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Runs what the app's worker threads post to the main looper until the condition holds. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("condition not reached");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's worker threads answer for a while, running what they post. */
	protected void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The first position that a search of type 1 lists. */
	protected PositionPojo firstPosition() {
		return JsonUtil.fromJson(post("query", "type", "1").toJSONString(), QueryResponse.class).getPositionList().get(0);
	}

	protected GwDetailActivity positionScreen(PositionPojo p) {
		return launch(GwDetailActivity.class, new Intent(app(), GwDetailActivity.class).putExtra("positionPojo", p));
	}

	/** The activity that {@code from} started last, built as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return launch(expected, intent);
	}

	/** Waits until the activity started another, and returns that intent. */
	protected Intent started(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	protected void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the positive button of the latest dialog. */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Row i of the list's own items, after its header rows. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Posts a form to the stub server through the app's own HttpUtil. */
	protected JSONObject post(String path, String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
		try {
			return JSON.parseObject(EntityUtils.toString(HttpUtil.postRequest(API + path, map, app()).getEntity(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user (status 1 talent, 0 employer) and returns its sign. */
	protected String register(String phone, String password, int status) {
		post("randCode", "phone", phone);
		JSONObject r = post("register", "username", phone, "password", password, "status", "" + status,
				"checkCode", server.smsCode(phone));
		assertEquals("0", r.getString("code"));
		return r.getString("sign");
	}

	/** Registers and signs in as the app does after its login screen. */
	protected String signIn(String phone, int status) {
		register(phone, "secret1", status);
		JSONObject r = post("login", "username", phone, "password", "secret1", "status", "" + status);
		LoginResponse login = JSON.parseObject(r.toJSONString(), LoginResponse.class);
		LoginUtil.save2Sp(login.getUser(), phone, "secret1", login.getSign(), "1.0", sp());
		return login.getSign();
	}

	/** A finger pull on the list: down at its top, or up after scrolling to its end, as a user would. */
	protected void pull(Activity activity, int id, boolean down) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(id);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> !ptr.isRefreshing());
		layout(activity);
		int direction = down ? -1 : 1;
		for (int i = 0; i < 50 && lv.canScrollList(direction); i++) {
			lv.scrollListBy(direction * 400);
			layout(activity);
		}
		float y = ptr.getHeight() / 2f, dy = (down ? 1 : -1) * ptr.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
		assertTrue("the pull was not taken", ptr.isRefreshing());
	}

	/** A pull-up while the server is down ends: the network toast, the refresh completed. The server is back after it. */
	protected void failedPullUp(Activity activity, int id) {
		server.stop();
		ShadowToast.reset();
		pull(activity, id, false);
		waitToast("网络连接异常");
		waitFor(() -> !((PullToRefreshListView) activity.findViewById(id)).isRefreshing());
		try {
			server.start(PORT);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}
}
