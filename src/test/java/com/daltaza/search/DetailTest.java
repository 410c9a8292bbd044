/*
 * Opens the position and resume detail screens and both public profile screens on data seeded
 * through the stub server. It checks the displayed fields, follow toggling, applying and inviting
 * (including the refusal of a repeat), and navigation to chat and profiles. After each action in
 * the UI, the outcome is cross-checked by posting to the same API the screens use, for example
 * friend/isFollow, employee/position and the server's unread message count. A screen's role
 * follows the status passed to signIn, so the refusal tests switch users between launches.
 */
package com.daltaza.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.daltaza.pojo.entity.PositionPojo;
import com.daltaza.pojo.entity.ResumePojo;
import com.daltaza.pojo.response.GetResumeDetailResponse;
import com.daltaza.recruit.ChatActivity;
import com.daltaza.recruit.GwDetailActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MpDetailActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.boss.KfzlActivity_DW;
import com.daltaza.recruit.client.KfzlActivity;
import com.daltaza.util.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Position detail, resume detail, public profiles; codes 414, 415 and 241_2. */
public class DetailTest extends SearchCase {

	/**
	 * The decor view is the root for text lookups, so any id in the window can be found.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Taps a button that opens a list dialog after the server answered, and picks the first item. */
	private void pickFirst(Activity a, int button) {
		// The dialog shown before the click is captured first, so the wait notices a new dialog
		// rather than a stale one. This matters because pickFirst is called twice in one screen.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, button);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	/** Unfollows and follows again with bt_sc; the test followed before the screen asked friend/isFollow. */
	private void unfollowAndFollow(Activity a, int id, String sign) {
		// The screen starts with "取消" because the follow was made before launch. Each label change
		// is then confirmed by its toast and by the server's follow flag: 0 after unfollowing and
		// 1 after following again.
		waitFor(() -> "取消".equals(text(root(a), R.id.bt_sc)));
		click(a, R.id.bt_sc);
		waitFor(() -> "收藏".equals(text(root(a), R.id.bt_sc)));
		waitToast("取消收藏成功");
		assertEquals(0, post("friend/isFollow", "id", "" + id, "sign", sign).getIntValue("follow"));
		click(a, R.id.bt_sc);
		waitFor(() -> "取消".equals(text(root(a), R.id.bt_sc)));
		waitToast("收藏成功");
		assertEquals(1, post("friend/isFollow", "id", "" + id, "sign", sign).getIntValue("follow"));
	}

	@Test
	public void positionDetailFollowApplyChatAndProfile() {
		boss("13800000021", "宏达汽修", "汽车电工", "北京市朝阳区", "3");
		int bossId = server.userId("13800000021");
		signIn("13900000022", 1);
		String me = sp().getString("sign", "");
		// The talent gets a resume here, so the first application succeeds. applyRefusals shows
		// the result without one.
		post("employee/resume/add", "sign", me, "positionName", "汽车机修工", "moneyLevel", "4", "address", "北京", "contactWay", "139", "experience", "保养");
		// Following before the screen opens makes it load the followed state.
		post("friend/follow", "id", "" + bossId, "sign", me);
		GwDetailActivity screen = positionScreen(firstPosition());
		View v = root(screen);
		assertEquals("宏达汽修", text(v, R.id.tv_name));
		assertEquals("是", text(v, R.id.tv_have_yyzz));
		assertEquals("北京市朝阳区", text(v, R.id.tv_address));
		assertEquals("汽车电工", text(v, R.id.tv_gwmc));
		assertEquals("2000-2999", text(v, R.id.tv_gzdy));
		assertEquals("五险一金", text(v, R.id.tv_flqk));
		assertEquals("13800001111", text(v, R.id.tv_lxfs));
		assertEquals("负责车辆维修", text(v, R.id.tv_gwms));
		assertEquals("两年经验", text(v, R.id.tv_zptj));
		unfollowAndFollow(screen, bossId, me);

		// The first pick applies to the only position. The server then lists it in applyList and
		// the boss has one unread message, and the second pick of the same position is refused.
		pickFirst(screen, R.id.bt_sqgw);
		waitToast("申请成功");
		assertEquals("汽车电工", post("employee/position", "sign", me).getJSONArray("applyList").getJSONObject(0)
				.getJSONObject("position").getString("positionName"));
		assertEquals(1, server.unreadMessages("13800000021", 1));
		pickFirst(screen, R.id.bt_sqgw);
		waitToast("您已经申请过此岗位，不能重复申请！");

		// The chat screen receives the other user's id, here the boss.
		click(screen, R.id.bt_lt);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bossId, chat.getExtras().getInt("id"));
		// Tapping the head opens the employer profile with the boss id, which then loads the
		// company name.
		click(screen, R.id.civ_home_head);
		KfzlActivity_DW profile = next(screen, KfzlActivity_DW.class);
		assertEquals(bossId, profile.getIntent().getExtras().getInt("id"));
		waitFor(() -> "宏达汽修".equals(text(root(profile), R.id.tt_com_id)));
	}

