/*
 * Shows a pull-to-refresh reminder list with a tap-to-load-more footer. Each load runs on a worker
 * thread that builds ten empty item maps and sets the total to 100, then posts them to the
 * main-thread handler. The handler closes the refresh indicator and dialog, starts or extends the
 * list, and shows or hides the footer. Pulling to refresh empties the list first, so the next page
 * rebinds a new adapter. Tapping a row opens AuctionDetailActivity.
 */
package com.jy.heguo.activity.home.experience;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.auction.AuctionDetailActivity;
import com.jy.heguo.adapter.ExperienceAtListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 体验提醒列表
 */
public class ExperienceRemindActivity extends BaseActivity {

    /**
     * Dialog owned by this activity; opened in toLoadData and dismissed by the handler when the
     * page arrives.
     */
    private ProgressDialog proDialog;
    private PullToRefreshListView atPL; //刷新
    private ListView listView;
    private FooterView footerView; // listview尾部加载更多提示
    private ExperienceAtListAdapter adapter;
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    /**
     * Decides whether toLoadData opens the progress dialog; it starts true and is not changed in
     * this file.
     */
    private boolean isShowProgress = true;
    private int totalDataCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.experience_remind_activity);

        initViews();
        toLoadData();
    }

    private void initViews() {
        atPL = (PullToRefreshListView) findViewById(R.id.pl_at);

        // 刷新
        atPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());

        footerView = new FooterView(this);
        footerView.setOnFooterViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 加载更多
                toLoadMoreData();
            }
        });

        listView = atPL.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    private void toLoadData() {
        if (isShowProgress) {
            proDialog = ProgressDialog.show(this);
        }

        new Thread() {
            @Override
            public void run() {
                // Every load yields exactly ten maps with no keys, so each page adds ten rows
                // whose content comes only from what the adapter does with empty maps.
                ArrayList<HashMap<String, String>> tempDataList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < 10; i++) {
                    HashMap<String, String> itemMap = new HashMap<String, String>();
                    tempDataList.add(itemMap);
                }
                // Written on the worker thread before the message is sent, so the handler reads it
                // after it is set.
                totalDataCount = 100;

                // Unlike a tagged reply, only the list is sent; every reply is accepted whatever
                // refresh happened meanwhile.
                handler.obtainMessage(1, tempDataList).sendToTarget();

            }
        }.start();
    }

    private void toReloadData() {
        // An empty list routes the next reply into the handler's branch that creates and binds a
        // new adapter.
        dataList = new ArrayList<HashMap<String, String>>();
        toLoadData();
    }

    private void toLoadMoreData() {
        toLoadData();
    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (atPL != null) {
                atPL.onRefreshComplete();
            }

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    ArrayList<HashMap<String, String>> tempDataList = (ArrayList<HashMap<String, String>>) msg.obj;
                    // Appends to the bound adapter's list when rows exist; otherwise adopts the
                    // received list and binds a new ExperienceAtListAdapter.
                    if (dataList.size() != 0) {
                        for (HashMap<String, String> item : tempDataList) {
                            dataList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        dataList = tempDataList;
                        adapter = new ExperienceAtListAdapter(dataList, ExperienceRemindActivity.this);
                        listView.setAdapter(adapter);
                    }

                    footerView.setStatus(1);
                    // With a total of 100 and ten rows per load, the footer stays active until the
                    // tenth load brings the size to 100, then its status is set to 0.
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
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Starts the auction detail screen without extras, so the tapped row is not passed
            // along.
            Intent intent = new Intent(ExperienceRemindActivity.this, AuctionDetailActivity.class);
            startActivity(intent);
        }

    }

}
