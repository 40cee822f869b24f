/*
 * Tests the registration screen end to end against the in-process ApiServer. Every test enters it
 * through LoginRegisterActivity, so the screen gets the intent that activity builds. Helpers fill
 * the fields, request a verification code and read it back from AuthCodeDao once the reply has
 * stored it. The cases are a registration that records the user, location and token and opens
 * MainActivity, and one with an avatar picked, cropped and uploaded. Also covered are a code
 * request refused for a number already on the server, field-by-field validation that sends
 * nothing, and the confirm dialog on back.
 */
package com.sk.xld.ui.account;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.TestSupport;
import com.sk.xld.bean.AuthCode;
import com.sk.xld.db.dao.AuthCodeDao;
import com.sk.xld.helper.AvatarHelper;
import com.sk.xld.sp.UserSp;
import com.sk.xld.ui.LoginRegisterActivity;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.util.Md5Util;
import com.sk.xld.util.TimeUtils;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterDemoActivityTest {
	private LoginRegisterActivity login;
	private Intent registerIntent;
	private RegisterDemoActivity reg;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Enters the number on LoginRegisterActivity, taps register, opens the screen it starts. */
	private void open(String phone) {
		login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_register_phone)).setText(phone);
		login.findViewById(R.id.btn_register).performClick();
		// The register button only starts an activity, so the recorded intent, which carries the
		// phone number, is used to build the screen.
		registerIntent = shadowOf(login).getNextStartedActivity();
		reg = Robolectric.buildActivity(RegisterDemoActivity.class, registerIntent).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) reg.findViewById(id);
	}

	private Button sendButton() {
		return (Button) reg.findViewById(R.id.send_again_btn);
	}

	/**
	 * Clicks send and waits until a code for that phone shows up in AuthCodeDao, then returns the
	 * first stored one. This needs the server's reply to have been handled on the main looper.
	 */
	private String getCode(String phone) throws Exception {
		sendButton().performClick();
		waitFor(() -> !AuthCodeDao.getInstance().getAuthCode(phone).isEmpty());
		return AuthCodeDao.getInstance().getAuthCode(phone).get(0).getRandcode();
	}

	private void fill(String code, String nickname, String password) {
		edit(R.id.auth_code_edit).setText(code);
		edit(R.id.auth_username_edit).setText(nickname);
		edit(R.id.auth_password_edit).setText(password);
		reg.findViewById(R.id.btn_actionbar_confirm).performClick();
	}

	/**
	 * Stores a code straight into AuthCodeDao without the server. The expiry is in the same units
	 * as TimeUtils.sk_time_current_time, so validation can be tried against codes known to be
	 * valid or expired.
	 */
	private static void saveCode(String phone, String code, int overdueTime) {
		AuthCode c = new AuthCode();
		c.setPhoneNumber(phone);
		c.setRandcode(code);
		c.setOverdueTime(overdueTime);
		AuthCodeDao.getInstance().saveAuthCode(c);
	}

	@Test
	public void registersAndLogsInWhereTheLocationHelperIs() throws Exception {
		LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5);
		fix.setLongitude(114.25);
		// The fix is set before the screen opens so the registration can send it. The stored user
		// is later expected to have 22.5 and 114.25.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		open("13900139000");
		assertEquals("13900139000", edit(R.id.phone_numer_edit).getText().toString());
		String code = getCode("13900139000");
		assertFalse(sendButton().isEnabled());
		// Right after a successful send, the button is disabled and shows the 60 countdown.
		assertEquals("(60) 秒", sendButton().getText().toString());
		assertEquals(ApiServer.authCodes.get("13900139000"), code);
		// The stored code expires 1800 past the current TimeUtils time, with a tolerance of 2 for
		// time spent during the test.
		assertEquals(TimeUtils.sk_time_current_time() + 1800,
				AuthCodeDao.getInstance().getAuthCode("13900139000").get(0).getOverdueTime(), 2);

		fill(code, "小明", "secret1");
		waitFor(() -> reg.isFinishing());
		JSONObject user = ApiServer.users.get(MyApplication.getInstance().mUser.getUserId());
		assertEquals("13900139000", user.getString("telephone"));
		// The server keeps the string form of Md5Util.toMD5 of the typed password, not the typed
		// text.
		assertEquals(new String(Md5Util.toMD5("secret1")), user.getString("password"));
		assertEquals("小明", user.getString("nickname"));
		assertEquals("22.5", user.getString("latitude"));
		assertEquals("114.25", user.getString("longitude"));
		String token = user.getString("access_token");
		assertEquals(token, MyApplication.getInstance().getmToken());
		// The login is recorded in three places that must agree: the server's token, MyApplication
		// and UserSp.
		assertEquals(user.getString("userId"), UserSp.getInstance(reg).getUser().getUserId());
		assertEquals(token, UserSp.getInstance(reg).getAccessToken());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(reg.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registersWithThePickedAvatar() throws Exception {
		open("13900139001");
		reg.findViewById(R.id.img_head_portrait).performClick();
		// Here, item 1 of the avatar dialog is the gallery choice, since the next activity started
		// must be ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returning the picked image starts a crop activity for the same URI. Its result carries a
		// 300 by 300 bitmap in the data extra.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		edit(R.id.phone_numer_edit).setText("13900139002"); // the number that gets the code is registered
		fill(getCode("13900139002"), "小红", "secret2");
		waitFor(() -> reg.isFinishing());
		assertEquals(reg.getString(R.string.upload_avatar_success), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginRegisterActivity.REGISTER_RESULT_REGISTER, shadowOf(reg).getResultCode());
		// The login screen finishes when it receives the register result code from this screen.
		shadowOf(login).receiveResult(registerIntent, shadowOf(reg).getResultCode(), null);
		assertTrue(login.isFinishing());

		String userId = MyApplication.getInstance().mUser.getUserId();
		assertEquals("13900139002", ApiServer.users.get(userId).getString("telephone"));
		// The uploaded avatar must match, byte for byte, the img_ file the screen wrote to its
		// cache directory.
		try (InputStream in = new URL(AvatarHelper.getAvatarUrl(userId, false)).openStream()) {
			assertArrayEquals(Files.readAllBytes(reg.getCacheDir().listFiles((d, n) -> n.startsWith("img_"))[0].toPath()), in.readAllBytes());
		}
	}

	@Test
	public void aRegisteredNumberGetsTheServersMessageAndNoCountdown() throws Exception {
		TestSupport.addServerUser("90051", "13900139051", "pass");
		open("13900139051");
		sendButton().performClick();
		// A toast appears only once the server's answer has been handled, so the test waits for
		// any toast.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertTrue(sendButton().isEnabled());
		// A refused request stores no code and leaves the button enabled, so no countdown started.
		assertTrue(AuthCodeDao.getInstance().getAuthCode("13900139051").isEmpty());
	}

	/**
	 * Each call makes every field checked before the target valid, so the error lands on the field
	 * under test. For example, the third call has a good phone and an empty code.
	 */
	private void check(String phone, String code, String nickname, String password, int field, int error) {
		edit(R.id.phone_numer_edit).setText(phone);
		fill(code, nickname, password);
		assertEquals(reg.getString(error), edit(field).getError().toString());
	}

	@Test
	public void eachBadFieldIsMarkedAndNothingIsSentAndBackAsks() {
		String phone = "13900139052";
		int now = TimeUtils.sk_time_current_time();
		open(phone);
		int users = ApiServer.users.size();
		check("", "", "", "", R.id.phone_numer_edit, R.string.mobile_phone_empty);
		check("12345", "", "", "", R.id.phone_numer_edit, R.string.phone_number_format_error);
		check(phone, "", "", "", R.id.auth_code_edit, R.string.ide_code_empty);
		check(phone, "1234567", "", "", R.id.auth_code_edit, R.string.ide_code_error);
		// A well-formed code that matches nothing stored is refused as wrong.
		check(phone, "123456", "", "", R.id.auth_code_edit, R.string.auth_code_error);
		saveCode(phone, "111111", now + 1800);
		saveCode(phone, "222222", now - 1);
		// With codes stored, 123456 is still wrong, 222222 is past its expiry, and 111111 is
		// valid, which lets the name and password checks be reached.
		check(phone, "123456", "", "", R.id.auth_code_edit, R.string.auth_code_error);
		check(phone, "222222", "", "", R.id.auth_code_edit, R.string.auth_code_overdue);
		// An empty name and an empty password both report password_empty_error, each on its own
		// field.
		check(phone, "111111", "", "x", R.id.auth_username_edit, R.string.password_empty_error);
		check(phone, "111111", "nick", "", R.id.auth_password_edit, R.string.password_empty_error);
		// No validation failure reached the server or raised a toast.
		assertEquals(users, ApiServer.users.size());
		assertNull(ShadowToast.getLatestToast());

		reg.onBackPressed(); // asks before leaving
		assertEquals(reg.getString(R.string.cancel_register_prompt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(reg.isFinishing());
		reg.onBackPressed();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(reg.isFinishing());
	}

	/**
	 * Clicks a button on the latest dialog, then runs posted work so any dismiss or finish takes
	 * effect before the check.
	 */
	private static void tapDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
