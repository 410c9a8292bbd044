/*
 * Exercises the employer's screens against the server AppTestCase starts, mostly by setting up
 * data with direct posts and then checking what each screen shows, starts and saves. company,
 * position and talentApplies build the usual fixture in that order: a company profile, one
 * position, and a talent with a resume who applies to it. Screens that return results are driven
 * by hand: a test launches the started intent itself and passes the child's result back with
 * receiveResult. The last tests swap the server for answer, which replies to every request with
 * one fixed body, and stopFake undoes both that swap and any default exception handler a test
 * installed.
 */
package com.daltaza.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.AppTestCase;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.note.MyNoteActivity;
import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.recruit.AboutActivity;
import com.daltaza.recruit.ActivityPay;
import com.daltaza.recruit.ActivityUpdateStar;
import com.daltaza.recruit.ChangepswActivity;
import com.daltaza.recruit.ChangetelActivity;
import com.daltaza.recruit.ChatActivity;
import com.daltaza.recruit.FeedbackActivity;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.SearchCityActivity;
import com.daltaza.recruit.SelectGwActivity;
import com.daltaza.recruit.UpLoadImageActivity;
import com.daltaza.recruit.WdscActivity;
import com.daltaza.recruit.boss.ActivityMessage_DW;
import com.daltaza.recruit.boss.CkgwsbActivity;
import com.daltaza.recruit.boss.CompanyDetailActivity;
import com.daltaza.recruit.boss.GwAddActivity;
import com.daltaza.recruit.boss.GwupdateActivity;
import com.daltaza.recruit.boss.KfzlActivity_DW;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.boss.WdgwActivity;
import com.daltaza.recruit.client.KfzlActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The employer's side, signed in as an employer, through its screens against the stub server. */
public class EmployerTest extends AppTestCase {
	/**
	 * BOSS signs in as the employer with status 0; TALENT registers as the applicant with status
	 * 1.
	 */
	private static final String BOSS = "13900000001", TALENT = "13900000002";

