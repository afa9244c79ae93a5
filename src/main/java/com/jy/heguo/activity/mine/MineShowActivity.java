/*
 * Shows a pull-to-refresh list fed by a background thread that builds rows and posts them to a
 * main-thread Handler as message 1. The handler either appends to the current list or, when the
 * list is empty, builds a new adapter. Pull-to-refresh clears the list first, so its result takes
 * the first-display path. Load-more keeps the list, so its result is appended. Taps on a footer
 * trigger load-more, and taps on a row open the detail screen.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.auction.AuctionDetailActivity;
import com.jy.heguo.adapter.MineShowListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 晒晒秀
 *
 */
public class MineShowActivity extends BaseActivity {

    /**
     * 拍卖
     */
    private PullToRefreshListView auctionPL;
    /**
     * 默认数据
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    /**
     * 数据总计
     */
    private int totalDataCount;

    /**
     * 获取的数据适配器
     */
    private MineShowListAdapter adapter;

    /**
     * 底部加载更多栏
     */
    private FooterView footerView;

    /**
     * listview控件
     */
    private ListView listView;

    /**
     * 加载框
     */
    private ProgressDialog proDialog;

    /**
     * * 是否显示进度条
     */
    private boolean isShowProgress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_show_activity);
        initViews();
        // Runs after initViews because the handler uses listView, auctionPL and footerView as soon
        // as the first result arrives.
        toLoadData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // 拍卖
        auctionPL = (PullToRefreshListView) findViewById(R.id.pl_auction);
        // 刷新监听器
        auctionPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());

        // 加载更多底部栏
        footerView = new FooterView(this);

        footerView.setOnFooterViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 加载更多数据
                toLoadMoreData();
            }
        });

        // 拍卖
        listView = auctionPL.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    /**
     * 加载数据
     */
    private void toLoadData() {
        if (isShowProgress) {
            // isShowProgress starts true and is never changed here, so every load, refresh and
            // load-more opens the dialog.
            proDialog = ProgressDialog.show(this);
        }
        // The thread only builds the batch; all view and list changes wait for the handler on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> tempDataList = new ArrayList<HashMap<String, String>>();
                // Each batch is four empty maps, so the adapter gets four rows with no keys.
                for(int i =0;i<4;i++){
                    HashMap<String, String > itemMap = new HashMap<String, String>();
                    tempDataList.add(itemMap);
                }
                // 数据总计
                totalDataCount = 1;
                // 发送消息
                handler.obtainMessage(1, tempDataList).sendToTarget();
            }
        }.start();
    }

    /**
     * 重新加载数据
     */
    private void toReloadData() {
        // A fresh empty list makes the next result take the first-display branch, which builds a
        // new adapter instead of appending to the old one.
        dataList = new ArrayList<HashMap<String, String>>();
        toLoadData();
    }

    /**
     * 加载更多数据
     */
    private void toLoadMoreData() {
        // No paging parameter is passed; the current list is kept, so the same kind of four-item
        // batch is appended.
        toLoadData();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 下拉控件回弹
            if (auctionPL != null) {
                // The pull indicator and the dialog are closed before the switch, so any message
                // ends the loading state.
                auctionPL.onRefreshComplete();
            }
            // 关闭加载框
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            switch (msg.what) {
                /**
                 * 加载数据
                 */
                case 1:
                    // 数据处理
                    ArrayList<HashMap<String, String>> tempDataList = (ArrayList<HashMap<String, String>>) msg.obj;
                    // 加载更多数据
                    if (dataList.size() != 0) {
                        for (HashMap<String, String> item : tempDataList) {
                            dataList.add(item);
                        }
                        // 刷新listview数据
                        adapter.notifyDataSetChanged();
                    } else {
                        // 首次显示数据
                        dataList = tempDataList;
                        // The adapter gets the same list object as dataList, so later appends show
                        // up after notifyDataSetChanged.
                        adapter = new MineShowListAdapter(dataList, MineShowActivity.this);
                        listView.setAdapter(adapter);
                    }
                    footerView.setStatus(1);
                    // 显示加载更多
                    if (dataList.size() < totalDataCount) {
                        // The count check keeps the footer from being added a second time on later
                        // loads.
                        if (listView.getFooterViewsCount() == 0)
                            listView.addFooterView(footerView);
                    }
                    // 不显示加载更多
                    else {
                        footerView.setStatus(0);
                    }
                    break;
            }
        }
    };

    /**
     * 下拉刷新数据
     *
     */
    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

        /**
         * 下拉刷新实现
         */
        @Override
        public void onRefresh() {
            toReloadData();
        }

    }

    /**
     * listView点击事件
     *
     */
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            // The clicked position and id are not put into the intent, so every row opens the same
            // detail screen.
            Intent intent = new Intent(
                    MineShowActivity.this,
                    AuctionDetailActivity.class);

            startActivity(intent);
        }
    }

}
