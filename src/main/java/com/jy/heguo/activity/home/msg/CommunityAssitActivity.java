/*
 * Runs a chat-style message screen that loads saved entries page by page and lets the user send
 * new text. Each network call runs on a plain background Thread through HttpUtils.postCommon. The
 * worker parses the reply with Gson and posts the result to handler, which updates infos on the UI
 * thread. infos is the same LinkedList the ChatLVAdapter was built with, so every change shows
 * after notifyDataSetChanged. currentPage and totalPage drive paging: pulling the header down
 * fetches the next page and prepends it, and a successful send appends a locally built entry at
 * the bottom.
 */
package com.jy.heguo.activity.home.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.adapter.ChatLVAdapter;
import com.jy.heguo.bean.AssitListBean;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.weiget.DropdownListView;
import com.jy.heguo.jwf.weiget.comment.CommentInputWidget;
import com.jy.heguo.jwf.weiget.comment.SendMsgActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Class describe：小秘书
 */
public class CommunityAssitActivity extends SendMsgActivity implements View.OnClickListener, DropdownListView.OnRefreshListenerHeader {
    /**
     * Message code for a loaded page. Code 1 marks a successful send.
     */
    protected static final int HANDLER_CONN_SUCCESS_INIT = 201;

    private int currentPage = 1;
    private int totalPage = 1;

    //------------------------------------------------------------------------------------------

    private DropdownListView mListView;
    /**
     * Shared with mLvAdapter from initView onward. LinkedList makes the addAll(0, ...) prepend of
     * each older page cheap.
     */
    private LinkedList<AssitListBean> infos = new LinkedList<>();
    private CommentInputWidget commitInput;
    //------------------------------------------------------------------------------------------
    private ChatLVAdapter mLvAdapter;
    /**
     * Created in initView, so initView must run before any entry is built with getChatInfoTo or
     * getChatInfoFrom.
     */
    private SimpleDateFormat sd;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, of any code, clears the progress shown by toLoadData or addAssitMsg.
            hideProgress();
            switch (msg.what) {
                case HANDLER_CONN_SUCCESS_INIT:
                    ArrayList<AssitListBean> beans = (ArrayList<AssitListBean>) msg.obj;
                    if (beans != null) {
                        // 接口按时间倒序返回，插入到列表顶部前先反转
                        Collections.reverse(beans);
                        // Worked example: infos [A1, A2] and a page [B3, B2, B1] give [B1, B2, B3,
                        // A1, A2] after the reverse and insert.
                        infos.addAll(0,beans);
                    }
                    if (mLvAdapter != null) {
                        mLvAdapter.notifyDataSetChanged();
                    }
                    // Scrolls to the last row, so after 12 entries it selects index 11.
                    mListView.setSelection(infos.size() - 1);
                    // Ends the pull-down header started by onRefresh or by the first load.
                    mListView.onRefreshCompleteHeader();
                    break;
                case 1:
                    String r = (String) msg.obj;
                    // r is the exact text that was sent. It becomes a type 1 entry stamped with
                    // the current local time.
                    infos.add(getChatInfoTo(r));

                    mLvAdapter.setList(infos);
                    mLvAdapter.notifyDataSetChanged();
                    mListView.setSelection(infos.size() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 re-binds infos to the adapter and closes the refresh header without
                // changing the list.
                case 0:
                    mLvAdapter.setList(infos);
                    mLvAdapter.notifyDataSetChanged();
                    mListView.onRefreshCompleteHeader();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_assit);
        ViewUtils.inject(this);
        initView();
        toLoadData();
    }

    /**
     * A user who is not logged in is sent to LoginActivity and nothing is fetched. Otherwise page
     * currentPage is requested.
     */
    private void toLoadData() {
        if (UserManager.isNotLogined(activity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            showProgress();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 设置参数
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("userID", String.valueOf(UserManager.getMemberId(activity)));
                        // Asks for page currentPage with 10 entries per page.
                        params.put("index", currentPage);
                        params.put("pageCount", 10);

                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_querysmall), params, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            JSONObject rootJson = (JSONObject) resultMap.get("json");
                            String data = rootJson.optString("data");
                            // optInt yields 0 when totalPageCount is absent. With 0, onRefresh
                            // never goes past the current page.
                            totalPage = rootJson.optInt("totalPageCount");
                            ArrayList<AssitListBean> assitListBeans = getGson().fromJson(data, new TypeToken<ArrayList<AssitListBean>>() {
                            }.getType());
                            // Posts the parsed list to the UI-thread handler. A null list is
                            // tolerated there and only refreshes the view.
                            handler.obtainMessage(HANDLER_CONN_SUCCESS_INIT, assitListBeans).sendToTarget();
                        }
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        // Any failure, parsing included, is logged and reported through
                        // baseHandler. handler is not called, so infos stays as it was.
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    private void initView() {
        mListView = (DropdownListView) findViewById(R.id.message_chat_listview);
        commitInput = (CommentInputWidget)findViewById(R.id.commitInput);
        // Timestamps for locally built entries are month-day hour:minute, with no year.
        sd = new SimpleDateFormat("MM-dd HH:mm");
        mLvAdapter = new ChatLVAdapter(this, infos);
        mListView.setAdapter(mLvAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touching the list closes the soft keyboard. Returning false leaves the
                        // touch to the list, so scrolling still works.
                        commitInput.hideSoftInputView();
                        return false;
                    }
                });
        mListView.setOnRefreshListenerHead(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSend(String msg) {
        // Text that is empty after trimming is ignored. Anything else is sent as typed, untrimmed.
        if (TextUtils.isEmpty(msg.trim())) {

        } else {
            addAssitMsg(msg);
        }

    }

    /**
     * 发送一条小秘书消息
     */
    private void addAssitMsg(final String msg) {
        // Same login gate as toLoadData. When not logged in, the typed text is not sent.
        if (UserManager.isNotLogined(activity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            showProgress();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 设置参数
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("userID", UserManager.getMemberId(activity));
                        params.put("content", msg);

                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_addSmallsecretary), params, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            // The row is added only after the server reports success, so a failed
                            // send leaves the list unchanged.
                            handler.obtainMessage(1, msg).sendToTarget();
                        }
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the user's own entry with type 1. The head photo is set only when UserManager has a
     * non-empty one.
     */
    private AssitListBean getChatInfoTo(String message) {
        AssitListBean info = new AssitListBean();
        info.setSend_Content(message);
        info.setType(1);
        if(!TextUtils.isEmpty(UserManager.getHeadPhoto(activity))){
            info.setHeadPhoto(UserManager.getHeadPhoto(activity));
        }
        info.setCreateTime(sd.format(new Date()));
        return info;
    }

    /**
     * Builds an entry with type 0 and no head photo, timestamped with sd.
     */
    private AssitListBean getChatInfoFrom(String message) {
        AssitListBean info = new AssitListBean();
        info.setSend_Content(message);
        info.setType(0);
        info.setCreateTime(sd.format(new Date()));
        return info;
    }

    @Override
    public void onRefresh() {
        // With currentPage 1 and totalPage 3, the first pull loads page 2. Once currentPage
        // reaches 3, pulls only close the header.
        if (currentPage < totalPage) {
            currentPage++;
            toLoadData();
        } else {
            mListView.onRefreshCompleteHeader();
        }
    }
}
