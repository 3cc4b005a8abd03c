/*
 * Drives the account screens reached from MainActivity's me tab under Robolectric against
 * StubServer. It covers login with an account or a third-party button, registration, avatar
 * upload, password change, feedback, sign-out and the settings actions. Each test resets
 * StubServer, builds MainActivity through meTab, then taps views with click and type. It checks
 * toast texts, the UserInfo shared preferences, the static UILApplication user fields and the
 * users StubServer records. Replies to requests are handled through the main looper, so waitFor
 * alternates sleeping with idling that looper until a condition holds or its bound runs out.
 */
package com.app.choumei.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.choumei.hairstyle.common.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * NATIVE graphics mode gives real bitmap drawing and pixel reads; assertRound depends on the
 * pixels of the shown portrait.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAndSettingsTest {

	/**
	 * Set only by meTab, and tearDown reads it, so every test must reach meTab, directly or
	 * through settings, before it ends; each test here does.
	 */
	private MainActivity main;
	/**
	 * Kept so a test can pause, stop and destroy the activity while a request is still
	 * outstanding.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		StubServer.start();
		// reset after start so a change made by an earlier test, such as user 1's password
		// becoming 654321, does not carry into the next one, which logs in with 123456.
		StubServer.reset();
	}

	@After
	public void tearDown() throws InterruptedException {
		// These user fields are static and outlive the activity and the test, so they are emptied
		// by hand here.
		UILApplication.CurrentUserId = UILApplication.CurrentUserName = UILApplication.CurrentUserProtraitUrl = "";
		// Tests that destroyed the activity skip this call; otherwise it runs on the live activity
		// before the next test.
		if (!main.isDestroyed())
			TryOnTabTest.hairLanded(main);
	}

	/**
	 * Polls at most 100 times, sleeping 50 ms and then idling the main looper, about 5 seconds in
	 * all; on timeout it returns quietly, so every caller asserts afterwards.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void toast(String text) throws InterruptedException {
		// Only the newest toast is compared, so an older toast with the same text would pass at
		// once; consecutive checks in a test therefore expect different messages.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The main screen on the me tab; logged in as 小美 (id 1) when asked. */
	private View meTab(boolean loggedIn) {
		// The logged-in state goes into both the prefs and the static id before the activity is
		// built, so the activity starts with it.
		if (loggedIn) {
			prefs().edit().putString("user_id", "1").putString("user_name", "小美").commit();
			UILApplication.CurrentUserId = "1";
		}
		// setup runs the activity through create, start and resume; the activity and its
		// controller are kept for tearDown and for tests that destroy it.
		main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
		main.findViewById(R.id.main_myTv).performClick();
		// Idling lets the tab switch finish, so meFragment has a view to return.
		shadowOf(Looper.getMainLooper()).idle();
		return main.meFragment.getView();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	private static void type(View root, int id, String text) {
		EditText et = (EditText) root.findViewById(id);
		// setText replaces the whole content, so typing into a field again overwrites the earlier
		// text rather than appending to it.
		et.requestFocus();
		et.setText(text);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs work the tap posted to the main looper; replies to network requests can
		// arrive later and need waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next activity start recorded on from; if nothing was started it is null, and
		// the getComponent call fails the test.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The new activity is built with the recorded intent itself, so its extras reach it.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private void assertLoggedInAs(String name) throws InterruptedException {
		// The swap to MyFragment can come later than the login reply, so this waits for a
		// MyFragment that is attached before checking the label, the static id and both prefs.
		waitFor(() -> main.meFragment instanceof MyFragment && main.meFragment.isAdded());
		assertTrue(main.meFragment instanceof MyFragment);
		assertTrue(main.meFragment.getView().isShown());
		assertEquals(name, ((TextView) main.meFragment.getView().findViewById(R.id.my_nameTv)).getText().toString());
		// The id is looked up in StubServer by name, so the same check works for accounts created
		// during the test.
		String id = StubServer.user(name).id;
		assertEquals(id, UILApplication.CurrentUserId);
		assertEquals(id, prefs().getString("user_id", ""));
		assertEquals(name, prefs().getString("user_name", ""));
		boolean reload = false;
		// Any matching broadcast sent during the whole test counts; getIntExtra defaults to 0, so
		// a broadcast without MsgType never matches 101.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			reload |= "com.app.choumei.hairstyle.UpdateScrollViewAction".equals(i.getAction()) && i.getIntExtra("MsgType", 0) == 101;
		assertTrue(reload);
	}

	@Test
	public void loginOnTheMeTabChecksTheFieldsAndSwapsToMyPage() throws Exception {
		View login = meTab(false);
		ArrayList<View> back = new ArrayList<View>();
		// The back button is looked for by its text; the login page inside the me tab must have
		// none.
		login.findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(back.isEmpty());
		// Each tap fills one more field, so validation moves from the empty account to the empty
		// password and then to the wrong password.
		click(login, R.id.login_confirmBtn);
		toast("请输入帐号");
		type(login, R.id.login_userAccountEt, "小美");
		click(login, R.id.login_confirmBtn);
		toast("请输入密码");
		type(login, R.id.login_userSecretEt, "wrong");
		click(login, R.id.login_confirmBtn);
		toast("密码错误");
		// A rejected password leaves the static id empty.
		assertEquals("", UILApplication.CurrentUserId);
		type(login, R.id.login_userSecretEt, "123456");
		click(login, R.id.login_confirmBtn);
		assertLoggedInAs("小美");
		assertFalse(StubServer.plainRequests().contains("/Mcmperson/userlogin"));
	}

	@Test
	public void loginAnsweredAfterTheAppIsLeftIsStillStored() throws Exception {
		View login = meTab(false);
		TryOnTabTest.hairLanded(main);
		type(login, R.id.login_userAccountEt, "小美");
		type(login, R.id.login_userSecretEt, "123456");
		// The tap and the destroy happen inside one synchronized block on StubServer.DATA, so the
		// activity is gone before the lock is released; the login result must still be written to
		// the prefs afterwards.
		synchronized (StubServer.DATA) {
			click(login, R.id.login_confirmBtn);
			controller.pause().stop().destroy();
		}
		waitFor(() -> "1".equals(prefs().getString("user_id", "")));
		assertEquals("1", prefs().getString("user_id", ""));

		// the same for a third-party login
		prefs().edit().clear().commit();
		// meTab(false) clears neither the prefs nor the static id, so the second run empties both
		// itself to start logged out.
		UILApplication.CurrentUserId = "";
		View again = meTab(false);
		TryOnTabTest.hairLanded(main);
		synchronized (StubServer.DATA) {
			click(again, R.id.login_sinaRl);
			controller.pause().stop().destroy();
		}
		waitFor(() -> !"".equals(prefs().getString("user_id", "")));
		// The expected id is whatever StubServer assigned to the account it created for this
		// provider.
		assertEquals(StubServer.user("sina_sina_localuser").id, prefs().getString("user_id", ""));
	}

	@Test
	public void loginFromTheDialogScreenSwapsTheMeTab() throws Exception {
		// Builds MainActivity first, so the login dialog has a me tab whose fragment can be
		// swapped.
		meTab(false);
		LoginMyActivity dialog = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
		View root = dialog.findViewById(android.R.id.content);
		click(root, R.id.login_confirmBtn);
		toast("请输入帐号");
		// Logging in with this email address ends as the same user that the me-tab test logs in by
		// name.
		type(root, R.id.login_userAccountEt, "demo@hairapp.example");
		click(root, R.id.login_confirmBtn);
		toast("请输入密码");
		type(root, R.id.login_userSecretEt, "wrong");
		click(root, R.id.login_confirmBtn);
		toast("密码错误");
		type(root, R.id.login_userSecretEt, "123456");
		click(root, R.id.login_confirmBtn);
		toast("登录成功");
		// isFinishing turns true once the dialog calls finish, even though its controller never
		// destroys it.
		assertTrue(dialog.isFinishing());
		assertLoggedInAs("小美");
		assertFalse(StubServer.plainRequests().contains("/Mcmperson/userlogin"));
	}

	@Test
	public void thirdPartyLoginCreatesTheAccountAndLogsIn() throws Exception {
		// buttons and names are parallel arrays: index i pairs a provider button with the account
		// name StubServer is expected to create for it.
		int[] buttons = { R.id.login_sinaRl, R.id.login_tencentRl, R.id.login_qqRl };
		String[] names = { "sina_sina_localuser", "weibo_tencent_localuser", "qq_qq_localuser" };
		View login = meTab(false);
		for (int i = 0; i < 3; i++) {
			// Only the first provider is tapped on the me-tab page. The later ones first log out
			// by clearing the prefs and the static id and sending changeTab with Type LoginOut,
			// then tap the button in a fresh LoginMyActivity.
			if (i == 0) {
				click(login, buttons[i]);
			} else {
				prefs().edit().clear().commit();
				UILApplication.CurrentUserId = "";
				main.sendBroadcast(new Intent("com.app.choumei.hairstyle.MainActivity.changeTab").putExtra("Type", "LoginOut"));
				LoginMyActivity dialog = Robolectric.buildActivity(LoginMyActivity.class).setup().get();
				click(dialog.findViewById(android.R.id.content), buttons[i]);
			}
			assertLoggedInAs(names[i]);
		}
	}

	@Test
	public void registerChecksTheFormAndLogsTheNewUserIn() throws Exception {
		View login = meTab(false);
		click(login, R.id.login_register_newAccount);
		RegisterActivity reg = open(main, RegisterActivity.class);
		View root = reg.findViewById(android.R.id.content);
		// The form is checked in this order: email present, email format, nickname, password,
		// confirmation matching, and last the already-registered email.
		click(root, R.id.regist_button);
		toast("请输入邮箱");
		type(root, R.id.regist_mail, "new.user");
		click(root, R.id.regist_button);
		toast("邮箱格式不合法");
		type(root, R.id.regist_mail, "demo@hairapp.example");
		click(root, R.id.regist_button);
		toast("请输入昵称");
		type(root, R.id.regist_nickname, "新人");
		click(root, R.id.regist_button);
		toast("请输入密码");
		// The password is typed with a trailing space, yet abc123 is later stored and the
		// confirmation abc123 is accepted, so the space is dropped before the compare and the
		// store.
		type(root, R.id.regist_secret, "abc123 ");
		type(root, R.id.regist_confirm_secret, "abc124");
		click(root, R.id.regist_button);
		toast("请确认您的密码输入一致");
		type(root, R.id.regist_confirm_secret, "abc123");
		click(root, R.id.regist_button);
		toast("该邮箱已被注册");
		// Only after switching to an email not yet registered does registration succeed.
		type(root, R.id.regist_mail, "new.user@hairapp.example");
		click(root, R.id.regist_button);
		toast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals("abc123", StubServer.user("new.user@hairapp.example").password);
		assertLoggedInAs("新人");
		assertFalse(StubServer.plainRequests().contains("/Mcmperson/userregister"));
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedStoredAndShownRound() throws Exception {
		View me = meTab(true);
		assertEquals("小美", ((TextView) me.findViewById(R.id.my_nameTv)).getText().toString());
		// A 300x200 red bitmap. The camera path returns it in the result's data extra; the gallery
		// path returns a PNG file of it by Uri.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "face.png");
		FileOutputStream o = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		// Both sources run on the same screen, and each round must produce a new upload address
		// that differs from the one before it.
		for (int source : new int[] { R.id.menu_camera, R.id.menu_localphoto }) {
			click(me, R.id.my_portraitIv);
			PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			pw.getContentView().findViewById(source).performClick();
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			Intent data = new Intent();
			if (source == R.id.menu_camera) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
				data.putExtra("data", b);
			} else {
				assertEquals(Intent.ACTION_PICK, pick.getAction());
				data.setData(Uri.fromFile(f));
			}
			String before = StubServer.user("1").img;
			// The drawable shown before the result is kept, so the wait ends only when the view
			// shows a different one.
			Drawable old = ((MyImageView) me.findViewById(R.id.my_portraitIv)).getDrawable();
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, data);
			waitFor(() -> ((MyImageView) me.findViewById(R.id.my_portraitIv)).getDrawable() != old);
			String img = StubServer.user("1").img;
			assertTrue(img, img.startsWith("http://admin.hairapp.example/uploads/head/") && !img.equals(before));
			assertEquals(img, prefs().getString("user_portraitImage", ""));
			assertRound(me);
		}
		// An UpdateUserInfoAction broadcast with UpdateType 1 must give the view a bitmap that is
		// again shown round.
		main.sendBroadcast(new Intent(MyFragment.UpdateUserInfoAction).putExtra("UpdateType", 1));
		waitFor(() -> ((MyImageView) me.findViewById(R.id.my_portraitIv)).bitmap != null);
		assertRound(me);
	}

	@Test
	public void avatarUploadThatEndsAfterTheAppIsLeftIsStillStored() throws Exception {
		View me = meTab(true);
		TryOnTabTest.hairLanded(main);
		click(me, R.id.my_portraitIv);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_camera).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// As in the login case, the result and the destroy happen while StubServer.DATA is held,
		// so the upload can only be stored after the activity is gone.
		synchronized (StubServer.DATA) {
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
			controller.pause().stop().destroy();
		}
		waitFor(() -> prefs().getString("user_portraitImage", "").startsWith("http://admin.hairapp.example/uploads/head/"));
		assertEquals(StubServer.user("1").img, prefs().getString("user_portraitImage", ""));
	}

	/**
	 * A round crop of a 300x200 image must be square, with a fully transparent corner pixel (alpha
	 * 0) and an opaque centre (alpha 255).
	 */
	private static void assertRound(View me) {
		Bitmap shown = ((BitmapDrawable) ((MyImageView) me.findViewById(R.id.my_portraitIv)).getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), shown.getHeight());
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
	}

	private MySettingsActivity settings() {
		// Logs in through meTab(true), so every settings test also sets main for tearDown.
		click(meTab(true), R.id.my_settingsRl);
		return open(main, MySettingsActivity.class);
	}

	@Test
	public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
		MySettingsActivity s = settings();
		click(s.findViewById(android.R.id.content), R.id.setting_change_secretRl);
		ChangeSecretActivity c = open(s, ChangeSecretActivity.class);
		View root = c.findViewById(android.R.id.content);
		// The commit checks, in turn, for an empty current password, an empty new password, an
		// empty confirmation and a mismatch.
		click(root, R.id.change_secret_commitTv);
		toast("请输入当前密码");
		type(root, R.id.pre_secret, "123456");
		click(root, R.id.change_secret_commitTv);
		toast("请输入新密码");
		// The new password carries a trailing space; the confirmation 654321 is later accepted and
		// 654321 is stored, so the space is ignored.
		type(root, R.id.new_secret, "654321 ");
		click(root, R.id.change_secret_commitTv);
		toast("请输入密码");
		type(root, R.id.confirm_secret, "654320");
		click(root, R.id.change_secret_commitTv);
		toast("请确认您的密码输入一致");
		type(root, R.id.pre_secret, "000000");
		type(root, R.id.confirm_secret, "654321");
		click(root, R.id.change_secret_commitTv);
		// With a condition that is never true, waitFor just runs its full bound of about 5
		// seconds, so the reply is handled before the unchanged password is checked.
		waitFor(() -> false); // the server answers 原密码错误, the screen stays silent
		assertEquals("123456", StubServer.user("1").password);
		type(root, R.id.pre_secret, "123456");
		click(root, R.id.change_secret_commitTv);
		toast("修改成功");
		assertEquals("654321", StubServer.user("1").password);
	}

	@Test
	public void feedbackNeedsContentAndIsSentWithTheContact() throws Exception {
		MySettingsActivity s = settings();
		click(s.findViewById(android.R.id.content), R.id.setting_feedbackRl);
		UserFeedBackActivity fb = open(s, UserFeedBackActivity.class);
		View root = fb.findViewById(android.R.id.content);
		click(root, R.id.user_feedback_commitTv);
		toast("请输入您的建议");
		type(root, R.id.user_feedback_inputMsgEt, "多些短发");
		type(root, R.id.user_feedback_contactEt, "qq 12345");
		click(root, R.id.user_feedback_commitTv);
		toast("反馈成功");
		assertTrue(fb.isFinishing());
		assertEquals(1, StubServer.feedback().size());
		// Each stored feedback entry holds the user id, the message and the contact, in that
		// order.
		assertEquals("1|多些短发|qq 12345", String.join("|", StubServer.feedback().get(0)));
	}

	@Test
	public void signOutClearsTheUserAndShowsTheLoginPage() throws Exception {
		MySettingsActivity s = settings();
		View out = s.findViewById(R.id.setting_sign_outLl);
		// Sent as a down then an up touch at (1, 1) rather than performClick, so the view's touch
		// handling is what acts.
		out.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		out.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		assertEquals("", UILApplication.CurrentUserId);
		// The default is null here, so the test passes only if sign-out wrote an empty string
		// under user_id, not if it removed the key.
		assertEquals("", prefs().getString("user_id", null));
		assertTrue(main.meFragment instanceof LoginMyFragment);
		assertTrue(main.meFragment.getView().isShown());
	}

	@Test
	public void settingsUpdateCacheShareAndFollow() throws Exception {
		MySettingsActivity s = settings();
		View root = s.findViewById(android.R.id.content);
		click(root, R.id.setting_checkversionRl);
		toast("恭喜你，已是更新版本");
		File cache = new File(MyFragment.HeadPortraitDir);
		// A file is put under UserHairAlbum inside HeadPortraitDir, so clearing the cache has
		// something it must delete.
		new File(cache, "UserHairAlbum").mkdirs();
		new FileOutputStream(new File(cache, "UserHairAlbum/a.jpg")).close();
		click(root, R.id.setting_clearCacheRl);
		toast("清理完成");
		assertFalse(new File(cache, "UserHairAlbum").exists());
		click(root, R.id.setting_recommand_wxRl);
		toast("分享成功.");
		click(root, R.id.setting_attention_wxRl);
		MyAttentionActivity follow = open(s, MyAttentionActivity.class);
		click(follow.findViewById(android.R.id.content), R.id.my_attention_storeImgBtn);
		// Saving the image from the follow screen must insert into the external images content
		// URI; only the first recorded insert is checked.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(follow.getContentResolver()).getInsertStatements().get(0).getUri());
		// The last toast shown carries its own view.
		assertNotNull(ShadowToast.getLatestToast().getView());
	}

	@Test
	public void bindPhoneNeedsTheNumberAndStoresItOnTheUser() throws Exception {
		MySettingsActivity s = settings();
		click(s.findViewById(android.R.id.content), R.id.setting_bindRl);
		View root = open(s, UserBinderActivity.class).findViewById(android.R.id.content);
		click(root, R.id.binder_commitTv);
		toast("请输入手机号");
		type(root, R.id.binder_phoneEt, "13900000000");
		click(root, R.id.binder_commitTv);
		toast("绑定成功");
		// The number is stored on user 1, the account settings() logged in as.
		assertEquals("13900000000", StubServer.user("1").phone);
	}
}
