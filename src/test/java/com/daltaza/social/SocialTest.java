package com.daltaza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.w.song.widget.navigation.PressNavigationBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.AppTestCase;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.LoginResponse;
import com.daltaza.recruit.ChatActivity;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.WdscActivity;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.KfzlActivity;
import com.daltaza.util.LoginUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Favourites and chat between an employer and a talent. */
public class SocialTest extends AppTestCase {
	private static final String TALENT = "13800000001", BOSS = "13800000002", OTHER = "13800000003";

	@Test
	public void favouritesListNarrowOpenAndUnfollow() {
		String talent = register(TALENT, "secret1", 1);
		post("employee/detail/update", "sign", talent, "nickname", "张师傅");
		post("employee/resume/add", "sign", talent, "positionName", "汽车机修工", "moneyLevel", "5", "address", "杭州",
				"contactWay", TALENT, "experience", "五年");
		String other = register(OTHER, "secret1", 0);
		post("boss/detail/update", "sign", other, "companyName", "李记车行");
		String boss = signIn(BOSS, 0);
		post("friend/follow", "sign", boss, "id", "" + server.userId(OTHER));
		ResumePojo resume = JSON.parseObject(post("employee/resume", "sign", talent).getJSONArray("resumeList").getString(0),
				ResumePojo.class);

		MpDetailActivity detail = launch(MpDetailActivity.class, new Intent(app(), MpDetailActivity.class).putExtra("resumePojo", resume));
		settle(500);
		click(detail, R.id.bt_sc);
		waitFor(() -> "取消".equals(text(detail.getWindow().getDecorView(), R.id.bt_sc)));

		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		click(centre, R.id.usi_wdsc);
		WdscActivity wdsc = next(centre, WdscActivity.class);
		ListView list = (ListView) wdsc.findViewById(R.id.lv_user_setting_sc);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View company = row(list, 0), person = row(list, 1);
		assertEquals("李记车行", text(company, R.id.tv_sc_name));
		assertEquals("", text(company, R.id.tv_sc_status));
		assertEquals("张师傅", text(person, R.id.tv_sc_name));
		assertEquals("(普通员工)", text(person, R.id.tv_sc_status));
		assertEquals(R.drawable.xx_1, star(person, R.id.ll_sc_xx1));
		assertEquals(R.drawable.xx_2, star(person, R.id.ll_sc_xx2));
		server.setTechLevel(TALENT, 0);
		ListView ungraded = (ListView) launch(WdscActivity.class).findViewById(R.id.lv_user_setting_sc);
		waitFor(() -> ungraded.getAdapter() != null && ungraded.getAdapter().getCount() == 2);
		assertEquals("", text(row(ungraded, 1), R.id.tv_sc_status));

		person.findViewById(R.id.tv_sc_head).performClick();
		Intent profile = shadowOf(wdsc).getNextStartedActivity();
		assertEquals(KfzlActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(server.userId(TALENT), profile.getIntExtra("id", -1));
		person.findViewById(R.id.bt_sc_lt).performClick();
		Intent chat = shadowOf(wdsc).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(server.userId(TALENT), chat.getIntExtra("id", -1));

		TextView search = (TextView) wdsc.findViewById(R.id.search_str);
		search.setText("张");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("张师傅", text(row(list, 0), R.id.tv_sc_name));

		row(list, 0).findViewById(R.id.bt_sc_cancel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要取消收藏对方吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("成功取消收藏!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, post("friend", "sign", boss).getJSONArray("friendList").size());

		MpDetailActivity again = launch(MpDetailActivity.class, new Intent(app(), MpDetailActivity.class).putExtra("resumePojo", resume));
		settle(1000);
		assertEquals("收藏", text(again.getWindow().getDecorView(), R.id.bt_sc));
	}

	@Test
	public void employerWritesTalentReadsAndAnswers() throws Exception {
		String talent = register(TALENT, "secret1", 1);
		String boss = signIn(BOSS, 0);
		post("boss/detail/update", "sign", boss, "companyName", "李记车行");
		ChatActivity bossChat = launch(ChatActivity.class, chatWith(TALENT));
		LinearLayout bossLines = (LinearLayout) bossChat.findViewById(R.id.chat_layout);
		waitFor(() -> bossLines.getChildCount() == 1);
		click(bossChat, R.id.bt_post);
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		type(bossChat, R.id.et_post, "明天来面试吗");
		click(bossChat, R.id.bt_post);
		waitFor(() -> lines(bossLines).contains("me:明天来面试吗"));
		assertEquals("", text(bossChat.getWindow().getDecorView(), R.id.et_post));
		assertTrue(post("message/hasNewMessage", "sign", talent).getBooleanValue("hasNewMessage"));

		useAccount(TALENT, 1);
		ActivityMessage_RC messages = launch(ActivityMessage_RC.class);
		View chatTab = ((PressNavigationBar) messages.findViewById(R.id.navigationbartest_ui_PressNavigationBar)).getChildAt(1);
		chatTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView list = (ListView) messages.findViewById(R.id.ll_message);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("李记车行", text(row, R.id.tv_other_name));
		assertEquals("明天来面试吗", text(row, R.id.tv_message));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_isnew).getVisibility());
		list.performItemClick(row, 0, 0);
		waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
		ChatActivity talentChat = next(messages, ChatActivity.class);
		assertEquals(server.userId(BOSS), talentChat.getIntent().getIntExtra("id", -1));
		LinearLayout talentLines = (LinearLayout) talentChat.findViewById(R.id.chat_layout);
		waitFor(() -> lines(talentLines).equals(Arrays.asList("them:明天来面试吗")));
		assertFalse(post("message/hasNewMessage", "sign", talent).getBooleanValue("hasNewMessage"));
		type(talentChat, R.id.et_post, "可以，上午十点");
		click(talentChat, R.id.bt_post);
		waitFor(() -> lines(talentLines).contains("me:可以，上午十点"));

		useAccount(BOSS, 0);
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) field(bossChat, "pool"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> lines(bossLines).contains("them:可以，上午十点"));
		assertTrue(pool.wasResourcePlayed(R.raw.msg));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle(500);
		assertEquals(1, lines(bossLines).stream().filter("them:可以，上午十点"::equals).count());
	}

