/*
 * Covers the member's list screens against the test server: applications, collections, the shop
 * hub with its coupons and questions, the school hub and the showcase. Each test first seeds data
 * by posting straight to the endpoints the detail screens use, through MineFragmentTest.post for
 * the member API and common for shop endpoints, then opens the screen and reads its adapter. The
 * PullToRefreshListView lists put a header at adapter position 0 and a load-more footer only while
 * more pages remain, so the helpers shift rows by one and leave the footer out. Pages hold 10
 * rows, which is why 11 seeded items first show as 10 with a footer and then as 11 without one.
 */
package com.jy.heguo.activity.mine;

import static com.jy.heguo.activity.mine.MineFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.home.experience.ExperienceDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** My applications, my collections, and the shop hub: orders, wallet, questions; school and showcase. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Runs before every test, so seeding calls and screens reach the test server.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** Data rows shown (without the pull-to-refresh header and the load-more footer). */
    private static int rows(ListView list) {
        // Returns -1 while there is no adapter, so a waitUntil on a row count keeps polling.
        // Example: header, 10 rows and a footer give 12 − 1 − 1 = 10.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
    }

    private static JSONObject item(ListView list, int row) {
        // Row 0 is adapter position 1 because of the header.
        return (JSONObject) list.getAdapter().getItem(row + 1);
    }

    private static Intent open(Activity screen, ListView list, int row) {
        // Clicks with the same one-row shift and returns the intent the click started, or null if
        // it started none.
        list.performItemClick(null, row + 1, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Posts to a shop endpoint (R.string.URL_x) as the shop screens do, as the logged-in member. */
    private static JSONObject common(Context ctx, int url, Object... keyValues) {
        // userID always comes from the stored member id, so a member must be logged in first.
        // keyValues alternate a key, cast to String, and its value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userID", UserManager.getMemberId(ctx) + "");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return (JSONObject) HttpUtils.postCommon(ctx.getString(url), params, ctx).get("json");
    }

    private static void loadMore(ListView list) {
        // The last adapter position is the load-more footer only while one is present; a fresh
        // view is built there and clicked.
        Adapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    @Test
    public void myApplicationsListBothKindsPagedAndOpenEach() throws Exception {
        // This activity is built without setup only to serve as a Context for logging in and
        // seeding, before the real screen is created.
        Activity ctx = Robolectric.buildActivity(MineApplyActivity.class).get();
        int me = TestSupport.logIn(ctx).getInt("MemberId");
        // Two school sign-ups use ObjectTypeId 1 and eleven part-time sign-ups use type 2, one
        // more than a page.
        for (int id = 1; id <= 2; id++) { // as PracticeSchoolDetailActivity signs up
            post(ctx, "Registration/PostInsertRegistration", "MemberId", me, "ObjectId", id, "ObjectTypeId", 1);
        }
        for (int id = 1; id <= 11; id++) { // as PracticeParttimeDetailActivity signs up
            post(ctx, "Registration/PostInsertRegistration", "MemberId", me, "ObjectId", id, "ObjectTypeId", 2);
        }
        MineApplyActivity apply = Robolectric.buildActivity(MineApplyActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) apply.findViewById(R.id.pl_apply)).getRefreshableView();
        // The screen opens on the school kind, so only its 2 rows show.
        TestSupport.waitUntil(() -> rows(list) == 2);
        assertEquals("宁大校园大使：李同学", item(list, 0).getString("Title")); // newest first
        Intent detail = open(apply, list, 0);
        assertEquals(PracticeSchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Newest first means the top row is the one with id 2.
        assertEquals(2, detail.getIntExtra("elcheeId", 0));

        // toXYDS and toJZSX switch between the two kinds; the part-time kind starts with a page of
        // 10 and a footer.
        apply.toXYDS(null);
        Thread.sleep(600); // its page is in before the other kind is chosen
        apply.toJZSX(null);
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
        // Two taps on the footer must load exactly one more page: 11 rows, and the footer is gone
        // because nothing is left.
        loadMore(list);
        loadMore(list); // tapped twice
        TestSupport.waitUntil(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
        // Row 10 is the oldest sign-up, which opens the part-time detail with parttimeId 1.
        assertEquals("新媒体运营", item(list, 10).getString("Position"));
        detail = open(apply, list, 10);
        assertEquals(PracticeParttimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("parttimeId", 0));
    }

    @Test
    public void aFailedRefreshOfMyApplicationsEndsThePull() throws Exception {
        MineApplyActivity apply = Robolectric.buildActivity(MineApplyActivity.class).setup().get(); // logged out: refused
        PullToRefreshListView pull = (PullToRefreshListView) apply.findViewById(R.id.pl_apply);
        final TextView state = (TextView) pull.findViewById(R.id.txt_pull_state);
        // A down at y 0 followed by a move and an up at y 2000 pulls the header far enough to
        // start a refresh.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            pull.getRefreshableView().onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, i == 0 ? 0 : 2000, 0));
        }
        assertEquals("正在刷新...", state.getText().toString());
        // Being logged out, the request is refused, and the header must still return to its
        // resting text.
        TestSupport.waitUntil(() -> "下拉刷新".equals(state.getText().toString()));
    }

    @Test
    public void myCollectionsShowFourTabsOpenItemsAndRemoveOnLongPress() throws Exception {
        Activity ctx = Robolectric.buildActivity(MineCollectActivity.class).get();
        int me = TestSupport.logIn(ctx).getInt("MemberId");
        String[][] collected = { { "1", "2" }, { "2", "1" }, { "3", "3" } }; // ObjectTypeId, ObjectId as the detail screens send
        for (String[] c : collected) {
            // ObjectId is sent as an int and ObjectTypeId as the string, matching what the detail
            // screens send.
            post(ctx, "Collection/PostInsertRegistration", "MemberId", me, "ObjectId", Integer.parseInt(c[1]), "ObjectTypeId", c[0]);
        }
        // Eleven product favourites give the shop tab one full page and one more row.
        for (int id = 1; id <= 11; id++) { // as GoodsDetailActivity adds a favourite
            common(ctx, R.string.URL_addCollect, "productID", String.valueOf(id));
        }
        final MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) collect.findViewById(R.id.pl_collect)).getRefreshableView();
        // The first tab lists type 1 only: the experience with ObjectId 2, which opens
        // ExperienceDetailActivity with experienceId 2.
        TestSupport.waitUntil(() -> rows(list) == 1);
        assertEquals("充电宝体验官招募", item(list, 0).getString("Title"));
        Intent detail = open(collect, list, 0);
        assertEquals(ExperienceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("experienceId", 0));
        // A long press on adapter position 1, the first row, followed by the confirm button
        // removes the favourite; the server's own count drops to 0 as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> rows(list) == 0);
        assertEquals(0, post(collect, "Collection/PostGetCollectionProductExperienceList", "MemberId", me,
                "PageIndex", 0, "PageSize", 10).getInt("TotalCount"));

        // Tabs 2 and 3 list types 2 and 3, so they open school id 1 and part-time id 3, matching
        // the seeded pairs {2,1} and {3,3}.
        int[] tabs = { R.id.rb_item_2, R.id.rb_item_3 };
        Class<?>[] opened = { PracticeSchoolDetailActivity.class, PracticeParttimeDetailActivity.class };
        String[] extra = { "elcheeId", "parttimeId" };
        int[] ids = { 1, 3 };
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) collect.findViewById(tabs[i])).setChecked(true);
            TestSupport.waitUntil(() -> rows(list) == 1);
            detail = open(collect, list, 0);
            assertEquals(opened[i].getName(), detail.getComponent().getClassName());
            assertEquals(ids[i], detail.getIntExtra(extra[i], 0));
        }

        ((RadioButton) collect.findViewById(R.id.rb_item_2)).setChecked(true);
        Thread.sleep(600); // its page is in before the shop tab is chosen
        ((RadioButton) collect.findViewById(R.id.rb_item_4)).setChecked(true);
        // The shop tab shows the first 10 of the 11 products, with a footer.
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("B5 错题整理本，五本装", ((TextView) first.findViewById(R.id.title)).getText().toString()); // newest: product 11
        loadMore(list);
        TestSupport.waitUntil(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
        assertEquals(1, item(list, 10).getInt("productID")); // the second page, not page 1 again
        // The first row, product 11, opens GoodsDetailActivity with the id as a string extra.
        detail = open(collect, list, 0);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("id"));
        // Removing one of the 11 leaves 10; all of them are shown, so no footer remains.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 0);
    }

    @Test
    public void theShopHubOpensOrdersWalletAndQuestionsWhichShowTheServersRows() throws Exception {
        MineShopActivity shop = Robolectric.buildActivity(MineShopActivity.class).setup().get();
        TestSupport.logIn(shop);
        // Each hub button starts its own screen, and the started intents are checked in order.
        int[] buttons = { R.id.btn_mine_order, R.id.btn_mine_packet, R.id.btn_mine_question };
        Class<?>[] opened = { OrderActivity.class, PacketActivity.class, QuestionActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            shop.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        }

        common(shop, R.string.URL_addCouponUse, "productID", "1"); // 满50减5, kept
        common(shop, R.string.URL_addCouponUse, "productID", "5"); // 满100减15, spent on an order
        // queryProOrder lists the coupons usable for product 5 with SKU 7 and count 1 under data1,
        // and the first one's couponID is spent on the order.
        String coupon = common(shop, R.string.URL_queryProOrder, "productIDS", "5", "goodsNumbers", "1", "productSkus", "7",
                "status", "0").getJSONArray("data1").getJSONObject(0).getString("couponID");
        assertEquals(1, common(shop, R.string.URL_addOrder, "productIDS", "5", "quantitys", "1", "productSkus", "7",
                "couponIDS", coupon, "pointsRedemption", "0", "consignee", "赵六", "consigneeMobile", "13700001234",
                "consigneeAdress", "浙江省 杭州市 滨江区 文一路 9 号").getInt("result"));
        common(shop, R.string.URL_addCouponUse, "productID", "4"); // 满50减5: the larger 满80减8 has expired
        PacketActivity packet = Robolectric.buildActivity(PacketActivity.class).setup().get();
        final ListView coupons = (ListView) packet.findViewById(R.id.listview);
        // All three coupons show; only the row at index 1, the coupon spent on the order, has its
        // used mark visible, and none is marked as expired.
        TestSupport.waitUntil(() -> coupons.getAdapter().getCount() == 3);
        int[][] shown = { { View.GONE, View.GONE }, { View.VISIBLE, View.GONE }, { View.GONE, View.GONE } };
        for (int i = 0; i < 3; i++) {
            View row = coupons.getAdapter().getView(i, null, coupons);
            assertEquals(shown[i][0], row.findViewById(R.id.coupon_used).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.coupon_overtime).getVisibility());
        }
        // Row 2's text combines the unit with the coupon's name.
        assertEquals("果币 满50减5优惠券", ((TextView) coupons.getAdapter().getView(2, null, coupons)
                .findViewById(R.id.coupon_text)).getText().toString());

        common(shop, R.string.URL_addMessage, "productID", "1", "question", "什么时候发货？"); // as MessageActivity sends it
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        final ListView questions = (ListView) question.findViewById(R.id.listview);
        // The one question comes back, and it shows a placeholder in place of a reply because none
        // has been given.
        TestSupport.waitUntil(() -> questions.getAdapter().getCount() == 1);
        View row = questions.getAdapter().getView(0, null, questions);
        assertEquals("什么时候发货？", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("暂无回复", ((TextView) row.findViewById(R.id.resultContent)).getText().toString());
    }

    @Test
    public void theSchoolHubAndTheShowcaseOpenWithTheirLayout() throws Exception {
        MineSchoolActivity school = Robolectric.buildActivity(MineSchoolActivity.class).setup().get();
        // The school hub shows its title, and the showcase list must get more than its header row.
        assertEquals("我的校园", ((TextView) school.findViewById(R.id.title)).getText().toString());
        MineShowActivity show = Robolectric.buildActivity(MineShowActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) show.findViewById(R.id.pl_auction)).getRefreshableView();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }
}
