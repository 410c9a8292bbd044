/*
 * Exercises the question-and-answer and event screens under Robolectric against a local test
 * server. Private helpers register users, ask, answer and accept through server posts, and
 * newest()/newestId() read back the first question the server lists. Each test then launches a
 * screen, waits for its pull-to-refresh list to fill, and checks rows, toasts and the activities
 * started. Tests that stop the server restart it on PORT before paging on. Tests that change
 * CommonConstant.activity_size set it back in a finally block so later tests page normally.
 */
package com.daltaza.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.AppTestCase;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.entity.NotePojo;
import com.daltaza.pojo.note.AddNoteActivity;
import com.daltaza.pojo.note.AddNoteKindActivity;
import com.daltaza.pojo.note.MyNoteActivity;
import com.daltaza.pojo.note.MyNoteDetailActivity;
import com.daltaza.pojo.note.NoteAddActivity;
import com.daltaza.pojo.note.NoteDetailActivity;
import com.daltaza.pojo.note.NoteListActivity;
import com.daltaza.recruit.ActivityActivity;
import com.daltaza.recruit.ActivityDetailActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.view.mylistview.PullToRefreshListView;
import com.daltaza.util.JsonUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Questions and answers (list, ask, detail and reply, my questions and accepting) and events, through their screens. */
public class QuestionsAndEventsTest extends AppTestCase {

	// ---------------------------------------------------------------- question list

