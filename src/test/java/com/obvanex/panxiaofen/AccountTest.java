/*
 * Drives the account screens under Robolectric the way a user would. Helpers tap views, type into
 * fields, wait for toasts and pass results between activities, and each test checks both the
 * visible text and what the app saved. Every test first creates a new Phone, which the helpers use
 * for tapping, waiting and moving to the next screen, so no helper may run before that assignment.
 * Tests that need an account take a fresh mobile from Phone and register or log in through it.
 * restart stands for the next app start by calling the Application's onCreate again.
 */
package com.obvanex.panxiaofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanex.panxiaofen.activity.ForgetPasswordActivity;
import com.obvanex.panxiaofen.activity.LoginActivity;
import com.obvanex.panxiaofen.activity.MainActivity1;
import com.obvanex.panxiaofen.activity.ModifyPasswordActivity;
import com.obvanex.panxiaofen.activity.ModifyUserInfoActivity;
import com.obvanex.panxiaofen.activity.RegisterActivity;
import com.obvanex.panxiaofen.utils.MD5Util;
import com.obvanex.panxiaofen.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in/out, auto-login, register, reset, change password, edit user info, 我的. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Set at the start of each test; click, assertToast, restart, personCenter and smsCode all use
	 * it.
	 */
	private Phone phone;

	private void click(Activity activity, int id) throws InterruptedException {
		click(activity.findViewById(id));
	}

	/** A tap, a little after the last one (the app drops taps closer than 500 ms of real time). */
	private void click(View view) throws InterruptedException {
		// Toasts are cleared first, so assertToast and the null check in the entries test only see
		// toasts caused by this tap.
		ShadowToast.reset();
		phone.tap(view);
	}

	/**
	 * Sets the text directly, with no key events or focus change; code that reacts to losing focus
	 * needs a separate requestFocus, as the registration test does.
	 */
	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void assertToast(String text) {
		// Waits instead of checking once, because some toasts follow an asynchronous reply; on
		// failure the message shows the latest toast that did appear.
		boolean shown = phone.waitFor(Phone.toast(text));
		assertTrue("toast " + text + " but " + ShadowToast.getTextOfLatestToast(), shown);
	}

	private boolean loggedIn() {
		// Login state is read from the Application singleton, not from any screen.
		return PanXiaoFenApplication.getInstance().isLogin();
	}

	/** The phone's next start: the Application is created again and logs in with what was saved (5 s). */
	private boolean restart() throws InterruptedException {
		((PanXiaoFenApplication) RuntimeEnvironment.getApplication()).onCreate();
		// Polls up to 100 times with 50 ms sleeps, running pending work through phone.idle each
		// round, and stops early once logged in.
		for (int i = 0; i < 100 && !loggedIn(); i++) {
			Thread.sleep(50);
			phone.idle();
		}
		// Returns the final state, so a refused automatic login gives false instead of throwing.
		return loggedIn();
	}

	private MainActivity1 personCenter() {
		// setup takes the activity through create, start and resume; it then opens pager page 2,
		// where the person-center views these tests read live, and idle lets that page settle.
		MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
		main.openPager(2);
		phone.idle();
		return main;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The gallery hands back a picture and the crop screen returns it cropped, as the phone does. */
	private void pickPicture(Activity activity) throws Exception {
		// A 40x40 solid red PNG in external storage stands for the gallery's chosen file.
		File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Expects the tap just before this call to have opened the picture popup; its album button
		// must start an ACTION_PICK intent.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_album));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the file's URI as the pick result, which must make the activity start the crop
		// request read next.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Decodes the file the crop intent points at and returns the bitmap in the "data" extra,
		// the form in which the activity takes the cropped image.
		Bitmap cropped = BitmapFactory.decodeFile(crop.getData().getPath());
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	@Test
	public void logInFromPersonCenterAndLogOut() throws Exception {
		phone = new Phone();
		MainActivity1 main = personCenter();
		// Each test starts logged out, checked here before the first tap.
		assertFalse(loggedIn());
		click(main, R.id.img_person_header);
		assertToast("查看个人信息，请登录");
		// Peeked, not taken, so phone.next can still find the started activity; the intent is kept
		// so the login result can be handed to main later.
		Intent loginIntent = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = phone.next(main, LoginActivity.class);

		// Checks validation in order: empty mobile, then empty password, then a wrong password,
		// then success.
		click(login, R.id.btn_login);
		assertToast("请输入手机号码");
		type(login, R.id.et_mobile, "13800000000");
		click(login, R.id.btn_login);
		assertToast("请输入密码");
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_login);
		assertToast("登录失败:密码错误");
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_login);
		assertToast("登录成功");
		assertTrue(login.isFinishing());
		// Login finishes with result code 102 and saves the user with state "1" and the MD5 hex of
		// the password, not the password itself; restart relies on these saved details.
		assertEquals(102, shadowOf(login).getResultCode());
		assertEquals("1", Util.getUser(login).get("state"));
		assertEquals(MD5Util.getMD5Str("123456"), Util.getUser(login).get("pwd"));

		// Robolectric does not deliver activity results on its own, so the login result is fed to
		// main by hand, after which main shows the account's nickname and coupon count.
		shadowOf(main).receiveResult(loginIntent, 102, null);
		assertEquals("小明", text(main, R.id.tv_person_name));
		assertEquals("唱片券: " + PanXiaoFenApplication.getInstance().getUserInfo().getCouponsCount(),
				text(main, R.id.tv_voucher));
		final ImageView avatar = (ImageView) main.findViewById(R.id.img_person_header);
		// The avatar loads asynchronously, so the test waits until the image view holds a
		// BitmapDrawable.
		assertTrue(phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				return avatar.getDrawable() instanceof BitmapDrawable;
			}
		}));

		click(main, R.id.img_person_header);
		Intent infoIntent = shadowOf(main).peekNextStartedActivity();
		ModifyUserInfoActivity info = phone.next(main, ModifyUserInfoActivity.class);
		assertEquals("13800000000", text(info, R.id.tv_mobile));
		// This button on the user-info screen logs out: the login state drops, the saved state
		// becomes "0", and result 102 makes main show an empty name and zero coupons.
		click(info, R.id.btn_save_modify_header);
		assertFalse(loggedIn());
		assertEquals("0", Util.getUser(info).get("state"));
		assertEquals(102, shadowOf(info).getResultCode());
		shadowOf(main).receiveResult(infoIntent, 102, null);
		assertEquals("", text(main, R.id.tv_person_name));
		assertEquals("唱片券: 0", text(main, R.id.tv_voucher));
	}

	@Test
	public void savedUserIsLoggedInAtTheNextStartUnlessLoggedOut() throws Exception {
		phone = new Phone();
		// A mobile not used before, so registering cannot clash with other tests or with the fixed
		// account of the first test.
		String mobile = Phone.freshMobile();
		phone.register(mobile, "secret1");
		PanXiaoFenApplication app = PanXiaoFenApplication.getInstance();
		// Saves the mobile and the password's MD5 with the remember flag set, as a successful
		// login does, before restarting.
		Util.saveUser(app, mobile, MD5Util.getMD5Str("secret1"), true);
		assertTrue(restart());
		assertEquals(mobile, app.getUserInfo().getMobile());
		// The expected default nickname is 用户 followed by the last four digits, substring from
		// index 7 of the 11-digit mobile.
		assertEquals("用户" + mobile.substring(7), app.getUserInfo().getNickName());
		assertEquals("我的 shows the saved user without a screen", app.getUserInfo().getNickName(),
				text(personCenter(), R.id.tv_person_name));

		// Two ways to stop the automatic login: a saved logged-out state, and a saved password
		// hash the server refuses.
		Util.saveLoginState(app, false);
		assertFalse(restart());
		Util.saveUser(app, mobile, MD5Util.getMD5Str("wrong1"), true);
		assertFalse(restart());
	}

	@Test
	public void registerWithSmsCodeAndAvatar() throws Exception {
		phone = new Phone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		RegisterActivity reg = phone.next(login, RegisterActivity.class);
		TextView btnCode = (TextView) reg.findViewById(R.id.btn_verify_code);

		// Focus moves from the mobile field to the nickname field, because the already-registered
		// check runs on that focus change; this number is the account the first test logs into.
		reg.findViewById(R.id.et_register_mobile).requestFocus();
		type(reg, R.id.et_register_mobile, "13800000000");
		ShadowToast.reset();
		reg.findViewById(R.id.et_nickname).requestFocus();
		assertToast("该号码已被注册");

		String mobile = Phone.freshMobile();
		type(reg, R.id.et_register_mobile, mobile);
		// For a fresh mobile, tapping the code button starts a 60 s countdown and disables the
		// button.
		click(btnCode);
		assertEquals("重新获取(60)", btnCode.getText().toString());
		assertFalse(btnCode.isEnabled());
		String sent = smsCode(mobile);
		// Main-looper time moves 30 s and then 31 s more, so the countdown is checked midway and
		// again after its 60 s end, when the label and enabled state come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(btnCode.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", btnCode.getText().toString());
		assertTrue(btnCode.isEnabled());

		// With a correct code, registration checks the nickname first and then a password length
		// of at least six characters.
		type(reg, R.id.et_register_verify_code, sent);
		type(reg, R.id.et_register_pwd, "abc");
		click(reg, R.id.btn_register);
		assertToast("请输入昵称");
		type(reg, R.id.et_nickname, "新用户");
		click(reg, R.id.btn_register);
		assertToast("密码长度不能少于6位");
		type(reg, R.id.et_register_pwd, "abcdef");

		// With a picture chosen, pressing register also uploads the avatar, so the awaited toast
		// is the avatar one, and the user still ends up logged out.
		click(reg, R.id.img_register_header);
		pickPicture(reg);
		click(reg, R.id.btn_register);
		assertToast("头像修改成功");
		assertTrue(reg.isFinishing());
		assertFalse(loggedIn());

		// Logging in afterwards shows that the nickname and a .jpg avatar address were stored for
		// the new account.
		phone.login(mobile, "abcdef");
		assertEquals("新用户", PanXiaoFenApplication.getInstance().getUserInfo().getNickName());
		assertTrue(PanXiaoFenApplication.getInstance().getUserInfo().getHeaderUrl().endsWith(".jpg"));
	}

	/** The code the SMS gateway just sent to the mobile, read as the phone would. */
	private String smsCode(final String mobile) {
		assertTrue(phone.waitFor(new Phone.Condition() {
			@Override
			public boolean met() {
				PanXiaoFenApplication app = PanXiaoFenApplication.getInstance();
				// Waits until the app's send time is within the last 60 s and its stored code
				// equals what the test server recorded for this mobile, then returns that code.
				return System.currentTimeMillis() - app.getmSendTime() < 60000
						&& app.getmVerifyCode().equals(Phone.server().lastSmsCode(mobile));
			}
		}));
		return Phone.server().lastSmsCode(mobile);
	}

	@Test
	public void verifyCodeMustBeRightForTheMobileAndFresh() throws Exception {
		phone = new Phone();
		String mobile = Phone.freshMobile();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_nickname, "新用户");
		type(reg, R.id.et_register_pwd, "abcdef");
		type(reg, R.id.et_register_mobile, mobile);
		click(reg, R.id.btn_register);
		assertToast("验证码错误");
		click(reg, R.id.btn_verify_code);
		String sent = smsCode(mobile);

		// Any six digits other than the sent code; choosing between two fixed values keeps it
		// different even when the sent code is 000000.
		type(reg, R.id.et_register_verify_code, sent.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btn_register);
		assertToast("验证码错误");
		type(reg, R.id.et_register_verify_code, sent);
		// The right code with another mobile is refused too, so a code only works with the mobile
		// it was sent to.
		type(reg, R.id.et_register_mobile, Phone.freshMobile());
		click(reg, R.id.btn_register);
		assertToast("验证码错误");
		type(reg, R.id.et_register_mobile, mobile);
		// the code was sent 31 minutes ago
		PanXiaoFenApplication.getInstance().setmSendTime(System.currentTimeMillis() - 31 * 60 * 1000L);
		// At 31 minutes old, an otherwise correct code and mobile are reported as expired.
		click(reg, R.id.btn_register);
		assertToast("验证码已失效");

		// Moves 61 s ahead so the resend countdown has ended and the code button can be tapped
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(reg, R.id.btn_verify_code);
		type(reg, R.id.et_register_verify_code, smsCode(mobile));
		click(reg, R.id.btn_register);
		assertToast("注册成功");
		assertTrue("no picture: done at once", reg.isFinishing());
	}

	@Test
	public void resetForgottenPasswordThenLogIn() throws Exception {
		phone = new Phone();
		String mobile = Phone.freshMobile();
		phone.register(mobile, "oldpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_forget_pwd);
		ForgetPasswordActivity forget = phone.next(login, ForgetPasswordActivity.class);
		type(forget, R.id.et_forget_mobile, mobile);
		click(forget, R.id.btn_forget_verify_code);
		// The reset screen's code button runs the same 60 s countdown.
		assertEquals("重新获取(60)", text(forget, R.id.btn_forget_verify_code));
		type(forget, R.id.et_forget_verify_code, smsCode(mobile));
		type(forget, R.id.et_forget_pwd, "newpass");
		click(forget, R.id.btn_forget);
		assertToast("重置密码成功");
		assertTrue(forget.isFinishing());

		// Back on the login screen, which stayed open, the new password logs in.
		type(login, R.id.et_mobile, mobile);
		type(login, R.id.et_pwd, "newpass");
		click(login, R.id.btn_login);
		assertToast("登录成功");
		assertTrue(loggedIn());
	}

	@Test
	public void changePasswordWorksAtTheNextLogin() throws Exception {
		phone = new Phone();
		String mobile = Phone.freshMobile();
		phone.register(mobile, "oldpass");
		phone.login(mobile, "oldpass");
		ModifyUserInfoActivity info = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
		click(info, R.id.ll_modify_pwd);
		ModifyPasswordActivity modify = phone.next(info, ModifyPasswordActivity.class);
		type(modify, R.id.et_old_pwd, "badpass");
		type(modify, R.id.et_new_pwd, "newpass");
		// A wrong old password is refused; the right one then succeeds and closes the screen.
		click(modify, R.id.btn_modify_pwd);
		assertToast("修改密码失败:原密码错误");
		type(modify, R.id.et_old_pwd, "oldpass");
		click(modify, R.id.btn_modify_pwd);
		assertToast("修改密码成功");
		assertTrue(modify.isFinishing());

		// restart logs in from the saved details, so its success implies the saved password hash
		// was updated to the new password.
		assertTrue(restart());
		assertEquals(mobile, PanXiaoFenApplication.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void editNicknameAndAvatarRefreshesPersonCenter() throws Exception {
		phone = new Phone();
		String mobile = Phone.freshMobile();
		phone.register(mobile, "secret1");
		phone.login(mobile, "secret1");
		MainActivity1 main = personCenter();
		click(main, R.id.img_person_header);
		Intent infoIntent = shadowOf(main).peekNextStartedActivity();
		ModifyUserInfoActivity info = phone.next(main, ModifyUserInfoActivity.class);

		// Tapping the nickname row makes the nickname field editable, and IME_ACTION_DONE on the
		// field submits the change.
		click(info, R.id.rl_nickname_click);
		EditText nick = (EditText) info.findViewById(R.id.tv_nickname);
		assertTrue(nick.isEnabled());
		nick.setText("改过的名");
		nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertToast("修改昵称成功");
		click(info, R.id.btn_back_modify_user_info);
		// Whatever result code the info screen set when going back is passed to main, which then
		// shows the new name.
		shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
		assertEquals("改过的名", text(main, R.id.tv_person_name));

		click(main, R.id.img_person_header);
		infoIntent = shadowOf(main).peekNextStartedActivity();
		info = phone.next(main, ModifyUserInfoActivity.class);
		click(info, R.id.ll_modify_header);
		// On the user-info screen a chosen picture is uploaded at once, whereas registration waits
		// for the register button.
		pickPicture(info);
		assertToast("头像修改成功");
		info.onBackPressed();
		shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
		// Both changes are checked after a restart, so they hold after a fresh login from the
		// saved details.
		assertTrue(restart());
		assertEquals("改过的名", PanXiaoFenApplication.getInstance().getUserInfo().getNickName());
		assertTrue(PanXiaoFenApplication.getInstance().getUserInfo().getHeaderUrl().endsWith(".jpg"));
	}

	@Test
	public void personCenterEntriesButDownloadsAskToLogInFirst() throws Exception {
		phone = new Phone();
		MainActivity1 main = personCenter();
		// Parallel arrays: each entry id pairs with the hint at the same index, and each entry
		// must start LoginActivity.
		int[] entries = { R.id.ll_pay, R.id.ll_voucher_click, R.id.ll_my_collect, R.id.img_person_header };
		String[] hints = { "登陆之后才能查看", "登陆之后才能查看", "登陆之后才能查看个人收藏", "查看个人信息，请登录" };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertToast(hints[i]);
			// getNextStartedActivity removes the intent it returns, so each round sees only the
			// activity its own tap started.
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The downloads entry is open to logged-out users: no toast appears, and the download
		// manager starts directly.
		click(main, R.id.ll_download_manger);
		// click cleared the toasts, so null means this tap showed none.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("com.obvanex.panxiaofen.activity.DownloadManagerActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mobileMustBeElevenDigitsStartingWithOne() throws Exception {
		phone = new Phone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_pwd, "123456");
		// Too short, wrong first digit, and a non-digit character: all three get the same format
		// toast.
		String[] bad = { "1380000000", "23800000000", "1380000000a" };
		for (String mobile : bad) {
			type(login, R.id.et_mobile, mobile);
			click(login, R.id.btn_login);
			assertToast("手机号码格式不正确");
		}
		assertFalse(loggedIn());
	}
}
