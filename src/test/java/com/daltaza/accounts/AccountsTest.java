/*
 * Drives account screens end to end: each test fills a screen's fields, clicks, and then checks
 * the toast or dialog the screen showed, the activity it started, and the state left in shared
 * preferences and on the server. The helpers build on one another: smsCode feeds the code the
 * server recorded back into the form, registerForm and resetForm use it to reach a filled form,
 * and loginForm, changePswForm and changeTelForm stop just before the submitting click. A test can
 * therefore alter one field and resubmit on the same screen. Accounts are made directly through
 * register or signIn, so each test starts from a known server state.
 */
package com.daltaza.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.daltaza.AppTestCase;
import com.daltaza.recruit.AboutActivity;
import com.daltaza.recruit.ActivityXY;
import com.daltaza.recruit.ChangepswActivity;
import com.daltaza.recruit.ChangetelActivity;
import com.daltaza.recruit.FeedbackActivity;
import com.daltaza.recruit.FgtpswActivity;
import com.daltaza.recruit.LoginActivity;
import com.daltaza.recruit.MainActivity;
import com.daltaza.recruit.R;
import com.daltaza.recruit.RegisterActivity;
import com.daltaza.recruit.SuccessRegisterActivity;
import com.daltaza.recruit.boss.CompanyDetailActivity;
import com.daltaza.recruit.boss.UserSettingActivity_DW;
import com.daltaza.recruit.client.UserSettingActivity_RC;
import com.daltaza.recruit.client.WorkerDetailActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset and change password, change phone, log out, feedback and about, through their screens. */
public class AccountsTest extends AppTestCase {

