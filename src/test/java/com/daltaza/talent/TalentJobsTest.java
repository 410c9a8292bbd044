/*
 * Tests the talent side of the app through its screens: creating, editing, viewing, taking
 * offline, refreshing and deleting resumes, then the list of applications and the three-tab
 * message centre. Each test seeds server state with direct `post` calls, such as an employer from
 * `employer()` and resumes from `addResume`. It then launches activities and hands each started
 * activity's result back to its caller with `receiveResult`, because screens launched separately
 * are not chained for it. Server answers checked afterwards confirm what the screens sent.
 * `keepsCount` and `confirmNow` pause the main looper around a worker thread's list update, so a
 * list's own count can be compared with its adapter's before the update is applied.
 */
package com.daltaza.talent;

import static com.daltaza.talent.TalentProfileTest.PHONE;
import static com.daltaza.talent.TalentProfileTest.headWidth;
import static com.daltaza.talent.TalentProfileTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.AppTestCase;
import com.daltaza.recruit.ChatActivity;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.SearchCityActivity;
import com.daltaza.recruit.SelectGwActivity;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.MpAddActivity;
import com.daltaza.recruit.client.MpEditActivity;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.client.WdgwActivity;
import com.daltaza.recruit.client.ZzmpActivity;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** The talent's resumes, applications and messages, driven through their screens. */
public class TalentJobsTest extends AppTestCase {
	/**
	 * Employer phone number; `messagesListInvitationsChatsAndSystemNotes` looks up its user id to
	 * check the chat target.
	 */
	static final String BOSS = "13611112222";

	/** An employer with a company and one position 汽车机修工; returns its sign. */
	String employer() {
		// The third argument is 0 here, while the talent side signs in with 1.
		String boss = register(BOSS, "secret1", 0);
		post("boss/detail/update", "companyName", "顺达汽修", "bossName", "王经理", "address", "北京市", "contactWay", "010-12345678", "sign", boss);
		post("boss/position/add", "positionName", "汽车机修工", "moneyLevel", "3", "address", "北京市朝阳区", "contactWay", "010-12345678",
				"description", "发动机维修", "sign", boss);
		return boss;
	}

	/**
	 * Takes the array named `list` from a server answer and returns its element 0's id. A missing
	 * array or an empty one makes this throw rather than return null.
	 */
	String firstId(JSONObject answer, String list) {
		return answer.getJSONArray(list).getJSONObject(0).getString("id");
	}

	/**
	 * A code of "0" is what the server answers on success, so a duplicate or unknown position
	 * fails the calling test here.
	 */
	void addResume(String sign, String position) {
		assertEquals("0", post("employee/resume/add", "positionName", position, "moneyLevel", "3", "address", "北京市", "contactWay",
				"13912345678", "experience", "五年经验", "sign", sign).getString("code"));
	}

	String rowText(ListView list, int i, int id) {
		return text(row(list, i), id);
	}

	/** Who an employer's resume search finds, newest first. */
	JSONArray employerSearch() {
		// Searched without a sign, so it shows what any employer sees; it changes count as resumes
		// go offline and online.
		return post("query", "type", "0").getJSONArray("resumeList");
	}

