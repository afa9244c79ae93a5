/*
 * Drives the order screen with intents shaped like the cart's, then the pay and success screens,
 * against a server started before each test. takeCoupon claims a product's coupon. open builds the
 * order screen from ";"-joined ids, counts and SKUs and waits until the item list has a child for
 * each id. One test checks the screen when no address exists. The other works an order through
 * coupons, coins and delivery, creates it, pays it with coins, checks the coin balance, is refused
 * a second payment and leaves through the success screen.
 */
package com.jy.heguo.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;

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

/** Submitting an order: address, items, coupon, coins, delivery, total; paying it with coins. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** What GoodsDetailActivity sends when the coupon of the product is taken. */
    public static void takeCoupon(Context ctx, int product) {
        // Unlike the other seeding helpers, this one does not check the server's reply.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("productID", product + "");
        HttpUtils.postCommon(ctx.getString(R.string.URL_addCouponUse), p, ctx);
    }

    /**
     * "1;2" splits into two ids, so the wait is for two item rows. getChildCount counts laid-out
     * children, so the rows must actually have been drawn.
     */
    public static SubmitOrderActivity open(String ids, String nums, String skus) throws Exception {
        Intent intent = new Intent().putExtra("id", ids).putExtra("num", nums).putExtra("productSkus", skus).putExtra("status", "1");
        final SubmitOrderActivity activity = Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup().get();
        final ListView items = (ListView) activity.findViewById(R.id.orderList);
        final int count = ids.split(";").length;
        TestSupport.waitUntil(() -> items.getChildCount() == count);
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAnAddressTheScreenAsksForOne() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        // One item of product 3 with SKU 4, and no address on record: the add-address block shows
        // and the default-address block is gone.
        SubmitOrderActivity activity = open("3", "1", "4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addAddress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.default_address).getVisibility());
        activity.findViewById(R.id.addAddress).performClick();
        assertEquals(AddReceiveAddressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Buying without an address is refused with a toast asking for one.
        activity.findViewById(R.id.buyNow).performClick();
        assertEquals("请添加收货地址", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOrderIsTotalledCreatedAndPaidWithCoins() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject member = TestSupport.logIn(app);
        // The member gets 1000 coins, which later take 10 off the order.
        server.ShopApi.giveCoins(member.getInt("MemberId"), 1000);
        AddressTest.addAddress(app, "赵六", "13700001234", "文一路 9 号");
        takeCoupon(app, 1);
        takeCoupon(app, 2);
        // Two of product 1 with SKU 1 and one of product 2 with SKU 3, matching the coupons
        // claimed above.
        final SubmitOrderActivity activity = open("1;2", "2;1", "1;3");
        assertEquals("赵六", text(activity, R.id.name));
        assertEquals("浙江省 杭州市 滨江区 文一路 9 号", text(activity, R.id.address));
        assertEquals("154.0果币 ", text(activity, R.id.goods_money)); // 59 x 2 + 36
        assertEquals("5.0果币", text(activity, R.id.goods_carriage));
        // The 154.0 for goods plus 5.0 delivery gives 159.0; the amount labels end in a space.
        assertEquals("159.0果币 ", text(activity, R.id.payMoney));

        ListView items = (ListView) activity.findViewById(R.id.orderList);
        // This coupon checkbox is kept so the test can tick and untick the same one later.
        View coupon = items.getChildAt(0).findViewById(R.id.coupon_cb);
        coupon.performClick();
        assertEquals("149.0果币 ", text(activity, R.id.goods_money)); // 满50减5
        items.getChildAt(1).findViewById(R.id.coupon_cb).performClick();
        assertEquals("146.0果币 ", text(activity, R.id.goods_money)); // 新人无门槛3元
        // Unticking the first coupon puts its 5 back: 146 + 5 = 151.
        coupon.performClick();
        assertEquals("151.0果币 ", text(activity, R.id.goods_money)); // the other coupon stays
        // The coin row toggles on each tap: on, then off, then on again below.
        activity.findViewById(R.id.gCoin_ll).performClick();
        assertEquals("141.0果币 ", text(activity, R.id.goods_money)); // 1000 coins take 10 off
        activity.findViewById(R.id.gCoin_ll).performClick();
        assertEquals("151.0果币 ", text(activity, R.id.goods_money));
        // Both coupons and the coins together give 154 − 5 − 3 − 10 = 136 for the goods.
        activity.findViewById(R.id.gCoin_ll).performClick();
        coupon.performClick();
        assertEquals("141.0果币 ", text(activity, R.id.payMoney)); // 136 + 5 delivery
        for (int i = 0; i < 2; i++) {
            items.getAdapter().getView(i, items.getChildAt(i), items); // the list draws its rows again
        }

        // Buying creates the order. The screen finishes and starts ToPay2Activity with countMoney
        // "141.0", which carries no unit.
        activity.findViewById(R.id.buyNow).performClick();
        TestSupport.waitUntil(activity::isFinishing);
        Intent toPay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToPay2Activity.class.getName(), toPay.getComponent().getClassName());
        assertEquals("141.0", toPay.getStringExtra("countMoney"));

        // The pay screen is built from the same intent. Paying finishes it and starts the success
        // screen.
        final ToPay2Activity pay = Robolectric.buildActivity(ToPay2Activity.class, toPay).setup().get();
        pay.findViewById(R.id.pay).performClick();
        TestSupport.waitUntil(pay::isFinishing);
        Intent success = shadowOf(pay).getNextStartedActivity();
        final PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        // The success screen's amount is filled in after it opens, so the test waits for it before
        // reading the other fields.
        TestSupport.waitUntil(() -> text(paid, R.id.money).length() > 0);
        assertEquals("赵六", text(paid, R.id.name));
        assertEquals("13700001234", text(paid, R.id.phone));
        assertEquals("浙江省 杭州市 滨江区 文一路 9 号", text(paid, R.id.address));
        assertEquals("141.0果币", text(paid, R.id.money));
        // A fresh order screen for another product reads the member's coins again; this label also
        // ends in a space.
        assertEquals("可用859果币 ", text(open("3", "1", "4"), R.id.guobiNum)); // 1000 - 141

        // A second pay screen built from the same intent targets the order that is already paid.
        Robolectric.buildActivity(ToPay2Activity.class, toPay).setup().get().findViewById(R.id.pay).performClick();
        TestSupport.waitUntil(() -> "订单已支付".equals(ShadowToast.getTextOfLatestToast())); // paying twice is refused
        // No dialog is left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        paid.findViewById(R.id.back).performClick();
        Intent shop = shadowOf(paid).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("tabs", -1)); // read by the running main screen's onNewIntent
    }
}
