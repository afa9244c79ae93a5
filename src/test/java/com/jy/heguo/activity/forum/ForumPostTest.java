/*
 * Drives the forum screens end to end against the test server, as a logged-in member would:
 * composing and publishing a post, reading it in the detail screen and finding it by search. Each
 * test seeds members and posts through ForumFixtures, logs in through TestSupport, then builds the
 * screens with Robolectric and waits for their network answers with waitUntil. Screens opened for
 * a result are played out with opened() and answer(), in that order, because answer() consumes the
 * request that opened() only peeks at. Every text a test writes carries the per-instance tag, so
 * searches by it are meant to match only this test's posts.
 */
package com.jy.heguo.activity.forum;

import static com.jy.heguo.TestSupport.waitUntil;
import static com.jy.heguo.activity.forum.ForumFixtures.call;
import static com.jy.heguo.activity.forum.ForumFixtures.member;
import static com.jy.heguo.activity.forum.ForumFixtures.post;
import static com.jy.heguo.activity.forum.ForumFixtures.pullToRefresh;
import static com.jy.heguo.activity.forum.ForumFixtures.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.Poi;
import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.bean.ForumItemBean;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** A post: publishing it, reading it (praise, comments, replies) and finding it by search. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * System.nanoTime() gives each test instance its own suffix, so content and search terms from
     * separate tests and runs differ.
     */
    private final String tag = "t" + System.nanoTime();

    /**
     * Runs before each test, so every test has a server to talk to before any screen is built.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if no view has it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the activity's whole decor view, so ids from any part of its window are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The screen the activity opened for a result answers with data. */
    private static void answer(Activity caller, int resultCode, Intent data) {
        // Takes the pending start-for-result request off the queue; if none is pending, asked is
        // null and the next line fails.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // Delivers the result to the caller as if the started screen had finished with it, which
        // runs the caller's onActivityResult.
        shadowOf(caller).receiveResult(asked.intent, resultCode, data);
    }

    private static <T extends Activity> T opened(Activity caller, Class<T> screen) {
        // Peeks rather than takes, so the same request stays queued for answer() to consume once
        // this screen has produced its result.
        return Robolectric.buildActivity(screen, shadowOf(caller).peekNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aPostWithTextTopicFriendPlaceAndPhotoIsPublishedAndListed() throws Exception {
        JSONObject me = TestSupport.logIn(ctx);
        JSONObject friend = member(ctx);
        // The logged-in member follows the friend, so the friend is the one row the contact picker
        // waits for below.
        call(ctx, "addAttention", "username", friend.getString("MemberId"), "mid", me.getString("MemberId"));
        Address address = new Address();
        address.province = "浙江省";
        address.city = "杭州市";
        address.district = "西湖区";
        address.street = "文三路";
        BDLocation here = new BDLocation();
        here.setAddr(address);
        // The location client is given this fake address and a single nearby place, so the place
        // list offers a known name.
        here.setPoiList(Arrays.asList(new Poi("西湖文化广场")));
        LocationClient.setFakeLocation(here);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.rb_novelty).performClick();
        waitUntil(() -> main.findViewById(R.id.add_forum) != null);
        View forum = main.findViewById(R.id.lyout_content);
        forum.findViewById(R.id.add_forum).performClick();
        final ForumAddActivity add = Robolectric.buildActivity(ForumAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The save handler is called with a null view; with empty content it must neither finish
        // the screen nor start another.
        add.toSave(null); // nothing typed yet: nothing is sent
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());

        EditText content = (EditText) add.findViewById(R.id.content_et);
        content.setText("天气好" + tag + " ");
        // Each pass opens a fresh contact picker from a new start-for-result request, picks the
        // only friend and hands that choice back.
        for (int i = 0; i < 2; i++) { // the friend is mentioned twice
            add.findViewById(R.id.contact).performClick();
            ForumShowContactActivity contacts = opened(add, ForumShowContactActivity.class);
            final ListView friends = (ListView) contacts.findViewById(R.id.listView);
            waitUntil(() -> friends.getAdapter().getCount() == 1);
            friends.performItemClick(row(friends, 0), 0, 0);
            answer(add, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        }

        add.findViewById(R.id.topic).performClick();
        final ListView topics = (ListView) add.findViewById(R.id.showLv);
        waitUntil(() -> topics.getAdapter().getCount() > 0);
        topics.performItemClick(row(topics, 0), 0, 0);

        add.findViewById(R.id.address).performClick();
        ForumShowAddressActivity places = opened(add, ForumShowAddressActivity.class);
        ListView nearby = (ListView) places.findViewById(R.id.showLv);
        // Position 1 is the row whose label is the fake place's name, as the next assertion
        // checks.
        nearby.performItemClick(nearby.getAdapter().getView(1, null, nearby), 1, 0);
        answer(add, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("西湖文化广场", text(add, R.id.showAddress));

        File photo = new File(ctx.getCacheDir(), tag + ".jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A 64 x 48 blank bitmap is written as a JPEG to the cache dir; its bytes are later
        // compared with what the server serves back.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        add.findViewById(R.id.picture).performClick();
        answer(add, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final GridView grid = (GridView) add.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the add button
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // token fetched, photo uploaded
        // Tapping the photo cell opens a popup; its album button starts another pick, so the photo
        // is replaced rather than added.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the photo is picked anew
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_album).performClick();
        answer(add, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, grid.getAdapter().getCount()); // still one add button
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        add.toSave(null);
        waitUntil(add::isFinishing);
        // Publishing finishes the screen and shows this exact toast text.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        final ListView list = (ListView) forum.findViewById(R.id.listView);
        pullToRefresh((LoadRefreshLayout) forum.findViewById(R.id.swipe));
        // Expected list text: the typed content (ending in a space), then "@" and the friend's
        // name once per mention with no separator, then the first topic's title in "#" marks; with
        // tag t1, name A and topic T it reads "天气好t1 @A@A#T#".
        final String shown = "天气好" + tag + " @" + friend.getString("NickName") + "@" + friend.getString("NickName") + "#" + text(row(topics, 0), R.id.txt_title) + "#";
        // The refresh may finish before the new post is in, so the wait holds until the first row
        // shows exactly this post.
        waitUntil(() -> list.getAdapter().getCount() > 0 && text(row(list, 0), R.id.content).equals(shown));
        View first = row(list, 0);
        assertEquals("西湖文化广场", text(first, R.id.address));
        GridView images = (GridView) first.findViewById(R.id.forumGv);
        // Though the photo was picked twice, the listed post carries one image.
        assertEquals(1, images.getAdapter().getCount());
        String path = ((ForumItemBean.ImageListEntity) images.getAdapter().getItem(0)).getImg_Path();
        // The image URL is downloaded and must match the uploaded JPEG byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(path));
        LocationClient.setFakeLocation(null);
    }

    @Test
    public void aPostWithoutAPlaceHasNone() throws Exception {
        TestSupport.logIn(ctx);
        final ForumAddActivity add = Robolectric.buildActivity(ForumAddActivity.class).setup().get();
        // The topic is picked first; setting the content afterwards replaces any text the pick put
        // in the box.
        add.findViewById(R.id.topic).performClick(); // a topic is chosen, then its name typed over
        final ListView topics = (ListView) add.findViewById(R.id.showLv);
        waitUntil(() -> topics.getAdapter().getCount() > 0);
        topics.performItemClick(row(topics, 0), 0, 0);
        ((EditText) add.findViewById(R.id.content_et)).setText("无地点" + tag);
        add.toSave(null);
        waitUntil(add::isFinishing);
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText(tag);
        search.findViewById(R.id.search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.forum_search_lv);
        // Search by the tag finds this one post, whose place view must be hidden since no place
        // was chosen.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals(View.GONE, row(found, 0).findViewById(R.id.address).getVisibility()); // no place to show
    }

    private static byte[] read(String url) throws Exception {
        // Reads the URL in 4096-byte chunks until read returns -1, collecting every byte in
        // memory.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    @Test
    public void aPostShowsItsPartsAndTakesPraiseCommentsCommentPraiseAndReplies() throws Exception {
        JSONObject author = member(ctx);
        // The fixture creates the post as another member, with two images and a place, before the
        // test logs in; so the logged-in member is not its author.
        int id = post(ctx, author.getInt("MemberId"), "正文" + tag, "images", "seed-red.png;seed-teal.png", "address", "西湖");
        JSONObject me = TestSupport.logIn(ctx);
        // The detail screen takes the post id as a string extra.
        Intent open = new Intent(ctx, ForumDetailActivity.class).putExtra("postsID", id + "");
        final ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, open).setup().get();
        waitUntil(() -> text(detail, R.id.content).equals("正文" + tag));
        assertEquals(author.getString("NickName"), text(detail, R.id.name));
        assertEquals("西湖", text(detail, R.id.address));
        assertEquals(2, ((GridView) detail.findViewById(R.id.forumGv)).getAdapter().getCount());

        final CheckBox praise = (CheckBox) detail.findViewById(R.id.praise_rb);
        praise.performClick();
        // Praising sets the count text to "1" and leaves the box checked once the server has
        // answered.
        waitUntil(() -> "1".equals(praise.getText().toString()));
        assertTrue(praise.isChecked());

        // The comment button opens the input box that send() fills in.
        detail.findViewById(R.id.commit_rb).performClick();
        send(detail, "评论" + tag);
        final ListView comments = (ListView) detail.findViewById(R.id.comment_lv);
        waitUntil(() -> comments.getAdapter().getCount() == 1);
        assertEquals("评论" + tag, text(row(comments, 0), R.id.content));
        // The first comment on the post is shown as floor "1 L".
        assertEquals("1 L", text(row(comments, 0), R.id.floor));

        row(comments, 0).findViewById(R.id.praise).performClick();
        waitUntil(() -> text(row(comments, 0), R.id.praise).equals("1"));

        // The comment's own reply button aims the next send at that comment, so the text lands in
        // its nested reply list instead of a new floor.
        row(comments, 0).findViewById(R.id.comment).performClick();
        send(detail, "回复" + tag);
        waitUntil(() -> comments.getAdapter().getCount() == 1
                && ((ListView) row(comments, 0).findViewById(R.id.toCommit)).getAdapter().getCount() == 1);
        ListView replies = (ListView) row(comments, 0).findViewById(R.id.toCommit);
        assertEquals(me.getString("NickName") + ":", text(row(replies, 0), R.id.name));
        assertEquals("回复" + tag, text(row(replies, 0), R.id.content));

        // A fresh screen with the same intent reloads everything from the server, proving the
        // praise, comment, comment praise and reply were stored.
        final ForumDetailActivity again = Robolectric.buildActivity(ForumDetailActivity.class, open).setup().get();
        waitUntil(() -> text(again, R.id.commentNum).equals("评论(1)"));
        assertTrue(((CheckBox) again.findViewById(R.id.praise_rb)).isChecked());
        // One praising member is shown as one child in the praise strip.
        assertEquals(1, ((android.widget.LinearLayout) again.findViewById(R.id.praise_img)).getChildCount());
        ListView stored = (ListView) again.findViewById(R.id.comment_lv);
        assertTrue(((CheckBox) row(stored, 0).findViewById(R.id.praise)).isChecked());
    }

    private static void send(ForumDetailActivity detail, String text) throws Exception {
        ((EditText) detail.findViewById(R.id.weiget_comment_text)).setText(text);
        detail.findViewById(R.id.weiget_comment_send).performClick();
        // Waits for the toast the screen shows after a comment is sent.
        waitUntil(() -> "已评论".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so the next send() cannot pass its wait on this toast.
        ShadowToast.reset();
    }

    @Test
    public void aPraiseAnsweredAfterANewSearchLeavesTheNewResultsAlone() throws Exception {
        int author = member(ctx).getInt("MemberId");
        post(ctx, author, "甲" + tag);
        post(ctx, author, "乙" + tag);
        TestSupport.logIn(ctx);
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        EditText words = (EditText) search.findViewById(R.id.search_et);
        words.setText(tag);
        search.findViewById(R.id.search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.forum_search_lv);
        waitUntil(() -> found.getAdapter().getCount() == 2);
        // Row 0's content becomes the next search term, so the second search returns just that
        // post.
        String other = text(row(found, 0), R.id.content);
        row(found, 1).findViewById(R.id.praise).performClick(); // and before its answer, a search for the other
        words.setText(other);
        search.findViewById(R.id.search).performClick();
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // Clicks the found post's praise until it shows checked; a check already set by the
        // earlier post's late answer would also end the loop.
        waitUntil(() -> { // the found post takes its own praise once the earlier answer is in
            if (((CheckBox) row(found, 0).findViewById(R.id.praise)).isChecked()) {
                return true;
            }
            row(found, 0).findViewById(R.id.praise).performClick();
            return false;
        });
        assertEquals(other, text(row(found, 0), R.id.content));
        // The count of "1" shows the found post got its own single praise, not one carried over
        // from the praise sent on the other row.
        assertEquals("1", text(row(found, 0), R.id.praise));
    }

    @Test
    public void searchFindsPostsAndMembersAndOpensThem() throws Exception {
        JSONObject author = member(ctx);
        int id = post(ctx, author.getInt("MemberId"), "找找" + tag);
        TestSupport.logIn(ctx);
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        EditText words = (EditText) search.findViewById(R.id.search_et);
        words.setText(tag);
        search.findViewById(R.id.search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.forum_search_lv);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals("找找" + tag, text(row(found, 0), R.id.content));
        row(found, 0).findViewById(R.id.praise).performClick();
        waitUntil(() -> ((CheckBox) row(found, 0).findViewById(R.id.praise)).isChecked());
        assertEquals("1", text(row(found, 0), R.id.praise));
        // Opening the row starts the detail screen with this post's id as the postsID extra.
        row(found, 0).findViewById(R.id.showDetail_rl).performClick();
        assertEquals(id + "", shadowOf(search).getNextStartedActivity().getStringExtra("postsID"));

        // Searching by the author's nickname fills the member list, a RecyclerView separate from
        // the post list.
        words.setText(author.getString("NickName"));
        search.findViewById(R.id.search).performClick();
        RecyclerView members = (RecyclerView) search.findViewById(R.id.id_recyclerview);
        @SuppressWarnings("unchecked")
        final RecyclerView.Adapter<RecyclerView.ViewHolder> users = members.getAdapter();
        waitUntil(() -> users.getItemCount() > 0);
        for (int i = 0; i < users.getItemCount(); i++) {
            // Each position is bound into a newly created holder by hand, so every member's text
            // is checked without laying out the list.
            RecyclerView.ViewHolder cell = users.createViewHolder(members, 0);
            users.bindViewHolder(cell, i);
            assertTrue(text(cell.itemView, R.id.item_tv).contains(author.getString("NickName")));
            // Only the last member's picture is clicked; the asserts below need that member to be
            // the author.
            if (i == users.getItemCount() - 1) {
                cell.itemView.findViewById(R.id.img_user).performClick();
            }
        }
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(ForumUserHomeActivity.class.getName(), user.getComponent().getClassName());
        // The member home screen gets the member id as a string extra named id.
        assertEquals(author.getString("MemberId"), user.getStringExtra("id"));
    }
}
