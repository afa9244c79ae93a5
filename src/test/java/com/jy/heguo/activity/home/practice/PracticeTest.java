/*
 * Tests the internship and school-ambassador screens under Robolectric against the test server.
 * These are the list that switches between jobs and ambassadors by city, and the two detail
 * screens with sign-up, collect, share, comment and complaint. List checks wait on row and footer
 * counts and on the item JSON text to tell which kind of data is shown. Detail checks compare
 * button text, toasts and the page the WebView loaded, fetched again with page. Sign-up counts on
 * a page can include other tests' sign-ups, so signedUp reads the number before and after and
 * compares the difference.
 */
package com.jy.heguo.activity.home.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.home.experience.ExperienceAddCommentActivity;
import com.jy.heguo.common.utils.MenuUtils;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Internships and school ambassadors: the lists by city, the detail pages, sign-up, collect, comment, complain. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * Runs before every test method so each screen has a server to reach.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    private static int rows(ListView lv) {
        // Data rows only: headers and footers are subtracted, and no adapter yet counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Reads the private menuUtils field declared on the activity's own class, which holds the
     * collect and share buttons.
     */
    private static MenuUtils menu(Activity a) throws Exception {
        Field f = a.getClass().getDeclaredField("menuUtils");
        f.setAccessible(true);
        return (MenuUtils) f.get(a);
    }

    /**
     * Returns the whole body as one token via the \A delimiter and closes the stream in finally;
     * an empty body throws.
     */
    static String page(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void theListsFollowThePickedCity() throws Exception {
        // The list opens on ambassadors for the default city with one row. getView(1) reads that
        // row, which sits after one header view.
        final PracticeMainFragmentActivity main = Robolectric.buildActivity(PracticeMainFragmentActivity.class).setup().get();
        final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.pl_data)).getRefreshableView();
        TestSupport.waitUntil(() -> lv.getAdapter() != null);
        assertEquals(1, rows(lv)); // the default city, 上海
        assertEquals("复旦校园大使：张同学", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_title)).getText().toString());
        // btn_jzsx switches to jobs. A full page of 10 adds a load-more footer at position 11,
        // after the header and 10 rows. Clicking it loads the 11th job and the footer goes away.
        main.findViewById(R.id.btn_jzsx).performClick();
        TestSupport.waitUntil(() -> rows(lv) == 10 && lv.getFooterViewsCount() == 1);
        lv.getAdapter().getView(11, null, lv).performClick(); // 加载更多
        TestSupport.waitUntil(() -> rows(lv) == 11 && lv.getFooterViewsCount() == 0);
        assertEquals("志愿者领队", ((TextView) lv.getAdapter().getView(11, null, lv).findViewById(R.id.txt_title)).getText().toString());
        // btn_xyds switches back. Ambassador items are told apart by ElcheeId in their JSON, job
        // items by InternshipId.
        main.findViewById(R.id.btn_xyds).performClick();
        TestSupport.waitUntil(() -> rows(lv) == 1 && lv.getAdapter().getItem(1).toString().contains("ElcheeId"));
        main.findViewById(R.id.btn_jzsx).performClick();
        main.findViewById(R.id.btn_xyds).performClick(); // before the jobs come back: they are dropped
        // Once the list is visible again it must still hold one ambassador row, so the late job
        // reply did not replace it.
        TestSupport.waitUntil(() -> lv.getVisibility() == View.VISIBLE);
        assertEquals(1, rows(lv));
        assertTrue(lv.getAdapter().getItem(1).toString().contains("ElcheeId"));

        // The city picker is built from the intent btn_city started. Picking row 0 must return
        // code 4008 with cityName 杭州市, and that result is then delivered back to the main screen.
        main.findViewById(R.id.btn_city).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        final PracticeCityActivity city = Robolectric.buildActivity(PracticeCityActivity.class, pick).setup().get();
        final ListView cities = (ListView) city.findViewById(R.id.list_department);
        TestSupport.waitUntil(() -> rows(cities) == 4);
        cities.performItemClick(null, 0, 0);
        assertEquals(4008, shadowOf(city).getResultCode());
        assertEquals("杭州市", shadowOf(city).getResultIntent().getStringExtra("cityName"));
        shadowOf(main).receiveResult(pick, 4008, shadowOf(city).getResultIntent());

        // The trailing comma in "ElcheeId":1, keeps the match from also accepting ids such as 10
        // or 12.
        TestSupport.waitUntil(() -> rows(lv) == 1 && lv.getAdapter().getItem(1).toString().contains("\"ElcheeId\":1,"));
        assertEquals("杭州市", ((Button) main.findViewById(R.id.btn_city)).getText().toString());
        // Clicking the ambassador row must open the school detail with elcheeId 1.
        lv.performItemClick(null, 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PracticeSchoolDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("elcheeId", 0));

        // Jobs in 杭州市 show one row priced as 150 元/天. Clicking it must open the part-time detail
        // with the job title.
        main.findViewById(R.id.btn_jzsx).performClick();
        TestSupport.waitUntil(() -> rows(lv) == 1 && lv.getAdapter().getItem(1).toString().contains("InternshipId"));
        assertEquals("150 元/天", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_price)).getText().toString());
        lv.performItemClick(null, 1, 0);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PracticeParttimeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("新媒体运营", detail.getStringExtra("title"));
    }

    @Test
    public void aMemberSignsUpCollectsSharesAndCommentsOnAnAmbassador() throws Exception {
        // The detail is built once to log in, then again so the second instance starts logged in.
        Intent intent = new Intent().putExtra("elcheeId", 2).putExtra("title", "宁大校园大使");
        PracticeSchoolDetailActivity detail = Robolectric.buildActivity(PracticeSchoolDetailActivity.class, intent).setup().get();
        TestSupport.logIn(detail);
        detail = Robolectric.buildActivity(PracticeSchoolDetailActivity.class, intent).setup().get();
        final Button sign = (Button) detail.findViewById(R.id.btn_sign_up);
        final WebView web = (WebView) detail.findViewById(R.id.webview);
        TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null); // the sign-up state came back
        assertEquals("立刻报名", sign.getText().toString());
        String url = shadowOf(web).getLastLoadedUrl();
        int before = signedUp(page(url)); // other tests share the server

        // Sign-up must change the button text, toast 报名成功 and raise the page count by exactly one.
        detail.toSignUp(null);
        TestSupport.waitUntil(() -> "已报名".equals(sign.getText().toString()));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, signedUp(page(url)));
        // A new instance must also read 已报名, so the state comes from the server.
        final Button again = (Button) Robolectric.buildActivity(PracticeSchoolDetailActivity.class, intent).setup().get()
                .findViewById(R.id.btn_sign_up);
        TestSupport.waitUntil(() -> "已报名".equals(again.getText().toString()));

        // Collect must toast success, and share only opens the chooser.
        menu(detail).collectBtn.performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(detail).shareBtn.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        // The reply intent carries the ambassador id under experienceId, the key the trial screens
        // use, with title 回复 and ObjectTypeId 2.
        detail.toAddReply(null);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals("回复", reply.getStringExtra("title"));
        assertEquals(2, reply.getIntExtra("experienceId", 0));
        assertEquals(2, reply.getIntExtra("ObjectTypeId", 0)); // an ambassador, as collect sends it
        // Comments reuse ExperienceAddCommentActivity, titled 评论 here. After confirm it finishes
        // with 4009 and the text appears on the page.
        detail.toAddComment(null);
        final ExperienceAddCommentActivity comment = Robolectric.buildActivity(ExperienceAddCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("评论", ((TextView) comment.findViewById(R.id.txt_title)).getText().toString());
        ((EditText) comment.findViewById(R.id.et_content)).setText("学长很热心");
        comment.toConfirm(null);
        TestSupport.waitUntil(comment::isFinishing);
        assertEquals(4009, shadowOf(comment).getResultCode());
        assertTrue(page(url).contains("学长很热心"));
    }

    @Test
    public void aMemberSignsUpForAJobAndComplainsAboutIt() throws Exception {
        // The job detail is built, logged in, then rebuilt so it starts logged in.
        Intent intent = new Intent().putExtra("parttimeId", 2);
        PracticeParttimeDetailActivity detail = Robolectric.buildActivity(PracticeParttimeDetailActivity.class, intent).setup().get();
        TestSupport.logIn(detail);
        detail = Robolectric.buildActivity(PracticeParttimeDetailActivity.class, intent).setup().get();
        final Button sign = (Button) detail.findViewById(R.id.btn_sign_up);
        final WebView web = (WebView) detail.findViewById(R.id.webview); // loaded at once; the state's reply closes the progress
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the sign-up state came back
        assertEquals("立刻报名", sign.getText().toString());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(page(url).contains("促销员"));
        // The toast and the new button text are awaited one after the other.
        detail.toSignUp(null);
        TestSupport.waitUntil(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil(() -> "已报名".equals(sign.getText().toString()));
        menu(detail).collectBtn.performClick();
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // For a job, toAddReply opens the comment screen, which is built from the started intent.
        // The submitted text must then appear on the page.
        detail.toAddReply(null);
        final ExperienceAddCommentActivity reply = Robolectric.buildActivity(ExperienceAddCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.et_content)).setText("周日也招人吗");
        reply.toConfirm(null);
        TestSupport.waitUntil(reply::isFinishing);
        assertTrue(page(url).contains("周日也招人吗"));

        // The complaint screen must reject an empty body with a toast and stay open. With text it
        // finishes and toasts 投诉成功!.
        detail.toComplaint(null);
        final PracticeComplainDetailActivity complain = Robolectric.buildActivity(PracticeComplainDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        complain.toConfirm(null);
        assertEquals("投诉内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) complain.findViewById(R.id.et_content)).setText("工作时间与描述不符");
        complain.toConfirm(null);
        TestSupport.waitUntil(complain::isFinishing);
        assertEquals("投诉成功!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns N from the first 已报名 N 人 on the page, for example 已报名 3 人 gives 3. The test fails if
     * the phrase is absent.
     */
    private static int signedUp(String page) {
        Matcher m = Pattern.compile("已报名 (\\d+) 人").matcher(page);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }
}
