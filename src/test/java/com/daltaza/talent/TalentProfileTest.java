/*
 * Tests the talent's user centre, profile editing, work experiences and head image upload through
 * their screens. Each test signs in as `PHONE` (or a short number), launches the screen, drives
 * its views and dialogs, and then checks the server with `post` calls or `server` lookups. It also
 * checks what the app cached in shared preferences. `PHONE`, `startedClass` and `headWidth` are
 * shared with the jobs tests.
 */
package com.daltaza.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltaza.AppTestCase;
import com.daltaza.constant.CommonConstant;
import com.daltaza.pojo.note.MyNoteActivity;
import com.daltaza.recruit.AboutActivity;
import com.daltaza.recruit.ChangepswActivity;
import com.daltaza.recruit.ChangetelActivity;
import com.daltaza.recruit.FeedbackActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.UpLoadImageActivity;
import com.daltaza.recruit.WdscActivity;
import com.daltaza.recruit.client.ActivityMessage_RC;
import com.daltaza.recruit.client.AddexpActivity;
import com.daltaza.recruit.client.KfzlActivity;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.client.WdgwActivity;
import com.daltaza.recruit.client.WorkerDetailActivity;
import com.daltaza.recruit.client.ZzmpActivity;
import com.daltaza.util.PhoneNumUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent's user centre, profile, work experiences and head image, driven through their screens. */
public class TalentProfileTest extends AppTestCase {
	/**
	 * Talent phone number used across both talent test classes.
	 */
	static final String PHONE = "13912345678";

