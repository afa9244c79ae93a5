/*
 * Drives the product-trial screens under Robolectric against the test server and checks the lists,
 * the detail actions and the side screens end to end. Each test builds activities with Robolectric
 * and waits for asynchronous replies with TestSupport.waitUntil. Private listeners and handlers
 * are read through reflection to fire pull-to-refresh, an upload reply and the page's JavaScript
 * bridge. Results are checked both on the views and on the HTML that the detail WebView loads.
 * That HTML is fetched again with page, so server-side counts and comments can be compared before
 * and after an action.
 */
package com.jy.heguo.activity.home.experience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.common.utils.MenuUtils;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

/** Product trials: the lists, the detail (join by sharing, collect, comment with a photo), and the side screens. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceTest {

    /**
     * JUnit runs this before every test method, so each test below can send requests as soon as it
     * starts.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    private static int rows(ListView lv) {
        // Counts only data rows, because the adapter's count includes any header and footer views.
        // For example, a count of 4 with 1 header and 1 footer gives 2. A list with no adapter yet
        // counts as 0, so waitUntil can poll it before the first reply arrives.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Reads the whole body as one string: the \A delimiter matches only at the start of input, so
     * next() returns everything. On an empty body next() throws NoSuchElementException, and the
     * stream is closed in finally either way.
     */
    private static String page(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /**
     * Reads a private field declared directly on the runtime class. getDeclaredField does not
     * search superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Opens the list for the given type extra and waits only until an adapter is set. The data-row
     * count is then checked against whatever that first adapter holds.
     */
    private ExperienceMainActivity list(String type, final int expected) throws Exception {
        ExperienceMainActivity main = Robolectric.buildActivity(ExperienceMainActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.pl_experience)).getRefreshableView();
        TestSupport.waitUntil(() -> lv.getAdapter() != null);
        assertEquals(expected, rows(lv));
        return main;
    }

    @Test
    public void eachTypeListsItsTrialsAndTheRedBlackListHasTheFilter() throws Exception {
        // Type 1 must show two trials, the 产品体验 title and no filter button.
        ExperienceMainActivity main = list("1", 2);
        assertEquals("产品体验", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.filter).getVisibility());
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.pl_experience)).getRefreshableView();
        // The click position counts header views too. The started intent must carry trial id 2 and
        // its title.
        lv.performItemClick(null, 2, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExperienceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("experienceId", 0));
        assertEquals("充电宝体验官招募", detail.getStringExtra("title"));
        // The refresh listener is private on the pull view, so it is read by reflection and called
        // directly, as a finished pull would call it.
        PullToRefreshBase.OnRefreshListener pull =
                (PullToRefreshBase.OnRefreshListener) field(main.findViewById(R.id.pl_experience), "onRefreshListener");
        pull.onRefresh();
        pull.onRefresh(); // pulled again before the first reload came back

        // Each of these openings waits on its own list, which gives the earlier reloads of the
        // first list time to reply before it is checked again.
        list("2", 1);
        main = list("3", 1);
        assertEquals(2, rows(lv)); // the first reload's page is dropped, not added
        // Only type 3 shows the filter button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.filter).getVisibility());
        // toSave starts the filter screen, which is then built from that very intent; its
        // container must hold 17 tags.
        main.toSave(null);
        ExperienceFilterActivity filter = Robolectric.buildActivity(ExperienceFilterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup tags = (ViewGroup) filter.findViewById(R.id.container);
        assertEquals(17, tags.getChildCount());
        // Clicking the first tag must show a non-empty toast.
        tags.getChildAt(0).performClick();
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void aMemberJoinsByShareCollectsAndCommentsWithAPhoto() throws Exception {
        // The same intent is reused for every detail instance, so each one reads trial 2.
        Intent intent = new Intent().putExtra("experienceId", 2).putExtra("title", "充电宝体验官招募");
        Activity first = Robolectric.buildActivity(ExperienceDetailActivity.class, intent).setup().get();
        // The second instance is built after logging in on the first, so it starts with the
        // session in place.
        TestSupport.logIn(first);
        ActivityController<ExperienceDetailActivity> c = Robolectric.buildActivity(ExperienceDetailActivity.class, intent).setup();
        final ExperienceDetailActivity detail = c.get();
        final WebView web = (WebView) detail.findViewById(R.id.webview);
        // The WebView URL is set asynchronously. The test waits for it and then fetches the page
        // itself to read the participant count.
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        final String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(page(url).contains("已参加 0 人"));

        final Button rob = (Button) detail.findViewById(R.id.btn_rob);
        // toChallenge only opens the system chooser; the join happens once the activity comes
        // back.
        detail.toChallenge(null);
        TestSupport.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        assertTrue(page(url).contains("已参加 0 人")); // not joined before the share
        // The resume is what must send the join. After it, the button reads 已参加 and is disabled,
        // and the page count goes from 0 to 1.
        c.pause().resume(); // back from sharing
        TestSupport.waitUntil(() -> "已参加".equals(rob.getText().toString()));
        assertFalse(rob.isEnabled());
        assertEquals("参加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page(url).contains("已参加 1 人"));
        // A fresh instance must also read 已参加, so the joined state comes from the server and not
        // from the first instance's fields.
        final Button robAgain = (Button) Robolectric.buildActivity(ExperienceDetailActivity.class, intent).setup().get()
                .findViewById(R.id.btn_rob);
        TestSupport.waitUntil(() -> "已参加".equals(robAgain.getText().toString()));

        // menuUtils is private, so its collect button is reached by reflection.
        Field menu = ExperienceDetailActivity.class.getDeclaredField("menuUtils");
        menu.setAccessible(true);
        ((MenuUtils) menu.get(detail)).collectBtn.performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        detail.toAddComment(null);
        final ExperienceAddCommentActivity comment = Robolectric.buildActivity(ExperienceAddCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        File photo = new File(comment.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        InputStream png = new URL(url.substring(0, url.indexOf("Pages/")) + "files/seed-red.png").openStream();
        for (int b = png.read(); b != -1; b = png.read()) {
            out.write(b);
        }
        png.close();
        out.close();
        // Request code 3002 with a file URI hands the photo to the screen as a picker result
        // would, and its upload then sets imgKey.
        comment.onActivityResult(3002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.waitUntil(() -> !comment.imgKey.isEmpty());
        String key = comment.imgKey;
        Object sheet = field(comment, "popWindow"); // a token reply without Uptoken: the upload fails
        ((Handler) field(field(sheet, "imgSetListener"), "uploadHandler")).obtainMessage(100, new JSONObject()).sendToTarget();
        // The failed second upload must toast but leave imgKey as the first upload set it, so the
        // comment still carries that key.
        TestSupport.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(key, comment.imgKey);
        ((EditText) comment.findViewById(R.id.et_content)).setText("续航不错，一天一充");
        comment.toConfirm(null);
        TestSupport.waitUntil(comment::isFinishing);
        assertEquals(4009, shadowOf(comment).getResultCode());
        // After submitting, the page must contain the text and a link to the uploaded key. The
        // stored file must equal the local photo byte for byte.
        String html = page(url);
        assertTrue(html.contains("续航不错，一天一充"));
        assertTrue(html.contains("/files/" + comment.imgKey));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), // the upright photo, as uploaded
                new URL(url.substring(0, url.indexOf("Pages/")) + "files/" + comment.imgKey).openStream().readAllBytes());

        // The page's reply link calls jsObj.HtmlcallJava("WriteComments", author) for pages of this server.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The interface is fetched by its registered name and invoked reflectively, as the page's
        // script would call it. WriteComments with author 7 must open a reply screen carrying
        // ReplyMemberId 7 and trial id 2.
        Object js = shadowOf(web).getJavascriptInterface("jsObj");
        js.getClass().getMethod("HtmlcallJava", String.class, String.class).invoke(js, "WriteComments", "7");
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExperienceAddCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("7", reply.getStringExtra("ReplyMemberId"));
        assertEquals(2, reply.getIntExtra("experienceId", 0));
        // The reply button must also pass the trial id.
        detail.toAddReply(null); // the 回复 button
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("experienceId", 0));
    }

    @Test
    public void theRemindAndRedBlackListScreensShowTheirLayouts() throws Exception {
        // The remind list must fill to 10 rows, and the red/black screen's pager must hold two
        // pages.
        ExperienceRemindActivity remind = Robolectric.buildActivity(ExperienceRemindActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) remind.findViewById(R.id.pl_at)).getRefreshableView();
        TestSupport.waitUntil(() -> rows(lv) == 10);
        RedBlackListActivity redBlack = Robolectric.buildActivity(RedBlackListActivity.class).setup().get();
        assertEquals(2, ((ViewPager) redBlack.findViewById(R.id.forumVp)).getAdapter().getCount());
    }
}
