/*
 * Exercises the product detail screen against the test server that is started before each test.
 * Each test opens GoodsDetailActivity for a product id and waits until the description has text,
 * then asserts on its views, the SKU dialog, the popups, toasts and the intents it starts. The
 * helpers post straight to shop endpoints through HttpUtils.postCommon, which lets a test seed
 * orders and reviews and read the cart back, so what the screen did can be checked against server
 * state. ShadowLogoGallery is configured on the class, so the banner gallery moves one item per
 * key press instead of flinging.
 */
package com.jy.heguo.activity.home.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.cart.SubmitOrderActivity;
import com.jy.heguo.activity.home.shop.fragment.GoodsInfoFragment;
import com.jy.heguo.activity.home.shop.fragment.ShowAssessFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** A product page: gallery, tabs, SKU and count, the cart, buying, favourites, coupons and questions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLogoGallery.class)
public class GoodsDetailActivityTest {

    /**
     * Runs before every test, so each test's HTTP calls and screens have the test server to talk
     * to.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * The product id goes in as the "id" string extra, and setup() takes the activity through
     * create, start and resume. The method returns only after the description view has text, so
     * callers assert on the loaded product and not on an empty layout.
     */
    private GoodsDetailActivity open(String id) throws Exception {
        final GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        final TextView description = (TextView) activity.findViewById(R.id.content);
        TestSupport.waitUntil(() -> description.getText().length() > 0); // the product came back (the title has a placeholder)
        return activity;
    }

    /** The member's cart as the server has it. */
    public static JSONObject cart(android.content.Context ctx) {
        // Asks for the first page of up to 10 cart rows for the stored member id, which is made a
        // string with + "" as the screens send it. The result is the "json" entry of postCommon's
        // returned map, cast to JSONObject.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("index", 1);
        p.put("pageCount", 10);
        return (JSONObject) HttpUtils.postCommon(ctx.getString(R.string.URL_queryShopping), p, ctx).get("json");
    }

