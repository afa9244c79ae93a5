/*
 * Exercises the messages tab of the main screen and the screens it opens, under Robolectric
 * against the test server. Tests create data directly through HttpUtils posts via the common
 * helpers, then build a screen and wait for its list to reach an expected row count. Rows, toasts
 * and later server queries are then checked. open logs in once per test and keeps the member's
 * JSON in me, whose id and nickname later steps use. The private load-more listener is reached by
 * reflection, so paging can be triggered without scrolling.
 */
package com.jy.heguo.activity.home.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.forum.ForumDetailActivity;
import com.jy.heguo.activity.mine.MineShopActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The messages tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    /**
     * Login reply for the member logged in by open. JUnit makes a fresh instance for every test
     * method, so this is null at the start of each test until open first runs.
     */
    private JSONObject me;

    /**
     * Runs before every test method so requests below have a server to reach.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * On the first call it logs in on the built screen and then builds a second one, so the
     * returned screen starts after login. Later calls skip login and return the first build.
     */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        if (me == null) {
            me = TestSupport.logIn(activity);
            activity = Robolectric.buildActivity(screen).setup().get();
        }
        return activity;
    }

    private static int rows(ListView lv) {
        // Data rows only: headers and footers are subtracted from the adapter count, and a list
        // without an adapter counts as 0 while waiting.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Posts to the URL held in a string resource and returns the json entry of HttpUtils' result.
     * The cast passes null through if that entry is absent.
     */
    private JSONObject common(int url, HashMap<String, Object> params, Activity a) {
        return (JSONObject) HttpUtils.postCommon(a.getString(url), params, a).get("json");
    }

    /**
     * Builds params from alternating key/value arguments, for example ("userID", a, "content",
     * "x") gives {userID=a, content=x}. Keys must be Strings at even indexes. An odd argument
     * count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private JSONObject common(Activity a, int url, Object... kv) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        return common(url, params, a);
    }

    /** What LoadRefreshLayout calls when the list is scrolled to its end. */
    private static void loadMore(Activity a) throws Exception {
        // The listener field is private on LoadRefreshLayout, so it is read from the view with id
        // swipe and called directly.
        Field f = LoadRefreshLayout.class.getDeclaredField("onLoadListener");
        f.setAccessible(true);
        ((LoadRefreshLayout.OnLoadListener) f.get(a.findViewById(R.id.swipe))).load();
    }

    @Test
    public void theTabShowsWhatIsNewAndEachEntryOpensItsScreen() throws Exception {
        // Without a login, clicking the community tab must start LoginActivity instead.
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After login the same click shows the three summary lines. assitTv can be null until the
        // tab's layout is attached, which is why the wait checks for null first.
        TestSupport.logIn(main);
        main.findViewById(R.id.rb_community).performClick();
        TestSupport.waitUntil(() -> main.findViewById(R.id.assitTv) != null
                && "您收到新的回复信息".equals(((TextView) main.findViewById(R.id.assitTv)).getText().toString()));
        assertEquals("有新的系统消息", ((TextView) main.findViewById(R.id.systemTv)).getText().toString());
        assertEquals("暂时没有关于您的消息", ((TextView) main.findViewById(R.id.replyTv)).getText().toString());

        // entries and screens are parallel arrays: clicking the entry at each index must start the
        // screen at the same index.
        int[] entries = { R.id.communit_replyzan, R.id.communit_blacklist, R.id.communit_system, R.id.communit_assert,
                R.id.my_school, R.id.communit_chat, R.id.my_shop };
        Class<?>[] screens = { ReplyActivity.class, CommunityBlackListActivity.class, CommunitySystemInfoListActivity.class,
                CommunityAssitActivity.class, CommunitySchoolActivity.class, CommunitySearchActivity.class, MineShopActivity.class };
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The school and search screens are also built to check that their layouts hold a list:
        // search uses listView, school uses showLv.
        for (Class<?> placeholder : new Class<?>[] { CommunitySchoolActivity.class, CommunitySearchActivity.class }) {
            Activity a = Robolectric.buildActivity(placeholder.asSubclass(Activity.class)).setup().get();
            assertTrue(a.findViewById(placeholder == CommunitySearchActivity.class ? R.id.listView : R.id.showLv) != null);
        }
    }

    @Test
    public void theAssistantChatSendsStoresAndPagesBackOlderMessages() throws Exception {
        // The chat must open with only the welcome row; sending a message adds a second row.
        final CommunityAssitActivity chat = open(CommunityAssitActivity.class);
        final ListView lv = (ListView) chat.findViewById(R.id.message_chat_listview);
        TestSupport.waitUntil(() -> rows(lv) == 1); // 小秘书's welcome
        ((EditText) chat.findViewById(R.id.weiget_comment_text)).setText("请问体验什么时候发货？");
        chat.findViewById(R.id.weiget_comment_send).performClick();
        TestSupport.waitUntil(() -> rows(lv) == 2);

        // Ten more messages are stored on the server for this member, and each post must report
        // result 1.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userID", me.getInt("MemberId"));
        for (int i = 0; i < 10; i++) {
            params.put("content", "消息" + i);
            assertEquals(1, common(R.string.URL_addSmallsecretary, params, chat).getInt("result"));
        }
        // A fresh chat loads only 10 of the 12 stored messages (welcome, the sent question and the
        // ten just added).
        final CommunityAssitActivity again = Robolectric.buildActivity(CommunityAssitActivity.class).setup().get();
        final ListView lv2 = (ListView) again.findViewById(R.id.message_chat_listview);
        TestSupport.waitUntil(() -> rows(lv2) == 10);
        // Selecting the top and dragging down from y 0 to 300, with the same down time for both
        // events, is the gesture that pages back. The two oldest messages, the welcome and the
        // sent question, must then head the list.
        long t = SystemClock.uptimeMillis();
        lv2.setSelection(0);
        TestSupport.waitUntil(() -> lv2.getFirstVisiblePosition() == 0);
        lv2.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        lv2.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        TestSupport.waitUntil(() -> rows(lv2) == 12);
        assertTrue(((TextView) lv2.getAdapter().getView(lv2.getHeaderViewsCount(), null, lv2)
                .findViewById(R.id.txt_content)).getText().toString().startsWith("你好，我是合果小秘书"));
        assertEquals("请问体验什么时候发货？", ((TextView) lv2.getAdapter().getView(lv2.getHeaderViewsCount() + 1, null, lv2)
                .findViewById(R.id.txt_content)).getText().toString());

        params.clear();
        // userID goes as a string here; after the chat was opened, the first news entry's flag
        // must be 0.
        params.put("userID", me.getInt("MemberId") + "");
        JSONArray news = new JSONArray(common(R.string.URL_queryNews, params, chat).getString("data"));
        assertEquals(0, news.getJSONObject(0).getInt("flag")); // seen now
    }

    @Test
    public void repliesAtsAndPraiseOnMyPostAreListedAndOpenThePost() throws Exception {
        // The screen only serves as a context for requests. A second member is registered to act
        // on me's post.
        Activity any = open(CommunitySchoolActivity.class);
        JSONObject other = TestSupport.register(any, TestSupport.newMobile(), "secret12");
        String a = me.getString("MemberId"), b = other.getString("MemberId");
        // b comments, praises and replies with an @ of me's nickname, which must give me three
        // notifications.
        int post = common(any, R.string.URL_addPosts, "userID", a, "content", "今天去实习了").getInt("data");
        int comment = common(any, R.string.URL_addPostsComment, "userID", b, "postsID", post + "", "comment", "恭喜！").getInt("data");
        common(any, R.string.URL_addPostsPraise, "userID", b, "postsID", post + "");
        common(any, R.string.URL_addPostsCommentReply, "userID", b, "postsCommentID", comment + "",
                "comment", "@" + me.getString("NickName") + " 记得请客");

        // Every row must show b's name, 刚刚 as the time and a link to me's post. The set compares
        // the three texts regardless of their order.
        Activity replies = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        final ListView lv = (ListView) replies.findViewById(R.id.showLv);
        TestSupport.waitUntil(() -> rows(lv) == 3);
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            shown.add(((TextView) row.findViewById(R.id.content)).getText().toString());
            assertEquals(other.getString("NickName"), ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals("刚刚", ((TextView) row.findViewById(R.id.time)).getText().toString());
            assertEquals(me.getString("NickName") + ":今天去实习了", ((TextView) row.findViewById(R.id.link)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("评论了你的新鲜事：恭喜！", "在评论里 @ 了你。", "赞了你的新鲜事。")), shown);
        // Clicking a row's link must open the post detail with the post id as a string extra.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.link).performClick();
        Intent next = shadowOf(replies).getNextStartedActivity();
        assertEquals(ForumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post + "", next.getStringExtra("postsID"));
    }

    @Test
    public void systemMessagesArePaged() throws Exception {
        // Complaints go through HttpUtils.post with a plain path rather than a string resource,
        // and success is read from ResultCode rather than result.
        Activity any = open(CommunitySchoolActivity.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MemberId", me.getInt("MemberId"));
        params.put("ObjectId", 1);
        params.put("ObjectType", 1);
        for (int i = 0; i < 11; i++) { // 11 complaints + 2 notices to everyone = 2 pages
            params.put("Detail", "没有按时结算工资 " + i);
            assertEquals(1, ((JSONObject) HttpUtils.post("Registration/PostInsertRegistration", params, any).get("json"))
                    .getInt("ResultCode"));
        }
        final CommunitySystemInfoListActivity system = Robolectric.buildActivity(CommunitySystemInfoListActivity.class).setup().get();
        final ListView lv = (ListView) system.findViewById(R.id.showLv);
        // The first page holds 10 rows; calling the load listener must bring in the remaining 3 of
        // 13.
        TestSupport.waitUntil(() -> rows(lv) == 10);
        loadMore(system);
        TestSupport.waitUntil(() -> rows(lv) == 13);
        // The first row must mention that a complaint was received.
        TextView msg = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.info_msg);
        assertTrue(msg.getText().toString().contains("投诉已收到"));
    }

    @Test
    public void aBlockedMemberIsListedAndRemovedAfterConfirming() throws Exception {
        Activity any = open(CommunitySchoolActivity.class);
        JSONObject other = TestSupport.register(any, TestSupport.newMobile(), "secret12");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userID", me.getInt("MemberId"));
        params.put("memberID", other.getInt("MemberId") + "");
        // me blocks the newly registered member, whose id is sent as a string.
        assertEquals(1, common(R.string.URL_addBlackList, params, any).getInt("result"));

        final CommunityBlackListActivity black = Robolectric.buildActivity(CommunityBlackListActivity.class).setup().get();
        final ListView lv = (ListView) black.findViewById(R.id.showLv);
        TestSupport.waitUntil(() -> rows(lv) == 1);
        assertEquals(other.getString("NickName"),
                ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.name)).getText().toString());
        // The long-click listener is called directly with no view. Confirming in the dialog must
        // empty the list and show 已移除黑名单, and me's blacklist on the server must be empty
        // afterwards.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();
        TestSupport.waitUntil(() -> rows(lv) == 0);
        assertEquals("已移除黑名单", ShadowToast.getTextOfLatestToast());

        params.clear();
        params.put("userID", me.getInt("MemberId") + "");
        assertEquals(0, new JSONArray(common(R.string.URL_queryblack, params, any).getString("data")).length());
    }
}