	// ---------------------------------------------------------------- helpers

	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Waits until something has been started before taking it, for starts that happen after a
	 * server reply rather than right on the click.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> cls) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, cls);
	}

	private void assertStarts(Activity from, int id, Class<?> cls) {
		click(from, id);
		assertEquals(cls.getName(), started(from).getComponent().getClassName());
	}

	private View row(ListView list, int count, int i) {
		// Waits until the adapter holds exactly count rows, then builds row i afresh with no
		// recycled view.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter().getView(i, null, list);
	}

	private JSONObject myPosition(String sign) {
		JSONArray list = post("boss/position", "sign", sign).getJSONArray("positionList");
		// Only the first listed position is returned, or null when the list is empty; tests with
		// two positions read the list themselves.
		return list.isEmpty() ? null : list.getJSONObject(0);
	}

	private String company(String sign) {
		// Saves the profile with isRegister 1 and repairRank 2; the sign passed in is returned, so
		// calls can be chained.
		post("boss/detail/update", "sign", sign, "companyName", "长城汽修", "bossName", "王经理", "address", "北京朝阳",
				"contactWay", "010-12345678", "isRegister", "1", "repairRank", "2");
		return sign;
	}

	private int position(String sign, String name) {
		assertEquals("0", post("boss/position/add", "sign", sign, "positionName", name, "moneyLevel", "4", "address", "北京",
				"contactWay", "010-12345678", "description", "保养维修", "benefits", "包吃住", "condition", "三年经验").getString("code"));
		// The id is read from the first listed position, so it is the new one only while the
		// employer has no other.
		return myPosition(sign).getIntValue("id");
	}

	/** A talent with a resume applies to the position; returns the talent's sign. */
	private String talentApplies(int positionId) {
		String sign = register(TALENT, "secret1", 1);
		post("employee/detail/update", "sign", sign, "nickname", "李师傅");
		post("employee/resume/add", "sign", sign, "positionName", "汽车机修工", "moneyLevel", "3", "address", "上海",
				"contactWay", TALENT, "experience", "五年");
		// The resume must exist before its id can be read, and apply takes that id and the
		// position id as text.
		String resumeId = post("employee/resume", "sign", sign).getJSONArray("resumeList").getJSONObject(0).getString("id");
		assertEquals("0", post("employee/position/apply", "sign", sign, "resumeId", resumeId, "positionId", "" + positionId).getString("code"));
		return sign;
	}

	private int stars(LinearLayout ll) {
		int full = 0;
		for (int i = 0; i < ll.getChildCount(); i++) {
			// A star counts as full when its drawable came from R.drawable.xx_1; any other child
			// counts as empty.
			if (shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.xx_1) full++;
		}
		return full;
	}

	private boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private GwupdateActivity edit() {
		PositionPojo p = new PositionPojo();
		p.setId(1);
		// Only the id is set on the position handed to the edit screen.
		return launch(GwupdateActivity.class, new Intent(app(), GwupdateActivity.class).putExtra("positionPojo", p));
	}

	private HttpServer fake;

	/** Stops the stub server and answers every request with 200 and this body instead. */
	private void answer(String body) throws Exception {
		// The default server is stopped first to free PORT; its replacement answers any path and
		// method with status 200 and the same body.
		server.stop();
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		fake.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		fake.start();
	}

	@After
	public void stopFake() {
		if (fake != null) fake.stop(0);
		// Reset after every test because anAnswerWithoutACodeKillsNoScreen installs a collecting
		// handler that would otherwise outlive it.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void userCentreShowsTheEmployerAndOpensEachScreen() {
		// The fixture order matters: the profile gives the centre its name, and the application
		// gives the messages entry its new-item dot.
		String sign = company(signIn(BOSS, 0));
		talentApplies(position(sign, "汽车机修工"));
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		waitFor(() -> "长城汽修".equals(text(centre, R.id.tv_home_name)));
		LinearLayout stars = centre.findViewById(R.id.ll_home_star);
		// The star row holds 6 children, of which one is full at the level 1 that registration
		// gives.
		assertEquals(6, stars.getChildCount());
		assertEquals(1, stars(stars));
		// The dot on the messages entry comes from the talent's unread application.
		waitFor(() -> centre.findViewById(R.id.usi_wdxx).findViewById(R.id.iv_usersetting_new).getVisibility() == View.VISIBLE);
		assertStarts(centre, R.id.usi_grzl, CompanyDetailActivity.class);
		assertStarts(centre, R.id.usi_wdgw, WdgwActivity.class);
		assertStarts(centre, R.id.usi_wdtw, MyNoteActivity.class);
		assertStarts(centre, R.id.usi_wdsc, WdscActivity.class);
		assertStarts(centre, R.id.usi_wdxx, ActivityMessage_DW.class);
		assertStarts(centre, R.id.usi_xgmm, ChangepswActivity.class);
		assertStarts(centre, R.id.usi_feedback, FeedbackActivity.class);
		assertStarts(centre, R.id.usi_about, AboutActivity.class);
		// Each entry opens its own screen, and the star row opens the upgrade screen; the head
		// image then opens the public profile, which loads the saved company name and address.
		assertStarts(centre, R.id.ll_home_star, ActivityUpdateStar.class);
		click(centre, R.id.siv_home_head);
		KfzlActivity_DW profile = follow(centre, KfzlActivity_DW.class);
		waitFor(() -> "长城汽修".equals(text(profile, R.id.tt_com_id)));
		assertEquals("北京朝阳", text(profile, R.id.tt_com_address));
	}

	@Test
	public void companyDetailsAreSavedAndShownElsewhere() {
		String sign = signIn(BOSS, 0);
		CompanyDetailActivity form = launch(CompanyDetailActivity.class);
		// Waiting for the first load to write com_phone, then pausing, lets the loaded values be
		// in place before the empty save is tried.
		waitFor(() -> sp().contains("com_phone"));
		settle(300);
		assertEquals(BOSS, text(form, R.id.bt_com_tel));
		click(form, R.id.bt_com_save);
		// Saving with the required fields empty is refused by toast.
		waitToast("单位名称，联系人，手机号码，单位地址是必填选项");
		type(form, R.id.bt_com_id, "长城汽修");
		type(form, R.id.bt_contact, "王经理");
		type(form, R.id.bt_com_address, "北京朝阳");
		type(form, R.id.bt_com_tel_no, "010-12345678");
		((RadioButton) form.findViewById(R.id.no)).setChecked(true);
		((Spinner) form.findViewById(R.id.level)).setSelection(2);
		type(form, R.id.com_operate, "保养、钣喷");
		type(form, R.id.com_exp, "一类维修企业");
		settle(100);
		click(form, R.id.bt_com_save);
		waitToast("修改成功！");
		JSONObject saved = post("boss/detail", "sign", sign);
		assertEquals("长城汽修", saved.getString("companyName"));
		assertEquals("王经理", saved.getString("bossName"));
		assertEquals("010-12345678", saved.getString("contactWay"));
		// The no radio button is stored as isRegister 0 and spinner position 2 as repairRank 2;
		// the public profile below shows these as its level and licence labels.
		assertEquals(0, saved.getIntValue("isRegister"));
		assertEquals(2, saved.getIntValue("repairRank"));
		assertEquals("保养、钣喷", saved.getString("project"));
		GwAddActivity add = launch(GwAddActivity.class);
		// The add-position screen is prefilled from the saved address and landline.
		assertEquals("北京朝阳", text(add, R.id.et_gwadd_city));
		assertEquals("010-12345678", text(add, R.id.et_gwadd_phone));
		assertStarts(form, R.id.iv_com_head, UpLoadImageActivity.class);
		assertStarts(form, R.id.bt_com_tel, ChangetelActivity.class);

		// A fresh instance loads the saved values back into every field, including the spinner and
		// the radio button.
		CompanyDetailActivity again = launch(CompanyDetailActivity.class);
		waitFor(() -> "长城汽修".equals(text(again, R.id.bt_com_id)));
		assertEquals("一类维修企业", text(again, R.id.com_exp));
		assertEquals(2, ((Spinner) again.findViewById(R.id.level)).getSelectedItemPosition());
		assertTrue(((RadioButton) again.findViewById(R.id.no)).isChecked());
		// The public profile takes the employer's user id and company name as extras.
		Intent intent = new Intent(app(), KfzlActivity_DW.class).putExtra("id", server.userId(BOSS)).putExtra("name", "长城汽修");
		KfzlActivity_DW profile = launch(KfzlActivity_DW.class, intent);
		waitFor(() -> "长城汽修".equals(text(profile, R.id.tt_com_id)));
		assertEquals("二类", text(profile, R.id.tt_kfzl_level));
		assertEquals("否", text(profile, R.id.tt_kfzl_license));
	}

	@Test
	public void publishAPositionWithThePickers() {
		String sign = signIn(BOSS, 0);
		WdgwActivity mine = launch(WdgwActivity.class);
		ListView list = mine.findViewById(R.id.ll_comgwlist);
		// The empty list loads first, so the single row seen at the end comes from the reload
		// after adding.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
		click(mine, R.id.bt_comgw_fbgw);
		Intent addIntent = started(mine);
		GwAddActivity add = launch(GwAddActivity.class, addIntent);

		click(add, R.id.et_gwadd_gw);
		Intent selectIntent = started(add);
		SelectGwActivity select = launch(SelectGwActivity.class, selectIntent);
		AdapterView<?> grid = select.findViewById(R.id.gl_position_list);
		// The picker lists two positions; choosing the first fills the add form's name, condition
		// and description once its result is passed back.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(add).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("汽车机修工", text(add, R.id.et_gwadd_gw));
		assertFalse(text(add, R.id.et_gwadd_condition).isEmpty());
		assertFalse(text(add, R.id.et_gwadd_desc).isEmpty());

		click(add, R.id.et_gwadd_money);
		// Item 4 of the salary dialog reads 3000-3999 and is saved below as moneyLevel 4.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("3000-3999", text(add, R.id.et_gwadd_money));
		click(add, R.id.et_gwadd_city);
		Intent cityIntent = started(add);
		SearchCityActivity cities = launch(SearchCityActivity.class, cityIntent);
		// Filtering for one city leaves one row, whose click returns that city to the add form.
		type(cities, R.id.filter_edit, "广州");
		ListView cityList = cities.findViewById(R.id.country_lvcountry);
		cityList.performItemClick(row(cityList, 1, 0), 0, 0);
		shadowOf(add).receiveResult(cityIntent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("广州", text(add, R.id.et_gwadd_city));
		type(add, R.id.et_gwadd_phone, "020-5555");
		type(add, R.id.et_gwadd_benefit, "包吃住");
		click(add, R.id.bt_gwadd_add);
		waitToast("添加成功!");
		assertTrue(add.isFinishing());

		JSONObject p = myPosition(sign);
		assertEquals("汽车机修工", p.getString("positionName"));
		assertEquals(4, p.getIntValue("moneyLevel"));
		assertEquals("广州", p.getString("address"));
		assertEquals("020-5555", p.getString("contactWay"));
		// The add screen's return is passed back as cancelled, and the list still reloads and
		// shows the new row.
		shadowOf(mine).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		View r = row(list, 1, 0);
		assertEquals("应聘岗位: 汽车机修工", text(r, R.id.tv_mp_item_gw));
	}

	@Test
	public void editTakeOfflineRefreshViewAndDeleteMyPosition() {
		String sign = company(signIn(BOSS, 0));
		int id = position(sign, "汽车机修工");
		String talent = talentApplies(id);
		WdgwActivity mine = launch(WdgwActivity.class);
		ListView list = mine.findViewById(R.id.ll_comgwlist);
		// The row's edit button opens the edit screen filled with the position's current values;
		// saving a changed benefit writes it to the server.
		row(list, 1, 0).findViewById(R.id.tv_mp_item_update).performClick();
		GwupdateActivity edit = follow(mine, GwupdateActivity.class);
		assertEquals("包吃住", text(edit, R.id.et_gwadd_benefit));
		type(edit, R.id.et_gwadd_benefit, "五险一金");
		click(edit, R.id.bt_gwadd_add);
		waitToast("修改成功!");
		assertEquals("五险一金", myPosition(sign).getString("benefits"));

		// After saving, the edit screen starts a new list screen, and the row buttons below act
		// through that list.
		mine = follow(edit, WdgwActivity.class);
		list = mine.findViewById(R.id.ll_comgwlist);
		View r = row(list, 1, 0);
		r.findViewById(R.id.tv_mp_item_downline).performClick();
		// Taking the position offline hides it from both talent searches, and putting it online
		// brings it back into the first one.
		waitFor(() -> myPosition(sign).getIntValue("isShow") == 0);
		waitToast("操作成功");
		assertTrue(post("query", "sign", talent, "type", "1", "positionName", "汽车机修工").getJSONArray("positionList").isEmpty());
		assertTrue(post("position/queryPosition", "sign", talent, "search", "机修").getJSONArray("positionList").isEmpty());
		r.findViewById(R.id.tv_mp_item_online).performClick();
		waitFor(() -> myPosition(sign).getIntValue("isShow") == 1);
		assertEquals(1, post("query", "sign", talent, "type", "1", "positionName", "汽车机修工").getJSONArray("positionList").size());
		// Refresh is confirmed by a refreshTime strictly later than the one read before the click.
		long refreshed = myPosition(sign).getLongValue("refreshTime");
		r.findViewById(R.id.tv_mp_item_refresh).performClick();
		waitFor(() -> myPosition(sign).getLongValue("refreshTime") > refreshed);

		// The ck button shows the position with the company's name and address; the applicants
		// button starts CkgwsbActivity with the position id as an extra.
		r.findViewById(R.id.ck).performClick();
		GwDetailActivity view = follow(mine, GwDetailActivity.class);
		assertEquals("汽车机修工", text(view, R.id.tv_gwmc));
		assertEquals("长城汽修", text(view, R.id.tv_name));
		assertEquals("北京朝阳", text(view, R.id.tv_address));
		r.findViewById(R.id.tv_mp_item_ck).performClick();
		Intent applicants = started(mine);
		assertEquals(CkgwsbActivity.class.getName(), applicants.getComponent().getClassName());
		assertEquals(id, applicants.getIntExtra("position_id", 0));

		// Delete asks for confirmation, then removes the row, the position, the talent's
		// application to it and the employer's unread notices of type 1.
		r.findViewById(R.id.tv_mp_item_delete).performClick();
		confirm();
		waitToast("删除成功!");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(null, myPosition(sign));
		assertTrue(post("employee/position", "sign", talent).getJSONArray("applyList").isEmpty());
		assertEquals(0, server.unreadMessages(BOSS, 1));
	}

	@Test
	public void publishingRefusesASecondPositionOfTheSameNameAndMoreThanTheStarsAllow() {
		String sign = signIn(BOSS, 0);
		position(sign, "汽车机修工");
		GwAddActivity add = launch(GwAddActivity.class);
		// A second position with the same name is refused and a different name accepted; at level
		// 1 a third is refused until the level is raised to 2 and the same screen resubmits.
		type(add, R.id.et_gwadd_gw, "汽车机修工");
		click(add, R.id.bt_gwadd_add);
		waitToast("不能重复发布岗位名称相同的岗位！");
		type(add, R.id.et_gwadd_gw, "汽车电工");
		click(add, R.id.bt_gwadd_add);
		waitToast("添加成功!");
		GwAddActivity third = launch(GwAddActivity.class);
		type(third, R.id.et_gwadd_gw, "钣金工");
		click(third, R.id.bt_gwadd_add);
		waitToast("您的星星等级太低了，无法发布更多的岗位，赶紧去升级吧！");
		assertEquals(2, post("boss/position", "sign", sign).getJSONArray("positionList").size());
		server.setTechLevel(BOSS, 2);
		click(third, R.id.bt_gwadd_add);
		waitToast("添加成功!");
	}

	@Test
	public void applicantsAreListedAndTheirResumesOpen() {
		String sign = signIn(BOSS, 0);
		int id = position(sign, "汽车机修工");
		talentApplies(id);
		CkgwsbActivity applicants = launch(CkgwsbActivity.class, new Intent(app(), CkgwsbActivity.class).putExtra("position_id", id));
		ListView list = applicants.findViewById(R.id.lv_ckgwsb_mp);
		View r = row(list, 1, 0);
		// The row shows the talent's nickname, level label, resume position, place and salary
		// range, with moneyLevel 3 shown as 2000-2999.
		assertEquals("李师傅", text(r, R.id.tv_name));
		assertEquals("(普通员工)", text(r, R.id.tv_level));
		assertEquals("汽车机修工", text(r, R.id.tv_gwmc_content));
		assertEquals("上海", text(r, R.id.tv_gzdd));
		assertEquals("2000-2999", text(r, R.id.tv_yx));
		// The view-card button and a tap on the row both open the resume with its ResumePojo
		// extra; the head opens the talent's profile with the talent's user id.
		r.findViewById(R.id.tv_ckmp).performClick();
		MpDetailActivity resume = follow(applicants, MpDetailActivity.class);
		assertEquals("汽车机修工", ((ResumePojo) resume.getIntent().getSerializableExtra("resumePojo")).getPositionName());
		list.performItemClick(r, 0, 0);
		assertEquals(MpDetailActivity.class.getName(), started(applicants).getComponent().getClassName());
		r.findViewById(R.id.civ_head).performClick();
		Intent profile = started(applicants);
		assertEquals(KfzlActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(server.userId(TALENT), profile.getIntExtra("id", 0));
	}

	@Test
	public void aResumeAboveTheEmployersStarLevelIsRefused() {
		String sign = signIn(BOSS, 0);
		int id = position(sign, "汽车机修工");
		talentApplies(id);
		// With the talent above the employer's level, a tap on the row is refused by toast and
		// starts nothing.
		server.setTechLevel(TALENT, 2);
		CkgwsbActivity applicants = launch(CkgwsbActivity.class, new Intent(app(), CkgwsbActivity.class).putExtra("position_id", id));
		ListView list = applicants.findViewById(R.id.lv_ckgwsb_mp);
		list.performItemClick(row(list, 1, 0), 0, 0);
		waitToast("您的星星等级比对方低，无法查看其名片详情，赶紧去升级吧！");
		assertEquals(null, shadowOf(applicants).getNextStartedActivity());
	}

	private void tab(ActivityMessage_DW screen, int i) {
		ViewGroup bar = screen.findViewById(R.id.navigationbartest_ui_PressNavigationBar);
		// A single ACTION_DOWN on child i of the navigation bar switches the tab; no UP event
		// follows.
		bar.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void messagesListApplicationsChatsAndSystemNotices() {
		String sign = signIn(BOSS, 0);
		String talent = talentApplies(position(sign, "汽车机修工"));
		// The application, the chat message and the freeze followed by an unfreeze give each of
		// the three tabs something new, which the three dots below show.
		post("chat/send", "sign", talent, "to", "" + server.userId(BOSS), "content", "您好，我想应聘");
		server.freeze(BOSS);
		server.unfreeze(BOSS);
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		click(centre, R.id.usi_wdxx);
		Intent open = started(centre);
		ActivityMessage_DW screen = launch(ActivityMessage_DW.class, open);
		waitFor(() -> shown(screen, R.id.iv_gw_new) && shown(screen, R.id.iv_lt_new) && shown(screen, R.id.iv_system_new));
		ListView list = screen.findViewById(R.id.ll_message);
		View r = row(list, 1, 0);
		assertEquals("李师傅", text(r, R.id.tv_name));
		assertEquals("汽车机修工", text(r, R.id.tv_gw));
		assertTrue(r.findViewById(R.id.iv_isnew).getVisibility() == View.VISIBLE);
		r.findViewById(R.id.tv_gw).performClick();
		MpDetailActivity resume = follow(screen, MpDetailActivity.class);
		assertEquals("上海", ((ResumePojo) resume.getIntent().getSerializableExtra("resumePojo")).getAddress());
		// Opening the applicant's resume from the row marks the application read.
		assertEquals(0, server.unreadMessages(BOSS, 1));

		// Each tab puts a new adapter in the same list, so a change of adapter identity shows that
		// the tab's content has arrived.
		Object gwAdapter = list.getAdapter();
		tab(screen, 1);
		waitFor(() -> list.getAdapter() != gwAdapter);
		View chat = list.getAdapter().getView(0, null, list);
		assertEquals("李师傅", text(chat, R.id.tv_other_name));
		assertEquals("您好，我想应聘", text(chat, R.id.tv_message));
		list.performItemClick(chat, 0, 0);
		Intent talk = started(screen);
		assertEquals(ChatActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(server.userId(TALENT), talk.getIntExtra("id", 0));

		Object chatAdapter = list.getAdapter();
		tab(screen, 2);
		waitFor(() -> list.getAdapter() != chatAdapter);
		// The system tab lists two notices from the freeze and the unfreeze; deleting the second
		// leaves the unfreeze notice, and deleting that clears the list and the unread count of
		// type 0.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_sq).startsWith("帐号已解封"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
		confirm();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, server.unreadMessages(BOSS, 0));

		// Back finishes the screen with result code 2 and isNew false; the centre keeps its dot
		// until that result is passed to it, and then the dot is INVISIBLE.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(screen::isFinishing);
		assertEquals(2, shadowOf(screen).getResultCode());
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("isNew", true));
		View dot = centre.findViewById(R.id.usi_wdxx).findViewById(R.id.iv_usersetting_new);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		shadowOf(centre).receiveResult(open, 2, shadowOf(screen).getResultIntent());
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}

	@Test
	public void starUpgradeOpensThePaymentPageForAHigherLevelOnly() {
		String sign = signIn(BOSS, 0);
		ActivityUpdateStar star = launch(ActivityUpdateStar.class);
		// The screen opens with two checked; choosing one, which is not above the current level,
		// is refused and starts nothing, while three opens the pay screen.
		assertTrue(((RadioButton) star.findViewById(R.id.two)).isChecked());
		((RadioButton) star.findViewById(R.id.one)).setChecked(true);
		click(star, R.id.bt_updateStar);
		assertEquals("抱歉，您只能升级到更高的星星等级！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(star).getNextStartedActivity());
		((RadioButton) star.findViewById(R.id.three)).setChecked(true);
		click(star, R.id.bt_updateStar);
		ActivityPay pay = follow(star, ActivityPay.class);
		// The pay URL joins the API base, the sign and the chosen star level, and the web view
		// loads exactly that URL.
		String url = API + "pay/createPayInfoAndRedirectPay?sign=" + sign + "&star=3";
		assertEquals(url, pay.getIntent().getStringExtra("payUrl"));
		assertEquals(url, shadowOf((WebView) pay.findViewById(R.id.pay)).getLastLoadedUrl());
	}

	@Test
	public void thePaymentPageIsAnUnpaidOrderUntilTheServerMarksItPaid() throws Exception {
		String sign = signIn(BOSS, 0);
		ActivityUpdateStar star = launch(ActivityUpdateStar.class);
		((RadioButton) star.findViewById(R.id.three)).setChecked(true);
		click(star, R.id.bt_updateStar);
		ActivityPay pay = follow(star, ActivityPay.class);
		String page;
		// The page is fetched straight from the server: until markPaid the order is unpaid and the
		// level stays 1, and afterwards the level is 3 and the centre draws three full stars out
		// of six.
		try (InputStream in = new URL(shadowOf((WebView) pay.findViewById(R.id.pay)).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("订单未支付"));
		assertEquals(1, post("boss/center", "sign", sign).getIntValue("techLevel"));
		assertTrue(server.markPaid(BOSS));
		assertEquals(3, post("boss/center", "sign", sign).getIntValue("techLevel"));
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		LinearLayout stars = centre.findViewById(R.id.ll_home_star);
		waitFor(() -> stars.getChildCount() == 6);
		assertEquals(3, stars(stars));
	}

	@Test
	public void aSignTheServerDoesNotKnowSendsTheEmployerToLogin() {
		String sign = signIn(BOSS, 0);
		// With an unknown sign, the profile form shows the login toast when it loads and the add
		// screen when it submits; both open LoginActivity and nothing is published.
		sp().edit().putString("sign", "no-such-sign").commit();
		CompanyDetailActivity form = launch(CompanyDetailActivity.class);
		waitToast("未登录，请先登录系统!");
		assertEquals(LoginActivity.class.getName(), started(form).getComponent().getClassName());
		// The toast history is cleared so the second wait matches the add screen's toast and not
		// the profile form's.
		ShadowToast.reset();
		GwAddActivity add = launch(GwAddActivity.class);
		type(add, R.id.et_gwadd_gw, "汽车机修工");
		click(add, R.id.bt_gwadd_add);
		waitToast("未登录，请先登录系统!");
		assertEquals(LoginActivity.class.getName(), started(add).getComponent().getClassName());
		assertEquals(0, post("boss/position", "sign", sign).getJSONArray("positionList").size());
	}

	@Test
	public void withoutASignPublishingAndSavingOnlyOpenLogin() {
		post("version/new"); // HttpUtil is loaded, so a request sent by a screen is answered within the wait below
		// With no sign at all, submitting on the add screen or on the edit screen starts
		// LoginActivity; after the pause the last toast is the login prompt and nothing further
		// has been started.
		for (Activity screen : new Activity[] { launch(GwAddActivity.class), edit() }) {
			click(screen, R.id.bt_gwadd_add);
			assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
			settle(1000);
			assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void theCentreShowsTheRankOfAUserWithStatusOne() {
		signIn(TALENT, 1);
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		// For a status-1 user at level 1 the centre shows rank_rc[0]; at level 0 the name still
		// loads but the rank text stays empty.
		waitFor(() -> CommonConstant.rank_rc[0].equals(text(centre, R.id.tv_home_status)));
		server.setTechLevel(TALENT, 0);
		UserSettingActivity_DW ungraded = launch(UserSettingActivity_DW.class);
		waitFor(() -> text(ungraded, R.id.tv_home_name).length() > 0);
		assertEquals("", text(ungraded, R.id.tv_home_status));
	}

	@Test
	public void theCentreSendsAnUnknownOrFrozenSignToLogin() {
		// An unknown sign sends the centre to login, and a frozen account shows the freeze toast
		// and finishes the centre.
		sp().edit().putString("sign", "no-such-sign").commit();
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		waitToast("未登录，请先登录系统!");
		assertEquals(LoginActivity.class.getName(), started(centre).getComponent().getClassName());
		signIn(BOSS, 0);
		server.freeze(BOSS);
		UserSettingActivity_DW frozen = launch(UserSettingActivity_DW.class);
		waitToast("帐号被冻结,请联系管理员");
		assertTrue(frozen.isFinishing());
	}

	@Test
	public void aRowTappedWhileMyPositionsReloadActsOnItsOwnPosition() throws Exception {
		String sign = signIn(BOSS, 0);
		position(sign, "汽车机修工");
		WdgwActivity mine = launch(WdgwActivity.class);
		// This row is built from the first load, when only the first position exists; the second
		// position is added after it.
		View shown = row(mine.findViewById(R.id.ll_comgwlist), 1, 0);
		position(sign, "汽车电工");
		click(mine, R.id.bt_comgw_fbgw);
		// Cancelling the add screen reloads the list with two positions, and the sleep lets that
		// reply arrive before the main looper runs. Of the two positions only the one at index 1
		// of the server's list must end offline.
		shadowOf(mine).receiveResult(started(mine), Activity.RESULT_CANCELED, null);
		Thread.sleep(1000); // the reload is answered while the main looper has not run yet
		shown.findViewById(R.id.tv_mp_item_downline).performClick();
		waitToast("操作成功");
		JSONArray list = post("boss/position", "sign", sign).getJSONArray("positionList");
		assertEquals(1, list.getJSONObject(0).getIntValue("isShow"));
		assertEquals(0, list.getJSONObject(1).getIntValue("isShow"));
	}

	@Test
	public void aProfileAndAnApplicantWithoutALevelOrWithAOneLetterPhoneStillShow() throws Exception {
		// One body answers every screen: a one-character phone, and two applicants, one with no
		// techLevel and one at level 0.
		answer("{\"code\":\"0\",\"phone\":\"1\",\"applyList\":[{\"resume\":{\"user\":{\"nickname\":\"Li\"}}},"
				+ "{\"resume\":{\"user\":{\"nickname\":\"Wu\",\"techLevel\":0}}}]}");
		KfzlActivity_DW profile = launch(KfzlActivity_DW.class, new Intent(app(), KfzlActivity_DW.class).putExtra("id", 1));
		waitFor(() -> "1".equals(text(profile, R.id.tt_contact)));
		// With this body the profile's star row holds 5 children.
		assertEquals(5, ((LinearLayout) profile.findViewById(R.id.ll_home_star)).getChildCount());
		CkgwsbActivity applicants = launch(CkgwsbActivity.class, new Intent(app(), CkgwsbActivity.class).putExtra("position_id", 1));
		assertEquals("Li", text(row(applicants.findViewById(R.id.lv_ckgwsb_mp), 2, 0), R.id.tv_name));
		// The applicant at level 0 gets an empty level label.
		assertEquals("", text(row(applicants.findViewById(R.id.lv_ckgwsb_mp), 2, 1), R.id.tv_level));
	}

	@Test
	public void anAnswerWithoutACodeKillsNoScreen() throws Exception {
		List<Throwable> died = new CopyOnWriteArrayList<>();
		// Throwables uncaught on threads without their own handler are collected; the test passes
		// only if none arrive while screens load or submit against a body with no code.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		answer("{}");
		sp().edit().putString("sign", "s").commit();
		launch(KfzlActivity_DW.class, new Intent(app(), KfzlActivity_DW.class).putExtra("id", 1));
		launch(UserSettingActivity_DW.class);
		click(launch(GwAddActivity.class), R.id.bt_gwadd_add);
		click(edit(), R.id.bt_gwadd_add);
		settle(1500);
		assertEquals("[]", died.toString());
	}
}
