package com.jy.heguo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.Sha1Util;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Callable;

/** What the tests share: the replacement server, waiting for background requests, a new member. */
public final class TestSupport {

    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    /** Starts the replacement server once, on the port of the app's server_url setting. */
    public static void startServer() {
        Context app = RuntimeEnvironment.getApplication();
        server.AppServer.ensureStarted(Uri.parse(app.getString(R.string.server_url)).getPort());
    }

    /**
     * Runs the main looper (moving its clock on, so delayed posts and the double-click guard pass)
     * until the condition holds; the screens' requests run on real background threads.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static String newMobile() {
        return "13" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** Registers a member the way RegistStepOneActivity and RegistStepTwoActivity do; returns the reply. */
    public static JSONObject register(Context ctx, String mobile, String password) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", mobile);
        params.put("Type", 1);
        int code = ((JSONObject) HttpUtils.post("Member/PostSendVerificationCode", params, ctx).get("json"))
                .getInt("ResultCode");
        params.clear();
        params.put("Mobile", mobile + Sha1Util.SHA1(mobile + "YOUR_REGISTER_SALT"));
        params.put("Password", CodeUtils.md5Hex(password));
        params.put("InviteCode", "");
        params.put("ValidateCode", code);
        return (JSONObject) HttpUtils.post("Member/PostRegister", params, ctx).get("json");
    }

    /** A new member, registered through the server and stored as logged in, as LoginActivity does. */
    public static JSONObject logIn(Context ctx) throws Exception {
        JSONObject member = register(ctx, newMobile(), "secret12");
        UserManager.setUserInfo(ctx, member.getInt("MemberId"), member.getString("NickName"),
                member.getString("Token"), member.getString("HeadPhoto"), member.getInt("Sex"));
        return member;
    }
}