    /**
     * Reads pairs as key, value, key, value, so ("userID", "7", "orderNumber", "X") becomes
     * {userID=7, orderNumber=X}; an odd count throws ArrayIndexOutOfBoundsException at pairs[i +
     * 1]. Unlike cart(), it adds no userID of its own.
     */
    private static JSONObject post(android.content.Context ctx, int url, String... pairs) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return (JSONObject) HttpUtils.postCommon(ctx.getString(url), p, ctx).get("json");
    }

    /**
     * Each child of the SKU container is a row whose grid_item radio is the pickable SKU; position
     * indexes the container's current children, so it only reaches rows that are already attached.
     */
    private static RadioButton sku(ViewGroup skus, int position) {
        return (RadioButton) skus.getChildAt(position).findViewById(R.id.grid_item);
    }

    @Test
    public void theProductShowsItsGalleryPriceAndTabs() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        final GoodsDetailActivity activity = open("1");
        // Title and price are the seeded product 1's; the price text ends with a space, exactly as
        // the screen renders it.
        assertEquals("坚果礼盒", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("59.00果币 ", ((TextView) activity.findViewById(R.id.newPrice)).getText().toString());
        assertEquals(2, ((RadioGroup) activity.findViewById(R.id.rg_indicate)).getChildCount()); // its picture and a SKU's
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detail_fl) instanceof GoodsInfoFragment);
        // Tapping the reviews tab puts ShowAssessFragment in detail_fl and the after-sale tab puts
        // GoodsInfoFragment back. Both swaps are waited on rather than asserted at once.
        activity.findViewById(R.id.goodsAssess).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_fl) instanceof ShowAssessFragment);
        activity.findViewById(R.id.afterSale).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_fl) instanceof GoodsInfoFragment);
    }

    @Test
    public void aSkuAndCountGoToTheCartAndBuyNowAndTheCountGoesBackToOne() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        final GoodsDetailActivity activity = open("4");
        activity.findViewById(R.id.goods_params).performClick();
        // The dialog's widgets are searched from the root view of its params list, so every view
        // in the dialog can be reached.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.params_lv).getRootView();
        final TextView skuNumber = (TextView) dialog.findViewById(R.id.goodsId);
        TestSupport.waitUntil(() -> skuNumber.getText().toString().equals("商品编号：HG-0401")); // the first SKU is picked
        final TextView number = (TextView) dialog.findViewById(R.id.number);
        // The count starts at 1, so two taps on add give 3.
        dialog.findViewById(R.id.add).performClick();
        dialog.findViewById(R.id.add).performClick();
        assertEquals("3", number.getText().toString());
        dialog.findViewById(R.id.add_cart).performClick();
        TestSupport.waitUntil(() -> "成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The cart badge is taken as the second child of the cart icon's parent, and it must be
        // showing once the add has succeeded.
        View badge = ((ViewGroup) activity.findViewById(R.id.cart).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        JSONObject cart = cart(activity);
        // The server holds exactly one cart line, with the count of 3 and the name of the first
        // SKU, which was picked by default.
        assertEquals(1, cart.getJSONArray("data").length());
        assertEquals(3, cart.getJSONArray("data").getJSONObject(0).getInt("goodsNumber"));
        assertEquals("白色", cart.getJSONArray("data").getJSONObject(0).getString("skuName"));

        activity.findViewById(R.id.goods_params).performClick(); // picking again starts at 1
        assertEquals("1", number.getText().toString());
        final ViewGroup skus = (ViewGroup) dialog.findViewById(R.id.params_detail);
        TestSupport.waitUntil(() -> skus.getChildCount() > 0); // the SKUs came back; the first is picked as its row is laid out
        sku(skus, 1).performClick(); // then the second: it alone stays picked
        TestSupport.waitUntil(() -> !sku(skus, 0).isChecked());
        assertTrue(sku(skus, 1).isChecked());
        dialog.findViewById(R.id.buyNow).performClick();
        // Buy now starts SubmitOrderActivity with string extras: product 4, the count reset to 1,
        // productSkus "6" for the second SKU picked above, and status "0".
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("4", buy.getStringExtra("id"));
        assertEquals("1", buy.getStringExtra("num"));
        assertEquals("6", buy.getStringExtra("productSkus"));
        assertEquals("0", buy.getStringExtra("status"));
    }

    @Test
    public void theProductArrivingAfterTheUserLeftIsShown() throws Exception {
        // The lifecycle is driven by hand so that the activity can be stopped right after resume,
        // while the product request is still outstanding.
        ActivityController<GoodsDetailActivity> left = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("id", "1")).create().start().postCreate(null).resume();
        left.pause().saveInstanceState(new Bundle()).stop(); // before the product came back
        final TextView description = (TextView) left.get().findViewById(R.id.content);
        // The description still fills in, so a reply that arrives after onStop is still bound to
        // the views.
        TestSupport.waitUntil(() -> description.getText().length() > 0);
    }

    @Test
    public void theReviewsTabShowsEachReviewOnceWhenItsViewIsMadeAgain() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        String user = TestSupport.logIn(ctx).getInt("MemberId") + ""; // buys, receives and reviews a pen
        // The member gets 100 coins before the order below is placed for product 6, SKU 8, with
        // couponIDS -1 and no points.
        server.ShopApi.giveCoins(Integer.parseInt(user), 100);
        String order = post(ctx, R.string.URL_addOrder, "userID", user, "productIDS", "6", "quantitys", "1",
                "productSkus", "8", "couponIDS", "-1", "pointsRedemption", "0", "consignee", "赵六",
                "consigneeMobile", "13700001234", "consigneeAdress", "文一路 9 号").getJSONObject("data").getString("orderNumber");
        // The order moves through updateOrderByPo and then updateOrder with type 2, and only after
        // that is the review added; the add must report result 1.
        post(ctx, R.string.URL_updateOrderByPo, "userID", user, "orderNumber", order);
        post(ctx, R.string.URL_updateOrder, "userID", user, "orderNumber", order, "type", "2");
        assertEquals(1, post(ctx, R.string.URL_addEstimate, "userID", user, "orderNumber", order, "productID", "6",
                "estimateContent", "好写", "productEstimate", "5").getInt("result"));
        // Example: if the server lists 1 review for product 6, rows is 2, the review plus the
        // footer.
        final int rows = post(ctx, R.string.URL_queryEstimate, "productID", "6", "index", "1", "pageCount", "100")
                .getJSONArray("data").length() + 1; // and a footer
        GoodsDetailActivity activity = open("6");
        activity.findViewById(R.id.goodsAssess).performClick();
        final FragmentManager fm = activity.getSupportFragmentManager();
        TestSupport.waitUntil(() -> fm.findFragmentById(R.id.detail_fl) instanceof ShowAssessFragment);
        final Fragment reviews = fm.findFragmentById(R.id.detail_fl);
        TestSupport.waitUntil(() -> ((ListView) reviews.getView()).getAdapter().getCount() == rows);
        // Detach followed by attach destroys and recreates the fragment's view, and that triggers
        // a second load of the reviews.
        fm.beginTransaction().detach(reviews).commitNow(); // its view goes and is made again, which loads again
        fm.beginTransaction().attach(reviews).commitNow();
        // The loading dialog closing marks the reload as finished; the count must still equal
        // rows, so the reload replaced the list and did not append to it.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rows, ((ListView) reviews.getView()).getAdapter().getCount());
    }

    @Test
    public void aCouponTakenDoesNotBlockAddingToFavourites() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        GoodsDetailActivity activity = open("2");
        // The coupon popup is found as the application's latest PopupWindow, and its receive
        // button takes the coupon.
        activity.findViewById(R.id.getCoupon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.receive).performClick();
        TestSupport.waitUntil(() -> "领取成功：新人无门槛3元".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.collect).performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        activity = open("2"); // read back: a favourite, and the coupon taken once only
        assertTrue(((CheckBox) activity.findViewById(R.id.collect)).isChecked());
        activity.findViewById(R.id.getCoupon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.receive).performClick();
        // The second receive on a fresh screen is refused with the already-taken toast, so the
        // server kept the first grant.
        TestSupport.waitUntil(() -> "您已领取过该商品的优惠券".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aQuestionIsLeftOnTheProduct() throws Exception {
        TestSupport.logIn(RuntimeEnvironment.getApplication());
        GoodsDetailActivity detail = open("3");
        // The advice button starts MessageActivity with the product id as the "productId" string
        // extra, and the test builds that activity from the same intent.
        detail.findViewById(R.id.advice).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals("3", ask.getStringExtra("productId"));
        final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, ask).setup().get();
        ((EditText) activity.findViewById(R.id.content)).setText("这个本子是活页的吗？");
        // The typed question is 10 characters, so the counter shows 200 − 10 = 190 left.
        assertEquals("还可以输入190字", ((TextView) activity.findViewById(R.id.limit_tv)).getText().toString());
        // toSave is called directly with a null view; the activity finishing and the toast show
        // that the question was saved.
        activity.toSave(null);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
    }
}
