/*
 * Exercises the cart screen under Robolectric against a server started before each test. addToCart
 * posts the same request as adding from the product page and seeds the rows. row inflates a fresh
 * row view so that ticks, the plus button and delete reach the adapter's listeners. The first test
 * covers the empty page across a stop and a recreate, ticking and totals, deleting through the
 * confirm dialog, the intent handed to the order screen, and a delete the server rejects. The
 * second covers a second page loaded by scrolling after select-all, and the reset to page one on
 * resume.
 */
package com.jy.heguo.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.cart.fragment.CartListFragment;
import com.jy.heguo.activity.home.shop.GoodsDetailActivityTest;
import com.jy.heguo.activity.cart.fragment.DisplayCommonFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The cart: rows from the server, ticking, counts, deleting after the confirm dialog, paying. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** What GoodsDetailActivity sends when a SKU is added to the cart. */
    public static void addToCart(Context ctx, int product, int sku, int count) throws Exception {
        // Every value is sent as a string; any result other than 1 fails the caller.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("productID", product + "");
        p.put("goodsNumber", count + "");
        p.put("productSku", sku + "");
        JSONObject json = (JSONObject) HttpUtils.postCommon(ctx.getString(R.string.URL_addShopping), p, ctx).get("json");
        assertEquals(1, json.getInt("result"));
    }

    /**
     * With a null convertView the adapter builds a new view on each call, bound to its current
     * data. What the view shows, and what clicking it changes, reflect the adapter at call time
     * rather than a laid-out child.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowsAreTickedCountedDeletedAndPaid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        ActivityController<CartActivity> left = Robolectric.buildActivity(CartActivity.class).create().start().resume();
        left.pause().saveInstanceState(new Bundle()).stop(); // left before the cart query's answer is handled
        // Although the activity is stopped, the empty-cart fragment still ends up in commonFl once
        // the query's answer has been handled.
        final CartActivity empty = left.get();
        TestSupport.waitUntil(() -> empty.getSupportFragmentManager().findFragmentById(R.id.commonFl) instanceof DisplayCommonFragment);
        assertTrue(left.recreate().get().findViewById(R.id.toShop).isShown()); // rotated: the empty page again

        // Row 0 costs 59 and row 2 costs 19.9 per item, as the totals below show.
        addToCart(app, 1, 1, 1);
        addToCart(app, 2, 3, 2);
        addToCart(app, 3, 4, 1);
        final CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.commonFl) instanceof CartListFragment);
        final ListView list = (ListView) activity.findViewById(R.id.common_lv);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TextView total = (TextView) activity.findViewById(R.id.totalMoney);
        // Ticking adds each row's price times its count: 59 × 1 + 19.9 × 1 = 78.9.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        row(list, 2).findViewById(R.id.checkbox).performClick();
        assertEquals("78.9果币", total.getText().toString()); // 59 + 19.9
        // Plus raises row 2 to a count of 2, so 78.9 + 19.9 = 98.8.
        row(list, 2).findViewById(R.id.add).performClick();
        assertEquals("98.8果币", total.getText().toString());
        assertEquals("2", ((TextView) row(list, 2).findViewById(R.id.number)).getText().toString());

        row(list, 1).findViewById(R.id.checkbox).performClick(); // the middle row, ticked and unticked
        row(list, 1).findViewById(R.id.checkbox).performClick();
        // Plus on an unticked row changes its count but leaves the total at 98.8.
        row(list, 1).findViewById(R.id.add).performClick();
        assertEquals("98.8果币", total.getText().toString());
        // Delete first opens a dialog; the row is removed only after the confirm button is
        // pressed.
        row(list, 1).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        row(list, 0); // the list draws its rows again while the request runs
        // The list drops to two rows, and the server's cart has two entries as well.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, GoodsDetailActivityTest.cart(app).getJSONArray("data").length());
        View moved = row(list, 1); // the former row 2 keeps its tick and count
        assertTrue(((CheckBox) moved.findViewById(R.id.checkbox)).isChecked());
        assertEquals("2", ((TextView) moved.findViewById(R.id.number)).getText().toString());
        assertEquals("98.8果币", total.getText().toString());
        // The pay button's label carries the number of ticked rows, here two.
        assertEquals("结算（2）", ((TextView) activity.findViewById(R.id.check)).getText().toString());

        // The extras join the ticked rows in list order with ";": products 1 and 3, counts 1 and
        // 2, SKUs 1 and 4, with status "1".
        activity.findViewById(R.id.check).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1;3", pay.getStringExtra("id"));
        assertEquals("1;2", pay.getStringExtra("num"));
        assertEquals("1;4", pay.getStringExtra("productSkus"));
        assertEquals("1", pay.getStringExtra("status"));

        row(list, 1).findViewById(R.id.delete).performClick(); // a ticked row takes its amount along
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Removing the ticked row takes its 39.8 off: 98.8 − 39.8 = 59.0, and one ticked row is
        // left.
        assertEquals("59.0果币", total.getText().toString());
        assertEquals("结算（1）", ((TextView) activity.findViewById(R.id.check)).getText().toString());

        HashMap<String, Object> gone = new HashMap<String, Object>(); // the row is deleted elsewhere
        gone.put("id", GoodsDetailActivityTest.cart(app).getJSONArray("data").getJSONObject(0).get("id"));
        // The row is removed on the server by the id from its own cart list, so the list on screen
        // is now stale.
        HttpUtils.postCommon(app.getString(R.string.URL_deleteShopping), gone, app);
        row(list, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // The delete of a row the server no longer holds ends with the request-failed toast.
        TestSupport.waitUntil(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The confirm dialog does not stay open after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSecondPageAfterSelectAllAndAReturnToTheCart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        // Products 1 and 4 each appear twice, with different SKUs (i + 1). That makes eleven
        // distinct rows, one more than the first page of ten.
        int[] products = {1, 1, 2, 3, 4, 4, 5, 6, 7, 8, 9};
        for (int i = 0; i < products.length; i++) {
            addToCart(app, products[i], i + 1, 1);
        }
        final ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class).setup();
        TestSupport.waitUntil(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.commonFl) instanceof CartListFragment);
        final ListView list = (ListView) c.get().findViewById(R.id.common_lv);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        CheckBox all = (CheckBox) c.get().findViewById(R.id.selectAll);
        // Select-all ticks the ten loaded rows, and the total they give is kept for comparison.
        all.performClick();
        TextView total = (TextView) c.get().findViewById(R.id.totalMoney);
        String tenRows = total.getText().toString();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), // scrolled to the end
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        // Laying the list out 100000 pixels tall puts its last row on screen. The scroll-state
        // change that follows is fed straight to the LoadRefreshLayout, which then asks for the
        // next page.
        list.layout(0, 0, 480, 100000);
        ((LoadRefreshLayout) c.get().findViewById(R.id.swipe)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The second page adds the eleventh row.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 11);
        assertFalse(((CheckBox) row(list, 10).findViewById(R.id.checkbox)).isChecked()); // as the total has it
        // Select-all no longer holds, because one row is unticked.
        assertFalse(all.isChecked());
        assertEquals(tenRows, total.getText().toString());

        HashMap<String, Object> bought = new HashMap<String, Object>(); // the first row is bought elsewhere
        bought.put("id", GoodsDetailActivityTest.cart(app).getJSONArray("data").getJSONObject(0).get("id"));
        HttpUtils.postCommon(app.getString(R.string.URL_deleteShopping), bought, app);
        c.pause().resume(); // back to the cart: page 1 again, nothing ticked
        // The deletion above leaves ten rows, all on page one again.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        // With nothing ticked the total is 0.0 and the pay button counts zero.
        assertEquals("0.0果币", total.getText().toString());
        assertEquals("结算（0）", ((TextView) c.get().findViewById(R.id.check)).getText().toString());
    }
}
