/*
 * Drives the shop's browsing screens against the test server: the shop tab inside
 * MainFragmentActivity, GoodsCategoryActivity and ShopSearchActivity. Assertions mostly build rows
 * through the adapters' getView instead of reading laid-out children, so titles and counts come
 * from the bound data. The expected counts and names (2 banners, 4 hot goods, 11 goods in all, 2
 * in one category, the two power banks) are the server's seed catalogue. The search test depends
 * on the order of taps and on pauses between them, because taps made while a query is loading
 * start no new query.
 */
package com.jy.heguo.activity.home.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.cart.CartActivity;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The shop tab, browsing by category and searching goods, against the server's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLogoGallery.class)
public class ShopBrowseTest {

    /**
     * Runs before every test so the screens and their requests have the test server.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * Passing null as the convert view inflates a fresh cell, so the title is whatever the adapter
     * binds at that position, whatever is on screen.
     */
    private static String cellTitle(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theShopTabShowsBannersHotAndRecommendedGoodsAndItsEntries() throws Exception {
        // The activity is set up first and the member logged in afterwards; tapping rb_shop then
        // swaps ShopMainFragment into lyout_content, which is waited on.
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TestSupport.logIn(activity);
        activity.findViewById(R.id.rb_shop).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content) instanceof ShopMainFragment);
        final View shop = activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content).getView();
        final RadioGroup indicators = (RadioGroup) shop.findViewById(R.id.rg_indicate);
        TestSupport.waitUntil(() -> indicators.getChildCount() == 2); // one per shop banner
        ListView sections = (ListView) shop.findViewById(R.id.main_lv);
        View hotRow = sections.getAdapter().getView(0, null, sections);
        final GridView hot = (GridView) hotRow.findViewById(R.id.detail_grid);
        assertEquals(4, hot.getAdapter().getCount()); // the first page of 4, in the same reply as the banners
        assertEquals("热卖产品", ((TextView) hotRow.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("充电宝 20000mAh", cellTitle(hot, 0)); // the best seller
        // Cell 0 is handed back as the convert view for position 3, so the binder has to reset the
        // fields left by the first product, including its badge.
        View cell = hot.getAdapter().getView(3, hot.getAdapter().getView(0, null, hot), hot); // its cell reused
        assertEquals("柠檬茶", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        assertNull(cell.findViewById(R.id.agio).getBackground()); // neither new nor on promotion: no badge
        GridView recommended = (GridView) sections.getAdapter().getView(1, null, sections).findViewById(R.id.detail_grid);
        // The second section's grid is built the same way from adapter position 1 of the sections
        // list.
        assertEquals(3, recommended.getAdapter().getCount()); // the goods on promotion

        // A click on the first hot item, with a null view, starts GoodsDetailActivity with the
        // best seller's id "5" as a string.
        hot.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("id"));
        // getNextStartedActivity takes started intents in order, so each entry button is checked
        // against the one intent its own click started.
        shop.findViewById(R.id.category_ib).performClick();
        assertEquals(GoodsCategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shop.findViewById(R.id.shop_search).performClick();
        assertEquals(ShopSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shop.findViewById(R.id.ib_buy).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCategoryShowsItsGoods() throws Exception {
        final GoodsCategoryActivity activity = Robolectric.buildActivity(GoodsCategoryActivity.class).setup().get();
        final RadioGroup categories = (RadioGroup) activity.findViewById(R.id.category_rg);
        TestSupport.waitUntil(() -> categories.getChildCount() == 4); // 全部 and the three of the seed
        final GridView[] grid = new GridView[1];
        // The grid is looked up again on every poll, and a one-element array holds it because
        // lambda captures must be effectively final; 11 is every seeded good under the first tab.
        TestSupport.waitUntil(() -> (grid[0] = (GridView) activity.findViewById(R.id.category_gv)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 11);
        // Child 3 is the fourth tab, the last of the three seeded categories after 全部.
        RadioButton digital = (RadioButton) categories.getChildAt(3);
        assertEquals("数码配件", digital.getText().toString());
        digital.performClick();
        TestSupport.waitUntil(() -> (grid[0] = (GridView) activity.findViewById(R.id.category_gv)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 2);
        // Position 1 of that category's 2 goods is the 20000mAh power bank.
        View cell = grid[0].getAdapter().getView(1, null, grid[0]);
        assertEquals("充电宝 20000mAh", ((TextView) cell.findViewById(R.id.item_tv)).getText().toString());
    }

    @Test
    public void theCategoriesArrivingAfterTheUserLeftAreShown() throws Exception {
        ActivityController<GoodsCategoryActivity> left = Robolectric.buildActivity(GoodsCategoryActivity.class)
                .create().start().postCreate(null).resume();
        // The screen is stopped before the categories arrive; the four tabs must still be built
        // from the late reply.
        left.pause().saveInstanceState(new Bundle()).stop(); // before the categories came back
        final RadioGroup categories = (RadioGroup) left.get().findViewById(R.id.category_rg);
        TestSupport.waitUntil(() -> categories.getChildCount() == 4);
    }

    @Test
    public void searchFindsGoodsByNameAndTheTabsSortThem() throws Exception {
        final ShopSearchActivity activity = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        activity.findViewById(R.id.search).performClick();
        // An empty search only shows a toast and sends no query, so exactly one toast has been
        // shown.
        assertEquals(1, ShadowToast.shownToastCount()); // nothing typed: no search

        ((EditText) activity.findViewById(R.id.search_content)).setText("充电宝");
        // The sell tab searches the typed name sorted by sales.
        activity.findViewById(R.id.sell).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("充电宝 20000mAh", name(list, 0)); // 300 sold before 64
        // The pause lets the previous query finish, so the next tab tap is not swallowed by a load
        // still in progress.
        Thread.sleep(600);
        activity.findViewById(R.id.price).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && name(list, 0).equals("充电宝 10000mAh")); // 89 before 129
        ((EditText) activity.findViewById(R.id.search_content)).setText("茶");
        Thread.sleep(600);
        // Typing a new keyword and tapping the default tab runs a fresh search, which finds only
        // the one tea.
        activity.findViewById(R.id.common).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1 && name(list, 0).equals("柠檬茶"));

        ((EditText) activity.findViewById(R.id.search_content)).setText("充电宝");
        // The price tap starts a load and the default-tab tap comes while it is running; the
        // price-sorted result must be what ends up shown.
        activity.findViewById(R.id.price).performClick();
        activity.findViewById(R.id.common).performClick(); // while the price sort loads: no second query
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && name(list, 0).equals("充电宝 10000mAh"));
        // After a wait and a drain of the main looper the list still has 2 rows, so the swallowed
        // tap never added a second reply.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount()); // no other reply was added
        ((EditText) activity.findViewById(R.id.search_content)).setText("");
        activity.findViewById(R.id.search).performClick(); // nothing typed: the rows go
        assertEquals(0, list.getCount());
        final LoadRefreshLayout swipe = (LoadRefreshLayout) activity.findViewById(R.id.swipe);
        // setRefreshing(true) shows the spinner but does not call the listener, so the listener is
        // read from SwipeRefreshLayout's private mListener and called directly; getDeclaredField
        // throws NoSuchFieldException if that field does not exist.
        swipe.setRefreshing(true); // pulled down with nothing typed
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With nothing typed the refresh still has to end, or the spinner would stay on.
        TestSupport.waitUntil(() -> !swipe.isRefreshing());
    }

    /**
     * Builds a fresh row for the position and reads its name text, as cellTitle does for grids.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }
}
