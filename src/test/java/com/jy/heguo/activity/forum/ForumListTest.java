/*
 * Runs the forum tab and topic screens against a test server that TestSupport starts before each
 * test. Posts are seeded through ForumFixtures, and waitUntil waits for the asynchronous loads.
 * Contents carry a per-test tag, so a test can find its own posts among what other tests left on
 * the server. The tests check that lists show ten rows a page, grow on scrolling or a footer
 * click, and go back to the first page on refresh. They also check that lists narrow to a chosen
 * province or a searched topic, and that praise and new posts show on a topic's page.
 */
package com.jy.heguo.activity.forum;

import static com.jy.heguo.TestSupport.waitUntil;
import static com.jy.heguo.activity.forum.ForumFixtures.call;
import static com.jy.heguo.activity.forum.ForumFixtures.member;
import static com.jy.heguo.activity.forum.ForumFixtures.post;
import static com.jy.heguo.activity.forum.ForumFixtures.pullToRefresh;
import static com.jy.heguo.activity.forum.ForumFixtures.row;
import static com.jy.heguo.activity.forum.ForumFixtures.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.forum.fragment.ForumMainFragment;
import com.jy.heguo.activity.mine.MinePersonalProfileEditorProvinceActivity;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.SegmentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The forum tab: the post lists (paging, refresh, filter) and the topics (search, a topic's page). */
@RunWith(RobolectricTestRunner.class)
public class ForumListTest {

    /**
     * The host activity, rebuilt before each test; the forum tab is a fragment inside it.
     */
    private MainFragmentActivity main;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own tag, and contents
     * containing it belong to that test alone.
     */
    private final String tag = "t" + System.nanoTime();

    @Before
    public void openTheForumTab() {
        // The server is started before the activity is built and before any post is seeded.
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    /**
     * Switches to the forum tab by its radio button and waits until the tab's first list is in the
     * view tree. It then returns the fragment held in lyout_content.
     */
    private ForumMainFragment forum() throws Exception {
        main.findViewById(R.id.rb_novelty).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.listView) != null); // the forum tab and its first list
        return (ForumMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.lyout_content);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Binds every adapter position through row(), so rows that are off screen are read too; it
     * returns each row's text for that id, in order.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    @Test
    public void theNewestPostsPageRefreshAndFilterByProvince() throws Exception {
        // Posts are made oldest first: the Nanjing post, "tag 0" in Zhejiang, then "tag 1" to "tag
        // 10" with no place. Newest first, page one is 10 down to 1, and page two begins with 0.
        int author = member(main).getInt("MemberId");
        post(main, author, "南京" + tag, "province", "江苏省", "city", "南京市");
        post(main, author, tag + " 0", "province", "浙江省", "city", "杭州市");
        for (int i = 1; i <= 10; i++) {
            post(main, author, tag + " " + i);
        }
        ForumMainFragment forum = forum();
        final ListView list = (ListView) forum.getView().findViewById(R.id.listView);
        LoadRefreshLayout swipe = (LoadRefreshLayout) forum.getView().findViewById(R.id.swipe);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals(tag + " 10", text(row(list, 0), R.id.content));

        // Reaching the end asks for the next page, which is appended, so row 10 is that page's
        // first post.
        scrollToEnd(swipe, list);
        waitUntil(() -> list.getAdapter().getCount() > 10);
        assertEquals(tag + " 0", text(row(list, 10), R.id.content));

        // After one more post, the refresh must drop the second page and reload page one: ten rows
        // with the new post on top.
        post(main, author, tag + " new");
        pullToRefresh(swipe);
        waitUntil(() -> list.getAdapter().getCount() == 10 && text(row(list, 0), R.id.content).equals(tag + " new"));

        // The filter popup's province entry starts the picker for a result, which is fed back with
        // request code 4005. The city entry's result is fed back with 4006. Each result carries an
        // id and a name, as a picker would return them.
        forum.getView().findViewById(R.id.filter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.privance).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MinePersonalProfileEditorProvinceActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(pick.intent, 4005,
                new Intent().putExtra("provinceId", 3).putExtra("provinceName", "江苏省"));
        popup.findViewById(R.id.city).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 4006,
                new Intent().putExtra("cityId", 6).putExtra("cityName", "南京市"));
        popup.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil(() -> true);
        final ListView inNanjing = (ListView) forum.getView().findViewById(R.id.listView);
        // Other tests' posts may also be in Nanjing, so the check is contains, not equality.
        waitUntil(() -> inNanjing.getAdapter().getCount() > 0);
        assertTrue(texts(inNanjing, R.id.content).contains("南京" + tag));

        // The second filter sets the province only. Confirming replaces the list, so the wait
        // compares against the original list object.
        forum.getView().findViewById(R.id.filter).performClick(); // then 浙江省 alone
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.privance).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, 4005,
                new Intent().putExtra("provinceId", 2).putExtra("provinceName", "浙江省"));
        popup.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil(() -> forum.getView().findViewById(R.id.listView) != list); // a new, filtered list
        final ListView filtered = (ListView) forum.getView().findViewById(R.id.listView);
        waitUntil(() -> filtered.getAdapter().getCount() > 0);
        List<String> shown = texts(filtered, R.id.content);
        // The Zhejiang post shows, while the Jiangsu post and the new post with no place do not.
        assertTrue(shown.contains(tag + " 0"));
        assertFalse(shown.contains("南京" + tag));
        assertFalse(shown.contains(tag + " new"));
    }

    /**
     * A ListView with a footer counts it in its adapter, so subtracting the footers leaves data
     * rows only.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Clicks the footer, which is the last adapter position, and waits until there are more data
     * rows than before.
     */
    private static void loadMore(ListView list) throws Exception {
        final int shown = rows(list);
        row(list, list.getAdapter().getCount() - 1).performClick(); // the footer
        waitUntil(() -> rows(list) > shown);
    }

    @Test
    public void aTopicsPostsLoadPageByPageAgainAfterARefresh() throws Exception {
        // Eleven posts in topic 3 make at least two pages. Other tests may add to that topic, so
        // the loop runs to the last page rather than a fixed number of pages.
        int author = member(main).getInt("MemberId");
        for (int i = 0; i <= 10; i++) {
            post(main, author, tag + " " + i, "themeID", 3);
        }
        ForumTopicDetailActivity topic = Robolectric.buildActivity(ForumTopicDetailActivity.class,
                new Intent(main, ForumTopicDetailActivity.class).putExtra("id", "3")).setup().get();
        final ListView posts = (ListView) topic.findViewById(R.id.topic_lv);
        waitUntil(() -> rows(posts) == 10);
        while (posts.getFooterViewsCount() > 0) { // to the last page, which takes the footer away
            loadMore(posts);
        }
        View pull = topic.findViewById(R.id.pl_scroll);
        // A down at y 0 and an up at y 1000 on the pull view is a long pull down. It refreshes the
        // topic back to ten rows and adds the footer again, so one more page must still load.
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
        waitUntil(() -> rows(posts) == 10);
        assertEquals(1, posts.getFooterViewsCount());
        loadMore(posts);
    }

    @Test
    public void topicsAreSearchedByNameAndATopicShowsItsPostsTakesPraiseAndNewPosts() throws Exception {
        // Logged in, so praising and posting are allowed.
        TestSupport.logIn(main);
        // The post goes into topic 2, the one the search below finds.
        post(main, member(main).getInt("MemberId"), "话题帖" + tag, "themeID", 2);
        ForumMainFragment forum = forum();
        SegmentView tabs = (SegmentView) forum.getView().findViewById(R.id.umeng_comm_segment_view);
        final View posts0 = forum.getView().findViewById(R.id.listView);
        ((RadioButton) tabs.getChildAt(2)).performClick();
        // The third segment swaps in a new list for topics, so the wait is for the list object to
        // change.
        TestSupport.waitUntil(() -> forum.getView().findViewById(R.id.listView) != posts0); // the topics' list
        final ListView list = (ListView) forum.getView().findViewById(R.id.listView);
        // The expected count comes from the server's first page of topics, so the test does not
        // fix how many topics exist.
        final int all = call(main, "queryTheme", "index", 1, "pageCount", 10).getJSONArray("data").length();
        waitUntil(() -> list.getAdapter().getCount() == all);

        ((EditText) forum.getView().findViewById(R.id.searchEt)).setText("考研");
        // Searching for "考研" leaves the single topic "考研经验谈".
        forum.getView().findViewById(R.id.searchIv).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("考研经验谈", text(row(list, 0), R.id.title));
        pullToRefresh((LoadRefreshLayout) forum.getView().findViewById(R.id.swipe));
        waitUntil(() -> list.getAdapter().getCount() == 1); // still the search, not all topics (the refresh emptied the list)

        // Opening the topic passes its id as a string extra, and this same intent is reused below
        // to rebuild the page.
        row(list, 0).findViewById(R.id.rootTopic).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("id"));
        final ForumTopicDetailActivity topic = Robolectric.buildActivity(ForumTopicDetailActivity.class, open).setup().get();
        final ListView posts = (ListView) topic.findViewById(R.id.topic_lv);
        // The wait needs a bound row that has a content view, not just a non-empty adapter.
        waitUntil(() -> posts.getAdapter().getCount() > 0 && row(posts, 0).findViewById(R.id.content) != null);
        assertEquals("考研经验谈", ((TextView) topic.findViewById(R.id.title)).getText().toString());
        assertEquals("话题帖" + tag, text(row(posts, 0), R.id.content));
        // The praise CheckBox's text is the count; it must become checked and read "1" once the
        // server has answered.
        row(posts, 0).findViewById(R.id.praise).performClick();
        waitUntil(() -> ((CheckBox) row(posts, 0).findViewById(R.id.praise)).isChecked());
        assertEquals("1", text(row(posts, 0), R.id.praise));

        topic.findViewById(R.id.topic_ll).performClick();
        ForumTopicTitleDescActivity desc = Robolectric.buildActivity(ForumTopicTitleDescActivity.class,
                shadowOf(topic).getNextStartedActivity()).setup().get();
        assertEquals("考研经验谈", ((TextView) desc.findViewById(R.id.title)).getText().toString());
        assertEquals("学长学姐的备考心得", ((TextView) desc.findViewById(R.id.content)).getText().toString());

        // The editor opens with the content already set to "#考研经验谈#", so appending gives "#考研经验谈#
        // 经验" plus the tag. toSave(null) submits, and the editor finishes once the post is saved.
        topic.findViewById(R.id.add_forum).performClick();
        final ForumAddActivity add = Robolectric.buildActivity(ForumAddActivity.class,
                shadowOf(topic).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.content_et)).append(" 经验" + tag);
        add.toSave(null);
        waitUntil(add::isFinishing);
        // A freshly built topic page shows the new post first and the praised post second, still
        // with one praise, which shows both were stored on the server.
        ForumTopicDetailActivity again = Robolectric.buildActivity(ForumTopicDetailActivity.class, open).setup().get();
        final ListView morePosts = (ListView) again.findViewById(R.id.topic_lv);
        waitUntil(() -> morePosts.getAdapter().getCount() > 1 && row(morePosts, 1).findViewById(R.id.content) != null);
        assertEquals("#考研经验谈# 经验" + tag, text(row(morePosts, 0), R.id.content));
        assertEquals("1", text(row(morePosts, 1), R.id.praise));
    }
}
