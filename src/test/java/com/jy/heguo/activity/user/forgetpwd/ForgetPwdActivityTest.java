/*
 * Takes a registered member through the forgotten-password flow in Robolectric against the local
 * test server: from the login screen to the SMS code screen, then to the reset screen, then back.
 * The SMS code is read from the screen's own field with RegistActivityTest.smsCode, and the
 * double-tap guard is waited out before each guarded button. After the reset, which screens
 * finished and what the server says to the old and new password are both checked.
 */
package com.jy.heguo.activity.user.forgetpwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.activity.user.regist.RegistActivityTest;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * Logs in straight over HTTP, bypassing the screens, and returns the server's ResultCode with
     * the password MD5-hashed as the screens send it.
     */
    private static int logIn(Context ctx, String mobile, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", mobile);
        params.put("Password", CodeUtils.md5Hex(password));
        return ((JSONObject) HttpUtils.post("Member/PostLogin", params, ctx).get("json")).getInt("ResultCode");
    }

    @Test
    public void aMemberResetsThePasswordBySmsAndOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        TestSupport.register(login, mobile, "secret12");
        login.toForgetPwd(null);
        // The forgotten-password screen is built from the intent the login screen actually
        // started.
        Intent open = shadowOf(login).getNextStartedActivity();
        final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, open).setup().get();
        ((EditText) forget.findViewById(R.id.et_mobile)).setText(mobile);
        RegistActivityTest.pastDoubleTapGuard();
        forget.toGetSMS(null);
        // The code is stored on the screen only after the server replies, so the test polls until
        // it is set.
        TestSupport.waitUntil(() -> RegistActivityTest.smsCode(forget) != null);
        ((EditText) forget.findViewById(R.id.et_vcode)).setText(RegistActivityTest.smsCode(forget));
        RegistActivityTest.pastDoubleTapGuard();
        forget.toNext(null);
        Intent next = shadowOf(forget).getNextStartedActivity();
        // The verified number is handed to the reset screen as the mobile extra, which it needs to
        // know whose password to change.
        assertEquals(mobile, next.getStringExtra("mobile"));

        final ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.et_pwd)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.et_pwd_confirm)).setText("newpass1");
        RegistActivityTest.pastDoubleTapGuard();
        reset.toConfirm(null);
        // The reset screen finishes only after the server accepts the new password.
        TestSupport.waitUntil(reset::isFinishing);

        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
        // Finishing the reset also closes the code screen, but the login screen stays open for the
        // member to log in again.
        assertTrue(forget.isFinishing());
        assertTrue(!login.isFinishing());
        assertTrue(logIn(reset, mobile, "newpass1") > 0);
        // The old password is refused, with the ResultCode the test expects pinned to exactly -2.
        assertEquals(-2, logIn(reset, mobile, "secret12"));
    }
}
