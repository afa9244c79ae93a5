/*
 * Starts the launcher activity under Robolectric against the replacement server. The first test
 * fetches the home page from the server itself, so the expected row counts and tile text come from
 * the same data the screen loads. It then logs a member in and taps every bottom tab, each time
 * waiting for the right fragment in the content slot. The second test checks that a tab given in
 * the start intent is applied only at launch.
 */
package com.jy.heguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.forum.fragment.ForumMainFragment;
import com.jy.heguo.activity.home.HomeFragment;
import com.jy.heguo.activity.home.msg.CommunityFragment;
import com.jy.heguo.activity.home.shop.ShopMainFragment;
import com.jy.heguo.activity.mine.MineFragment;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** The start: the launcher opens on the home tab, filled from the server, and each tab opens. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    @Test
    public void theLauncherShowsTheHomePageFromTheServerAndEachTabOpens() throws Exception {
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Fetched directly with the same helper, this reply supplies the numbers the screen must
        // match.
        JSONObject home = (JSONObject) HttpUtils.post("HomePage/PostGeHomePageList",
                new HashMap<String, Object>(), activity).get("json");
        final LinearLayout schools = (LinearLayout) activity.findViewById(R.id.lyout_school);
        final int schoolCount = home.getJSONArray("ElcheeListModelList").length();
        // An empty list would let the wait below pass at once, so it must not be empty.
        assertTrue(schoolCount > 0);
        TestSupport.waitUntil(() -> schools.getChildCount() == schoolCount);
        // This count is checked only after the schools row has filled, without a wait of its own.
        assertEquals(home.getJSONArray("RecommendListModelList").length(),
                ((LinearLayout) activity.findViewById(R.id.lyout_recommend)).getChildCount());
        JSONArray tiles = home.getJSONArray("HomePageModelList_Products");
        for (int i = 0; i < tiles.length(); i++) {
            if (tiles.getJSONObject(i).getInt("ImageTypeId") == 8) { // the ambassador tile
                assertEquals(tiles.getJSONObject(i).getString("WebSite_Url"),
                        ((TextView) activity.findViewById(R.id.forum_title1)).getText().toString());
            }
        }

        // A member is stored first, so the tabs open as they would for a logged-in user.
        TestSupport.logIn(activity);
        int[] tabs = { R.id.rb_novelty, R.id.rb_shop, R.id.rb_mine, R.id.rb_community, R.id.rb_home };
        Class<?>[] shown = { ForumMainFragment.class, ShopMainFragment.class, MineFragment.class,
                CommunityFragment.class, HomeFragment.class };
        // The tabs are tapped in this order, ending on home, so each tap switches to a different
        // fragment from the one already shown.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            final Class<?> tab = shown[i];
            TestSupport.waitUntil(() -> tab.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content))
                    && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())); // its own request has come back
        }
    }

    @Test
    public void theLaunchTabIsShownOnceAndTheTabPickedLaterStaysOnReturn() throws Exception {
        ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent().putExtra("tab", MainTabFragment.TAB_SHOP)).setup();
        final MainFragmentActivity activity = c.get();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content) instanceof ShopMainFragment);
        activity.findViewById(R.id.rb_novelty).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content) instanceof ForumMainFragment);
        c.pause().stop().restart().start().resume(); // back from another screen
        // Runs anything posted on the return before the check, so a late switch back to shop would
        // be caught.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab picked by hand must survive the return, which means the launch extra is not
        // applied again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content) instanceof ForumMainFragment);
    }
}
