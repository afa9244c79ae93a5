package com.jy.heguo.activity.mine;

import static com.jy.heguo.activity.mine.MineFragmentTest.insert;
import static com.jy.heguo.activity.mine.MineFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My applications, my collections, and the shop hub: orders, wallet, questions; school and showcase. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** Data rows shown (without the pull-to-refresh header and the load-more footer). */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
    }

    private static JSONObject item(ListView list, int row) {
        return (JSONObject) list.getAdapter().getItem(row + 1);
    }

    private static Intent open(Activity screen, ListView list, int row) {
        list.performItemClick(null, row + 1, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void loadMore(ListView list) {
        Adapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    @Test
    public void myApplicationsListBothKindsPagedAndOpenEach() throws Exception {
        Activity ctx = Robolectric.buildActivity(MineApplyActivity.class).get();
        int me = TestSupport.logIn(ctx).getInt("MemberId");
        insert(ctx, "registrations", "RegistrationId", "MemberId", me, "Type", "elchee", "TargetId", 1);
        insert(ctx, "registrations", "RegistrationId", "MemberId", me, "Type", "elchee", "TargetId", 2);
        for (int i = 0; i < 11; i++) {
            insert(ctx, "registrations", "RegistrationId", "MemberId", me, "Type", "internship", "TargetId", i % 3 + 1,
                    "CreateTime", "2026-03-0" + (i % 9 + 1) + " 09:00:00");
        }
        MineApplyActivity apply = Robolectric.buildActivity(MineApplyActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) apply.findViewById(R.id.pl_apply)).getRefreshableView();
        TestSupport.waitUntil(() -> rows(list) == 2);
        assertEquals("宁大校园大使：李同学", item(list, 0).getString("Title")); // newest first
        Intent detail = open(apply, list, 0);
        assertEquals(PracticeSchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("elcheeId", 0));

        apply.toJZSX(null);
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
        loadMore(list);
        TestSupport.waitUntil(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
        assertEquals("新媒体运营", item(list, 10).getString("Position"));
        detail = open(apply, list, 10);
        assertEquals(PracticeParttimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("parttimeId", 0));
    }

    @Test
    public void myCollectionsShowFourTabsOpenItemsAndRemoveOnLongPress() throws Exception {
        Activity ctx = Robolectric.buildActivity(MineCollectActivity.class).get();
        int me = TestSupport.logIn(ctx).getInt("MemberId");
        insert(ctx, "collects", "CollectId", "MemberId", me, "Type", 1, "TargetId", 2);
        insert(ctx, "collects", "CollectId", "MemberId", me, "Type", 2, "TargetId", 1);
        insert(ctx, "collects", "CollectId", "MemberId", me, "Type", 3, "TargetId", 3);
        for (int i = 0; i < 11; i++) {
            insert(ctx, "collections", "id", "userID", me, "productID", i % 4 + 1);
        }
        final MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) collect.findViewById(R.id.pl_collect)).getRefreshableView();
        TestSupport.waitUntil(() -> rows(list) == 1);
        assertEquals("充电宝体验官招募", item(list, 0).getString("Title"));
        Intent detail = open(collect, list, 0);
        assertEquals(ExperienceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("experienceId", 0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> rows(list) == 0);
        assertEquals(0, post(collect, "Collection/PostGetCollectionProductExperienceList", "MemberId", me,
                "PageIndex", 0, "PageSize", 10).getInt("TotalCount"));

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

        ((RadioButton) collect.findViewById(R.id.rb_item_4)).setChecked(true);
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("A5 活页本，三本装", ((TextView) first.findViewById(R.id.title)).getText().toString()); // newest: product 3
        loadMore(list);
        TestSupport.waitUntil(() -> rows(list) == 11 && list.getFooterViewsCount() == 0);
        assertEquals(1, item(list, 10).getInt("productID")); // the second page, not page 1 again
        detail = open(collect, list, 0);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> rows(list) == 10 && list.getFooterViewsCount() == 0);
    }

    @Test
    public void theShopHubOpensOrdersWalletAndQuestionsWhichShowTheServersRows() throws Exception {
        MineShopActivity shop = Robolectric.buildActivity(MineShopActivity.class).setup().get();
        int me = TestSupport.logIn(shop).getInt("MemberId");
        int[] buttons = { R.id.btn_mine_order, R.id.btn_mine_packet, R.id.btn_mine_question };
        Class<?>[] opened = { OrderActivity.class, PacketActivity.class, QuestionActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            shop.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        }

        int expired = insert(shop, "coupons", "id", "couponType", "满20减2", "couponExpiryTime", "2020-01-31").getInt("id");
        insert(shop, "couponUse", "CouponUseId", "userID", me, "couponID", 1, "status", 0);
        insert(shop, "couponUse", "CouponUseId", "userID", me, "couponID", 2, "status", 1);
        insert(shop, "couponUse", "CouponUseId", "userID", me, "couponID", expired, "status", 0);
        PacketActivity packet = Robolectric.buildActivity(PacketActivity.class).setup().get();
        final ListView coupons = (ListView) packet.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> coupons.getAdapter().getCount() == 3);
        int[][] shown = { { View.GONE, View.GONE }, { View.VISIBLE, View.GONE }, { View.GONE, View.VISIBLE } };
        for (int i = 0; i < 3; i++) {
            View row = coupons.getAdapter().getView(i, null, coupons);
            assertEquals(shown[i][0], row.findViewById(R.id.coupon_used).getVisibility());
            assertEquals(shown[i][1], row.findViewById(R.id.coupon_overtime).getVisibility());
        }
        assertEquals("果币 满20减2优惠券", ((TextView) coupons.getAdapter().getView(2, null, coupons)
                .findViewById(R.id.coupon_text)).getText().toString());

        insert(shop, "messages", "MessageId", "userID", me, "productID", 1, "question", "什么时候发货？",
                "answer", "明天发货", "createTime", "2026-01-02 10:00:00");
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        final ListView questions = (ListView) question.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> questions.getAdapter().getCount() == 1);
        View row = questions.getAdapter().getView(0, null, questions);
        assertEquals("什么时候发货？", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("明天发货", ((TextView) row.findViewById(R.id.resultContent)).getText().toString());
    }

    @Test
    public void theSchoolHubAndTheShowcaseOpenWithTheirLayout() throws Exception {
        MineSchoolActivity school = Robolectric.buildActivity(MineSchoolActivity.class).setup().get();
        assertEquals("我的校园", ((TextView) school.findViewById(R.id.title)).getText().toString());
        MineShowActivity show = Robolectric.buildActivity(MineShowActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) show.findViewById(R.id.pl_auction)).getRefreshableView();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }
}
