/*
 * Base page class that records every page in BaseApplication.activityStack from onCreate to
 * onDestroy, so finishToActivity can close the pages above a target. Worker threads report a
 * failure by sending 201 or 202 to baseHandler. On the main thread, baseHandler calls
 * onRequestFailed, which dismisses the progress dialog, gives subclasses the onRefreshComplete
 * hook and stops the swipe layout, and then shows a toast. isSuccessResponse and
 * isSuccessResponseCommon read the "json" entry that HttpUtils puts in its result map, and throw
 * when that entry is missing, so the caller's catch handles the failure. Opening the share chooser
 * sets isShare, and each onResume calls toHideTip while the flag stays set.
 */
package com.jy.heguo.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jy.heguo.R;
import com.jy.heguo.activity.forum.ForumUserHomeActivity;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面基类。
 * baseHandler（主线程）处理工作线程报告的失败：201 请求或解析异常，202 服务器返回失败（obj为服务器的提示时显示它）。
 * 两者都会关闭进度框、结束刷新/加载状态并提示。
 */
public class BaseActivity extends FragmentActivity {

    protected Activity activity = this;

    /**
     * Bound to the main looper, so worker threads can post here and the UI work in handleMessage
     * runs on the main thread.
     */
    protected Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 201:
                onRequestFailed();
                ToastUtils.showNormalToast(activity, "网络异常，请稍后重试", false);
                break;
            case 202:
                onRequestFailed();
                // For 202, a non-empty String in obj is shown as the server's message; null or any
                // non-String obj falls back to the generic text.
                ToastUtils.showNormalToast(activity, msg.obj instanceof String && !"".equals(msg.obj) ? (String) msg.obj : "请求失败，请稍后重试", false);
                break;
            default:
                break;
            }
        }
    };

    /** 下拉刷新/上拉加载控件，由子类赋值 */
    protected LoadRefreshLayout swipe;

    protected ProgressDialog proDialog;

    /** showProgress到hideProgress之间为true */
    protected boolean isShowProgress;

    /** onResume到onPause之间为true */
    protected boolean isActive;

    /** 打开分享后为true，由子类在onResume中处理并清除 */
    protected boolean isShare;

    /** 分享去向，随分享结果提交给服务器 */
    protected String shareSite;

    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; the list is in creation order, and
        // finishToActivity walks it from the end.
        BaseApplication.activityStack.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // isShare is not cleared here, so toHideTip runs on every resume until a subclass resets
        // it.
        if (isShare) {
            toHideTip();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still showing before the page is torn down.
        hideProgress();
        BaseApplication.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * Shared by codes 201 and 202, so both end the same way: no dialog and no spinning refresh or
     * load indicator.
     */
    private void onRequestFailed() {
        hideProgress();
        onRefreshComplete();
        if (swipe != null) {
            swipe.setRefreshing(false);
            swipe.setLoading(false);
        }
    }

    /** 请求失败后的回调，供子类结束自己的刷新状态 */
    public void onRefreshComplete() {
    }

    protected void showProgress() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs; the flag is set either way.
        if (proDialog == null || !proDialog.isShowing()) {
            proDialog = ProgressDialog.show(activity);
        }
        isShowProgress = true;
    }

    protected void hideProgress() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        isShowProgress = false;
    }

    /** 旧接口（HttpUtils.post）：ResultCode大于0为成功；失败时经baseHandler（202）提示服务器的ResultMessage */
    protected boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
        JSONObject json = responseJson(resultMap);
        // getInt throws JSONException when ResultCode is missing or not numeric, so such a reply
        // reaches the caller's catch instead of returning false. For example, ResultCode 1 returns
        // true, while 0 or -1 posts 202 with ResultMessage, or with "" when there is none, which
        // baseHandler replaces with the generic text.
        if (json.getInt("ResultCode") > 0) {
            return true;
        }
        baseHandler.obtainMessage(202, json.optString("ResultMessage", "")).sendToTarget();
        return false;
    }

    /** 服务器返回的JSON；请求失败（没有"json"）时抛出异常，交给调用方的catch */
    static JSONObject responseJson(HashMap<String, Object> resultMap) throws JSONException {
        // HttpUtils.postCommon returns a map without "json" when the request fails, so a null here
        // means the request failed. Throwing lets callers treat that like a parse error.
        JSONObject json = (JSONObject) resultMap.get("json");
        if (json == null) {
            throw new JSONException("no response");
        }
        return json;
    }

    /** 新接口（HttpUtils.postCommon）：result为1为成功 */
    protected boolean isSuccessResponseCommon(HashMap<String, Object> resultMap) throws JSONException {
        JSONObject json = responseJson(resultMap);
        // Only exactly 1 counts as success; unlike isSuccessResponse, a failure posts nothing to
        // baseHandler, so the caller reports it.
        return json.getInt("result") == 1;
    }

    protected Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /** 关闭打开在cls之上的所有页面（含当前页），回到cls */
    protected void finishToActivity(Class<?> cls) {
        // Walks a copy, so the loop does not depend on later removals from activityStack made by
        // onDestroy.
        List<Activity> stack = new ArrayList<Activity>(BaseApplication.activityStack);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i);
            // Matches the exact class, so a subclass of cls does not stop the loop; if no page of
            // cls is open, every listed page is finished. For example, with [Main, List, Detail]
            // and cls Main, Detail and then List are finished.
            if (a.getClass() == cls) {
                break;
            }
            a.finish();
        }
    }

    /** 读取照片EXIF中的旋转角度 */
    public int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to ORIENTATION_NORMAL; it, and the flipped or transposed
            // orientations, fall to default and give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            // 读不到EXIF时按0度处理
        }
        return degree;
    }

    /** 按角度旋转Bitmap；生成了新图时回收原图 */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // createBitmap can return bm itself when the matrix does nothing (degree 0), which the
            // identity check below keeps from being recycled.
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // On OutOfMemoryError returnBm stays null, and the unrotated bm is returned.
        if (returnBm == null) {
            returnBm = bm;
        }
        // The source is recycled only when a distinct bitmap was made, so callers must use the
        // returned bitmap and not bm afterwards.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    protected void hideSoftInputView() {
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 让嵌套的ListView显示全部条目 */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        setListViewHeight(listView);
    }

    static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // With no adapter, the height is left unchanged.
            return;
        }
        // Each row is measured unconstrained (measure(0, 0) is UNSPECIFIED), and the row heights
        // are summed with the dividers between rows. For example, 3 rows of 100px with 2px
        // dividers give 300 + 2*2 = 304.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** 用系统分享面板分享；回到页面时isShare为true */
    protected void showUMShare(String title, String content, String url) {
        toShowTip();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A null url sends content alone; otherwise the url follows the content after a space.
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? content : content + " " + url);
        // Set before startActivity, so the flag is already true when this page resumes after the
        // chooser closes.
        isShare = true;
        shareSite = "system";
        startActivity(Intent.createChooser(intent, title));
    }

    protected void showUMShare() {
        String appName = getString(R.string.app_name);
        // Uses the app name as both title and text, with no url.
        showUMShare(appName, appName, null);
    }

    /** 分享面板打开时调用 */
    public void toShowTip() {
    }

    /** 分享后回到页面时调用 */
    public void toHideTip() {
    }

    public void toBack(View view) {
        finish();
    }

    /** 打开用户主页 */
    protected void toUserPage(String memberId) {
        // memberId is passed as the "id" string extra.
        Intent intent = new Intent(activity, ForumUserHomeActivity.class);
        intent.putExtra("id", memberId);
        startActivity(intent);
    }
}
