/*
 * Base fragment that mirrors BaseActivity's request handling: workers post 201 or 202 to
 * baseHandler, which on the main thread dismisses the progress dialog, stops the swipe layout and
 * shows a generic toast. activity is set only by the no-argument onCreateView, so showProgress and
 * toUserPage need that call first. The response checks reuse BaseActivity.responseJson, and
 * neither check posts to baseHandler, so callers send 202 themselves.
 */
package com.jy.heguo.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jy.heguo.activity.forum.ForumUserHomeActivity;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Fragment基类。子类在onCreateView(LayoutInflater, ViewGroup, Bundle)开头调用super.onCreateView()。
 * baseHandler（主线程）处理工作线程报告的失败：201 请求或解析异常，202 服务器返回失败。
 */
public class BaseFragment extends Fragment {

    protected Activity activity;

    protected Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 201:
                onRequestFailed();
                // activity is null until onCreateView() runs, and the toast is skipped then; 202
                // always shows the generic text and ignores msg.obj.
                if (activity != null) {
                    ToastUtils.showNormalToast(activity, "网络异常，请稍后重试", false);
                }
                break;
            case 202:
                onRequestFailed();
                if (activity != null) {
                    ToastUtils.showNormalToast(activity, "请求失败，请稍后重试", false);
                }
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

    private Gson gson;

    /** 初始化，子类创建视图前调用 */
    protected void onCreateView() {
        // getActivity() is null while the fragment is detached, and activity then stays null.
        activity = getActivity();
    }

    private void onRequestFailed() {
        hideProgress();
        if (swipe != null) {
            swipe.setRefreshing(false);
            swipe.setLoading(false);
        }
    }

    protected void showProgress() {
        // Same reuse rule as in BaseActivity.showProgress; activity must already be set by
        // onCreateView().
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

    /** 旧接口（HttpUtils.post）：ResultCode大于0为成功 */
    protected boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
        JSONObject json = BaseActivity.responseJson(resultMap);
        // A missing "json" or ResultCode throws JSONException; a ResultCode of 0 or less returns
        // false with no toast.
        return json.getInt("ResultCode") > 0;
    }

    /** 新接口（HttpUtils.postCommon）：result为1为成功 */
    protected boolean isSuccessResponseCommon(HashMap<String, Object> resultMap) throws JSONException {
        JSONObject json = BaseActivity.responseJson(resultMap);
        return json.getInt("result") == 1;
    }

    protected Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /** 让嵌套的ListView显示全部条目 */
    protected void setListViewHeightBasedOnChildren(ListView listView) {
        BaseActivity.setListViewHeight(listView);
    }

    /** 打开用户主页 */
    protected void toUserPage(String memberId) {
        Intent intent = new Intent(activity, ForumUserHomeActivity.class);
        intent.putExtra("id", memberId);
        startActivity(intent);
    }
}
