/*
 * Exercises the settings screen and the screens it opens in Robolectric, against the local test
 * server started before every test. Entry buttons are checked by reading the next started intent
 * from the activity's shadow; screens opened for a result get their result handed back by hand
 * with receiveResult, because Robolectric does not deliver it between separately built activities.
 * The logout and password-change tests follow that hand-off across activities and then check
 * UserManager's stored login and the server's login reply.
 */
package com.jy.heguo.activity.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.home.HomeFragment;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.image.ImageFileCache;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    private static String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreenAndTheAboutPageComesFromTheServer() throws Exception {
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        // No login happens in this test, and the logout button is expected hidden in that state.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());
        settings.toMobileBinding(null);
        assertEquals(MineSettingMobileBindingActivity.class.getName(), opened(settings));
        settings.toModifyPwd(null);
        // The password screen is started for a result, and the test pins its request code to
        // exactly 3013.
        assertEquals(3013, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        settings.toRemindSetting(null);
        assertEquals(MineSettingRemindActivity.class.getName(), opened(settings));
        settings.toManageBlacklist(null);
        assertEquals(MineSettingBlacklistManageActivity.class.getName(), opened(settings));
        settings.toSuggest(null);
        assertEquals(MineSettingSuggestActivity.class.getName(), opened(settings));
        settings.toCheckVersion(null);
        // The version check answers at once with the already-latest toast, with no wait.
        assertEquals("当前已是最新版!", ShadowToast.getTextOfLatestToast());

        settings.toAbout(null);
        Intent about = shadowOf(settings).getNextStartedActivity();
        // The about intent is built into the shared web screen to check what it actually shows and
        // loads.
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, about).setup().get();
        assertEquals("关于合果", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl();
        assertTrue(url.endsWith("Pages/About.html"));
        // Fetches the loaded URL itself, so this also checks the server really serves the page.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h2>关于合果</h2>"));
        }

        // These screens are built only to show that their setup completes without throwing.
        Robolectric.buildActivity(MineSettingMobileBindingActivity.class).setup();
        Robolectric.buildActivity(MineSettingRemindActivity.class).setup();
        MineSettingBlacklistManageActivity blacklist = Robolectric.buildActivity(MineSettingBlacklistManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) blacklist.findViewById(R.id.pl_blacklist)).getRefreshableView();
        // The blacklist is a paged list like the bills: it must show a first page of 10 rows plus
        // one footer.
        TestSupport.waitUntil(() -> list.getFooterViewsCount() == 1
                && list.getCount() == list.getHeaderViewsCount() + 10 + 1);
    }

    @Test
    public void clearingTheCacheShowsItsSizeAndEmptiesIt() throws Exception {
        // Writes into the directory ImageFileCache reports, so the clear-cache action finds the
        // file.
        File dir = new File(new ImageFileCache().getDirectory());
        File cached = new File(dir, "a.cach");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes is the 2.0KB the dialog message must contain.
            out.write(new byte[2048]);
        }
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.toClearCache(null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.txt_dialog_msg)).getText().toString().contains("2.0KB"));
        // Confirming in the dialog deletes the cache, so the file must be gone right after the
        // click.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        assertFalse(cached.exists());
    }

    @Test
    public void loggingOutClearsTheMemberAndTheMineTabShowsLoggedOut() throws Exception {
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The member is logged in after the main screen is built, so the mine tab must read the
        // login when it is shown.
        TestSupport.logIn(main);
        main.findViewById(R.id.rb_mine).performClick();
        // The mine tab's view is created after the click, so the setting button is polled for
        // instead of looked up at once.
        TestSupport.waitUntil(() -> main.findViewById(R.id.ib_setting) != null);
        main.findViewById(R.id.ib_setting).performClick();
        // Settings is started for a result; the same intent builds it below and later carries its
        // result back.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class, open.intent).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());

        settings.findViewById(R.id.btn_logout).performClick();
        // Logout finishes the settings screen and clears the member synchronously, so no wait is
        // needed.
        assertTrue(settings.isFinishing());
        assertTrue(UserManager.isNotLogined(main));
        // Hands the settings result to the main screen, which then returns to the home tab and
        // opens login.
        shadowOf(main).receiveResult(open.intent, shadowOf(settings).getResultCode(), null);
        TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.lyout_content) instanceof HomeFragment);
        assertEquals(LoginActivity.class.getName(), opened(main));
        main.findViewById(R.id.rb_mine).performClick();
        // peekNextStartedActivity leaves the intent queued, so opened() below can still consume
        // and check it.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), opened(main));
    }

    @Test
    public void changingThePasswordChecksTheOldOneThenLogsOut() throws Exception {
        MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        String mobile = TestSupport.newMobile();
        JSONObject member = TestSupport.register(settings, mobile, "secret12");
        // Stores the new member as logged in directly, instead of going through the login screen.
        UserManager.setUserInfo(settings, member.getInt("MemberId"), "", "", "", 1);
        settings.toModifyPwd(null);
        ShadowActivity.IntentForResult open = shadowOf(settings).getNextStartedActivityForResult();
        final MineSettingModifyPwdActivity modify = Robolectric.buildActivity(MineSettingModifyPwdActivity.class, open.intent).setup().get();
        ((EditText) modify.findViewById(R.id.et_pwd_old)).setText("wrong123");
        ((EditText) modify.findViewById(R.id.et_pwd_new)).setText("newpass1");
        ((EditText) modify.findViewById(R.id.et_pwd_new_confirm)).setText("newpass1");
        modify.toConfirm(null);
        // The old password is checked by the server, so the message arrives asynchronously.
        TestSupport.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());

        ((EditText) modify.findViewById(R.id.et_pwd_old)).setText("secret12");
        modify.toConfirm(null);
        TestSupport.waitUntil(modify::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // Passing the password screen's result back makes settings finish and log the member out,
        // as checked next.
        shadowOf(settings).receiveResult(open.intent, shadowOf(modify).getResultCode(), null);
        assertTrue(settings.isFinishing());
        assertTrue(UserManager.isNotLogined(settings));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", mobile);
        params.put("Password", CodeUtils.md5Hex("newpass1"));
        // Logging in with the new password must give ResultCode 1.
        assertEquals(1, ((JSONObject) HttpUtils.post("Member/PostLogin", params, settings).get("json")).getInt("ResultCode"));
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        MineSettingSuggestActivity suggest = Robolectric.buildActivity(MineSettingSuggestActivity.class).setup().get();
        TestSupport.logIn(suggest);
        suggest.toConfirm(null);
        // An empty message is refused on the screen before any request, so the toast can be read
        // at once.
        assertEquals("反馈意见不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) suggest.findViewById(R.id.et_suggest)).setText("希望增加夜间模式");
        suggest.toConfirm(null);
        // The screen finishes only once the server accepts the feedback.
        TestSupport.waitUntil(suggest::isFinishing);
        assertEquals("反馈成功，感谢您的意见!", ShadowToast.getTextOfLatestToast());
    }
}
