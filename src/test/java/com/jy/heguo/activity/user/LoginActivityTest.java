/*
 * Checks the login screens in Robolectric against the local test server. Each test registers a
 * member through TestSupport, fills the account and password fields, waits out the double-tap
 * guard shared from RegistActivityTest, calls toLogin, and then checks the toast, whether the
 * screen finished, and what UserManager stored.
 */
package com.jy.heguo.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.user.regist.RegistActivityTest;
import com.jy.heguo.common.manager.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * Builds a fresh screen on every call, so each attempt starts with no leftover state.
     */
    private LoginActivity typeIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        return activity;
    }

    @Test
    public void aRegisteredMemberLogsInAndStaysLoggedInUntilLogout() throws Exception {
        String mobile = TestSupport.newMobile();
        final LoginActivity activity = typeIn(mobile, "secret12");
        // Registering through TestSupport does not log in, which the next line checks before the
        // real login.
        JSONObject registered = TestSupport.register(activity, mobile, "secret12");
        assertTrue(UserManager.isNotLogined(activity));

        // toLogin is guarded against fast double taps, so every call is preceded by this wait or
        // it may be ignored.
        RegistActivityTest.pastDoubleTapGuard();
        activity.toLogin(null);
        // The screen finishes only after the server accepts the login and UserManager stores the
        // member.
        TestSupport.waitUntil(activity::isFinishing);

        assertTrue(UserManager.isLogined(activity));
        assertEquals(registered.getInt("MemberId"), UserManager.getMemberId(activity));
        assertEquals(registered.getString("NickName"), UserManager.getNickName(activity));
        UserManager.toLogout(activity);
        assertTrue(UserManager.isNotLogined(activity));
        // After logout the member id reads as -1000.
        assertEquals(-1000, UserManager.getMemberId(activity));
    }

    @Test
    public void anEmptyAccountOrABadPasswordLengthIsRefusedOnTheScreen() throws Exception {
        LoginActivity activity = typeIn("", "secret12");
        RegistActivityTest.pastDoubleTapGuard();
        activity.toLogin(null);
        // An empty account is refused on the screen without a request, so the toast is read with
        // no wait.
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());

        activity = typeIn(TestSupport.newMobile(), "12345");
        RegistActivityTest.pastDoubleTapGuard();
        activity.toLogin(null);
        // Five characters is one below the 6 the message names, so this is also refused on the
        // screen.
        assertEquals("密码错误，请输入6-15位密码！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndHidesTheProgress() throws Exception {
        String mobile = TestSupport.newMobile();
        final LoginActivity activity = typeIn(mobile, "wrong123");
        TestSupport.register(activity, mobile, "secret12");
        RegistActivityTest.pastDoubleTapGuard();
        activity.toLogin(null);
        // This message comes from the server's reply, so the test polls for it.
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown for the request must be closed again when login fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(UserManager.isNotLogined(activity));
    }

    @Test
    public void loginActivity2StoresTheLoginToo() throws Exception {
        String mobile = TestSupport.newMobile();
        // The second login screen shares the field ids and toLogin, so the same steps apply.
        final LoginActivity2 activity = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        JSONObject registered = TestSupport.register(activity, mobile, "secret12");
        ((EditText) activity.findViewById(R.id.et_name)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("secret12");
        RegistActivityTest.pastDoubleTapGuard();
        activity.toLogin(null);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(registered.getInt("MemberId"), UserManager.getMemberId(activity));
    }
}
