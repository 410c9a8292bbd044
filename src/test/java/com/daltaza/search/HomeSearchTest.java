/*
 * Exercises the Home screen and the search screens against the stub RecruitServer. This covers the
 * list header signed out and signed in, recommendation rows for talents and employers, refusals on
 * resume rows, search through the city, salary and position pickers, keyword search, and paging by
 * pull-up and pull-down, including after network failures. Some cases clear private lists of the
 * server by reflection to get empty answers. Head images are told apart by width: a blank 40 px
 * PNG is uploaded for some users, while users without an upload show a 64 px head. Each row is
 * checked against its own user's head this way.
 */
package com.daltaza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.recruit.GwInfoListActivity;
import com.daltaza.recruit.HomeActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.MpInfoListActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.SearchCityActivity;
import com.daltaza.recruit.SelectGwActivity;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecruitServer;

/** Home header, recommendations, search from Home, keyword search. */
public class HomeSearchTest extends SearchCase {

	/**
	 * The header is position 0 of search_list, inflated with no view to recycle.
	 */
	private static View head(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.search_list);
		return list.getAdapter().getView(0, null, list);
	}

	private static int headWidth(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.civ_head)).getDrawable();
		// -1 stands for "no bitmap yet", so waits on a width keep polling until the image has
		// loaded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * Encodes a blank size-by-size RGB PNG as base64 for headImage/update. Its width marks the
	 * uploaded image apart from the 64 px default.
	 */
	private static String pngBase64(int size) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	@Test
	public void homeHeaderSignedOutAndIn() throws Exception {
		View out = head(launch(HomeActivity.class));
		assertEquals(View.VISIBLE, out.findViewById(R.id.rl_home_not_login).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.rl_home_login_success).getVisibility());
		assertEquals(View.VISIBLE, out.findViewById(R.id.bt_home_login).getVisibility());
		assertEquals(View.VISIBLE, out.findViewById(R.id.bt_home_register).getVisibility());

		signIn("13911112222", 1);
		HomeActivity home = launch(HomeActivity.class);
		View in = head(home);
		// Name and online count arrive from the server after launch, so the test waits for both
		// before asserting.
		waitFor(() -> text(in, R.id.tv_home_name).length() > 0 && text(in, R.id.onLineUser).length() > 0);
		assertEquals(View.GONE, in.findViewById(R.id.rl_home_not_login).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.rl_home_login_success).getVisibility());
		// The phone is shown with its middle four digits masked, so 13911112222 becomes
		// 139****2222, and the rank text follows it.
		assertEquals("139****2222(普通员工)", text(in, R.id.tv_home_name));
		assertEquals(5, ((LinearLayout) in.findViewById(R.id.ll_home_star)).getChildCount());
		assertEquals("在线:1人", text(in, R.id.onLineUser));
		// The advertisement's image address is kept as the view's tag: API followed by the image
		// path.
		assertEquals(API + "upload/activity/3.png", in.findViewById(R.id.advisterment).getTag());
		waitFor(() -> ((ImageView) in.findViewById(R.id.siv_home_head)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) in.findViewById(R.id.siv_home_head)).getDrawable()).getBitmap().getWidth() == 64);

		// no events: the online count still shows, and no picture
		java.lang.reflect.Field events = server.getClass().getDeclaredField("activities");
		events.setAccessible(true);
		((java.util.List<?>) events.get(server)).clear();
		View bare = head(launch(HomeActivity.class));
		waitFor(() -> text(bare, R.id.onLineUser).length() > 0);
		assertEquals("", bare.findViewById(R.id.advisterment).getTag());

		// an ungraded talent (level 0): the name without a rank
		server.setTechLevel("13911112222", 0);
		View ungraded = head(launch(HomeActivity.class));
		waitFor(() -> text(ungraded, R.id.tv_home_name).length() > 0);
		assertEquals("139****2222", text(ungraded, R.id.tv_home_name));
	}

	@Test
	public void recommendationsForTalentAndEmployer() {
		boss("13800000001", "宏达汽修", "汽车电工", "北京市朝阳区", "3");
		talent("13900000001", "张师傅", "钣金工", "十年钣金经验");
		signIn("13900000002", 1);
		HomeActivity home = launch(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View gw = row(list, 0);
		assertEquals("宏达汽修", text(gw, R.id.tv_name));
		assertEquals("汽车电工", text(gw, R.id.tv_gwmc_content));
		assertEquals("北京市朝阳区", text(gw, R.id.tv_gzdd));
		assertEquals("2000-2999", text(gw, R.id.tv_yx));
		assertEquals(5, ((LinearLayout) gw.findViewById(R.id.ll_home_star)).getChildCount());
		// Row heads load asynchronously, so the width is polled.
		waitFor(() -> headWidth(gw) == 64);

		signIn("13800000002", 0);
		HomeActivity boss = launch(HomeActivity.class);
		ListView rc = (ListView) boss.findViewById(R.id.search_list);
		waitFor(() -> rc.getAdapter().getCount() == 2);
		View mp = row(rc, 0);
		assertEquals("张师傅", text(mp, R.id.tv_name));
		assertEquals("(普通员工)", text(mp, R.id.tv_level));
		assertEquals("钣金工", text(mp, R.id.tv_gwmc_content));
		assertEquals("2000-2999", text(mp, R.id.tv_yx));
		waitFor(() -> headWidth(mp) == 64);
		mp.performClick();
		waitFor(() -> shadowOf(boss).peekNextStartedActivity() != null);
		MpDetailActivity detail = next(boss, MpDetailActivity.class);
		assertEquals("钣金工", text(detail.getWindow().getDecorView(), R.id.tv_ypgw));

		// After the talent's level is set to 0, a fresh Home shows an empty rank on that talent's
		// row.
		server.setTechLevel("13900000001", 0);
		ListView ungraded = (ListView) launch(HomeActivity.class).findViewById(R.id.search_list);
		waitFor(() -> ungraded.getAdapter().getCount() == 2);
		assertEquals("", text(row(ungraded, 0), R.id.tv_level));
	}

	/** Codes 420 and -2 on Home's resume rows (tv_ckmp, tv_ckmptb). */
	@Test
	public void homeResumeRowRefusals() {
		String t = talent("13900000003", "李师傅", "汽车电工", "电路维修");
		// The talent is given level 3, so the employer's first click on tv_ckmp is refused with
		// the star-level message.
		server.setTechLevel("13900000003", 3);
		signIn("13800000003", 0);
		HomeActivity home = launch(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.search_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View mp = row(list, 0);
		mp.findViewById(R.id.tv_ckmp).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您的星星等级比对方低，无法查看其名片详情，赶紧去升级吧！", ShadowToast.getTextOfLatestToast());
		String id = post("employee/resume", "sign", t).getJSONArray("resumeList").getJSONObject(0).getString("id");
		// Deleting the resume on the server makes the tv_ckmptb click find no data, and no
		// activity is started.
		post("employee/resume/delete", "sign", t, "id", id);
		mp.findViewById(R.id.tv_ckmptb).performClick();
		waitToast("没有获取到数据");
		assertEquals(null, shadowOf(home).peekNextStartedActivity());
	}

	@Test
	public void searchFromHomeWithPickersAndPaging() throws Exception {
		// The arguments after the company name come in triples. 汽车电工四 differs in its city, 汽车电工五
		// in its last value and 钣金工 in its name. With 北京, 2000-2999 and 汽车电工 as filters, that
		// leaves one, two and three here plus six to eight below.
		boss("13800000004", "宏达汽修", "汽车电工一", "北京市朝阳区", "3", "汽车电工二", "北京市海淀区", "3", "汽车电工三", "北京市东城区", "3",
				"汽车电工四", "上海市", "3", "汽车电工五", "北京市西城区", "5", "钣金工", "北京市朝阳区", "3");
		String b = boss("13800000005", "顺达汽修", "汽车电工六", "北京市丰台区", "3", "汽车电工七", "北京市通州区", "3", "汽车电工八", "北京市昌平区", "3");
		// Only the second boss gets a 40 px head, which lets the rows of the two bosses be told
		// apart.
		post("headImage/update", "sign", b, "image", pngBase64(40));
		signIn("13900000004", 1);
		HomeActivity home = launch(HomeActivity.class);
		View head = head(home);

		head.findViewById(R.id.et_home_city).performClick();
		// The picker intent is captured and launched by hand. Its result is then handed back with
		// receiveResult, because Robolectric does not route results between activities on its own.
		Intent cityReq = shadowOf(home).getNextStartedActivity();
		SearchCityActivity city = launch(SearchCityActivity.class, cityReq);
		ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
		assertEquals("北京", cities.getAdapter().getItem(0));
		cities.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(city).getResultCode());
		shadowOf(home).receiveResult(cityReq, 1, shadowOf(city).getResultIntent());
		assertEquals("北京", text(head, R.id.et_home_city));

		head.findViewById(R.id.et_home_money).performClick();
		// Item 3 of the salary dialog is the one shown as 2000-2999.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("2000-2999", text(head, R.id.et_home_money));

		head.findViewById(R.id.et_home_job).performClick();
		Intent jobReq = shadowOf(home).getNextStartedActivity();
		SelectGwActivity gw = launch(SelectGwActivity.class, jobReq);
		android.widget.GridView grid = (android.widget.GridView) gw.findViewById(R.id.gl_position_list);
		// The category label and the grid adapter load from the server, so both are awaited before
		// bg_2 switches category.
		waitFor(() -> text(gw.getWindow().getDecorView(), R.id.tv_gw2).equals("电工类") && grid.getAdapter() != null);
		click(gw, R.id.bg_2);
		waitFor(() -> grid.getAdapter() != null && "汽车电工".equals(text(grid.getAdapter().getView(0, null, grid), R.id.tv_item)));
		grid.performItemClick(null, 0, 0);
		// The position picker returns code 4 with the chosen PositionPojo, which Home then writes
		// into its job field.
		assertEquals(4, shadowOf(gw).getResultCode());
		Intent picked = shadowOf(gw).getResultIntent();
		assertEquals("汽车电工", ((PositionPojo) picked.getSerializableExtra("positionPojo")).getPositionName());
		shadowOf(home).receiveResult(jobReq, 4, picked);
		assertEquals("汽车电工", text(head, R.id.et_home_job));

		head.findViewById(R.id.bt_home_search).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		GwInfoListActivity result = next(home, GwInfoListActivity.class);
		// Searching as a talent (status 1) opens the position list with type "1".
		assertEquals("1", result.getIntent().getStringExtra("type"));
		PullToRefreshListView ptr = (PullToRefreshListView) result.findViewById(R.id.lv_user_setting_gw);
		ListView lv = ptr.getRefreshableView();
		// The adapter counts one entry more than the positions shown: six entries hold the five
		// newest matches, 八 first and 二 last.
		waitFor(() -> lv.getAdapter().getCount() == 6);
		View[] rows = new View[5];
		for (int i = 0; i < 5; i++) rows[i] = row(lv, i);
		assertEquals("汽车电工八", text(rows[0], R.id.tv_gwmc_content));
		assertEquals("顺达汽修", text(rows[0], R.id.tv_name));
		assertEquals("北京市海淀区", text(rows[4], R.id.tv_gzdd));
		// each row shows its own boss's head, not the last bound row's
		waitFor(() -> headWidth(rows[0]) == 40 && headWidth(rows[2]) == 40 && headWidth(rows[3]) == 64 && headWidth(rows[4]) == 64);
		// The first pull-up adds the sixth match, giving seven entries. The second finds nothing
		// more, and a pull-down reloads the first page back to six.
		pull(result, R.id.lv_user_setting_gw, false);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		assertEquals("汽车电工一", text(row(lv, 5), R.id.tv_gwmc_content));
		pull(result, R.id.lv_user_setting_gw, false);
		waitToast("没有更多数据");
		pull(result, R.id.lv_user_setting_gw, true);
		waitFor(() -> lv.getAdapter().getCount() == 6);
	}

	@Test
	public void keywordSearchOfPositions() {
		// All seven positions share the city. Six contain 电工, so the unfiltered list starts with
		// the newest, 钣金工.
		boss("13800000006", "宏达汽修", "汽车电工一", "北京", "3", "汽车电工二", "北京", "3", "汽车电工三", "北京", "3",
				"汽车电工四", "北京", "3", "汽车电工五", "北京", "3", "汽车电工六", "北京", "3", "钣金工", "北京", "3");
		signIn("13900000006", 1);
		Intent intent = new Intent(app(), GwInfoListActivity.class).putExtra("type", "1");
		GwInfoListActivity screen = launch(GwInfoListActivity.class, intent);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.lv_user_setting_gw);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 6);
		assertEquals("钣金工", text(row(lv, 0), R.id.tv_gwmc_content));

		search(screen, R.id.sgt_gwname, "电工");
		waitFor(() -> "汽车电工六".equals(text(row(lv, 0), R.id.tv_gwmc_content)));
		assertEquals(6, lv.getAdapter().getCount());
		// The no-data view is hidden as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
		pull(screen, R.id.lv_user_setting_gw, false);
		waitFor(() -> lv.getAdapter().getCount() == 7);
		assertEquals("汽车电工一", text(row(lv, 5), R.id.tv_gwmc_content));

		search(screen, R.id.sgt_gwname, "喷漆");
		// With no match, the single remaining entry is the extra one, and the no-data view shows.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
	}

	@Test
	public void employerSearchAndKeywordSearchOfResumes() throws Exception {
		// After the name, the arguments pair a position with its experience, giving six resumes.
		// Five of them mention 变速箱, so the keyword search later fills exactly one page.
		talent("13900000007", "赵师傅", "汽车机修工", "变速箱维修", "机修学徒", "变速箱拆装", "汽车电工", "变速箱电控",
				"空调维修工", "变速箱散热", "钣金工", "变速箱壳体修复", "喷漆工", "底盘喷漆");
		// The second talent is created last, so its resume comes first and carries the uploaded 40
		// px head.
		post("headImage/update", "sign", talent("13900000008", "孙师傅", "技术总监", "高级技师"), "image", pngBase64(40));
		signIn("13800000007", 0);
		HomeActivity home = launch(HomeActivity.class);
		head(home).findViewById(R.id.bt_home_search).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		MpInfoListActivity screen = next(home, MpInfoListActivity.class);
		// Searching from Home as an employer (status 0) opens the resume list with type "0".
		assertEquals("0", screen.getIntent().getStringExtra("type"));
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.lv_user_setting_mp);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 6);
		View[] rows = new View[5];
		for (int i = 0; i < 5; i++) rows[i] = row(lv, i);
		assertEquals("孙师傅", text(rows[0], R.id.tv_name));
		assertEquals("喷漆工", text(rows[1], R.id.tv_gwmc_content));
		assertEquals("赵师傅", text(rows[1], R.id.tv_name));
		waitFor(() -> headWidth(rows[0]) == 40 && headWidth(rows[4]) == 64);
		pull(screen, R.id.lv_user_setting_mp, false);
		// Seven resumes in all: the pull-up brings the seventh, giving eight entries.
		waitFor(() -> lv.getAdapter().getCount() == 8);

		search(screen, R.id.srt_positionname, "变速箱");
		waitFor(() -> "钣金工".equals(text(row(lv, 0), R.id.tv_gwmc_content)));
		assertEquals(6, lv.getAdapter().getCount());
		pull(screen, R.id.lv_user_setting_mp, false);
		// The five keyword matches fit in the first page, so pulling up keeps six entries and
		// toasts "没有更多数据".
		waitFor(() -> lv.getAdapter().getCount() == 6 && "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		search(screen, R.id.srt_positionname, "发动机");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_nodata).getVisibility());
	}

	private void search(Activity screen, int id, String keyword) {
		TextView box = (TextView) screen.findViewById(id);
		box.setText(keyword);
		// onEditorAction(int) runs the box's editor listener as if the search key were pressed.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** A finger tap at (x, y) of the view. */
	private static void tap(View v, float x, float y) {
		// A tap is one DOWN and one UP at the same point, 50 ms apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Load-more after a failed first load, after a pull-down and after a failed page: three rows a page, eight in all. */
	private ListView pagedAcrossFailures(Class<? extends Activity> cls, String type, int id) throws Exception {
		// With the server stopped, the first load fails with the network toast. The server is
		// restarted on the same PORT before the pull-up retries.
		server.stop();
		Activity screen = launch(cls, new Intent(app(), cls).putExtra("type", type));
		ListView lv = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		waitToast("网络连接异常");
		server.start(PORT);
		pull(screen, id, false);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// After the first pull-up gives three entries, a pull-down reloads and gives six. The
		// following failed pull-up must not keep the last pull-up from loading the remaining rows
		// to eight.
		pull(screen, id, true);
		waitFor(() -> lv.getAdapter().getCount() == 6);
		failedPullUp(screen, id);
		pull(screen, id, false);
		waitFor(() -> lv.getAdapter().getCount() == 8);
		return lv;
	}

	/** Load-more after a failed first load, after a failed page, and a tap while the next page arrives. */
	@Test
	public void positionListPagesAfterFailures() throws Exception {
		boss("13800000009", "宏达汽修", "机修工一", "北京", "3", "机修工二", "北京", "3", "机修工三", "北京", "3",
				"机修工四", "北京", "3", "机修工五", "北京", "3", "机修工六", "北京", "3", "机修工七", "北京", "3");
		signIn("13900000009", 1);
		ListView lv = pagedAcrossFailures(GwInfoListActivity.class, "1", R.id.lv_user_setting_gw);
		// The tap lands in the middle of the list. Row 6 must still be the oldest position
		// afterwards.
		tap(lv, 100, lv.getHeight() / 2f);
		assertEquals("机修工一", text(row(lv, 6), R.id.tv_gwmc_content));
	}

	/** An employer pages through resumes of an ungraded talent (level 0) past failed loads, and opens one. */
	@Test
	public void resumeListPagesAfterAFailureAndOpensAnUngradedTalent() throws Exception {
		talent("13900000010", "周师傅", "汽车机修工", "保养", "机修学徒", "换油", "汽车电工", "电路", "空调维修工", "加氟",
				"钣金工", "整形", "喷漆工", "调漆", "洗车美容工", "打蜡");
		server.setTechLevel("13900000010", 0);
		signIn("13800000010", 0);
		ListView lv = pagedAcrossFailures(MpInfoListActivity.class, "0", R.id.lv_user_setting_mp);
		// The talent was set to level 0, so the rows show no rank.
		assertEquals("", text(row(lv, 0), R.id.tv_level));
		tap(lv, 100, lv.getHeight() / 2f);
		// Entry 7 is the last row, the oldest resume, 汽车机修工. Its detail screen is launched from
		// the intent the list started and also shows no rank.
		lv.performItemClick(null, 7, 0);
		MpDetailActivity detail = launch(MpDetailActivity.class, started((Activity) lv.getContext()));
		assertEquals("汽车机修工", text(detail.getWindow().getDecorView(), R.id.tv_ypgw));
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.tv_level));
	}

	/** After a category without positions, a tap where the previous category's first position stood picks nothing. */
	@Test
	public void positionPickerAfterACategoryWithoutPositions() throws Exception {
		SelectGwActivity gw = launch(SelectGwActivity.class);
		GridView grid = (GridView) gw.findViewById(R.id.gl_position_list);
		waitFor(() -> grid.getAdapter() != null);
		// Laying out the picker gives the grid cells positions, so the first cell's bounds can be
		// kept for the later tap.
		layout(gw);
		View first = grid.getChildAt(0);
		Field templates = RecruitServer.class.getDeclaredField("templates");
		templates.setAccessible(true);
		((List<?>) templates.get(server)).clear();
		click(gw, R.id.bg_2);
		waitFor(() -> grid.getAdapter().getCount() == 0);
		// The tap hits the centre of where the first cell stood before the grid emptied.
		tap(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
		// Advancing the main looper 200 ms lets any delayed handling of the tap run before the
		// test checks that the picker did not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(gw.isFinishing());
	}
}
