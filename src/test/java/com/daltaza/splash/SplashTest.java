package com.daltaza.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.w.song.widget.navigation.PressNavigationBar;

import com.daltaza.AppTestCase;
import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.WelcomeActivity;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash's update prompt and download, and the new-message polling after it. */
public class SplashTest extends AppTestCase {

	@Test
	public void newerVersionPromptsDownloadsAndRefusesAForeignFile() {
		server.setVersion("1.1", "修复了聊天的问题", "recruit-1.1.apk", "not a package".getBytes(StandardCharsets.UTF_8));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		assertEquals("1.0", text(welcome.getWindow().getDecorView(), R.id.tv_version));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了聊天的问题", text(prompt.getWindow().getDecorView(), R.id.tv_desc));
		prompt.findViewById(R.id.bt_ok_dialog).performClick();
		assertFalse(prompt.isShowing());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitToast("下载失败");
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "recruitAndroidClientt1.1.apk").exists());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterEntersTheMainScreen() {
		server.setVersion("1.1", "修复了聊天的问题", "recruit-1.1.apk", new byte[] {1});
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_cancel_dialog).performClick();
		next(welcome, MainActivity.class);
	}

	@Test
	public void sameVersionOrNoServerEntersWithoutPrompt() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		next(welcome, MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		server.stop();
		WelcomeActivity offline = launch(WelcomeActivity.class);
		waitFor(() -> shadowOf(offline).peekNextStartedActivity() != null);
		next(offline, MainActivity.class);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a server that answers 500, then a page that is not JSON: a toast each, and the splash still enters
		byte[][] page = {null};
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		broken.createContext("/", ex -> {
			ex.sendResponseHeaders(page[0] == null ? 500 : 200, page[0] == null ? -1 : page[0].length);
			if (page[0] != null) ex.getResponseBody().write(page[0]);
			ex.close();
		});
		broken.start();
		try {
			WelcomeActivity failing = launch(WelcomeActivity.class);
			waitFor(() -> shadowOf(failing).peekNextStartedActivity() != null);
			next(failing, MainActivity.class);
			assertEquals(2, ShadowToast.shownToastCount());
			page[0] = "<html>请先登录</html>".getBytes(StandardCharsets.UTF_8);
			WelcomeActivity portal = launch(WelcomeActivity.class);
			waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
			next(portal, MainActivity.class);
			assertEquals("解析JSON失败", ShadowToast.getTextOfLatestToast());
		} finally {
			broken.stop(0);
		}
	}

	@Test
	public void unreadMessagesLightTheDotsAndReadingClearsThem() {
		String other = register("13800000002", "secret1", 0);
		signIn("13800000001", 1);
		post("chat/send", "sign", other, "to", "" + server.userId("13800000001"), "content", "在吗");
		// The splash's timer asks 1 s after it opens the main screen: open that screen first, so that
		// its receivers listen before the answer, whatever the machine's load.
		MainActivity main = launch(MainActivity.class);
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		View dot = main.findViewById(R.id.iv_newmsg);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		click(main, R.id.user_center);
		UserSettingActivity_RC centre = next(main, UserSettingActivity_RC.class);
		View centreDot = centre.findViewById(R.id.usi_wdxx).findViewById(R.id.iv_usersetting_new);
		waitFor(() -> centreDot.getVisibility() == View.VISIBLE);
		click(centre, R.id.usi_wdxx);
		ShadowActivity.IntentForResult request = shadowOf(centre).getNextStartedActivityForResult();
		shadowOf(centre).getNextStartedActivity();
		ActivityMessage_RC messages = launch(ActivityMessage_RC.class, request.intent);
		((PressNavigationBar) messages.findViewById(R.id.navigationbartest_ui_PressNavigationBar)).getChildAt(1)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView list = (ListView) messages.findViewById(R.id.ll_message);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
		assertEquals(0, server.unreadMessages("13800000001", 3));

		messages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(messages::isFinishing);
		Intent result = shadowOf(messages).getResultIntent();
		assertEquals(2, shadowOf(messages).getResultCode());
		shadowOf(centre).receiveResult(request.intent, 2, result);
		waitFor(() -> dot.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, centreDot.getVisibility());
	}
}