	/**
	 * Answers null when no toast has been shown yet, instead of throwing.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	static String startedClass(Activity a) {
		// Consumes the next started intent, so a later call sees the intent after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static int headWidth(ImageView v) {
		Drawable d = v.getDrawable();
		// Answers -1 when the view holds no drawable or a non-bitmap one, so a width check fails
		// until a real image has loaded.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new RGB image is all zero pixels, so only its width and height vary. The PNG bytes are
		// what uploads send and what the server's stored file is compared with.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	JSONObject detail(String sign) {
		return post("employee/detail", "sign", sign);
	}

	@Test
	public void userCentreShowsTheTalentAndOpensEachScreen() {
		signIn(PHONE, 1);
		// The freeze and unfreeze leave system messages that light the centre's new-message dot.
		server.freeze(PHONE);
		server.unfreeze(PHONE);
		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		waitFor(() -> text(centre.getWindow().getDecorView(), R.id.tv_home_name).length() > 0
				&& headWidth((ImageView) centre.findViewById(R.id.civ_home_head)) == 64
				&& centre.findViewById(R.id.usi_wdxx).findViewById(R.id.iv_usersetting_new).getVisibility() == View.VISIBLE);
		// A full phone number is shown through `PhoneNumUtil.phoneNumHidden`, while the short
		// number in `levelZeroAndAShortPhoneAreShown` is shown as it is.
		assertEquals(PhoneNumUtil.phoneNumHidden(PHONE).toString(), text(centre.getWindow().getDecorView(), R.id.tv_home_name));
		assertEquals(CommonConstant.rank_rc[0], text(centre.getWindow().getDecorView(), R.id.tv_home_status));
		// The star row holds 6 children here and 5 for the level-0 talent below.
		assertEquals(6, ((LinearLayout) centre.findViewById(R.id.ll_home_star)).getChildCount());

		Object[][] rows = { { R.id.usi_grzl, WorkerDetailActivity.class }, { R.id.usi_wdgw, WdgwActivity.class },
				{ R.id.usi_wdtw, MyNoteActivity.class }, { R.id.usi_wdmp, ZzmpActivity.class }, { R.id.usi_wdsc, WdscActivity.class },
				{ R.id.usi_wdxx, ActivityMessage_RC.class }, { R.id.usi_xgmm, ChangepswActivity.class },
				{ R.id.usi_feedback, FeedbackActivity.class }, { R.id.usi_about, AboutActivity.class } };
		// Each row's click must start exactly its listed screen; `startedClass` consumes the
		// intent, so one row's check can't see another's.
		for (Object[] row : rows) {
			click(centre, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), startedClass(centre));
		}
		click(centre, R.id.civ_home_head);
		Intent profile = shadowOf(centre).getNextStartedActivity();
		assertEquals(KfzlActivity.class.getName(), profile.getComponent().getClassName());
		// The public profile is opened with the signed-in talent's user id.
		assertEquals(server.userId(PHONE), profile.getIntExtra("id", -1));

		click(centre, R.id.ll_home_star);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's OK both closes it and starts the work-experience screen.
		dialog.findViewById(R.id.bt_ok_dialog).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(AddexpActivity.class.getName(), startedClass(centre));
	}

	@Test
	public void profileLoadsRequiresAndSaves() {
		String sign = signIn(PHONE, 1);
		post("employee/workExperience/add", "companyName", "顺达汽修", "bossName", "王经理", "bossPhone", "13700000001", "workmateName",
				"李四", "workmatePhone", "13700000002", "myPosition", "机修工", "startTime", "2018-03", "endTime", "2020-06", "sign", sign);
		WorkerDetailActivity profile = launch(WorkerDetailActivity.class);
		// The phone field is filled last by the load, so waiting for it means the experience rows
		// are present too.
		waitFor(() -> text(profile.getWindow().getDecorView(), R.id.bt_worker_tel).equals(PHONE));
		View exp = expRows(profile).get(0);
		assertEquals("顺达汽修", text(exp, R.id.company_name));
		assertEquals("领导姓名:王经理", text(exp, R.id.boss));

		click(profile, R.id.bt_worker_save);
		// Saving with no nickname is refused before anything is sent, so the toast is there
		// without waiting.
		assertEquals("昵称，学历，手机是必须填写项", toast());
		type(profile, R.id.bt_worker_nickName, "张师傅");
		((Spinner) profile.findViewById(R.id.education_selector)).setSelection(2);
		click(profile, R.id.female);
		// Lets the spinner and radio changes settle before saving reads them.
		settle(100);
		click(profile, R.id.bt_worker_save);
		waitToast("操作成功！");
		JSONObject user = detail(sign).getJSONObject("user");
		assertEquals("张师傅", user.getString("nickname"));
		assertEquals(2, user.getIntValue("education"));
		// The female button saves as sex 0, and the nickname is also cached in shared preferences.
		assertEquals(0, user.getIntValue("sex"));
		assertEquals("张师傅", sp().getString("nickname", ""));

		WorkerDetailActivity again = launch(WorkerDetailActivity.class);
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.bt_worker_nickName).equals("张师傅"));
		// A new screen shows what the server returned, spinner position included.
		assertEquals(2, ((Spinner) again.findViewById(R.id.education_selector)).getSelectedItemPosition());
		click(again, R.id.bt_worker_tel);
		assertEquals(ChangetelActivity.class.getName(), startedClass(again));
	}

	@Test
	public void workExperienceIsAddedEditedAndDeleted() {
		String sign = signIn(PHONE, 1);
		WorkerDetailActivity profile = launch(WorkerDetailActivity.class);
		click(profile, R.id.add_exp);
		AddexpActivity add = next(profile, AddexpActivity.class);
		click(add, R.id.bt_add);
		// Submitting an empty form only shows this toast.
		assertEquals("信息未填完整", toast());
		type(add, R.id.add_company, "顺达汽修");
		type(add, R.id.add_leader, "王经理");
		type(add, R.id.add_ltel, "13700000001");
		type(add, R.id.add_colleage, "李四");
		type(add, R.id.add_ctel, "13700000002");
		type(add, R.id.add_station, "机修工");
		pickMonth(add, R.id.start_time, 2018, 2);
		// Months are zero-based: month 2 shows as "2018-03" and 10 as "2020-11"; the day of 15
		// does not appear in the text.
		pickMonth(add, R.id.end_time, 2020, 10);
		assertEquals("2018-03", text(add.getWindow().getDecorView(), R.id.start_time));
		assertEquals("2020-11", text(add.getWindow().getDecorView(), R.id.end_time));
		click(add, R.id.bt_add);
		waitToast("操作成功！");
		JSONArray list = detail(sign).getJSONArray("workExperienceList");
		assertEquals(1, list.size());
		assertEquals("2018-03", list.getJSONObject(0).getString("startTime"));

		// Saving opens a fresh profile screen, which lists the new row.
		WorkerDetailActivity shown = next(add, WorkerDetailActivity.class);
		waitFor(() -> expRows(shown).size() == 1);
		View row = expRows(shown).get(0);
		assertEquals("本人岗位名称:机修工", text(row, R.id.my_position));
		row.findViewById(R.id.revise).performClick();
		AddexpActivity edit = next(shown, AddexpActivity.class);
		// The same screen opened from a row's revise button shows the edit title and that row's
		// values.
		assertEquals("修改工作经历", text(edit.getWindow().getDecorView(), R.id.add_title));
		assertEquals("李四", text(edit.getWindow().getDecorView(), R.id.add_colleage));
		type(edit, R.id.add_company, "宏达汽修");
		// Reset so the wait below matches only the edit's own toast.
		ShadowToast.reset();
		click(edit, R.id.bt_add);
		waitToast("操作成功！");
		list = detail(sign).getJSONArray("workExperienceList");
		assertEquals(1, list.size());
		assertEquals("宏达汽修", list.getJSONObject(0).getString("companyName"));
		// Only the company changed; the end date picked when adding is kept.
		assertEquals("2020-11", list.getJSONObject(0).getString("endTime"));

		WorkerDetailActivity last = next(edit, WorkerDetailActivity.class);
		waitFor(() -> expRows(last).size() == 1);
		assertEquals("宏达汽修", text(expRows(last).get(0), R.id.company_name));
		expRows(last).get(0).findViewById(R.id.delete).performClick();
		confirm();
		// The row disappears from the screen, and the server's list empties separately, so both
		// are waited for.
		waitFor(() -> expRows(last).isEmpty());
		waitFor(() -> detail(sign).getJSONArray("workExperienceList").isEmpty());
	}

	@Test
	public void levelZeroAndAShortPhoneAreShown() {
		// A one-digit phone number with technical level 0 leaves the status and level texts empty.
		signIn("7", 1);
		server.setTechLevel("7", 0);
		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		waitFor(() -> text(centre.getWindow().getDecorView(), R.id.tv_home_name).equals("7"));
		assertEquals("", text(centre.getWindow().getDecorView(), R.id.tv_home_status));
		click(centre, R.id.civ_home_head);
		View v = next(centre, KfzlActivity.class).getWindow().getDecorView();
		waitFor(() -> text(v, R.id.tt_contact).equals("7"));
		assertEquals("", text(v, R.id.tv_level));
		assertEquals(5, ((LinearLayout) v.findViewById(R.id.ll_home_star)).getChildCount());
	}

	/**
	 * Keeps only the children of the profile's layout that contain a company_name view, so rows
	 * that aren't experiences are skipped.
	 */
	static List<View> expRows(Activity profile) {
		LinearLayout layout = (LinearLayout) profile.findViewById(R.id.layout);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).findViewById(R.id.company_name) != null) rows.add(layout.getChildAt(i));
		}
		return rows;
	}

	void pickMonth(AddexpActivity add, int id, int year, int month) {
		click(add, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picks a date and confirms it as a user would; waiting until the picker closes makes sure
		// the field is updated before it is read.
		picker.updateDate(year, month, 15);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
	}

	@Test
	public void headImageIsPickedUploadedAndShown() throws Exception {
		signIn(PHONE, 1);
		WorkerDetailActivity profile = launch(WorkerDetailActivity.class);
		click(profile, R.id.iv_worker_head);
		UpLoadImageActivity upload = next(profile, UpLoadImageActivity.class);
		click(upload, R.id.bt_upload);
		// Uploading before choosing only shows this toast.
		assertEquals("请先选择图片", toast());
		click(upload, R.id.bt_choose);
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		byte[] image = png(7, 5);
		Uri uri = Uri.parse("content://media/external/images/media/77");
		// The picked content URI is answered with the 7×5 PNG, so the preview can be told apart by
		// its width of 7.
		shadowOf(upload.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(7, headWidth((ImageView) upload.findViewById(R.id.imgview)));
		click(upload, R.id.bt_upload);
		waitToast("头像上传成功");
		assertTrue(upload.isFinishing());
		String path = server.headImage(PHONE);
		// The server stores a new file rather than keeping the default path, and its bytes match
		// the picked image exactly.
		assertNotEquals("upload/head/default.png", path);
		assertTrue(Arrays.equals(image, server.file(path)));
		// The uploaded path is cached as "headImg" in shared preferences.
		assertEquals(path, sp().getString("headImg", null));

		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		// The user centre, public profile and own profile each load the new image, width 7.
		waitFor(() -> headWidth((ImageView) centre.findViewById(R.id.civ_home_head)) == 7);
		click(centre, R.id.civ_home_head);
		KfzlActivity publicProfile = next(centre, KfzlActivity.class);
		waitFor(() -> headWidth((ImageView) publicProfile.findViewById(R.id.iv_head)) == 7);
		WorkerDetailActivity own = launch(WorkerDetailActivity.class);
		waitFor(() -> headWidth((ImageView) own.findViewById(R.id.iv_worker_head)) == 7);
	}
}
