package com.sk.xld.ui.me;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sk.xld.R;
import com.sk.xld.TestSupport;
import com.sk.xld.bean.AuthCode;
import com.sk.xld.db.dao.AuthCodeDao;
import com.sk.xld.util.Md5Util;
import com.sk.xld.util.TimeUtils;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
	private ResetPwdActivity activity;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.addServerUser("90001", "13800138000", "oldpass");
		activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private Button sendButton() {
		return (Button) activity.findViewById(R.id.send_ide_code_btn);
	}

	@Test
	public void resetsThePasswordWithTheSentCode() throws Exception {
		type(R.id.edt_phonenumber, "13800138000");
		sendButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sendButton().isEnabled());
		assertEquals("(60) 秒", sendButton().getText().toString());
		waitFor(() -> !AuthCodeDao.getInstance().getAuthCode("13800138000").isEmpty());
		List<AuthCode> codes = AuthCodeDao.getInstance().getAuthCode("13800138000");
		assertEquals(ApiServer.authCodes.get("13800138000"), codes.get(0).getRandcode());
		assertEquals(TimeUtils.sk_time_current_time() + 120, codes.get(0).getOverdueTime(), 2);

		type(R.id.edt_ide_code, codes.get(0).getRandcode());
		type(R.id.edt_pwd, "newpass");
		activity.findViewById(R.id.btn_actionbar_confirm).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertEquals(new String(Md5Util.toMD5("newpass")), ApiServer.users.get("90001").getString("password"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
		type(R.id.edt_phonenumber, "13800138000");
		type(R.id.edt_ide_code, "000000");
		type(R.id.edt_pwd, "newpass");
		activity.commit();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(new String(Md5Util.toMD5("oldpass")), ApiServer.users.get("90001").getString("password"));
	}

	@Test
	public void eachEmptyOrMalformedFieldIsMarkedAndNothingIsSent() {
		EditText phone = (EditText) activity.findViewById(R.id.edt_phonenumber);
		EditText code = (EditText) activity.findViewById(R.id.edt_ide_code);
		EditText pwd = (EditText) activity.findViewById(R.id.edt_pwd);
		activity.commit();
		assertEquals(activity.getString(R.string.password_empty), pwd.getError().toString());
		type(R.id.edt_pwd, "newpass");
		activity.commit();
		assertEquals(activity.getString(R.string.mobile_phone_empty), phone.getError().toString());
		type(R.id.edt_phonenumber, "12345");
		activity.commit();
		assertEquals(activity.getString(R.string.phone_number_format_error), phone.getError().toString());
		type(R.id.edt_phonenumber, "13800138000");
		activity.commit();
		assertEquals(activity.getString(R.string.ide_code_empty), code.getError().toString());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aFailedSendGivesTheButtonBack() throws Exception {
		activity.mConfig.SEND_AUTH_CODE = "http://localhost:1/none";
		type(R.id.edt_phonenumber, "13800138000");
		sendButton().performClick();
		waitFor(() -> sendButton().isEnabled());
		assertEquals(activity.getString(R.string.get_auth_code), sendButton().getText().toString());
		assertEquals(activity.getString(R.string.get_auth_code_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(AuthCodeDao.getInstance().getAuthCode("13800138000").isEmpty());
	}
}
