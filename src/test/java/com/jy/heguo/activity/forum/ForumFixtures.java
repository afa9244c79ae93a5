package com.jy.heguo.activity.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jy.heguo.TestSupport;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;

/** What the forum tests share: server calls to set the scene, and the user's list gestures. */
final class ForumFixtures {

    private ForumFixtures() {
    }

    /** A content API call ("Common/" + name) with key, value pairs; returns the reply. */
    static JSONObject call(Context ctx, String name, Object... kv) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        return (JSONObject) HttpUtils.postCommon("Common/" + name, params, ctx).get("json");
    }

    /** A post by member with the given content (plus more key, value pairs); returns its ID. */
    static int post(Context ctx, int member, String content, Object... kv) {
        Object[] all = new Object[kv.length + 4];
        all[0] = "userID";
        all[1] = member + "";
        all[2] = "content";
        all[3] = content;
        System.arraycopy(kv, 0, all, 4, kv.length);
        return call(ctx, "addPosts", all).optInt("data");
    }

    /** A new member, not logged in (MemberId, NickName, ...). */
    static JSONObject member(Context ctx) throws Exception {
        return TestSupport.register(ctx, TestSupport.newMobile(), "secret12");
    }

    /** Row position of the list, bound by its adapter. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The user pulls the list down and lets go: the layout then calls its refresh listener. The spinner's
     * view animation, at whose end it does so, does not run without drawing, so the listener is called here.
     */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The user scrolls to the end of the list. */
    static void scrollToEnd(LoadRefreshLayout swipe, ListView list) {
        // a screen tall enough to show the whole list: its last row is in view
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        swipe.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    /** The screen the activity started last, or null. */
    static Class<?> started(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
