/*
 * Checks a member's forum page, and the login that each forum action needs, against the test
 * server, using waitUntil for the asynchronous replies. The first test seeds eleven posts for a
 * new member and logs in as another member. It then works through paging, following and
 * unfollowing (seen in the fans count and the fans list), a remark that replaces the shown
 * nickname, and a blacklist that finishes the page and hides the follow button when it reopens.
 * The second test stays logged out and expects LoginActivity from each guarded action.
 */
package com.jy.heguo.activity.forum;

import static com.jy.heguo.TestSupport.waitUntil;
import static com.jy.heguo.activity.forum.ForumFixtures.member;
import static com.jy.heguo.activity.forum.ForumFixtures.post;
import static com.jy.heguo.activity.forum.ForumFixtures.row;
import static com.jy.heguo.activity.forum.ForumFixtures.scrollToEnd;
import static com.jy.heguo.activity.forum.ForumFixtures.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.mine.MinePersonalProfileActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's forum page (lists, follow, remark, blacklist, profile) and the login each action needs. */
@RunWith(RobolectricTestRunner.class)
public class ForumMemberTest {

    /**
     * Fixtures and intents use the application context, so no activity is needed to seed data on
     * the server.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test's posts can be told apart by this tag.
     */
    private final String tag = "t" + System.nanoTime();

