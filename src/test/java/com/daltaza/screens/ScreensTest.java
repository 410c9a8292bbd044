/*
 * Drives the app's screens under Robolectric. The splash screen hands over to the main tab screen,
 * and the bottom bar switches both the tab and the title. The user-centre and message icons open a
 * screen chosen by the "status" value kept in shared preferences. A pull-to-refresh list and a
 * settings row are built by hand and checked on their own. The last test seeds resumes through the
 * server's API and then reads the broadcasts a confirmed search sends. Preferences written in one
 * step stay in place for the next, which is why the sign-out case removes "status" explicitly.
 */
package com.daltaza.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TabHost;

import com.daltaza.AppTestCase;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.note.NoteListActivity;
import com.daltaza.recruit.ActivityActivity;
import com.daltaza.recruit.HomeActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.MpInfoListActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.WelcomeActivity;
import com.daltaza.recruit.boss.ActivityMessage_DW;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.view.SearchRcEditText;
import com.daltaza.recruit.view.UserSettingItem;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launch, the main screen's bar and icons, and the custom views' own rules. */
public class ScreensTest extends AppTestCase {

	@Test
	public void splashShowsTheVersionAndEntersTheMainScreenWithItsThreeTabs() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		assertEquals("1.0", text(welcome.getWindow().getDecorView(), R.id.tv_version));
		// The splash screen does not start the main screen at once, so the test waits until a
		// started activity is queued before taking it.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = next(welcome, MainActivity.class);
		TabHost tabs = main.getTabHost();
		// Each tab is identified by its tag, and the check compares the activity class its content
		// intent names.
		assertEquals(NoteListActivity.class.getName(), tabClass(tabs, "提问"));
		assertEquals(HomeActivity.class.getName(), tabClass(tabs, "求职"));
		assertEquals(ActivityActivity.class.getName(), tabClass(tabs, "活动"));
	}

	/**
	 * The activity a tab hosts is read from the content intent of its spec, looked up through the
	 * TabHost shadow.
	 */
	private static String tabClass(TabHost tabs, String tag) {
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void bottomBarChangesTabAndTitle() {
		MainActivity main = launch(MainActivity.class);
		TabHost tabs = main.getTabHost();
		// Clicking qz, then hd, then tw means every click moves away from the tab the previous
		// click selected, so each assertion sees a real switch of tab and title.
		click(main, R.id.qz);
		assertEquals("求职", tabs.getCurrentTabTag());
		assertEquals("胖妞求职", text(main.getWindow().getDecorView(), R.id.title));
		click(main, R.id.hd);
		assertEquals("活动", tabs.getCurrentTabTag());
		assertEquals("胖妞活动", text(main.getWindow().getDecorView(), R.id.title));
		click(main, R.id.tw);
		assertEquals("提问", tabs.getCurrentTabTag());
		assertEquals("立即提问", text(main.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void userCentreAndMessageIconsRouteByStatus() {
		assertRoutes(0, UserSettingActivity_DW.class, ActivityMessage_DW.class);
		assertRoutes(1, UserSettingActivity_RC.class, ActivityMessage_RC.class);
		// With "status" removed and -1 passed, assertRoutes writes nothing, so no status is stored
		// and both icons must lead to the login screen.
		sp().edit().remove("status").commit();
		assertRoutes(-1, LoginActivity.class, LoginActivity.class);
	}

	/**
	 * A negative status means "leave preferences as they are". For example, assertRoutes(1, ...)
	 * stores 1 and then expects the _RC user-centre and message screens.
	 */
	private void assertRoutes(int status, Class<?> userCentre, Class<?> messages) {
		if (status >= 0) sp().edit().putInt("status", status).commit();
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.user_center);
		// getNextStartedActivity removes the intent it returns, so the check after the second
		// click sees only the message icon's start.
		assertEquals(userCentre.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.iv_newmsg);
		assertEquals(messages.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullDownFromTheTopAndUpFromTheBottomAreToldApart() {
		// A bare host activity is enough, because the list is created in code rather than inflated
		// from a layout.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(host);
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		host.setContentView(list);
		// Measuring and laying out at 480x800 gives the list a real size, so the drag coordinates
		// fall inside it and its children have positions.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// A one-element array lets the lambda increment the counter.
		final int[] refreshes = new int[1];
		list.setOnRefreshListener(() -> refreshes[0]++);
		View progress = list.findViewById(R.id.pull_to_refresh_progress);

		// Two rows of simple_list_item_1 fit in 800 px, so the list is at its top and its bottom
		// at once. Only the drag direction decides the kind: dragging 100 to 400 goes down and
		// gives type 1, with one refresh and the progress shown.
		drag(list, 100, 400);
		assertEquals(1, list.getRefreshType());
		assertEquals(1, refreshes[0]);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// While the first refresh is still running, an upward drag must not call the listener
		// again.
		drag(list, 400, 100);
		assertEquals("no second refresh while one runs", 1, refreshes[0]);
		list.onRefreshComplete();
		assertTrue(progress.getVisibility() != View.VISIBLE);

		// Once onRefreshComplete has run, the same upward drag starts a second refresh, this time
		// of type 2.
		drag(list, 400, 100);
		assertEquals(2, list.getRefreshType());
		assertEquals(2, refreshes[0]);
	}

	/**
	 * Sends one gesture as DOWN, a move to the midpoint, a move to the end, and UP, 50 ms apart,
	 * all with the same down time. For example, drag(list, 100, 400) passes through y = 250.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void settingsRowShowsAndHidesItsNewMessageDot() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UserSettingItem item = new UserSettingItem(host);
		// The dot is looked up once, so both assertions check the same view that isNewShow
		// toggles.
		View dot = item.findViewById(R.id.iv_usersetting_new);
		item.isNewShow(true);
		assertEquals(View.VISIBLE, dot.getVisibility());
		item.isNewShow(false);
		assertTrue(dot.getVisibility() != View.VISIBLE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void confirmedSearchBroadcastsTheServersResults() {
		// signIn returns the sign, which post sends as the "sign" parameter. The keyword "钣金" is
		// contained in only the first of the two resumes.
		String talent = signIn("13900000001", 1);
		assertEquals("0", post("employee/resume/add", "positionName", "钣金工", "moneyLevel", "3", "address", "上海",
				"contactWay", "13900000001", "experience", "五年", "sign", talent).getString("code"));
		assertEquals("0", post("employee/resume/add", "positionName", "喷漆工", "moneyLevel", "3", "address", "上海",
				"contactWay", "13900000001", "experience", "三年", "sign", talent).getString("code"));
		// Signing in again with status 0 replaces the session before the resume list screen of
		// type "0" opens.
		signIn("13900000002", 0);
		Intent intent = new Intent(app(), MpInfoListActivity.class).putExtra("type", "0");
		MpInfoListActivity screen = launch(MpInfoListActivity.class, intent);
		// Letting the initial load finish and then clearing recorded broadcasts leaves only those
		// the search itself sends.
		settle(500);
		shadowOf(app()).clearBroadcastIntents();
		SearchRcEditText search = (SearchRcEditText) screen.findViewById(R.id.srt_positionname);
		search.setText("钣金");
		// The editor listener is called directly with IME_ACTION_SEARCH and a null KeyEvent.
		search.onEditorAction(search, EditorInfo.IME_ACTION_SEARCH, null);
		// The search sends two broadcasts, loading first and then the results, so the test waits
		// for at least two.
		waitFor(() -> shadowOf(app()).getBroadcastIntents().size() >= 2);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("com.daltaza.showLoading", sent.get(0).getAction());
		assertEquals("com.daltaza.searchRcList", sent.get(1).getAction());
		// The results travel as a serializable extra, so the unchecked cast is needed.
		List<ResumePojo> found = (List<ResumePojo>) sent.get(1).getSerializableExtra("resumeList");
		assertEquals(1, found.size());
		assertEquals("钣金工", found.get(0).getPositionName());
	}
}
