package com.sk.xld.ui.me;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.sk.xld.R;
import com.sk.xld.TestSupport;
import com.sk.xld.db.dao.AuthCodeDao;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberActivityTest {
	private ChangePhoneNumberActivity activity;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.logIn("90021", "13800138021", "secret");
		activity = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
	}

	private EditText edit(int id) {
		return (EditText) activity.findViewById(id);
	}

	private Button sendButton() {
		return (Button) activity.findViewById(R.id.send_ide_code_btn);
	}

	private void assertError(int field, int error) {
		assertEquals(activity.getString(error), edit(field).getError().toString());
	}

	private void confirm(String phone, String code, String pwd) {
		edit(R.id.edt_new_phonenumber).setText(phone);
		edit(R.id.edt_ide_code).setText(code);
		edit(R.id.edt_pwd).setText(pwd);
		activity.findViewById(R.id.btn_actionbar_confirm).performClick();
	}

	@Test
	public void movesTheUserToTheNewNumber() throws Exception {
		edit(R.id.edt_new_phonenumber).setText("13900139021");
		sendButton().performClick();
		waitFor(() -> !AuthCodeDao.getInstance().getAuthCode("13900139021").isEmpty());
		assertFalse(sendButton().isEnabled());
		assertEquals("(60) 秒", sendButton().getText().toString());
		String code = AuthCodeDao.getInstance().getAuthCode("13900139021").get(0).getRandcode();
		assertEquals(ApiServer.authCodes.get("13900139021"), code);

		confirm("13900139021", code, "secret");
		waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13900139021", ApiServer.users.get("90021").getString("telephone"));
	}

	@Test
	public void aTakenNumberOrAWrongPasswordOrCodeShowsTheServersMessage() throws Exception {
		TestSupport.addServerUser("90022", "13900139022", "other");
		edit(R.id.edt_new_phonenumber).setText("13900139022");
		sendButton().performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(sendButton().isEnabled());
		assertTrue(AuthCodeDao.getInstance().getAuthCode("13900139022").isEmpty());

		confirm("13900139023", "123456", "wrong");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		confirm("13900139023", "123456", "secret");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals("13800138021", ApiServer.users.get("90021").getString("telephone"));
	}

	@Test
	public void eachBadFieldIsMarkedAndNothingIsSent() {
		confirm("", "", "");
		assertError(R.id.edt_pwd, R.string.password_empty);
		confirm("", "", "secret");
		assertError(R.id.edt_new_phonenumber, R.string.mobile_phone_empty);
		confirm("12345", "", "secret");
		assertError(R.id.edt_new_phonenumber, R.string.phone_number_format_error);
		confirm("13900139024", "", "secret");
		assertError(R.id.edt_ide_code, R.string.ide_code_empty);
		confirm("13900139024", "1234567", "secret");
		assertError(R.id.edt_ide_code, R.string.ide_code_error);
		edit(R.id.edt_new_phonenumber).setText("123");
		sendButton().performClick();
		assertError(R.id.edt_new_phonenumber, R.string.phone_number_format_error);
		assertTrue(sendButton().isEnabled());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
	}
}