    @Before
    public void server() {
        TestSupport.startServer();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the page's menu through toShowMenu and clicks a button in the dialog shown last, which
     * must be that menu.
     */
    private static void menu(ForumUserHomeActivity home, int button) {
        home.toShowMenu(null);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void aMembersPagePagesPostsShowsFansAndTakesFollowRemarkAndBlacklist() throws Exception {
        // Eleven posts give a first page of ten and one more row after scrolling.
        JSONObject owner = member(ctx);
        for (int i = 0; i <= 10; i++) {
            post(ctx, owner.getInt("MemberId"), tag + " " + i);
        }
        // The follow below comes from this logged-in member, so the fans list must show this
        // member's nickname.
        JSONObject me = TestSupport.logIn(ctx);
        Intent open = new Intent(ctx, ForumUserHomeActivity.class).putExtra("id", owner.getString("MemberId"));
        final ForumUserHomeActivity home = Robolectric.buildActivity(ForumUserHomeActivity.class, open).setup().get();
        waitUntil(() -> text(home, R.id.nickName).equals(owner.getString("NickName")));
        assertEquals("粉丝 0", text(home, R.id.fans));
        final ListView posts = (ListView) home.findViewById(R.id.listView);
        waitUntil(() -> posts.getAdapter().getCount() == 10);
        scrollToEnd((LoadRefreshLayout) home.findViewById(R.id.swipe), posts);
        waitUntil(() -> posts.getAdapter().getCount() == 11);

        // One button both follows and unfollows: its text reads "取消关注" while following and "关
        // 注" when not.
        home.findViewById(R.id.cancelFollows).performClick();
        waitUntil(() -> text(home, R.id.fans).equals("粉丝 1"));
        assertEquals("取消关注", text(home, R.id.cancelFollows));
        home.findViewById(R.id.fans).performClick();
        // Clicking the fans count replaces the list view, so the wait is for a different list
        // object.
        waitUntil(() -> home.findViewById(R.id.listView) != posts); // the fans' list
        final ListView fans = (ListView) home.findViewById(R.id.listView);
        waitUntil(() -> fans.getAdapter().getCount() == 1);
        assertEquals(me.getString("NickName"), ((TextView) row(fans, 0).findViewById(R.id.name)).getText().toString());

        // The remark set in the popup shows in place of the nickname, and it is still shown when
        // the page is reopened.
        menu(home, R.id.btn_remark);
        View remark = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) remark.findViewById(R.id.txt_content)).setText("老同学" + tag);
        remark.findViewById(R.id.confirm).performClick();
        waitUntil(() -> text(home, R.id.nickName).equals("老同学" + tag));

        home.findViewById(R.id.cancelFollows).performClick();
        waitUntil(() -> text(home, R.id.fans).equals("粉丝 0"));
        assertEquals("关    注", text(home, R.id.cancelFollows));

        // The more-info entry opens the profile screen. The blacklist entry toasts "设置成功" and
        // finishes the page.
        menu(home, R.id.btn_more_info);
        assertEquals(MinePersonalProfileActivity.class, started(home));
        menu(home, R.id.btn_add_blacklist);
        waitUntil(home::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        final ForumUserHomeActivity again = Robolectric.buildActivity(ForumUserHomeActivity.class, open).setup().get();
        waitUntil(() -> text(again, R.id.nickName).equals("老同学" + tag));
        // Once blacklisted, a reopened page hides the follow button.
        assertEquals(View.GONE, again.findViewById(R.id.cancelFollows).getVisibility());

        final ForumUserHomeActivity gone = Robolectric.buildActivity(ForumUserHomeActivity.class,
                new Intent(ctx, ForumUserHomeActivity.class).putExtra("id", "999999999")).setup().get();
        menu(gone, R.id.btn_add_blacklist); // a member no longer there: the refusal is shown, the page stays
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused call leaves the page open.
        assertFalse(gone.isFinishing());
    }

    @Test
    public void loggedOutEachActionOpensLogin() throws Exception {
        JSONObject author = member(ctx);
        // The post is in topic 3, so it can appear in the newest list, the topic page and the
        // search.
        int id = post(ctx, author.getInt("MemberId"), tag, "themeID", 3);

        // Nobody has logged in during this test, so each guarded action should start LoginActivity
        // instead of doing its work.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.rb_novelty).performClick();
        waitUntil(() -> main.findViewById(R.id.listView) != null);
        final ListView list = (ListView) main.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // Row 0 may be any post; praising it needs a login whichever post it is.
        row(list, 0).findViewById(R.id.praise).performClick();
        assertEquals(LoginActivity.class, started(main));

        final ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class,
                new Intent(ctx, ForumDetailActivity.class).putExtra("postsID", id + "")).setup().get();
        waitUntil(() -> text(detail, R.id.content).equals(tag));
        detail.findViewById(R.id.praise_rb).performClick();
        assertEquals(LoginActivity.class, started(detail));
        detail.findViewById(R.id.commit_rb).performClick();
        ((EditText) detail.findViewById(R.id.weiget_comment_text)).setText("评论");
        detail.findViewById(R.id.weiget_comment_send).performClick();
        assertEquals(LoginActivity.class, started(detail));

        final ForumTopicDetailActivity topic = Robolectric.buildActivity(ForumTopicDetailActivity.class,
                new Intent(ctx, ForumTopicDetailActivity.class).putExtra("id", "3")).setup().get();
        final ListView topicPosts = (ListView) topic.findViewById(R.id.topic_lv);
        waitUntil(() -> topicPosts.getAdapter().getCount() > 0 && row(topicPosts, 0).findViewById(R.id.praise) != null);
        row(topicPosts, 0).findViewById(R.id.praise).performClick();
        assertEquals(LoginActivity.class, started(topic));

        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText(tag);
        search.findViewById(R.id.search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.forum_search_lv);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        row(found, 0).findViewById(R.id.praise).performClick();
        assertEquals(LoginActivity.class, started(search));

        // Choosing a topic and saving a post both open login, and the contacts screen opens it as
        // soon as it is built.
        ForumAddActivity add = Robolectric.buildActivity(ForumAddActivity.class).setup().get();
        add.findViewById(R.id.topic).performClick();
        assertEquals(LoginActivity.class, started(add));
        ((EditText) add.findViewById(R.id.content_et)).setText("文字");
        add.toSave(null);
        assertEquals(LoginActivity.class, started(add));
        ForumShowContactActivity contacts = Robolectric.buildActivity(ForumShowContactActivity.class).setup().get();
        assertEquals(LoginActivity.class, started(contacts));

        final ForumUserHomeActivity home = Robolectric.buildActivity(ForumUserHomeActivity.class,
                new Intent(ctx, ForumUserHomeActivity.class).putExtra("id", author.getString("MemberId"))).setup().get();
        waitUntil(() -> text(home, R.id.nickName).equals(author.getString("NickName")));
        // Following and blacklisting both open login. The page stays open instead of finishing as
        // it does after a blacklist when logged in.
        home.findViewById(R.id.cancelFollows).performClick();
        assertEquals(LoginActivity.class, started(home));
        menu(home, R.id.btn_add_blacklist);
        assertEquals(LoginActivity.class, started(home));
        assertFalse(home.isFinishing());
    }
}