	@Test
	public void questionListPagesReloadsAndOpensADetail() {
		String asker = user("13800000001", "老张"), helper = user("13800000002", "小李");
		// Eleven questions make a full first page of ten plus one left for the pull-up.
		for (int i = 1; i <= 11; i++) ask(asker, "问题" + i);
		int answer = answer(helper, newestId(), "换个火花塞");
		// Accepting an answer on the newest question makes the top row solved while the next row
		// stays open.
		post("question/answer/accept", "sign", asker, "answerId", "" + answer, "problemId", "" + newestId());

		NoteListActivity list = launch(NoteListActivity.class);
		ListView lv = listOf(list, R.id.lv_notelist);
		waitFor(() -> rows(lv) == 10);
		View solved = row(lv, 0), open = row(lv, 1);
		assertEquals("老张", text(solved, R.id.username));
		String time = newest().getString("createTime");
		// createTime comes back as epoch milliseconds, and the row shows it formatted in the
		// default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time))), text(solved, R.id.time));
		assertEquals("问题11", text(solved, R.id.content));
		assertEquals("已解决", text(solved, R.id.statu));
		assertEquals(R.drawable.button_green, shadowOf(solved.findViewById(R.id.statu).getBackground()).getCreatedFromResId());
		// The answer count is shown with two leading spaces, so one answer reads "  1" and none
		// reads "  0".
		assertEquals("  1", text(solved, R.id.price_count));
		assertEquals(View.VISIBLE, solved.findViewById(R.id.best_answer_bg).getVisibility());
		assertEquals("换个火花塞", text(solved, R.id.best_answer));
		assertEquals("问题10", text(open, R.id.content));
		assertEquals("未解决", text(open, R.id.statu));
		assertEquals(R.drawable.button_gray, shadowOf(open.findViewById(R.id.statu).getBackground()).getCreatedFromResId());
		assertEquals("  0", text(open, R.id.price_count));
		assertEquals(View.GONE, open.findViewById(R.id.best_answer_bg).getVisibility());
		ImageView head = (ImageView) solved.findViewById(R.id.siv_note_head);
		// The head loads asynchronously, so the test waits until the placeholder is replaced by a
		// downloaded bitmap.
		waitFor(() -> loaded(head, R.drawable.headimage));

		// A pull with false loads more: the eleventh question, 问题1, is appended as row 10.
		pull(list, R.id.lv_notelist, false);
		waitFor(() -> rows(lv) == 11);
		assertEquals("问题1", text(row(lv, 10), R.id.content));
		// A second pull-up finds no page 3 and only shows the toast, leaving the eleven rows.
		pull(list, R.id.lv_notelist, false);
		waitToast("没有更多数据");
		assertEquals(11, rows(lv));

		ask(helper, "问题12");
		// A pull with true reloads page one, so the list drops back to ten rows with 问题12 on top.
		pull(list, R.id.lv_notelist, true);
		waitFor(() -> rows(lv) == 10 && "问题12".equals(text(row(lv, 0), R.id.content)));

		// After the refresh, row 1 holds 问题11, whose title is the asker's nickname plus 的提问.
		row(lv, 1).performClick();
		NoteDetailActivity detail = next(list, NoteDetailActivity.class);
		assertEquals("老张的提问", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals("问题11", ((NotePojo) detail.getIntent().getSerializableExtra("object")).getContent());
	}

	@Test
	public void userCentreIconRoutesByStatus() {
		// With no status stored, the icon routes to login; status 1 and status 0 route to the two
		// different user-centre screens.
		assertEquals(LoginActivity.class.getName(), userCentreOfTheList());
		sp().edit().putInt("status", 1).commit();
		assertEquals(UserSettingActivity_RC.class.getName(), userCentreOfTheList());
		sp().edit().putInt("status", 0).commit();
		assertEquals(UserSettingActivity_DW.class.getName(), userCentreOfTheList());
	}

	// ---------------------------------------------------------------- ask

	@Test
	public void askingAQuestionPostsItsTextAndKind() {
		signIn("13800000003", 1);
		NoteListActivity list = launch(NoteListActivity.class);
		ListView lv = listOf(list, R.id.lv_notelist);
		// Lets the empty first load finish before the row count is checked.
		settle(300);
		assertEquals(0, rows(lv));
		// The add button lives in the list's own header row, not in the activity layout.
		listHead(lv).findViewById(R.id.add_note).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The ask screen is started for a result with request code 1000.
		assertEquals(1000, started.requestCode);
		Intent forAdd = started.intent;
		// The same start is also drained from the plain started-activity queue, so it is not
		// returned by a later getNextStartedActivity call.
		shadowOf(list).getNextStartedActivity();
		AddNoteActivity add = launch(AddNoteActivity.class, forAdd);

		click(add, R.id.submit);
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		type(add, R.id.content, "发动机异响怎么办");
		click(add, R.id.submit);
		AddNoteKindActivity kind = next(add, AddNoteKindActivity.class);
		assertTrue(add.isFinishing());
		// The ask screen finishes once it hands off to the kind screen, so the list receives a
		// cancelled result for its request.
		shadowOf(list).receiveResult(forAdd, Activity.RESULT_CANCELED, null);

		// The third radio button makes the posted type "3".
		click(kind, R.id.myRadioButton3);
		click(kind, R.id.submit);
		waitFor(kind::isFinishing);
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		JSONObject asked = newest();
		assertEquals("发动机异响怎么办", asked.getString("content"));
		assertEquals("3", asked.getString("type"));

		// The new question appears only after a pull-down refresh.
		pull(list, R.id.lv_notelist, true);
		waitFor(() -> rows(lv) == 1);
		assertEquals("发动机异响怎么办", text(row(lv, 0), R.id.content));
	}

	@Test
	public void askingSignedOutOffersTheLogin() {
		NoteListActivity list = launch(NoteListActivity.class);
		listHead(listOf(list, R.id.lv_notelist)).findViewById(R.id.add_note).performClick();
		// When signed out, the add button opens a dialog instead of the ask screen; its positive
		// button finishes the list and opens login.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先注册或登录一个帐号", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- detail and reply

	@Test
	public void detailShowsAnswersAndTakesAReply() {
		String asker = user("13800000004", "老张"), helper = user("13800000005", "小李");
		ask(asker, "刹车异响");
		// Ten answers exactly fill the first page of the detail list.
		for (int i = 1; i <= 10; i++) answer(helper, newestId(), "回答" + i);
		signIn("13800000006", 1);
		NoteDetailActivity detail = openDetail();
		ListView lv = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(lv) == 10);
		View head = listHead(lv);
		assertEquals("刹车异响", text(head, R.id.note_content));
		assertEquals("10", text(head, R.id.replay_count));
		assertEquals("小李", text(row(lv, 0), R.id.username));
		assertEquals("回答1", text(row(lv, 0), R.id.content));
		// On the public detail screen the status label is hidden for answers that were not
		// accepted.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.statu).getVisibility());

		click(detail, R.id.submit);
		assertEquals("请输入您的回复内容", ShadowToast.getTextOfLatestToast());
		type(detail, R.id.repaly_content, "检查刹车片");
		click(detail, R.id.submit);
		waitToast("回复成功");
		// A successful reply clears the input and raises the count shown in the header.
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.repaly_content));
		waitFor(() -> "11".equals(text(head, R.id.replay_count)));