	@Test
	public void historyPagesFromTheNewestBackwards() {
		String talent = register(TALENT, "secret1", 1);
		signIn(BOSS, 0);
		for (int i = 1; i <= 21; i++) post("chat/send", "sign", talent, "to", "" + server.userId(BOSS), "content", "第" + i + "句");
		ChatActivity chat = launch(ChatActivity.class, chatWith(TALENT));
		LinearLayout lines = (LinearLayout) chat.findViewById(R.id.chat_layout);
		waitFor(() -> lines(lines).size() == 20);
		assertEquals("them:第2句", lines(lines).get(0));
		assertEquals("them:第21句", lines(lines).get(19));
		click(chat, R.id.pre);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		click(chat, R.id.next);
		waitFor(() -> lines(lines).equals(Arrays.asList("them:第1句")));
		click(chat, R.id.next);
		waitToast("已经是最后一页了");
		assertEquals(Arrays.asList("them:第1句"), lines(lines));
		click(chat, R.id.pre);
		waitFor(() -> lines(lines).size() == 20);
		click(chat, R.id.pre);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		// an answer without lines (here: the account was frozen meanwhile) kills no thread
		List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		server.freeze(BOSS);
		click(chat, R.id.next);
		settle(1000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("[]", died.toString());
	}

	@Test
	public void pagingTheHistoryKeepsOnePollSoNoNewLineIsLost() {
		signIn(TALENT, 1);
		String boss = register(BOSS, "secret1", 0);
		post("boss/position/add", "sign", boss, "positionName", "汽车电工", "moneyLevel", "3", "address", "北京");
		for (int i = 1; i <= 21; i++) post("chat/send", "sign", boss, "to", "" + server.userId(TALENT), "content", "第" + i + "句");
		GwDetailActivity detail = positionScreen(firstPosition());
		click(detail, R.id.bt_lt);
		ChatActivity chat = next(detail, ChatActivity.class);
		LinearLayout lines = (LinearLayout) chat.findViewById(R.id.chat_layout);
		waitFor(() -> lines(lines).size() == 20);
		settle(500);
		for (int i = 0; i < 2; i++) {
			click(chat, R.id.next);
			waitFor(() -> lines(lines).size() == 1);
			click(chat, R.id.pre);
			waitFor(() -> lines(lines).size() == 20);
		}
		List<String> sent = new ArrayList<String>();
		for (int i = 1; i <= 5; i++) {
			post("chat/send", "sign", boss, "to", "" + server.userId(TALENT), "content", "新" + i);
			sent.add("them:新" + i);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> lines(lines).size() >= 25);
		settle(300);
		assertEquals(sent, lines(lines).subList(20, lines(lines).size()));
	}

	@Test
	public void pollingGoesOnAfterAFailedPollAndStopsWithTheScreen() throws Exception {
		String talent = register(TALENT, "secret1", 1);
		signIn(BOSS, 0);
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, chatWith(TALENT)).setup();
		LinearLayout lines = (LinearLayout) screen.get().findViewById(R.id.chat_layout);
		waitFor(() -> lines.getChildCount() == 1);
		settle(500);
		server.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitToast("网络连接异常");
		server.start(PORT);
		post("chat/send", "sign", talent, "to", "" + server.userId(BOSS), "content", "还在吗");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> lines(lines).contains("them:还在吗"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		screen.pause().stop().destroy();
		settle(500);
		post("chat/send", "sign", talent, "to", "" + server.userId(BOSS), "content", "走了吗");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		settle(500);
		assertEquals(Arrays.asList("them:还在吗"), lines(lines));
	}

	private Intent chatWith(String phone) {
		return new Intent(app(), ChatActivity.class).putExtra("id", server.userId(phone));
	}

	/** Logs in as an account registered before, as the login screen does. */
	private void useAccount(String phone, int status) {
		JSONObject r = post("login", "username", phone, "password", "secret1", "status", "" + status);
		LoginResponse login = JSON.parseObject(r.toJSONString(), LoginResponse.class);
		LoginUtil.save2Sp(login.getUser(), phone, "secret1", login.getSign(), "1.0", sp());
	}


	private static int star(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The chat lines shown, "me:" for one's own (head on the right), "them:" for the other side's. */
	private static List<String> lines(LinearLayout layout) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i).findViewById(R.id.tv_chat);
			if (tv != null) out.add((((ViewGroup) tv.getParent()).getChildAt(0) == tv ? "me:" : "them:") + tv.getText());
		}
		return out;
	}

	private static Object field(Activity activity, String name) throws Exception {
		java.lang.reflect.Field f = activity.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}
}