	@Test
	public void resumeIsMadeWithThePickersEditedAndViewed() throws Exception {
		String sign = signIn(PHONE, 1);
		ZzmpActivity mine = launch(ZzmpActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.ll_mplist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		click(mine, R.id.bt_mp_zzmp);
		Intent addIntent = shadowOf(mine).getNextStartedActivity();
		MpAddActivity add = launch(MpAddActivity.class, addIntent);

		click(add, R.id.et_mpadd_gw);
		Intent gwIntent = shadowOf(add).getNextStartedActivity();
		SelectGwActivity gw = launch(SelectGwActivity.class, gwIntent);
		GridView grid = (GridView) gw.findViewById(R.id.gl_position_list);
		waitFor(() -> grid.getAdapter() != null);
		// Item 0 of the position grid is 汽车机修工, as the form check after it shows.
		grid.performItemClick(null, 0, 0);
		// The picker's result has to be handed back by hand before the form shows the chosen
		// position.
		shadowOf(add).receiveResult(gwIntent, shadowOf(gw).getResultCode(), shadowOf(gw).getResultIntent());
		click(add, R.id.et_addmp_money);
		// Item 3 of the salary dialog is shown as "2000-2999" and stored as moneyLevel "3", both
		// checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		click(add, R.id.et_addmp_city);
		Intent cityIntent = shadowOf(add).getNextStartedActivity();
		SearchCityActivity city = launch(SearchCityActivity.class, cityIntent);
		ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
		// Read before the click so it can be compared with what the form and the server hold;
		// trimmed because the list item may carry spaces.
		String cityName = ((String) cities.getAdapter().getItem(0)).trim();
		cities.performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		View form = add.getWindow().getDecorView();
		assertEquals("汽车机修工", text(form, R.id.et_mpadd_gw));
		assertEquals("2000-2999", text(form, R.id.et_addmp_money));
		assertEquals(cityName, text(form, R.id.et_addmp_city));
		type(add, R.id.et_addmp_phone, "13912345678");
		type(add, R.id.et_addmp_workdesc, "五年发动机维修经验");
		click(add, R.id.bt_mp_add);
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		// Element 0 is the resume just added, since it is the only one.
		JSONObject held = post("employee/resume", "sign", sign).getJSONArray("resumeList").getJSONObject(0);
		assertEquals("3", held.getString("moneyLevel"));
		assertEquals(cityName, held.getString("address"));

		// Delivering the add screen's result makes the list reload on a worker thread; until that
		// thread's post runs, the list must not disagree with its adapter.
		keepsCount(list, () -> shadowOf(mine).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent()));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("应聘岗位: 汽车机修工", rowText(list, 0, R.id.tv_mp_item_gw));
		row(list, 0).findViewById(R.id.tv_mp_item_update).performClick();
		// The update button's intent carries the resume to the edit screen, whose salary field is
		// filled from it.
		Intent editIntent = started(mine);
		MpEditActivity edit = launch(MpEditActivity.class, editIntent);
		assertEquals("2000-2999", text(edit.getWindow().getDecorView(), R.id.et_addmp_money));
		type(edit, R.id.et_addmp_workdesc, "十年发动机维修经验");
		click(edit, R.id.bt_mp_edit);
		waitToast("操作成功");
		// Result code 1 is what the list screen reloads on, delivered below.
		assertEquals(1, shadowOf(edit).getResultCode());
		assertEquals("十年发动机维修经验", post("employee/resume", "sign", sign).getJSONArray("resumeList").getJSONObject(0).getString("experience"));

		// The reload sets a new adapter, so the wait compares identity with the old one instead of
		// a count that stays at 1.
		Object before = list.getAdapter();
		shadowOf(mine).receiveResult(editIntent, 1, shadowOf(edit).getResultIntent());
		waitFor(() -> list.getAdapter() != before);
		row(list, 0).findViewById(R.id.ck).performClick();
		MpDetailActivity view = next(mine, MpDetailActivity.class);
		assertEquals("十年发动机维修经验", text(view.getWindow().getDecorView(), R.id.tv_gzjy));
		assertEquals("2000-2999", text(view.getWindow().getDecorView(), R.id.tv_gzdy));
		// The detail screen's head image settles at a 64-pixel-wide bitmap for a talent who
		// uploaded none.
		waitFor(() -> headWidth((ImageView) view.findViewById(R.id.siv_home_head)) == 64);
	}