		// Answers are listed oldest first, so the reply arrives on page two as row 10.
		pull(detail, R.id.lv_activity, false);
		waitFor(() -> rows(lv) == 11);
		assertEquals("检查刹车片", text(row(lv, 10), R.id.content));
		pull(detail, R.id.lv_activity, false);
		waitToast("没有更多数据");
	}

	@Test
	public void aReplyRestartsPagingSoLaterAnswersStayReachable() {
		String asker = user("13800000016", "老张"), helper = user("13800000017", "小李");
		ask(asker, "怠速抖动");
		// Twelve answers give pages of ten and two.
		for (int i = 1; i <= 12; i++) answer(helper, newestId(), "回答" + i);
		signIn("13800000018", 1);
		NoteDetailActivity detail = openDetail();
		ListView lv = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(lv) == 10);
		pull(detail, R.id.lv_activity, false);
		waitFor(() -> rows(lv) == 12);
		type(detail, R.id.repaly_content, "清洗节气门");
		click(detail, R.id.submit);
		waitToast("回复成功");
		// After the reply the list restarts at page one, so it is back to ten rows.
		waitFor(() -> rows(lv) == 10);
		pull(detail, R.id.lv_activity, false);
		// The next pull-up then brings answers 11 and 12 plus the reply: 13 rows in all.
		waitFor(() -> rows(lv) == 13);
		assertEquals("回答11", text(row(lv, 10), R.id.content));
		assertEquals("清洗节气门", text(row(lv, 12), R.id.content));
	}

	@Test
	public void solvedQuestionMarksTheAcceptedAnswerAndTakesNoReply() {
		String asker = user("13800000007", "老张"), helper = user("13800000008", "小李");
		ask(asker, "轮胎偏磨");
		// The first answer is kept as the one to accept, and a second one stays unaccepted.
		int id = newestId(), best = answer(helper, id, "做四轮定位");
		answer(helper, id, "换轮胎");
		post("question/answer/accept", "sign", asker, "answerId", "" + best, "problemId", "" + id);
		signIn("13800000009", 1);
		NoteDetailActivity detail = openDetail();
		ListView lv = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(lv) == 2);
		assertEquals("已被采纳", text(row(lv, 0), R.id.statu));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.statu).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.statu).getVisibility());

		// Submit is disabled on a solved question, so the click posts nothing and the server still
		// counts two answers.
		assertFalse(detail.findViewById(R.id.submit).isEnabled());
		type(detail, R.id.repaly_content, "还有办法吗");
		click(detail, R.id.submit);
		settle(300);
		assertEquals(2, detailOf(id).getJSONObject("problem").getIntValue("answerNum"));
	}

	// ---------------------------------------------------------------- my questions, accepting

	@Test
	public void askerAcceptsAnAnswerFromMyQuestions() {
		String other = user("13800000010", "小李");
		// A question from another user checks that My Questions lists only the signed-in user's
		// own question.
		ask(other, "别人的问题");
		String asker = signIn("13800000011", 1);
		post("employee/detail/update", "sign", asker, "nickname", "老张");
		ask(asker, "变速箱漏油");
		int id = newestId();
		answer(other, id, "换油封");
		answer(other, id, "换变速箱");

		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		click(centre, R.id.usi_wdtw);
		MyNoteActivity mine = next(centre, MyNoteActivity.class);
		ListView lv = listOf(mine, R.id.lv_notelist);
		waitFor(() -> rows(lv) == 1);
		assertEquals("变速箱漏油", text(row(lv, 0), R.id.content));
		assertEquals("未解决", text(row(lv, 0), R.id.statu));

		row(lv, 0).performClick();
		MyNoteDetailActivity detail = next(mine, MyNoteDetailActivity.class);
		ListView answers = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(answers) == 2);
		View first = row(answers, 0);
		assertEquals("换油封", text(first, R.id.content));
		// On the asker's own detail screen the status label is an accept button reading 采纳.
		assertEquals("采纳", text(first, R.id.statu));
		first.findViewById(R.id.statu).performClick();
		waitToast("采纳成功");

		// My Questions shows the solved state and the best answer only after a refresh.
		pull(mine, R.id.lv_notelist, true);
		waitFor(() -> "已解决".equals(text(row(lv, 0), R.id.statu)));
		assertEquals("换油封", text(row(lv, 0), R.id.best_answer));
		NoteListActivity all = launch(NoteListActivity.class);
		ListView allRows = listOf(all, R.id.lv_notelist);
		// The public list also shows both questions, with the accepted one solved on top.
		waitFor(() -> rows(allRows) == 2);
		assertEquals("已解决", text(row(allRows, 0), R.id.statu));
		assertEquals("换油封", text(row(allRows, 0), R.id.best_answer));
		// The server then reports status 0 for the accepted first answer.
		assertEquals(0, detailOf(id).getJSONArray("answerList").getJSONObject(0).getIntValue("status"));
	}

	@Test
	public void employerCentreOpensMyQuestions() {
		// Status 0 signs in as an employer, whose centre also links to My Questions.
		String boss = signIn("13800000012", 0);
		ask(boss, "招聘技师的问题");
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		click(centre, R.id.usi_wdtw);
		ListView lv = listOf(next(centre, MyNoteActivity.class), R.id.lv_notelist);
		waitFor(() -> rows(lv) == 1);
		assertEquals("招聘技师的问题", text(row(lv, 0), R.id.content));
	}

	@Test
	public void onlyTheAskerMayAccept() {
		String asker = user("13800000013", "老张"), helper = user("13800000014", "小李");
		ask(asker, "空调不制冷");
		int id = newestId();
		answer(helper, id, "加氟");
		signIn("13800000015", 1);
		// A third user opens the asker's question on the My Questions detail screen, where
		// accepting is refused.
		Intent intent = new Intent(app(), MyNoteDetailActivity.class);
		intent.putExtra("object", JsonUtil.fromJson(newest().toJSONString(), NotePojo.class));
		MyNoteDetailActivity detail = launch(MyNoteDetailActivity.class, intent);
		ListView lv = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(lv) == 1);
		row(lv, 0).findViewById(R.id.statu).performClick();
		waitToast("只有提问者才能采纳回答");
		// The question keeps status 1 and its best answer is left unchanged.
		assertEquals(1, newest().getIntValue("status"));
		assertEquals("", newest().getString("bestAnswer"));
	}

	// ---------------------------------------------------------------- events

	@Test
	public void eventsListTheSeedAndOpenTheirDetail() {
		ActivityActivity events = launch(ActivityActivity.class);
		ListView lv = listOf(events, R.id.lv_activity);
		// The three events come from the server's seed data and fit in one page at the default
		// size.
		waitFor(() -> rows(lv) == 3);
		View first = row(lv, 0);
		assertEquals("新能源汽车维修培训", text(first, R.id.textview));
		assertEquals("2026-11-20 10:30", text(first, R.id.tv_date));
		assertEquals("名企专场招聘会", text(row(lv, 1), R.id.textview));
		ImageView picture = (ImageView) first.findViewById(R.id.siv_activity);
		waitFor(() -> loaded(picture, R.drawable.banner));

		pull(events, R.id.lv_activity, false);
		waitToast("没有更多数据");
		assertEquals(3, rows(lv));
		pull(events, R.id.lv_activity, true);
		// Waits for the refresh to end so the row count is not read from a list that is still
		// reloading.
		waitFor(() -> !((PullToRefreshListView) events.findViewById(R.id.lv_activity)).isRefreshing());
		waitFor(() -> rows(lv) == 3);

		// Tapping the event picture opens its detail, which shows the same title and a larger
		// picture.
		picture.performClick();
		ActivityDetailActivity detail = next(events, ActivityDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		assertEquals("新能源汽车维修培训", text(root, R.id.title));
		assertEquals("新能源汽车高压系统维修免费培训。", text(root, R.id.desc));
		ImageView big = (ImageView) detail.findViewById(R.id.siv_activity);
		waitFor(() -> loaded(big, R.drawable.banner));
	}

	// ---------------------------------------------------------------- helpers

	/** A registered user with a nickname; returns its sign. */
	private String user(String phone, String nickname) {
		// Every user made here is registered with status 1 and gets a nickname, so rows can be
		// matched by name.
		String sign = register(phone, "secret1", 1);
		post("employee/detail/update", "sign", sign, "nickname", nickname);
		return sign;
	}

	private void ask(String sign, String content) {
		// A code of "0" marks success; every question is posted with type "1".
		assertEquals("0", post("question/problem/add", "sign", sign, "content", content, "type", "1").getString("code"));
	}

	private JSONObject newest() {
		// Asks for page 1 of size 1, so this is the first question in the server's order, which
		// the list tests show is the latest one.
		return post("question/problems", "page", "1", "size", "1").getJSONArray("list").getJSONObject(0);
	}

	private int newestId() {
		return newest().getIntValue("id");
	}

	private JSONObject detailOf(int id) {
		// Size 100 fetches every answer these tests post in a single page.
		return post("question/problem/detail", "page", "1", "size", "100", "problemId", "" + id);
	}

	/** Answers a question and returns the answer's id. */
	private int answer(String sign, int problemId, String content) {
		assertEquals("0", post("question/problem/answer", "sign", sign, "content", content, "problemId", "" + problemId).getString("code"));
		JSONArray all = detailOf(problemId).getJSONArray("answerList");
		// The answer just posted is taken as the last entry, since answers are listed in posting
		// order.
		return all.getJSONObject(all.size() - 1).getIntValue("id");
	}

	private NoteDetailActivity openDetail() {
		NoteListActivity list = launch(NoteListActivity.class);
		ListView lv = listOf(list, R.id.lv_notelist);
		// Expects exactly one question on the server, then opens its detail.
		waitFor(() -> rows(lv) == 1);
		row(lv, 0).performClick();
		return next(list, NoteDetailActivity.class);
	}

	private String userCentreOfTheList() {
		NoteListActivity list = launch(NoteListActivity.class);
		click(list, R.id.user_center);
		// The list finishes itself when it routes to a user screen.
		assertTrue(list.isFinishing());
		return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
	}

	/** The image shows a downloaded bitmap instead of the layout's placeholder. */
	private static boolean loaded(ImageView view, int placeholder) {
		// The placeholder also loads as a bitmap, so the resource it was created from tells the
		// two apart.
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder;
	}

	private static ListView listOf(Activity activity, int id) {
		// The screens hold a pull-to-refresh wrapper, and rows live in its inner ListView.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Header views are not data rows: for example, 12 adapter items with 2 headers count as
		// 10, and a list with no adapter yet counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}


	/** The screen's own list header (after the pull header). */
	private static View listHead(ListView lv) {
		// Position 0 is the pull header, so the screen's own header is at position 1.
		return lv.getAdapter().getView(1, null, lv);
	}

	// ---------------------------------------------------------------- network failures while paging

	@Test
	public void questionListsPageOnAfterNetworkFailures() throws Exception {
		String asker = signIn("13800000019", 1);
		for (int i = 1; i <= 21; i++) ask(asker, "问题" + i);
		// With 21 questions, newest first, the pages are 21–12, 11–2 and 1. The first load fails,
		// so the first pull-up brings page 2, topped by 问题11, and the last page starts with 问题1.
		pagesOnAfterFailures(() -> launch(NoteListActivity.class), R.id.lv_notelist, R.id.content, "问题11", "问题1");
		pagesOnAfterFailures(() -> launch(MyNoteActivity.class), R.id.lv_notelist, R.id.content, "问题11", "问题1");
	}

	@Test
	public void eventPagesOnAfterNetworkFailures() throws Exception {
		// one event a page, so the seed's three events make three pages
		CommonConstant.activity_size = 1;
		try {
			// NoteAddActivity is driven here as an events list. With one event a page, page 2 is
			// 名企专场招聘会 and page 3 is 春季技能大赛.
			pagesOnAfterFailures(() -> launch(NoteAddActivity.class), R.id.lv_activity, R.id.textview, "名企专场招聘会", "春季技能大赛");
		} finally {
			// The page size is set back to 10 rather than to a saved value.
			CommonConstant.activity_size = 10;
		}
	}

	@Test
	public void questionRowsKeepTheirOwnHeads() {
		String other = user("13800000020", "小李");
		// Gives the other user an uploaded head image, so that user's row should show a downloaded
		// bitmap rather than the placeholder.
		post("headImage/update", "sign", other, "image", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		ask(user("13800000021", "老张"), "问题1");
		ask(other, "问题2");
		ListView lv = listOf(launch(NoteListActivity.class), R.id.lv_notelist);
		// the row as the list first bound it: a later bind would take the head from the image cache
		waitFor(() -> lv.getChildCount() > lv.getHeaderViewsCount() + 1);
		// Takes the first data row, which is the question from the user with the uploaded head.
		ImageView head = (ImageView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.siv_note_head);
		waitFor(() -> loaded(head, R.drawable.headimage));
	}

	/** The first load fails; a pull-up then shows page 2; a failed pull-up ends with the network toast, and the next one brings page 3. */
	private void pagesOnAfterFailures(Supplier<Activity> open, int id, int textId, String page2, String page3) throws Exception {
		server.stop();
		// Clears earlier toasts, so waitToast only sees the failure from this load.
		ShadowToast.reset();
		Activity screen = open.get();
		waitToast("网络连接异常");
		ListView lv = listOf(screen, id);
		server.start(PORT);
		pull(screen, id, false);
		// The first pull-up after a failed load fetches the second page rather than the first.
		waitFor(() -> rows(lv) > 0);
		assertEquals(page2, text(row(lv, 0), textId));
		// Stores the count, because page 3's first row must land right after the rows already
		// shown.
		int shown = rows(lv);
		// A pull-up is made to fail between the two successful pages.
		failedPullUp(screen, id);
		pull(screen, id, false);
		waitFor(() -> rows(lv) > shown);
		assertEquals(page3, text(row(lv, shown), textId));
	}

	// ---------------------------------------------------------------- answer pages and heads on both detail screens

	@Test
	public void failedAnswerPagesAreCompletedAndFetchedAgain() throws Exception {
		String asker = user("13800000019", "老张"), helper = user("13800000020", "小李");
		ask(asker, "水温过高");
		// Twelve answers give answer pages of ten and two.
		for (int i = 1; i <= 12; i++) answer(helper, newestId(), "回答" + i);
		NotePojo note = JsonUtil.fromJson(newest().toJSONString(), NotePojo.class);
		// The same question is driven through both detail screens in turn.
		pagesAfterFailures(NoteDetailActivity.class, note);
		pagesAfterFailures(MyNoteDetailActivity.class, note);
	}

	/** First load fails, a pull-up shows the page it gets; after a reload a failed pull-up is completed and the next one gets that page. */
	private void pagesAfterFailures(Class<? extends Activity> screen, NotePojo note) throws Exception {
		server.stop();
		ShadowToast.reset();
		Activity detail = launch(screen, new Intent(app(), screen).putExtra("object", note));
		waitToast("网络连接异常");
		server.start(PORT);
		ListView lv = listOf(detail, R.id.lv_activity);
		pull(detail, R.id.lv_activity, false);
		// The failed first load leaves the list empty, so the pull-up shows only page two's two
		// answers.
		waitFor(() -> rows(lv) == 2);
		pull(detail, R.id.lv_activity, true);
		// A pull-down refresh reloads page one, giving ten rows.
		waitFor(() -> rows(lv) == 10);
		failedPullUp(detail, R.id.lv_activity);
		pull(detail, R.id.lv_activity, false);
		// After the failed pull-up, the next one still fetches page two: 12 rows, with 回答11 as row
		// 10.
		waitFor(() -> rows(lv) == 12);
		assertEquals("回答11", text(row(lv, 10), R.id.content));
	}

	@Test
	public void replyRowsKeepTheirOwnHeads() throws Exception {
		String asker = user("13800000021", "老张"), a = user("13800000022", "小李"), b = user("13800000023", "小王");
		ask(asker, "电瓶亏电");
		answer(a, newestId(), "换电瓶");
		answer(b, newestId(), "查漏电");
		Intent intent = new Intent().putExtra("object", JsonUtil.fromJson(newest().toJSONString(), NotePojo.class));
		for (Class<? extends Activity> screen : Arrays.asList(NoteDetailActivity.class, MyNoteDetailActivity.class)) {
			// The two heads are 21 and 22 pixels wide, so each row's bitmap width shows whose head
			// it is; they are uploaded again before each screen.
			setHead(a, 21);
			setHead(b, 22);
			Activity detail = launch(screen, intent.setClass(app(), screen));
			ListView lv = listOf(detail, R.id.lv_activity);
			// the rows the list shows (a row bound again would take its head from the image cache)
			waitFor(() -> lv.getLastVisiblePosition() == lv.getHeaderViewsCount() + 1);
			// Turns the first data position into a child index, because children are counted from
			// the first visible row.
			int at = lv.getHeaderViewsCount() - lv.getFirstVisiblePosition();
			View first = lv.getChildAt(at), second = lv.getChildAt(at + 1);
			// Each reply row must end up with its own answerer's head.
			waitFor(() -> headWidth(first) == 21 && headWidth(second) == 22);
		}
	}

	@Test
	public void aRefusedAcceptLeavesTheAnswerPagesReachable() {
		String helper = user("13800000024", "小李"), asker = signIn("13800000025", 1);
		ask(asker, "车门异响");
		for (int i = 1; i <= 12; i++) answer(helper, newestId(), "回答" + i);
		Intent intent = new Intent(app(), MyNoteDetailActivity.class).putExtra("object", JsonUtil.fromJson(newest().toJSONString(), NotePojo.class));
		MyNoteDetailActivity detail = launch(MyNoteDetailActivity.class, intent);
		ListView lv = listOf(detail, R.id.lv_activity);
		waitFor(() -> rows(lv) == 10);
		// The first accept succeeds, so the question becomes solved.
		row(lv, 0).findViewById(R.id.statu).performClick();
		waitToast("采纳成功");
		row(lv, 1).findViewById(R.id.statu).performClick();
		// A second accept on the same question is refused.
		waitToast("不能采纳该回答");
		pull(detail, R.id.lv_activity, false);
		// After the refusal, the pull-up still reaches the second page of answers.
		waitFor(() -> rows(lv) == 12);
	}

	private void setHead(String sign, int size) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Draws a square of the given size and encodes it as PNG, then Base64 for the upload.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
		post("headImage/update", "sign", sign, "image", Base64.getEncoder().encodeToString(png.toByteArray()));
	}

	private static int headWidth(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.head)).getDrawable();
		// Returns -1 while the head holds no bitmap, so a wait on a width keeps waiting.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Pages of two events: a load-more after a failed first load or after a failed page, then the page again. */
	@Test
	public void eventsPageAfterFailures() throws Exception {
		// Saves the current page size so the finally block can restore it.
		int size = CommonConstant.activity_size;
		CommonConstant.activity_size = 2;
		try {
			server.stop();
			ActivityActivity events = launch(ActivityActivity.class);
			ListView lv = listOf(events, R.id.lv_activity);
			waitToast("网络连接异常");
			server.start(PORT);
			// The pull-up after the failed first load is followed by a refresh that reloads the
			// first two events.
			pull(events, R.id.lv_activity, false);
			pull(events, R.id.lv_activity, true);
			waitFor(() -> rows(lv) == 2);
			failedPullUp(events, R.id.lv_activity);
			pull(events, R.id.lv_activity, false);
			// After the failed pull-up, the next one brings the third event, 春季技能大赛, as row 2.
			waitFor(() -> rows(lv) == 3);
			assertEquals("春季技能大赛", text(row(lv, 2), R.id.textview));
		} finally {
			CommonConstant.activity_size = size;
		}
	}
}