	/** Clicks and returns the text of the toast the screen then shows. */
	private String toastAfter(Activity a, int id) {
		// The count is read before the click, so the wait ends only on a toast raised after this
		// click and not on an earlier one.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the message of the dialog the screen then shows. */
	private String dialogAfter(Activity a, int id) {
		// Compared by identity: the wait ends once a newer dialog exists, even if it carries the
		// same message as the old one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(a, id);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void assertStarted(Class<?> expected, Intent intent) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Asks the screen for an SMS code to the phone and types the code the SMS stand-in sent. */
	private void smsCode(Activity a, int tel, int button, int code, String phone) {
		type(a, tel, phone);
		// The success toast must appear first, so the code is read from the server only after the
		// screen's request has been answered.
		assertEquals("获取验证码成功！", toastAfter(a, button));
		type(a, code, server.smsCode(phone));
	}

	private RegisterActivity openRegister() {
		LoginActivity l = launch(LoginActivity.class);
		click(l, R.id.bt_register);
		return next(l, RegisterActivity.class);
	}

	private RegisterActivity registerForm(String phone, int type) {
		RegisterActivity r = openRegister();
		click(r, type);
		smsCode(r, R.id.rgs_tel, R.id.check_button, R.id.rgs_check, phone);
		type(r, R.id.rgs_psw1, "secret1");
		type(r, R.id.rgs_psw2, "secret1");
		// This click ticks the agreement; registerFormChecksAndAgreement shows that without it the
		// submit is refused.
		click(r, R.id.checkBox);
		return r;
	}

	private LoginActivity loginForm(String phone, String password, int type) {
		LoginActivity l = launch(LoginActivity.class);
		type(l, R.id.tel, phone);
		type(l, R.id.psw, password);
		// A type of 0 leaves no user type chosen, which the refusal test uses to reach the type
		// prompt.
		if (type != 0) click(l, type);
		return l;
	}

	@Test
	public void registerTalentAndEmployer() {
		// Each row holds the phone, the user-type button, the status expected in preferences (1
		// for the worker button, 0 for the company one) and the detail screen the improve button
		// opens.
		for (Object[] c : new Object[][] { { "13800000001", R.id.rgs_worker, 1, WorkerDetailActivity.class },
				{ "13800000002", R.id.rgs_company, 0, CompanyDetailActivity.class } }) {
			String phone = (String) c[0];
			RegisterActivity r = registerForm(phone, (Integer) c[1]);
			click(r, R.id.rgs_register_button);
			Intent success = started(r);
			waitFor(r::isFinishing); // the worker thread finishes the screen right after starting the next
			// The stored sign must resolve on the server to this phone, so the screen kept the
			// sign the server issued.
			assertEquals(phone, server.userOfSign(sp().getString("sign", "")));
			assertEquals(phone, sp().getString("username", ""));
			assertEquals(c[2], sp().getInt("status", -1));
			assertEquals(1, server.techLevel(phone));
			// Only the first broadcast is read, so the list is cleared before the loop's second
			// pass.
			assertEquals("com.daltaza.successRegister", shadowOf(app()).getBroadcastIntents().get(0).getAction());
			shadowOf(app()).clearBroadcastIntents();
			// The intent the register screen started is replayed into the success screen, so any
			// extras it carried reach it.
			SuccessRegisterActivity s = launch(SuccessRegisterActivity.class, success);
			click(s, R.id.improve);
			assertStarted((Class<?>) c[3], shadowOf(s).getNextStartedActivity());
			click(s, R.id.skip);
			assertStarted(MainActivity.class, shadowOf(s).getNextStartedActivity());
			assertTrue(s.isFinishing());
		}
	}

	@Test
	public void registerRefusesWrongCodeAndTakenPhone() {
		RegisterActivity r = registerForm("13800000003", R.id.rgs_worker);
		// A prefixed x keeps the code wrong while every other field stays valid, so only the code
		// check can fail; userId -1 shows no account was made.
		type(r, R.id.rgs_check, "x" + server.smsCode("13800000003"));
		assertEquals("您输入的手机验证码不正确！注册失败！", toastAfter(r, R.id.rgs_register_button));
		assertEquals(-1, server.userId("13800000003"));

		// The phone is registered directly first, so the second form fails only the taken-phone
		// check, shown as a dialog rather than a toast, and sends no broadcast.
		register("13800000004", "secret1", 0);
		r = registerForm("13800000004", R.id.rgs_worker);
		assertEquals("手机号已被注册，请重新输入", dialogAfter(r, R.id.rgs_register_button));
		assertEquals(0, shadowOf(app()).getBroadcastIntents().size());
	}

	@Test
	public void registerFormChecksAndAgreement() {
		RegisterActivity r = openRegister();
		// The checks come in a fixed order, each in a dialog: empty phone on the code button, then
		// on submit a 10-digit phone, mismatched passwords, a 3-character password, no user type
		// and no agreement. Each step fixes the previous field so that only the next check fails.
		assertEquals("手机号是必填项！", dialogAfter(r, R.id.check_button));
		type(r, R.id.rgs_tel, "1380000000");
		assertEquals("请输入正确格式的手机号码！", dialogAfter(r, R.id.rgs_register_button));
		type(r, R.id.rgs_tel, "13800000005");
		type(r, R.id.rgs_check, "1234");
		type(r, R.id.rgs_psw1, "secret1");
		type(r, R.id.rgs_psw2, "secret2");
		assertEquals("两次输入密码不一致！", dialogAfter(r, R.id.rgs_register_button));
		type(r, R.id.rgs_psw1, "sec");
		type(r, R.id.rgs_psw2, "sec");
		assertEquals("密码不得小于6位！", dialogAfter(r, R.id.rgs_register_button));
		type(r, R.id.rgs_psw1, "secret1");
		type(r, R.id.rgs_psw2, "secret1");
		assertEquals("请选择用户类型", dialogAfter(r, R.id.rgs_register_button));
		click(r, R.id.rgs_company);
		assertEquals("请阅读并同意《服务协议》！", dialogAfter(r, R.id.rgs_register_button));
		assertEquals(-1, server.userId("13800000005"));

		click(r, R.id.xy_button);
		ActivityXY xy = next(r, ActivityXY.class);
		// The agreement screen loads its page from the server, and the server must hold a
		// non-empty file of that name.
		String url = shadowOf((android.webkit.WebView) xy.findViewById(R.id.xy_webView)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10/recruitService/xy.html", url);
		assertTrue(server.file("xy.html").length > 0);
	}

	@Test
	public void logIn() {
		register("13800000011", "secret1", 0);
		// R.id.company logs in with status 0, the same status the account was registered with.
		LoginActivity l = loginForm("13800000011", "secret1", R.id.company);
		click(l, R.id.bt_login);
		assertStarted(MainActivity.class, started(l));
		assertTrue(l.isFinishing());
		assertEquals("13800000011", server.userOfSign(sp().getString("sign", "")));
		assertEquals(0, sp().getInt("status", -1));
		assertEquals("13800000011", sp().getString("username", ""));
		assertEquals(1, sp().getInt("techLevel", 0));
		// The password itself is not kept in preferences after login.
		assertFalse(sp().contains("password"));
	}

	@Test
	public void logInRefusesWrongPasswordFrozenAccountAndEmptyFields() {
		register("13800000012", "secret1", 1);
		// The right password with the wrong user type fails with the same toast as a wrong
		// password, because the account was registered with status 1.
		assertEquals("帐号或密码错误", toastAfter(loginForm("13800000012", "secret2", R.id.worker), R.id.bt_login));
		assertEquals("帐号或密码错误", toastAfter(loginForm("13800000012", "secret1", R.id.company), R.id.bt_login));
		// Freezing gives its own toast, and no sign is saved after any of these refusals.
		server.freeze("13800000012");
		assertEquals("帐号被冻结,请联系管理员", toastAfter(loginForm("13800000012", "secret1", R.id.worker), R.id.bt_login));
		assertEquals("", sp().getString("sign", ""));

		assertEquals("手机号是必填项！", dialogAfter(loginForm("", "secret1", R.id.worker), R.id.bt_login));
		assertEquals("密码是必填项！", dialogAfter(loginForm("13800000012", "", R.id.worker), R.id.bt_login));
		assertEquals("请选择用户类型", dialogAfter(loginForm("13800000012", "secret1", 0), R.id.bt_login));
	}

	private FgtpswActivity resetForm(String phone, String newPassword) {
		LoginActivity l = launch(LoginActivity.class);
		click(l, R.id.bt_forget);
		FgtpswActivity f = next(l, FgtpswActivity.class);
		smsCode(f, R.id.et_tel, R.id.bt_check, R.id.et_check, phone);
		type(f, R.id.new_psw1, newPassword);
		type(f, R.id.new_psw2, newPassword);
		return f;
	}

	@Test
	public void forgotPassword() {
		register("13800000021", "secret1", 1);
		FgtpswActivity f = resetForm("13800000021", "newpass1");
		assertEquals("重置成功！", toastAfter(f, R.id.bt_find));
		assertStarted(MainActivity.class, started(f));
		// Read straight from the login endpoint: the old password is refused and the new one
		// accepted.
		assertEquals("241_1", post("login", "username", "13800000021", "password", "secret1", "status", "1").getString("code"));
		assertEquals("0", post("login", "username", "13800000021", "password", "newpass1", "status", "1").getString("code"));
	}

	@Test
	public void forgotPasswordRefusesWrongCode() {
		register("13800000022", "secret1", 1);
		FgtpswActivity f = resetForm("13800000022", "newpass1");
		type(f, R.id.et_check, "x" + server.smsCode("13800000022"));
		assertEquals("您输入的手机验证码不正确！找回密码失败！", toastAfter(f, R.id.bt_find));
		// After a wrong code the stored password is unchanged.
		assertEquals("secret1", server.password("13800000022"));
	}

	private ChangepswActivity changePswForm(Activity centre, String old, String newPassword) {
		click(centre, R.id.usi_xgmm);
		ChangepswActivity c = next(centre, ChangepswActivity.class);
		type(c, R.id.old_psw, old);
		type(c, R.id.new_psw1, newPassword);
		type(c, R.id.new_psw2, newPassword);
		return c;
	}

	@Test
	public void changePassword() {
		signIn("13800000031", 1);
		ChangepswActivity c = changePswForm(launch(UserSettingActivity_RC.class), "secret1", "newpass1");
		assertEquals("修改密码成功！", toastAfter(c, R.id.bt_change));
		assertTrue(c.isFinishing());
		// The change writes no password into preferences, while the server now holds the new one.
		assertFalse(sp().contains("password"));
		assertEquals("newpass1", server.password("13800000031"));
	}

	@Test
	public void changePasswordRefusesWrongOldPasswordAndNoLogin() {
		signIn("13800000032", 0);
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		ChangepswActivity c = changePswForm(centre, "secret2", "newpass1");
		assertEquals("旧密码不正确！", toastAfter(c, R.id.bt_change));
		assertFalse(c.isFinishing());

		// Overwriting the sign with one the server does not know makes the same screen ask for
		// login and open LoginActivity, and the password stays unchanged.
		sp().edit().putString("sign", "nobody").commit();
		assertEquals("请先登录！", toastAfter(c, R.id.bt_change));
		assertStarted(LoginActivity.class, started(c));
		assertEquals("secret1", server.password("13800000032"));
	}

	private ChangetelActivity changeTelForm(Activity detail, int telButton, String phone, String password) {
		click(detail, telButton);
		ChangetelActivity c = next(detail, ChangetelActivity.class);
		smsCode(c, R.id.tel, R.id.check_button, R.id.change_check, phone);
		type(c, R.id.change_psw, password);
		return c;
	}

	@Test
	public void changePhone() {
		signIn("13800000041", 1);
		// The worker detail screen's phone button opens the change screen; on success the worker
		// detail screen is started again.
		ChangetelActivity c = changeTelForm(launch(WorkerDetailActivity.class), R.id.bt_worker_tel, "13900000041", "secret1");
		assertEquals("修改手机号成功！", toastAfter(c, R.id.bt_change));
		assertStarted(WorkerDetailActivity.class, started(c));
		assertEquals("13900000041", sp().getString("username", ""));
		// The new phone logs in with the old password, and the old phone no longer has an account.
		assertEquals("0", post("login", "username", "13900000041", "password", "secret1", "status", "1").getString("code"));
		assertEquals(-1, server.userId("13800000041"));
	}

	@Test
	public void changePhoneRefusesTakenPhoneWrongPasswordWrongCode() {
		signIn("13800000042", 0);
		register("13900000043", "secret1", 1);
		ChangetelActivity c = changeTelForm(launch(CompanyDetailActivity.class), R.id.bt_com_tel, "13900000042", "secret2");
		// Errors are reached one at a time: the wrong password first, then, with the password
		// fixed, a code made wrong by a prefix, then, with a valid code, a phone already
		// registered.
		assertEquals("密码不正确！", toastAfter(c, R.id.bt_change));
		type(c, R.id.change_psw, "secret1");
		// The code issued for the new phone is kept and typed again after the phone field switches
		// to the taken number; the taken-phone toast is expected there.
		String code = server.smsCode("13900000042");
		type(c, R.id.change_check, "x" + code);
		assertEquals("您输入的手机验证码不正确！修改手机号失败！", toastAfter(c, R.id.bt_change));
		type(c, R.id.tel, "13900000043");
		type(c, R.id.change_check, code);
		assertEquals("手机号已经被注册了！", toastAfter(c, R.id.bt_change));
		assertEquals("13800000042", sp().getString("username", ""));
		assertTrue(server.userId("13800000042") > 0);
	}

	@Test
	public void codeScreensTakeEveryMobilePrefix() {
		// Numbers starting 199 and 177 must pass each screen's phone check and reach the success
		// toast.
		smsCode(launch(ChangetelActivity.class), R.id.tel, R.id.check_button, R.id.change_check, "19900000051");
		smsCode(launch(FgtpswActivity.class), R.id.et_tel, R.id.bt_check, R.id.et_check, "17700000052");
	}

	@Test
	public void logOutFromBothUserCentres() {
		for (Object[] c : new Object[][] { { "13800000051", 1, UserSettingActivity_RC.class },
				{ "13800000052", 0, UserSettingActivity_DW.class } }) {
			signIn((String) c[0], (Integer) c[1]);
			@SuppressWarnings("unchecked")
			Activity centre = launch((Class<Activity>) c[2]);
			// The pause lets the centre finish loading before logout is clicked.
			settle(300);
			click(centre, R.id.tv_user_center_logout);
			assertTrue(centre.isFinishing());
			MainActivity main = next(centre, MainActivity.class);
			// Sign and username become empty and status -1, all different from the defaults passed
			// here, so the keys were written rather than left absent.
			assertEquals("", sp().getString("sign", "x"));
			assertEquals("", sp().getString("username", "x"));
			assertEquals(-1, sp().getInt("status", 1));
			// With no sign, the main screen's user-centre button opens login.
			click(main, R.id.user_center);
			assertStarted(LoginActivity.class, shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void feedback() {
		signIn("13800000061", 1);
		UserSettingActivity_RC centre = launch(UserSettingActivity_RC.class);
		click(centre, R.id.usi_feedback);
		FeedbackActivity f = next(centre, FeedbackActivity.class);
		// An empty submit is refused by toast; a filled one reaches the server as the phone, a
		// colon and the content, and finishes the screen.
		assertEquals("请输入您的内容", toastAfter(f, R.id.submit));
		type(f, R.id.content, "希望多些岗位");
		assertEquals("感谢您的反馈", toastAfter(f, R.id.submit));
		assertTrue(f.isFinishing());
		assertEquals(Collections.singletonList("13800000061: 希望多些岗位"), server.suggestions());
	}

	@Test
	public void about() {
		signIn("13800000071", 0);
		UserSettingActivity_DW centre = launch(UserSettingActivity_DW.class);
		click(centre, R.id.usi_about);
		AboutActivity about = next(centre, AboutActivity.class);
		assertEquals("招聘", text(about.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("版本号：1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
	}
}
