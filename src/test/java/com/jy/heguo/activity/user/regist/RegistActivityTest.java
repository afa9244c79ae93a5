/*
 * Walks through the two-step registration screens in Robolectric against the local test server,
 * and provides two helpers that the other screen tests share. smsCode reads the code a screen
 * received, standing in for the SMS, and pastDoubleTapGuard waits out the guard on fast repeat
 * taps that the guarded buttons check. The tests fill fields, call the button handlers directly,
 * and poll for server-driven results such as the countdown label, toasts and finishing screens.
 */
package com.jy.heguo.activity.user.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** The code the screen was sent (what the member reads in the SMS). */
    public static String smsCode(Object screen) throws Exception {
        // Reads the private valCode field by reflection; a screen without that field throws
        // NoSuchFieldException, and the value stays null until a code has been received.
        Field f = screen.getClass().getDeclaredField("valCode");
        f.setAccessible(true);
        return (String) f.get(screen);
    }

    /** Past CommonUtils.isFastDoubleClick's 500 ms, on the real clock and on the main looper's. */
    public static void pastDoubleTapGuard() throws InterruptedException {
        // 600 ms leaves 100 ms over the 500 ms guard.
        Thread.sleep(600);
        // Advancing only one of the two clocks could leave the guard seeing a tap as too fast, so
        // both move forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void aNewMemberRegistersWithAnInviteCodeIsLoggedInAndBackOnTheMainScreen() throws Exception {
        // The main screen is built first so the test can show afterwards that registering does not
        // close it.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        JSONObject inviter = TestSupport.register(main, TestSupport.newMobile(), "secret12");
        final RegistStepOneActivity one = Robolectric.buildActivity(RegistStepOneActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        ((EditText) one.findViewById(R.id.et_mobile)).setText(mobile);
        final Button sms = (Button) one.findViewById(R.id.btn_sms);
        pastDoubleTapGuard();
        one.toGetSMS(sms);
        // Waits for both the code and the countdown label, since the countdown starts only once
        // the server has replied.
        TestSupport.waitUntil(() -> smsCode(one) != null && sms.getText().toString().startsWith("重新发送 ("));
        // The button cannot be tapped during the countdown, which stops repeat code requests.
        assertFalse(sms.isClickable());

        pastDoubleTapGuard();
        one.toShowProtocol(null);
        Intent page = shadowOf(one).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("合果用户协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("Pages/Instructions.html"));

        ((EditText) one.findViewById(R.id.et_vcode)).setText(smsCode(one));
        CheckBox agree = (CheckBox) one.findViewById(R.id.chk_protocol);
        agree.setChecked(false);
        // Unchecking the agreement disables the confirm button.
        assertFalse(one.findViewById(R.id.btn_confirm).isEnabled());
        pastDoubleTapGuard();
        // toNext is called directly, bypassing the disabled button, to show the screen still
        // refuses without agreement.
        one.toNext(null);
        assertEquals("请先阅读并同意协议！", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);
        pastDoubleTapGuard();
        one.toNext(null);
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(RegistStepTwoActivity.class.getName(), next.getComponent().getClassName());

        final RegistStepTwoActivity two = Robolectric.buildActivity(RegistStepTwoActivity.class, next).setup().get();
        ((EditText) two.findViewById(R.id.et_pwd)).setText("Fig&Date16chars!"); // 16: one past the 6-15 the message names
        ((EditText) two.findViewById(R.id.et_pwd_confirm)).setText("Fig&Date16chars!");
        pastDoubleTapGuard();
        two.toConfirm(null);
        // The 16-character password is refused on the screen before any request is sent.
        assertEquals("请输入6-15位密码！", ShadowToast.getTextOfLatestToast());
        ((EditText) two.findViewById(R.id.et_pwd)).setText("secret12");
        ((EditText) two.findViewById(R.id.et_pwd_confirm)).setText("secret12");
        ((EditText) two.findViewById(R.id.et_invite_id)).setText(inviter.getString("InviteCode"));
        pastDoubleTapGuard();
        two.toConfirm(null);
        // The second step finishes only after the server accepts the registration.
        TestSupport.waitUntil(two::isFinishing);

        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        // Finishing also closes step one, while the main screen stays open.
        assertTrue(one.isFinishing());
        assertFalse(main.isFinishing());
        assertTrue(UserManager.isLogined(two));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MemberId", inviter.getInt("MemberId"));
        // The inviter's balance must be exactly the 20-coin reward from this one registration.
        assertEquals(20, ((JSONObject) HttpUtils.post("Gold/PostGold", params, two).get("json")).getInt("Gold"));
    }

    @Test
    public void aTakenMobileIsRefusedWithTheServersMessageAndTheCountdownStops() throws Exception {
        final RegistStepOneActivity one = Robolectric.buildActivity(RegistStepOneActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        // Registers the number first so that asking for a code with it is refused.
        TestSupport.register(one, mobile, "secret12");
        ((EditText) one.findViewById(R.id.et_mobile)).setText(mobile);
        final Button sms = (Button) one.findViewById(R.id.btn_sms);
        pastDoubleTapGuard();
        one.toGetSMS(sms);
        // The server's already-registered message and the label reset show the countdown was
        // stopped.
        TestSupport.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())
                && "获取验证码".equals(sms.getText().toString())); // the button starts with this label too
        // The button is tappable again once the countdown stops.
        assertTrue(sms.isClickable());
    }
}
