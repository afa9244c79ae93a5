/*
 * Shows the user's blacklist as a paged ListView inside a LoadRefreshLayout. It supports
 * swipe-to-refresh, load-more and long-press removal. Each page is fetched on a background Thread
 * with HttpUtils.postCommon, parsed with Gson and handed to handler, which appends it to list.
 * list is the same ArrayList the LIBBaseAdapter renders. A long-press opens a ConfirmDialog, and
 * confirming posts a removal request for that row's entry. The entry is removed from the adapter
 * only after the server confirms. swipe must be assigned before initView, because initView
 * registers both swipe listeners on it.
 */
package com.jy.heguo.activity.home.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.DeleteListBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.views.ConfirmDialog;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class describe：黑名单
 */
public class CommunityBlackListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code for a confirmed removal. Code 1 carries a loaded page.
     */
    protected static final int HANDLER_CONN_SUCCESS_DELETE = 201;
    private int currentPage = 1;
    private int totalPage = 1;
    @ViewInject(R.id.title)
    TextView title;

    private LIBBaseAdapter<DeleteListBean> libBaseAdapter;
    @ViewInject(R.id.showLv)
    ListView showLv;
    /**
     * Backs libBaseAdapter. Refresh clears it, and each loaded page is appended in server order.
     */
    ArrayList<DeleteListBean> list = new ArrayList<>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every reply, whatever its code, hides the progress and stops both the load-more and
            // refresh indicators on swipe.
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);

            switch (msg.what) {
                case 1:
                    ArrayList<DeleteListBean> beans = (ArrayList<DeleteListBean>) msg.obj;
                    if (beans != null) {
                        // Pages accumulate: page 1 with 10 entries followed by page 2 with 4 gives
                        // 14 rows.
                        list.addAll(beans);
                    }
                    if (libBaseAdapter != null) {
                        libBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_CONN_SUCCESS_DELETE:
                    // The entry that was long-pressed when the delete request started; a refresh
                    // meanwhile may have moved or replaced it.
                    libBaseAdapter.remove((DeleteListBean) msg.obj);
                    // The toast appears on every confirmed removal.
                    ToastUtils.showNormalToast(activity, "已移除黑名单", true);
                    if (libBaseAdapter != null) {
                        libBaseAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview_swipe);
        ViewUtils.inject(this);
        // swipe is found by hand rather than through @ViewInject, and before initView uses it.
        swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
        initView();
        toLoadData();
    }

    /**
     * When not logged in, LoginActivity opens and no page is fetched. Otherwise page currentPage
     * of 10 entries is requested.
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
                        params.put("userID",String.valueOf(UserManager.getMemberId(activity)));
                        params.put("index", currentPage);
                        params.put("pageCount", 10);

                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryblack), params, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            JSONObject rootJson = (JSONObject) resultMap.get("json");
                            String data = rootJson.optString("data");
                            // optInt gives 0 when totalPageCount is missing, which stops load-more
                            // at the current page.
                            totalPage = rootJson.optInt("totalPageCount");
                            ArrayList<DeleteListBean> deleteListBeans = getGson().fromJson(data, new TypeToken<ArrayList<DeleteListBean>>() {
                            }.getType());
                            // The parsed page goes to handler as code 1, to be appended on the UI
                            // thread.
                            handler.obtainMessage(1, deleteListBeans).sendToTarget();
                        }
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        // Failures are logged and passed to baseHandler. handler gets no message
                        // here, so list is not changed.
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }


    private void initView() {
        // The title is set before the adapter and listeners are attached.
        title.setText("黑名单");

        libBaseAdapter = new LIBBaseAdapter<DeleteListBean>(list) {

            @Override
            public int getLayoutId(DeleteListBean data, int itemViewType, int position) {
                return R.layout.cell_forum_contact;
            }

            @Override
            public void convert(ViewHolder holder, DeleteListBean data, int itemViewType, int position) {
                RoundImageView img_icon = holder.getView(R.id.img_icon);
                TextView name = holder.getView(R.id.name);
                // setRectAdius gets 45dp converted to pixels for the current screen density.
                img_icon.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));

                name.setText(data.getNickName());
                // The head photo is loaded asynchronously into the round image through
                // ImageLoaderUtils.
                ImageLoaderUtils.DisplayImageDefault80(data.getHeadPhoto(),img_icon);

            }
        };
        showLv.setAdapter(libBaseAdapter);
        showLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity,"您是否确定将该用户移除黑名单？", true);
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // Confirming starts the removal request for the row at position.
                        toDelete(position);
                    }
                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                // Returning true consumes the long-press, so it is not also handled as a normal
                // item click.
                return true;
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over: it resets to page 1, empties the rows at once and then
                // reloads.
                currentPage = 1;
                list.clear();
                if (libBaseAdapter != null) {
                    libBaseAdapter.notifyDataSetChanged();
                }
                toLoadData();
            }
        });
        swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {

            @Override
            public void load() {
                // With currentPage 2 and totalPage 3, page 3 is requested. At 3 of 3 the loading
                // indicator is simply turned off.
                if (currentPage < totalPage) {
                    currentPage++;
                    toLoadData();
                } else if (currentPage >= totalPage) {
                    swipe.setLoading(false);
                }
            }
        });
    }

    /**
     * position is the adapter position the long-press reported when it happened.
     */
    private void toDelete(final int position) {
        if (UserManager.isNotLogined(activity)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            showProgress();
            // The entry is read on the UI thread, before the worker starts.
            final DeleteListBean bean = list.get(position);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 设置参数
                        HashMap<String, Object> params = new HashMap<>();
                        // The logged-in member's id is sent as a string together with the blocked
                        // user's id.
                        params.put("Member_id", String.valueOf(UserManager.getMemberId(activity)));
                        // The long-pressed entry's Black_M_ID, read on the UI thread above.
                        params.put("Black_M_ID",String.valueOf(bean.getBlack_M_ID()));

                        HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_delectblackList), params, activity);
                        if (isSuccessResponseCommon(resultMap)) {
                            // The entry is passed back so the row is removed only after the
                            // server confirms.
                            handler.obtainMessage(HANDLER_CONN_SUCCESS_DELETE, bean).sendToTarget();
                        }
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        // On any failure the row stays in place and the error goes to baseHandler.
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