	/** An employer is refused on the screen, a talent without resume is told so, a stale sign gets 241_2. */
	@Test
	public void applyRefusals() {
		boss("13800000023", "宏达汽修", "汽车电工", "北京市朝阳区", "3");
		PositionPojo p = firstPosition();
		signIn("13800000024", 0);
		click(positionScreen(p), R.id.bt_sqgw);
		// The employer refusal is read at once without waiting, because the toast is shown before
		// any server call. The no-resume case below needs waitToast because it goes through the
		// server.
		assertEquals("您的身份是单位,不能进行申请岗位操作！", ShadowToast.getTextOfLatestToast());

		signIn("13900000024", 1);
		click(positionScreen(p), R.id.bt_sqgw);
		waitToast("当前您还没有创建名片");

		// A sign the server does not know makes the apply call fail. The screen then shows the
		// sign-in toast and starts LoginActivity.
		sp().edit().putString("sign", "expired").commit();
		GwDetailActivity screen = positionScreen(p);
		click(screen, R.id.bt_sqgw);
		waitToast("未登录，请先登录系统!");
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resumeDetailFollowInviteChatAndProfile() {
		String t = talent("13900000025", "李师傅", "汽车电工", "五年电路维修经验");
		int talentId = server.userId("13900000025");
		// company fills in the employer's company data for the sign it is given and returns that
		// sign.
		String me = company(signIn("13800000025", 0), "13800000025", "宏达汽修", "汽车电工", "北京市朝阳区", "3");
		String id = post("employee/resume", "sign", t).getJSONArray("resumeList").getJSONObject(0).getString("id");
		// The resume is fetched through resume/detail and parsed into the ResumePojo the screen
		// expects as its "resumePojo" extra.
		ResumePojo r = JsonUtil.fromJson(post("resume/detail", "id", id, "sign", me).toJSONString(), GetResumeDetailResponse.class).getResume();
		post("friend/follow", "id", "" + talentId, "sign", me);
		MpDetailActivity screen = launch(MpDetailActivity.class, new Intent(app(), MpDetailActivity.class).putExtra("resumePojo", r));
		View v = root(screen);
		assertEquals("李师傅", text(v, R.id.tv_name));
		assertEquals("(普通员工)", text(v, R.id.tv_level));
		assertEquals(5, ((LinearLayout) v.findViewById(R.id.ll_star)).getChildCount());
		assertEquals("汽车电工", text(v, R.id.tv_ypgw));
		assertEquals("2000-2999", text(v, R.id.tv_gzdy));
		assertEquals("北京市海淀区", text(v, R.id.tv_gzdd));
		assertEquals("13900002222", text(v, R.id.tv_lxfs));
		assertEquals("五年电路维修经验", text(v, R.id.tv_gzjy));
		unfollowAndFollow(screen, talentId, me);

		// The first invitation succeeds and leaves one unread message for the talent. Repeating it
		// with the same first position is refused.
		pickFirst(screen, R.id.bt_yqsqgw);
		waitToast("邀请成功!");
		assertEquals(1, server.unreadMessages("13900000025", 2));
		pickFirst(screen, R.id.bt_yqsqgw);
		waitToast("您已经邀请过此人才申请该岗位，不能重复邀请！");

		click(screen, R.id.bt_lt);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(talentId, chat.getExtras().getInt("id"));
		click(screen, R.id.siv_home_head);
		KfzlActivity profile = next(screen, KfzlActivity.class);
		waitFor(() -> "李师傅".equals(text(root(profile), R.id.tt_id)));

		// A talent opening the same resume is refused before any server call, so the toast is read
		// directly.
		signIn("13900000026", 1);
		MpDetailActivity asTalent = launch(MpDetailActivity.class, new Intent(app(), MpDetailActivity.class).putExtra("resumePojo", r));
		click(asTalent, R.id.bt_yqsqgw);
		assertEquals("您的身份是人才,不能进行邀请申请岗位操作！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicProfiles() {
		String t = talent("13900000027", "王师傅");
		// The company name, position and end time of this work experience are shown later on the
		// profile, with label prefixes.
		post("employee/workExperience/add", "sign", t, "companyName", "顺达汽修", "bossName", "刘经理", "bossPhone", "13700000000",
				"workmateName", "陈工", "workmatePhone", "13700000001", "myPosition", "机修工", "startTime", "2019-03", "endTime", "2023-06");
		boss("13800000027", "宏达汽修");
		// The profiles are viewed by a third, signed-in talent rather than by their owners.
		signIn("13900000028", 1);

		KfzlActivity rc = launch(KfzlActivity.class, new Intent(app(), KfzlActivity.class).putExtra("id", server.userId("13900000027")));
		View v = root(rc);
		// The profile loads asynchronously, so the test waits for the name before reading the
		// other fields.
		waitFor(() -> "王师傅".equals(text(v, R.id.tt_id)));
		assertEquals("王师傅的资料", text(v, R.id.title));
		assertEquals("13900000027", text(v, R.id.tt_contact));
		assertEquals("本科", text(v, R.id.tt_kfzl_education));
		assertEquals("男", text(v, R.id.tt_sex));
		assertEquals("(普通员工)", text(v, R.id.tv_level));
		assertEquals(5, ((LinearLayout) v.findViewById(R.id.ll_home_star)).getChildCount());
		assertEquals("顺达汽修", text(v, R.id.company_name));
		assertEquals("本人岗位名称：机修工", text(v, R.id.my_position));
		assertEquals("离岗时间:2023-06", text(v, R.id.end_time));

		// The employer profile gets both the id and a "name" extra. The title is then checked as
		// that name followed by "的资料".
		KfzlActivity_DW dw = launch(KfzlActivity_DW.class, new Intent(app(), KfzlActivity_DW.class)
				.putExtra("id", server.userId("13800000027")).putExtra("name", "宏达汽修"));
		View d = root(dw);
		waitFor(() -> "宏达汽修".equals(text(d, R.id.tt_com_id)));
		assertEquals("宏达汽修的资料", text(d, R.id.title));
		assertEquals("北京市朝阳区", text(d, R.id.tt_com_address));
		assertEquals("13800000027", text(d, R.id.tt_contact));
		assertEquals("是", text(d, R.id.tt_kfzl_license));
		assertEquals("二类", text(d, R.id.tt_kfzl_level));
		assertEquals("发动机大修", text(d, R.id.tt_kfzl_project));
		assertEquals("一类维修企业", text(d, R.id.tt_kfzl_introduce));
		assertEquals(5, ((LinearLayout) d.findViewById(R.id.ll_home_star)).getChildCount());
	}
}