	@Test
	public void resumeGoesOfflineAndOnlineIsRefreshedAndDeleted() {
		String boss = employer();
		String sign = signIn(PHONE, 1);
		addResume(sign, "汽车机修工");
		addResume(sign, "汽车电工");
		// Element 1 is the first resume added, because the server lists resumes newest first; only
		// this one applies to the employer's position.
		String older = post("employee/resume", "sign", sign).getJSONArray("resumeList").getJSONObject(1).getString("id");
		post("employee/position/apply", "resumeId", older, "positionId", firstId(post("boss/position", "sign", boss), "positionList"), "sign", sign);
		assertEquals(2, employerSearch().size());

		ZzmpActivity mine = launch(ZzmpActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.ll_mplist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The screen lists in the same order, so the older resume is row 1.
		assertEquals("应聘岗位: 汽车机修工", rowText(list, 1, R.id.tv_mp_item_gw));
		row(list, 1).findViewById(R.id.tv_mp_item_downline).performClick();
		waitToast("操作成功");
		// After going offline the row's online button turns blue, so it can be pressed again.
		assertEquals(mine.getResources().getColor(R.color.blue), ((TextView) row(list, 1).findViewById(R.id.tv_mp_item_online)).getCurrentTextColor());
		assertEquals(1, employerSearch().size());
		// Reset so that the next `waitToast` waits for a new toast instead of matching the
		// previous one with the same text.
		ShadowToast.reset();
		row(list, 1).findViewById(R.id.tv_mp_item_online).performClick();
		waitToast("操作成功");
		assertEquals(2, employerSearch().size());

		ShadowToast.reset();
		row(list, 1).findViewById(R.id.tv_mp_item_refresh).performClick();
		waitToast("操作成功");
		// Refreshing moves the older resume to the top both on screen and in the employer's
		// search.
		waitFor(() -> rowText(list, 0, R.id.tv_mp_item_gw).equals("应聘岗位: 汽车机修工"));
		assertEquals(older, employerSearch().getJSONObject(0).getString("id"));

		row(list, 0).findViewById(R.id.tv_mp_item_delete).performClick();
		confirm();
		// Deleting the resume also removes the application made with it, checked on the server
		// below.
		waitToast("删除成功!");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("应聘岗位: 汽车电工", rowText(list, 0, R.id.tv_mp_item_gw));
		assertEquals(1, post("employee/resume", "sign", sign).getJSONArray("resumeList").size());
		assertTrue(post("employee/position", "sign", sign).getJSONArray("applyList").isEmpty());
	}

	@Test
	public void resumeAddAnswers419And418AndNotLoggedIn() {
		String sign = signIn(PHONE, 1);
		addResume(sign, "汽车机修工");
		MpAddActivity add = launch(MpAddActivity.class);
		type(add, R.id.et_mpadd_gw, "汽车机修工");
		click(add, R.id.bt_mp_add);
		// A resume for 汽车机修工 already exists from `addResume`, so the same name is refused.
		waitToast("不能重复制作应聘岗位名称相同的名片！");
		type(add, R.id.et_mpadd_gw, "飞行员");
		click(add, R.id.bt_mp_add);
		waitToast("无此岗位！");
		assertFalse(add.isFinishing());

		// Appending "0" leaves a stored sign the server doesn't recognise.
		sp().edit().putString("sign", sign + "0").commit();
		MpAddActivity stale = launch(MpAddActivity.class);
		type(stale, R.id.et_mpadd_gw, "汽车电工");
		click(stale, R.id.bt_mp_add);
		waitToast("未登录，请先登录系统!");
		assertEquals(LoginActivity.class.getName(), startedClass(stale));
		// The refused add left only the first resume on the server.
		assertEquals(1, post("employee/resume", "sign", sign).getJSONArray("resumeList").size());
		sp().edit().putString("sign", sign).commit();
		// The same screen, left as it was, succeeds once the stored sign is put back.
		click(stale, R.id.bt_mp_add);
		waitToast("添加成功");
	}

	@Test
	public void applicationsListThePositionsAppliedTo() {
		String boss = employer();
		String sign = signIn(PHONE, 1);
		addResume(sign, "汽车机修工");
		post("employee/position/apply", "resumeId", firstId(post("employee/resume", "sign", sign), "resumeList"), "positionId",
				firstId(post("boss/position", "sign", boss), "positionList"), "sign", sign);
		WdgwActivity mine = launch(WdgwActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.ll_gwlist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("汽车机修工", rowText(list, 0, R.id.tv_wsqdgw_item_gw));
		assertEquals("顺达汽修", rowText(list, 0, R.id.tv_wsqdgw_item_company));
		// The apply date is shown as today's date in yyyy-MM-dd with two leading spaces.
		assertEquals("  " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), rowText(list, 0, R.id.tv_wsqdgw_item_applydate));
		row(list, 0).findViewById(R.id.goto_detail).performClick();
		GwDetailActivity detail = next(mine, GwDetailActivity.class);
		assertEquals("汽车机修工", text(detail.getWindow().getDecorView(), R.id.tv_gwmc));
		assertEquals("顺达汽修", text(detail.getWindow().getDecorView(), R.id.tv_name));
	}

	/**
	 * Switches the message centre's tab by sending only an ACTION_DOWN at (0,0) to the bar's child
	 * i. In the message test, 0 lists invitations, 1 chats and 2 system notes, going by the
	 * adapters it waits for.
	 */
	static void tab(Activity a, int i) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.navigationbartest_ui_PressNavigationBar);
		long t = SystemClock.uptimeMillis();
		bar.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Starts a worker thread's change of the list and waits, without running it, for what that thread posts: till then
	 * the list must count what its adapter counts. */
	static void keepsCount(ListView list, Runnable start) throws InterruptedException {
		ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
		// Runs everything already queued first, so the size recorded after `start` reflects only
		// what `start` itself left behind.
		shadowOf(Looper.getMainLooper()).idle();
		start.run();
		int pending = queue.internalGetSize();
		// Polls every 20 ms, up to 750 times (15 seconds), until the worker thread posts to the
		// main queue. The loop doesn't fail on timeout; the check below still runs.
		for (int i = 0; i < 750 && queue.internalGetSize() == pending; i++) Thread.sleep(20);
		// ListView keeps its own count, which changes only on the main thread. If the adapter's
		// data changed before the posted task runs, the two counts differ here.
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	/** Taps the delete dialog's button, whose listener runs as the main thread's next task. */
	void confirmNow() {
		confirm();
		// Without this, the worker thread that the listener starts would not be running when
		// `keepsCount` begins to wait.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void messagesLeaveOnBackWhileOffline() {
		ActivityMessage_RC messages = launch(ActivityMessage_RC.class);
		// With the server stopped, the back key must still close the screen.
		server.stop();
		messages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(messages::isFinishing);
	}

	static String adapterName(ListView list) {
		// Answers "" before any adapter is set, so `waitFor` conditions can poll it without a null
		// check.
		return list.getAdapter() == null ? "" : list.getAdapter().getClass().getSimpleName();
	}

	@Test
	public void messagesListInvitationsChatsAndSystemNotes() throws Exception {
		String boss = employer();
		// A 9×9 head image for the employer, which the chat row later shows to identify the
		// sender.
		post("headImage/update", "image", Base64.getEncoder().encodeToString(TalentProfileTest.png(9, 9)), "sign", boss);
		String sign = signIn(PHONE, 1);
		addResume(sign, "汽车机修工");
		post("boss/position/invite", "positionId", firstId(post("boss/position", "sign", boss), "positionList"), "resumeId",
				firstId(post("employee/resume", "sign", sign), "resumeList"), "sign", boss);
		// The chat goes to the talent's numeric user id as text.
		post("chat/send", "to", "" + server.userId(PHONE), "content", "明天来面试吧", "sign", boss);
		// Freezing and unfreezing the talent leaves the system notes that the system tab lists
		// below.
		server.freeze(PHONE);
		server.unfreeze(PHONE);

		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		View dot = centre.findViewById(R.id.usi_wdxx).findViewById(R.id.iv_usersetting_new);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		click(centre, R.id.usi_wdxx);
		Intent request = shadowOf(centre).getNextStartedActivity();
		ActivityMessage_RC messages = launch(ActivityMessage_RC.class, request);
		ListView list = (ListView) messages.findViewById(R.id.ll_message);
		// The invitations tab shows one row, and each of the three tabs shows its new marker.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1 && messages.findViewById(R.id.iv_gw_new).getVisibility() == View.VISIBLE
				&& messages.findViewById(R.id.iv_lt_new).getVisibility() == View.VISIBLE
				&& messages.findViewById(R.id.iv_system_new).getVisibility() == View.VISIBLE);
		View invitation = row(list, 0);
		assertEquals("顺达汽修", text(invitation, R.id.tv_dw));
		assertEquals(View.VISIBLE, invitation.findViewById(R.id.iv_isnew).getVisibility());
		invitation.findViewById(R.id.tv_gw).performClick();
		GwDetailActivity position = launch(GwDetailActivity.class, started(messages));
		assertEquals("汽车机修工", text(position.getWindow().getDecorView(), R.id.tv_gwmc));
		// Opening the invitation clears the server's unread count of kind 2 for the talent.
		assertEquals(0, server.unreadMessages(PHONE, 2));

		tab(messages, 1);
		waitFor(() -> adapterName(list).equals("MessageChatAdapter"));
		// Width 9 shows the row loaded the employer's uploaded head image.
		waitFor(() -> list.getChildCount() == 1 && headWidth((ImageView) list.getChildAt(0).findViewById(R.id.civ_head)) == 9);
		View chat = list.getChildAt(0);
		assertEquals("顺达汽修", text(chat, R.id.tv_other_name));
		assertEquals("明天来面试吧", text(chat, R.id.tv_message));
		list.performItemClick(chat, 0, 0);
		Intent talk = started(messages);
		assertEquals(ChatActivity.class.getName(), talk.getComponent().getClassName());
		// The chat screen is opened with the employer's user id as "id".
		assertEquals(server.userId(BOSS), talk.getIntExtra("id", -1));
		// Opening the chat clears the unread count of kind 3.
		assertEquals(0, server.unreadMessages(PHONE, 3));
		chat.findViewById(R.id.iv_delete).performClick();
		keepsCount(list, this::confirmNow);
		waitFor(() -> list.getCount() == 0);

		tab(messages, 2);
		waitFor(() -> adapterName(list).equals("MessageSystemAdapter"));
		assertEquals(2, list.getCount());
		// Row 1 is the freeze note, naming the talent's phone.
		assertEquals("违反用户协议,帐号已被封停7天", rowText(list, 1, R.id.tv_sq));
		assertEquals(PHONE, rowText(list, 1, R.id.tv_name));
		// Deletes the top row until none are left; `n` copies `left` because a lambda can only
		// capture an effectively final local.
		for (int left = 1; left >= 0; left--) {
			row(list, 0).findViewById(R.id.iv_delete).performClick();
			keepsCount(list, this::confirmNow);
			int n = left;
			waitFor(() -> list.getCount() == n);
		}

		tab(messages, 0);
		row(list, 0).findViewById(R.id.iv_delete).performClick();
		keepsCount(list, this::confirmNow);
		waitFor(() -> list.getCount() == 0);

		// With every message read and deleted, going back answers result code 2 with isNew false.
		messages.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(messages::isFinishing);
		assertEquals(2, shadowOf(messages).getResultCode());
		assertFalse(shadowOf(messages).getResultIntent().getBooleanExtra("isNew", true));
		// Handing that result to the user centre hides its new-message dot and sends the
		// "com.daltaza.nonewmessage" broadcast, the latest one recorded.
		shadowOf(centre).receiveResult(request, 2, shadowOf(messages).getResultIntent());
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertEquals("com.daltaza.nonewmessage", shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
	}
}
