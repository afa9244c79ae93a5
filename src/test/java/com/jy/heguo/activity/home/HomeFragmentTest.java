/*
 * Exercises the home tab of the main screen against the seeded server data, checking which screen
 * and extras each banner, row, tile and entry opens. Before each test the main activity is built
 * and the test waits until the school row has children, which shows the home data has loaded.
 * tap() and tapBanner() pause before clicking, then read the next intent the activity started, so
 * each step checks one navigation. Some entries need a logged-in member and open the login screen
 * until TestSupport.logIn has run.
 */
package com.jy.heguo.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.activity.CommonWebImageActivity;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.community.Activity.CommunityHomeActivity;
import com.jy.heguo.activity.forum.ForumTopicDetailActivity;
import com.jy.heguo.activity.forum.fragment.ForumMainFragment;
import com.jy.heguo.activity.home.experience.ExperienceDetailActivity;
import com.jy.heguo.activity.home.experience.ExperienceMainActivity;
import com.jy.heguo.activity.home.practice.PracticeMainFragmentActivity;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.activity.home.shop.GoodsDetailActivity;
import com.jy.heguo.activity.home.shop.ShopMainFragment;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.views.LogoGallery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab (MainFragmentActivityTest checks that it loads): where each part leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Rebuilt before each test, so taps and logins from one test do not carry into the next.
     */
    private MainFragmentActivity activity;

    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        TestSupport.waitUntil(() -> schools().getChildCount() > 0);
    }

    private LinearLayout schools() {
        return (LinearLayout) activity.findViewById(R.id.lyout_school);
    }

    private Intent tap(View v) throws Exception {
        Thread.sleep(600); // past CommonUtils' double-tap guard
        v.performClick();
        // Returns the next intent the activity started, or null when the tap only switches the
        // tab's fragment.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent tapBanner(int position) throws Exception {
        Thread.sleep(600);
        LogoGallery gallery = (LogoGallery) activity.findViewById(R.id.gallery_logo);
        // The gallery's item click is fired with no view, using the position as both position and
        // id.
        gallery.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachBannerTypeOpensItsScreen() throws Exception {
        Intent i = tapBanner(0); // seed: type 3, 1, 2, 5, 6
        assertEquals(ExperienceDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("experienceId", 0));
        assertEquals("坚果礼盒免费体验", i.getStringExtra("title"));
        assertEquals(PracticeSchoolDetailActivity.class.getName(), tapBanner(1).getComponent().getClassName());
        // With five seeded banners, position 7 wraps to position 2.
        i = tapBanner(2 + 5); // the gallery wraps around
        assertEquals(PracticeParttimeDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("parttimeId", 0));
        // Banner 3 needs a member, so before logging in it opens the login screen; after logging
        // in it opens the web screen.
        assertEquals(LoginActivity.class.getName(), tapBanner(3).getComponent().getClassName());
        JSONObject me = TestSupport.logIn(activity);
        i = tapBanner(3);
        assertEquals(CommonWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("关于合果", i.getStringExtra("title"));
        // The logged-in member's id is appended to the page URL.
        assertTrue(i.getStringExtra("url").endsWith("Pages/About.html?id=" + me.getInt("MemberId")));
        i = tapBanner(4);
        assertEquals(CommonWebImageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("果币说明", i.getStringExtra("title"));
        final ImageView picture = (ImageView) Robolectric.buildActivity(CommonWebImageActivity.class, i).setup().get()
                .findViewById(R.id.showImg);
        // The image screen is built from the intent and must load a picture, shown by its
        // ImageView getting a drawable.
        TestSupport.waitUntil(() -> picture.getDrawable() != null);
    }

    @Test
    public void rowsTilesAndEntriesOpenTheirScreens() throws Exception {
        Intent i = tap(((LinearLayout) activity.findViewById(R.id.lyout_recommend)).getChildAt(0));
        assertEquals(CommonWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("新生入学指南", i.getStringExtra("title"));
        assertTrue(i.getStringExtra("url").endsWith("Pages/Recommend.html?id=1"));
        i = tap(schools().getChildAt(1));
        assertEquals(PracticeSchoolDetailActivity.class.getName(), i.getComponent().getClassName());
        // The second school row opens the school with id 2.
        assertEquals(2, i.getIntExtra("elcheeId", 0));
        i = tap(((LinearLayout) activity.findViewById(R.id.lyout_experience)).getChildAt(1));
        assertEquals(2, i.getIntExtra("experienceId", 0));

        i = tap(activity.findViewById(R.id.forum_ll1));
        assertEquals(1, i.getIntExtra("elcheeId", 0));
        assertEquals("校园大使", i.getStringExtra("title"));
        i = tap(activity.findViewById(R.id.forum_ll2));
        assertEquals(ForumTopicDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));
        i = tap(activity.findViewById(R.id.goods2));
        assertEquals(GoodsDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("4", i.getStringExtra("id"));

        int[] entries = { R.id.rlyout_experience, R.id.rlyout_giftDaily, R.id.rlyout_topWall };
        for (int k = 0; k < entries.length; k++) {
            // Each of the three entries opens the same list screen; its type extra is the entry's
            // 1-based position, "1" to "3".
            i = tap(activity.findViewById(entries[k]));
            assertEquals(ExperienceMainActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(String.valueOf(k + 1), i.getStringExtra("type"));
        }
        assertEquals(PracticeMainFragmentActivity.class.getName(),
                tap(activity.findViewById(R.id.txt_practice)).getComponent().getClassName());
        assertEquals(CommunityHomeActivity.class.getName(),
                tap(activity.findViewById(R.id.shetuan)).getComponent().getClassName());
        tap(activity.findViewById(R.id.left));
        // The left button opens no activity; it replaces the tab content with the shop fragment.
        TestSupport.waitUntil(() -> content() instanceof ShopMainFragment);
        activity.toHomeActivity();
        // Back on home the views are rebuilt, so the hot button must reappear before it can be
        // tapped.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.hot) != null);
        tap(activity.findViewById(R.id.hot));
        TestSupport.waitUntil(() -> content() instanceof ForumMainFragment);
    }

    private Fragment content() {
        // Reads whichever fragment currently holds the tab content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.lyout_content);
    }

    @Test
    public void anAmbassadorIsPraisedOnceByAMemberAndPullToRefreshReloadsWithoutDuplicates() throws Exception {
        final RadioButton link = (RadioButton) schools().getChildAt(0).findViewById(R.id.link);
        // Without a login the praise link opens the login screen instead of praising.
        assertEquals(LoginActivity.class.getName(), tap(link).getComponent().getClassName());
        TestSupport.logIn(activity);
        tap(link);
        TestSupport.waitUntil(() -> "1".equals(link.getText().toString()));
        assertTrue(link.isChecked());
        tap(link);
        // A second tap withdraws the praise: count back to "0" and unchecked.
        TestSupport.waitUntil(() -> "0".equals(link.getText().toString()));
        assertFalse(link.isChecked());

        int rows = schools().getChildCount();
        View scroll = activity.findViewById(R.id.pl_scroll);
        long t = SystemClock.uptimeMillis();
        scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // A down at y 0 and an up at y 2000, 300 ms later, make a pull-down long enough to trigger
        // a refresh.
        scroll.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 2000, 0));
        // The refresh first empties the school row and then refills it, so the same count
        // afterwards shows no rows were duplicated.
        assertEquals(0, schools().getChildCount());
        TestSupport.waitUntil(() -> schools().getChildCount() > 0);
        assertEquals(rows, schools().getChildCount());
        assertEquals("新生入学指南", ((TextView) ((LinearLayout) activity.findViewById(R.id.lyout_recommend))
                .getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
    }
}
