/*
 * Exercises the My Orders screen and the screens it opens: paying, cancelling, confirming receipt,
 * reviewing with a photo, asking for a return, and logistics. Setup starts the server, logs a
 * member in on the application context and passes that member's id and 1000 to giveCoins. Orders
 * are placed and moved between states by posting through common to the same endpoints the app
 * uses, so each test starts from a known set of orders. open and tab wait until the list holds as
 * many rows as expected for that status, and row and product build order and product rows straight
 * from the adapters. pickPhoto answers the album pick that a photo sheet starts, and both the
 * review test and the return test use it.
 */
package com.jy.heguo.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.cart.ToPay2Activity;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.activity.home.shop.ShadowLogoGallery;
import com.jy.heguo.activity.home.shop.fragment.ShowAssessFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** My orders: pay, cancel, confirm receipt, review with a photo, ask for a return, logistics. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLogoGallery.class)
public class OrderActivityTest {

    private Context app;

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        JSONObject member = TestSupport.logIn(app);
        // Runs after logIn so that the member id read from the login reply already exists on the
        // server.
        server.ShopApi.giveCoins(member.getInt("MemberId"), 1000);
    }

    /**
     * Adds the logged-in member's id, as a string "userID", to the caller's map, which mutates it.
     * It then posts to the URL kept in the string resource url and returns only the reply's "json"
     * entry.
     */
    private JSONObject common(int url, HashMap<String, Object> p) {
        p.put("userID", UserManager.getMemberId(app) + "");
        return (JSONObject) HttpUtils.postCommon(app.getString(url), p, app).get("json");
    }

    /** An order as SubmitOrderActivity places it (one item, no coupon, no coins); paid when asked. */
    private String order(int product, int sku, boolean pay) throws Exception {
        // Every value is sent as a string: one unit of one product, with couponIDS -1 and
        // pointsRedemption 0 for no coupon and no coins.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("productIDS", product + "");
        p.put("quantitys", "1");
        p.put("productSkus", sku + "");
        p.put("couponIDS", "-1");
        p.put("pointsRedemption", "0");
        p.put("consignee", "赵六");
        p.put("consigneeMobile", "13700001234");
        p.put("consigneeAdress", "浙江省 杭州市 滨江区 文一路 9 号");
        // The reply's data.orderNumber identifies the order in every later step and assertion.
        String number = common(R.string.URL_addOrder, p).getJSONObject("data").getString("orderNumber");
        if (pay) {
            // The same map is cleared before reuse, so the pay request carries only orderNumber
            // plus the userID that common puts back.
            p.clear();
            p.put("orderNumber", number);
            // A result other than 1 fails the test here, instead of later on a tab that is missing
            // the order.
            assertEquals(1, common(R.string.URL_updateOrderByPo, p).getInt("result"));
        }
        return number;
    }

    /**
     * Reads page 1, with at most 10 orders, of one status type. The assertions below use "4" for
     * every order, "0" for unpaid, "2" for received and awaiting review, and "3" for returns.
     * optJSONArray gives null when data is missing, so length() on the result would then throw.
     */
    private JSONArray orders(String type) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("index", 1);
        p.put("pageCount", 10);
        p.put("type", type);
        return common(R.string.URL_queryOrder, p).optJSONArray("data");
    }

    /** The orders screen once its first load (the "all" tab) has arrived. */
    private OrderActivity open() throws Exception {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The expected count comes from the server's full "4" list, so open returns only once the
        // screen shows every order and not an earlier, partial state.
        final int all = orders("4").length();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        return activity;
    }

    private static ListView tab(OrderActivity activity, int tab, final int rows) throws Exception {
        // The pause lets the previous tab's reply arrive before the next tab is chosen;
        // anUnpaidOrderIsPaidOrCancelled checks that an earlier reply does not land in a later
        // tab.
        Thread.sleep(600);
        activity.findViewById(tab).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // The wait needs the adapter to exist and to hold exactly rows items; any other count
        // keeps it polling.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view for the position from the adapter, rather than looking up a child
        // that is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static View product(View row, int position) {
        // Each order row holds a nested ListView, unpay_lv, with one view per product; position
        // picks the product.
        ListView products = (ListView) row.findViewById(R.id.unpay_lv);
        return products.getAdapter().getView(position, null, products);
    }

    @Test
    public void anUnpaidOrderIsPaidOrCancelled() throws Exception {
        // Two unpaid orders are placed, and the first one is kept. The newer order is expected at
        // row 0 and the kept one at row 1, as the pay and cancel checks below show.
        String kept = order(2, 3, false);
        order(3, 4, false);
        OrderActivity activity = open();
        // The unpaid tab is chosen and then the delivery tab; the delivery tab must end up empty
        // with its empty view shown.
        activity.findViewById(R.id.rb_unpay).performClick();
        Thread.sleep(600); // its reply is in before the next tab is chosen
        activity.findViewById(R.id.rb_delivery).performClick();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.fragment_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount()); // not the unpaid orders
        ListView list = tab(activity, R.id.rb_unpay, 2);
        assertEquals("41.0", ((TextView) row(list, 1).findViewById(R.id.totalMoney)).getText().toString()); // 36 + 5 delivery
        // Paying row 1 starts ToPay2Activity with that order's number in "orderNo".
        row(list, 1).findViewById(R.id.toPay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToPay2Activity.class.getName(), pay.getComponent().getClassName());
        assertEquals(kept, pay.getStringExtra("orderNo"));

        // Cancelling row 0 opens a popup of reasons. The first reason's radio button is checked
        // before confirm is pressed.
        row(list, 0).findViewById(R.id.canelOrder).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView reasons = (ListView) popup.findViewById(R.id.listView);
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.radioButton).performClick();
        popup.findViewById(R.id.confirm).performClick();
        // The cancel reaches the server asynchronously, so this polls until only one unpaid order
        // remains, and that one must be the kept order.
        TestSupport.waitUntil(() -> orders("0").length() == 1);
        assertEquals(kept, orders("0").getJSONObject(0).getString("orderNumber"));
    }

    @Test
    public void aDeliveredOrderIsReceivedThenReviewedWithAPhoto() throws Exception {
        // The order is paid when placed, so it sits on the delivery tab.
        String number = order(3, 4, true);
        OrderActivity activity = open();
        ListView list = tab(activity, R.id.rb_delivery, 1);
        // Receipt is confirmed through a dialog whose confirm button sends the request.
        row(list, 0).findViewById(R.id.confirmDelivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // The lambda needs an effectively final copy because list is reassigned further down.
        final ListView delivered = list;
        TestSupport.waitUntil(() -> delivered.getAdapter().getCount() == 0
                && !ShadowDialog.getLatestDialog().isShowing()); // the tab reloaded without it (the reload's progress closed)
        // On the server, the order now counts among the type "2" orders.
        assertEquals(1, orders("2").length());

        list = tab(activity, R.id.rb_unassess, 1);
        // The review button sits on the product row, not the order row, and passes the order
        // number in "orderNumber".
        product(row(list, 0), 0).findViewById(R.id.confirmAssess).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(number, review.getStringExtra("orderNumber"));
        final AssessActivity assess = Robolectric.buildActivity(AssessActivity.class, review).setup().get();
        final GridView photos = (GridView) assess.findViewById(R.id.img_grid);
        // The photo grid starts with a single "add" cell, and tapping it opens the picture sheet
        // that pickPhoto answers.
        TestSupport.waitUntil(() -> photos.getChildCount() == 1);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        pickPhoto(assess);
        assertEquals(2, photos.getAdapter().getCount()); // the photo and a new "add" cell
        // Tapping cell 0 again replaces the existing photo rather than adding a second one.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        pickPhoto(assess);
        assertEquals(2, photos.getAdapter().getCount()); // a replaced photo adds no cell
        // best_assess gives the rating that the product page later shows as 5 stars. Once toSave
        // has posted the review, the activity finishes, and that marks completion before the toast
        // is read.
        assess.findViewById(R.id.best_assess).performClick();
        ((EditText) assess.findViewById(R.id.assess_content)).setText("纸很厚，好写");
        assess.toSave(null);
        TestSupport.waitUntil(assess::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // The product page is opened for id "3", the product in this order.
        final GoodsDetailActivity product = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra("id", "3")).setup().get(); // its reviews tab
        final TextView description = (TextView) product.findViewById(R.id.content);
        TestSupport.waitUntil(() -> description.getText().length() > 0); // the product came back
        product.findViewById(R.id.goodsAssess).performClick();
        // goodsAssess swaps ShowAssessFragment into detail_fl, and that fragment's root view is
        // the review ListView.
        TestSupport.waitUntil(() -> product.getSupportFragmentManager().findFragmentById(R.id.detail_fl) instanceof ShowAssessFragment);
        final ListView reviews = (ListView) product.getSupportFragmentManager().findFragmentById(R.id.detail_fl).getView();
        TestSupport.waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 2); // and a footer
        View shown = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("纸很厚，好写", ((TextView) shown.findViewById(R.id.commitContent)).getText().toString());
        assertEquals(5.0f, ((RatingBar) shown.findViewById(R.id.stars)).getRating(), 0);
        // The review carries one image, matching the single photo that remained after the
        // replacement.
        assertEquals(1, ((GridView) shown.findViewById(R.id.gridIv)).getAdapter().getCount()); // the photo
        // Back on the orders screen, the "all" tab is reloaded. Row 0, the newest order, must show
        // the completed-trade text, and its product must show as reviewed.
        list = tab(activity, R.id.rb_all, orders("4").length());
        assertEquals("交易成功", ((TextView) row(list, 0).findViewById(R.id.totalNum)).getText().toString());
        assertEquals("已评价", ((TextView) product(row(list, 0), 0).findViewById(R.id.item_state)).getText().toString());
    }

    @Test
    public void aReceivedProductIsReturnedWithAPhotoAndTheLogisticsScreenOpens() throws Exception {
        // The order is paid, and then URL_updateOrder with type "2" moves it to the review tab
        // without going through the delivery screen.
        String number = order(1, 2, true);
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("orderNumber", number);
        p.put("type", "2");
        common(R.string.URL_updateOrder, p);
        OrderActivity activity = open();
        ListView list = tab(activity, R.id.rb_unassess, 1);
        // The after-sale button on the product row passes the sku id; product 1 was ordered with
        // sku 2.
        product(row(list, 0), 0).findViewById(R.id.applyService).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", apply.getStringExtra("productSkuID"));
        final ApplyServiceActivity service = Robolectric.buildActivity(ApplyServiceActivity.class, apply).setup().get();
        // photo1 opens the picture sheet that pickPhoto answers, and the screen finishing after
        // submit marks completion.
        service.findViewById(R.id.photo1).performClick();
        pickPhoto(service);
        service.findViewById(R.id.cancel).performClick(); // a return
        ((EditText) service.findViewById(R.id.reason)).setText("尺寸不合适");
        service.findViewById(R.id.submit).performClick();
        TestSupport.waitUntil(service::isFinishing);

        // The returns tab lists the order, and on the server its product's status becomes
        // returnGoods.
        list = tab(activity, R.id.rb_refund, 1);
        assertEquals("订单编号：" + number, ((TextView) row(list, 0).findViewById(R.id.orderNo_tv)).getText().toString());
        assertEquals("returnGoods", orders("3").getJSONObject(0).getJSONArray("orderProduct").getJSONObject(0).getString("status"));

        // The screen is built with no intent, and its two lists are counted right after setup with
        // no wait: 5 waybill rows and 2 orders.
        Activity logistics = Robolectric.buildActivity(ShowLogisticsActivity.class).setup().get();
        assertEquals(5, ((ListView) logistics.findViewById(R.id.waybillList)).getAdapter().getCount());
        assertEquals(2, ((ListView) logistics.findViewById(R.id.orderList)).getAdapter().getCount());
    }

    /** Picks a photo from the album, as the picture sheet asks: a PNG file written here. */
    private static void pickPhoto(Activity activity) throws Exception {
        // The latest popup window is the picture sheet the previous click opened, and btn_album
        // starts the album intent that is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_album).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        // A 40x30 solid red PNG is written to a temp file, so the app gets a real image to read
        // and upload through a file URI.
        File file = File.createTempFile("photo", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The wait ends only once the latest dialog has closed.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the token, then the upload
    }
}
