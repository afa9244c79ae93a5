/*
 * Drives the coin-wallet screens in Robolectric against the local test server. Coins are earned
 * through invite(), which registers a fresh member with the logged-in member's invite code over
 * HttpUtils, so each such invite puts 20 coins and one bill entry on the inviter. Each test logs
 * in through TestSupport, seeds data by posting straight to the server, builds the screen, and
 * then polls the view or toast with waitUntil because server replies arrive asynchronously.
 * Started activities are checked by reading intents from the shadow's queue in the order they were
 * launched.
 */
package com.jy.heguo.activity.mine.guobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MineGuobiActivityTest {

    @Before
    public void server() {
        // Runs before every test, so each test can post to the server without starting it itself.
        TestSupport.startServer();
    }

    /**
     * keysAndValues is read as alternating key and value; a key that is not a String throws
     * ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject post(Context ctx, String path, Object... keysAndValues) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A repeated key keeps only its last value, because HashMap.put overwrites.
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The server's parsed reply sits under "json" in what HttpUtils.post returns, so callers
        // read fields such as ResultCode from it directly.
        return (JSONObject) HttpUtils.post(path, params, ctx).get("json");
    }

    /** A new member registers with the logged-in member's invite code, earning the inviter 20 coins. */
    private static void invite(Context ctx, JSONObject inviter) throws Exception {
        String mobile = TestSupport.newMobile();
        // The send call's ResultCode is kept as the verification code and passed back as
        // ValidateCode below, so registration depends on this reply carrying the code.
        int code = post(ctx, "Member/PostSendVerificationCode", "Mobile", mobile, "Type", 1).getInt("ResultCode");
        // Mobile is sent as the number followed by the SHA-1 of the number plus a fixed suffix,
        // with the password MD5-hashed; the test requires ResultCode 1 or it fails here.
        assertEquals(1, post(ctx, "Member/PostRegister", "Mobile", mobile + Sha1Util.SHA1(mobile + "YOUR_REGISTER_SALT"),
                "Password", CodeUtils.md5Hex("secret12"), "InviteCode", inviter.getString("InviteCode"),
                "ValidateCode", code).getInt("ResultCode"));
    }

    private static String opened(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so consecutive calls check
        // launches in order; with nothing queued, getComponent is called on null and throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theBalanceComesFromTheServerAndEachEntryOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One invite is made before the screen opens, which is where the balance of 20 waited for
        // below comes from.
        invite(app, TestSupport.logIn(app));
        final MineGuobiActivity guobi = Robolectric.buildActivity(MineGuobiActivity.class).setup().get();
        // The balance is filled in after the server replies, so the test polls the text instead of
        // reading it once.
        TestSupport.waitUntil(() -> "20".equals(text(guobi.getWindow().getDecorView(), R.id.txt_guobi)));

        guobi.toDetailBill(null);
        assertEquals(MineGuobiBillDetailActivity.class.getName(), opened(guobi));
        guobi.toAlipaySetting(null);
        // Only the fromSetting extra is asserted for the Alipay entry, not the target class.
        assertTrue(shadowOf(guobi).getNextStartedActivity().getBooleanExtra("fromSetting", false));
        guobi.toRecharge(null);
        assertEquals(MineGuobiRechargeActivity.class.getName(), opened(guobi));
        // Builds the recharge screen only to show that its setup completes without throwing.
        Robolectric.buildActivity(MineGuobiRechargeActivity.class).setup();
        guobi.toWithdrawsCash(null);
        assertEquals(MineGuobiWithdrawsCashActivity.class.getName(), opened(guobi));
        guobi.toUseGuide(null);
        Intent guide = shadowOf(guobi).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("果币使用说明", guide.getStringExtra("title"));
        // The guide is opened in the shared web screen; the URL is checked by suffix so the
        // server's host and port do not matter.
        assertTrue(guide.getStringExtra("url").endsWith("Pages/GoldHelper.html"));
    }

    @Test
    public void theBillsComeInPagesOfTen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject member = TestSupport.logIn(app);
        // Eleven invites give eleven bill entries, one more than a page, so a second page must
        // exist.
        for (int i = 0; i < 11; i++) {
            invite(app, member);
        }
        MineGuobiBillDetailActivity bills = Robolectric.buildActivity(MineGuobiBillDetailActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) bills.findViewById(R.id.pl_bill)).getRefreshableView();
        final int headers = list.getHeaderViewsCount();
        // First page: header views, then 10 rows, then 1 footer, so with 11 entries getCount must
        // reach headers + 10 + 1.
        TestSupport.waitUntil(() -> list.getFooterViewsCount() == 1 && list.getCount() == headers + 10 + 1);
        // Row positions start after the header views, so position headers is the first bill.
        View row = list.getAdapter().getView(headers, null, list);
        assertEquals("邀请好友注册", text(row, R.id.txt_title));
        assertEquals("+20", text(row, R.id.txt_money));
        assertEquals("邀请奖励", text(row, R.id.txt_state));

        // The footer is the view right after the 10 rows; clicking it asks for the next page.
        FooterView footer = (FooterView) list.getAdapter().getView(headers + 10, null, list);
        footer.performClick();
        // The second page adds the 11th entry, so the count rises to headers + 11 + 1 and the
        // footer switches to its end-of-list text.
        TestSupport.waitUntil(() -> list.getCount() == headers + 11 + 1);
        assertEquals("没有更多了", text(footer, R.id.txt_footer));
    }

    @Test
    public void theAlipayAccountIsSavedAndShownAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        // The same intent is reused below to open the screen a second time.
        Intent open = new Intent(app, MineGuobiAlipaySettingActivity.class).putExtra("fromSetting", true);
        final MineGuobiAlipaySettingActivity setting = Robolectric.buildActivity(MineGuobiAlipaySettingActivity.class, open).setup().get();
        // The screen shows a progress dialog while it loads the saved account; the empty check
        // below is only meaningful once that load has finished.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(setting.getWindow().getDecorView(), R.id.txt_alipay_account));
        ((EditText) setting.findViewById(R.id.txt_alipay_account)).setText("zhang@example.com");
        ((EditText) setting.findViewById(R.id.txt_alipay_name)).setText("张三");
        setting.toConfirm(null);
        // The screen finishes only after the server accepts the save, so the toast is read after
        // that.
        TestSupport.waitUntil(setting::isFinishing);
        assertEquals("支付宝设置成功", ShadowToast.getTextOfLatestToast());

        // A fresh instance must load the account back from the server, which shows it was stored,
        // not just kept in the old screen.
        final View again = Robolectric.buildActivity(MineGuobiAlipaySettingActivity.class, open).setup().get()
                .getWindow().getDecorView();
        TestSupport.waitUntil(() -> "zhang@example.com".equals(text(again, R.id.txt_alipay_account)));
        assertEquals("张三", text(again, R.id.txt_alipay_name));
    }

    @Test
    public void aWithdrawalWithinTheBalanceTakesTheCoinsAndIsBilled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject member = TestSupport.logIn(app);
        int id = member.getInt("MemberId");
        // One invite leaves exactly 20 coins, which fixes the numbers checked below.
        invite(app, member);
        // The payout account is saved directly so the withdrawal screen can prefill it, which the
        // next wait checks.
        post(app, "Consumption/PostPayaccount", "MemberId", id, "Payaccount", "zhang@example.com", "PayaccountName", "张三");
        final MineGuobiWithdrawsCashActivity cash = Robolectric.buildActivity(MineGuobiWithdrawsCashActivity.class).setup().get();
        TestSupport.waitUntil(() -> "zhang@example.com".equals(text(cash.getWindow().getDecorView(), R.id.et_account)));

        ((EditText) cash.findViewById(R.id.et_money)).setText("50");
        cash.toConfirm(null);
        // 50 is above the balance of 20, so the screen refuses with the insufficient-balance
        // message.
        TestSupport.waitUntil(() -> "果币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) cash.findViewById(R.id.et_money)).setText("15");
        // 15 fits within 20, so this request goes to the server.
        cash.toConfirm(null);
        TestSupport.waitUntil(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));

        // 20 minus the 15 withdrawn leaves 5.
        assertEquals(5, post(app, "Gold/PostGold", "MemberId", id).getInt("Gold"));
        JSONObject bills = post(app, "Consumption/PostGetConsumptionList", "MemberId", id, "PageIndex", 0, "PageSize", 10);
        // Two entries: the +20 invite reward and the withdrawal.
        assertEquals(2, bills.getInt("TotalCount"));
        // Item 0 is the withdrawal, so the list puts the newest entry first.
        assertEquals(-15, bills.getJSONArray("Items").getJSONObject(0).getInt("Amount"));
    }
}
