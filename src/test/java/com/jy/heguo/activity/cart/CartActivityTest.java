package com.jy.heguo.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("productID", product + "");
        p.put("goodsNumber", count + "");
        p.put("productSku", sku + "");
        JSONObject json = (JSONObject) HttpUtils.postCommon(ctx.getString(R.string.URL_addShopping), p, ctx).get("json");
        assertEquals(1, json.getInt("result"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowsAreTickedCountedDeletedAndPaid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        final CartActivity empty = Robolectric.buildActivity(CartActivity.class).setup().get();
        TestSupport.waitUntil(() -> empty.getSupportFragmentManager().findFragmentById(R.id.commonFl) instanceof DisplayCommonFragment);

        addToCart(app, 1, 1, 1);
        addToCart(app, 2, 3, 2);
        addToCart(app, 3, 4, 1);
        final CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.commonFl) instanceof CartListFragment);
        final ListView list = (ListView) activity.findViewById(R.id.common_lv);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TextView total = (TextView) activity.findViewById(R.id.totalMoney);
        row(list, 0).findViewById(R.id.checkbox).performClick();
        row(list, 2).findViewById(R.id.checkbox).performClick();
        assertEquals("78.9果币", total.getText().toString()); // 59 + 19.9
        row(list, 2).findViewById(R.id.add).performClick();
        assertEquals("98.8果币", total.getText().toString());
        assertEquals("2", ((TextView) row(list, 2).findViewById(R.id.number)).getText().toString());

        row(list, 1).findViewById(R.id.delete).performClick(); // the middle row, not ticked
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        row(list, 0); // the list draws its rows again while the request runs
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, GoodsDetailActivityTest.cart(app).getJSONArray("data").length());
        View moved = row(list, 1); // the former row 2 keeps its tick and count
        assertTrue(((CheckBox) moved.findViewById(R.id.checkbox)).isChecked());
        assertEquals("2", ((TextView) moved.findViewById(R.id.number)).getText().toString());
        assertEquals("98.8果币", total.getText().toString());
        assertEquals("结算（2）", ((TextView) activity.findViewById(R.id.check)).getText().toString());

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
        assertEquals("59.0果币", total.getText().toString());
        assertEquals("结算（1）", ((TextView) activity.findViewById(R.id.check)).getText().toString());
    }
}
