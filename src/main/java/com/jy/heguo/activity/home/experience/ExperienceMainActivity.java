/*
 * Shows one paged list of experience entries, picked by the "type" intent extra, with
 * pull-to-refresh and a footer that loads the next page when tapped. Each load runs on a worker
 * thread and posts the current pageIndex, a page size of 10 and the type to the server. The parsed
 * items then go to the main-thread handler, tagged with the reloadCount seen when the load began.
 * The handler starts or extends the list, advances pageIndex and decides whether the footer offers
 * more. Tapping a row opens ExperienceDetailActivity for that entry.
 */
package com.jy.heguo.activity.home.experience;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.adapter.ExperienceMainListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品体验主列表
 */
public class ExperienceMainActivity extends BaseActivity {

    private PullToRefreshListView experiencePL; // 刷新
    private ListView listView;
    private FooterView footerView; // listview尾部加载更多提示
    private ExperienceMainListAdapter adapter;
    private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
    private int pageIndex;
    private int reloadCount; // raised by each reload; pages asked for before it are dropped
    private int totalDataCount;
    private ImageView filter;
    private TextView title;
    private String type;  // 1-产品体验，2-每日送，其他-红黑名单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.experience_main_activity);

        type = getIntent().getStringExtra("type");
        initViews();
        toLoadData();
    }

    private void initViews() {
        experiencePL = (PullToRefreshListView) findViewById(R.id.pl_experience);
        filter = (ImageView) findViewById(R.id.filter);
        title = (TextView) findViewById(R.id.title);
        // 刷新
        experiencePL.setOnRefreshListener(new PullToRefreshOnRefreshListener());

        // Comparing from the literal side keeps a missing type extra (null) from throwing; null,
        // like any value other than "1" or "2", leaves the filter icon visible and shows the
        // red/black list title.
        if ("1".equals(type)){
            filter.setVisibility(View.GONE);
            title.setText("产品体验");
        } else if ("2".equals(type)) {
            filter.setVisibility(View.GONE);
            title.setText("每日送");
        } else {
            title.setText("红黑名单");
        }

        // The footer is created once here but only added to the list by the handler, after a page
        // arrives and fewer items are shown than the server's total.
        footerView = new FooterView(this);
        footerView.setOnFooterViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 加载更多
                toLoadMoreData();
            }
        });

        listView = experiencePL.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    private void toLoadData() {
        showProgress();

        experiencePL.onRefreshComplete();
        // The counter is copied before the thread starts so the response can later be matched
        // against the reload it was requested under.
        final int reload = reloadCount;

        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("PageIndex", pageIndex);
                    params.put("PageSize", 10);
                    params.put("msg_type", type);    // 1-产品体验，2-每日送，其他-红黑名单

                    HashMap<String, Object> resultMap = HttpUtils.post("ProductExperience/PostGetProductExperienceList_New", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        // TotalCount falls back to 0 when absent; the handler compares it with the
                        // list size to decide whether more pages exist.
                        totalDataCount = rootJson.optInt("TotalCount", 0);

                        // A fresh list is built for every response; a missing Items array still
                        // sends an empty list, which the handler treats like any other page.
                        ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
                        JSONArray jsonArr = rootJson.optJSONArray("Items");
                        if (jsonArr != null) {
                            int jsonArrLen = jsonArr.length();
                            for (int i = 0; i < jsonArrLen; i++) {
                                dataList.add(jsonArr.getJSONObject(i));
                            }
                        }
                        // what = 1 selects the handler branch, and arg1 carries the reload tag
                        // captured before the request.
                        handler.obtainMessage(1, reload, 0, dataList).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception from the request or from JSON parsing is reported through the
                    // base handler with code 201; this activity's handler gets no message then.
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }.start();
    }

    /**
     * Replacing dataList with an empty list makes the handler take its first-page branch and build
     * a new adapter, and pageIndex 0 asks the server for the first page again.
     */
    private void toReloadData() {
        dataList = new ArrayList<JSONObject>();
        reloadCount++;
        pageIndex = 0;
        toLoadData();
    }

    /**
     * Reuses the current pageIndex, which the handler already advanced after the previous page, so
     * the next page is requested.
     */
    private void toLoadMoreData() {
        toLoadData();
    }

    Handler handler = new Handler() {

        // Runs on the main thread; the refresh indicator and progress dialog are closed before the
        // message is examined.
        public void handleMessage(Message msg) {
            if (experiencePL != null) {
                experiencePL.onRefreshComplete();
            }

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            switch (msg.what) {
                case 1:
                    isShowProgress = false;
                    // Example: a load starts with reloadCount 0, the user pulls to refresh (count
                    // becomes 1), then the old reply arrives with arg1 0 and is skipped, so it
                    // neither appends nor advances pageIndex.
                    if (msg.arg1 != reloadCount) {
                        break;
                    }
                    // pageIndex only moves on an accepted page: first load sends 0 and leaves 1,
                    // so the next load-more sends PageIndex 1.
                    pageIndex++;    //  页数+1
                    @SuppressWarnings("unchecked")
                    ArrayList<JSONObject> tempDataList = (ArrayList<JSONObject>) msg.obj;
                    // A non-empty list means an adapter already exists and is bound, so items are
                    // appended in place; an empty list (first load or after a reload) adopts the
                    // received list and binds a new adapter.
                    if (dataList.size() != 0) {
                        for (JSONObject item : tempDataList) {
                            dataList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        dataList = tempDataList;
                        adapter = new ExperienceMainListAdapter(dataList, ExperienceMainActivity.this);
                        listView.setAdapter(adapter);
                    }

                    footerView.setStatus(1);
                    // Example: TotalCount 25 gives 10 and 20 shown with the footer active, then 25
                    // after the third page, which sets status 0; the size check keeps the footer
                    // from being added twice.
                    if (dataList.size() < totalDataCount) {
                        // 设置视图
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                    } else {
                        // 隐藏视图
                        footerView.setStatus(0);
                    }
                    break;
            }
        }

        ;
    };

    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 重新刷新
            toReloadData();
        }

    }

    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The clicked position is shifted down by one before indexing, so pos 1 maps to the
            // first item; a row with pos - 1 not below the list size, such as pos = size + 1, is
            // ignored.
            if (dataList.size() > pos - 1) {
                JSONObject json = dataList.get(pos - 1);

                int experienceId = JSONObjectUtils.optInt(json, "ProductExperienceId", 0);
                String title = JSONObjectUtils.optString(json, "Title", "");
                Intent intent = new Intent(ExperienceMainActivity.this, ExperienceDetailActivity.class);
                intent.putExtra("experienceId", experienceId);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }

    }

    /**
     * 打开筛选页面
     */
    public void toSave(View view) {
        // Opens the filter screen with no extras, so it receives nothing about the current type or
        // list.
        Intent intent = new Intent(this, ExperienceFilterActivity.class);
        startActivity(intent);
    }

}
