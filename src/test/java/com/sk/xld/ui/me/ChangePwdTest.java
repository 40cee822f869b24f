package com.sk.xld.ui.me;

import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.TestSupport;
import com.sk.xld.sp.UserSp;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.util.Md5Util;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
	private ChangePwd activity;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.logIn("90031", "13800138031", "oldpass");
	}

	private void confirm(String old, String pwd, String again) {
		((EditText) activity.findViewById(R.id.edt_old_password)).setText(old);
		((EditText) activity.findViewById(R.id.edt_new_password)).setText(pwd);
		((EditText) activity.findViewById(R.id.edt_confirm_password)).setText(again);
		activity.findViewById(R.id.btn_actionbar_confirm).performClick();
	}

	private void assertError(int field, int error) {
		assertEquals(activity.getString(error), ((EditText) activity.findViewById(field)).getError().toString());
	}

	private static String serverPassword() {
		return ApiServer.users.get("90031").getString("password");
	}

	@Test
	public void changesThePasswordAndLogsOut() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.fl_web_load).getVisibility() == View.GONE);
		activity = Robolectric.buildActivity(ChangePwd.class).setup().get();
		confirm("oldpass", "newpass", "newpass");
		waitFor(() -> activity.isFinishing() && MyApplication.getInstance().mUser.getUserId().isEmpty());
		assertEquals(activity.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		assertEquals(new String(Md5Util.toMD5("newpass")), serverPassword());
		assertEquals("", UserSp.getInstance(activity).getUser().getUserId());
		assertEquals("", MyApplication.getInstance().getmToken());
	}

	@Test
	public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
		activity = Robolectric.buildActivity(ChangePwd.class).setup().get();
		confirm("wrong", "newpass", "newpass");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(new String(Md5Util.toMD5("oldpass")), serverPassword());
		assertEquals("90031", UserSp.getInstance(activity).getUser().getUserId());
	}

	@Test
	public void eachBadFieldIsMarkedAndNothingIsSent() {
		activity = Robolectric.buildActivity(ChangePwd.class).setup().get();
		confirm("", "", "");
		assertError(R.id.edt_old_password, R.string.password_empty);
		confirm("oldpass", "", "");
		assertError(R.id.edt_new_password, R.string.new_password_empty);
		confirm("oldpass", "oldpass", "");
		assertError(R.id.edt_new_password, R.string.old_new_password_requer);
		confirm("oldpass", "newpass", "");
		assertError(R.id.edt_confirm_password, R.string.confirm_password_empty);
		confirm("oldpass", "newpass", "newpas");
		assertError(R.id.edt_confirm_password, R.string.confirm_password_ont_requer);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(new String(Md5Util.toMD5("oldpass")), serverPassword());
	}
}
