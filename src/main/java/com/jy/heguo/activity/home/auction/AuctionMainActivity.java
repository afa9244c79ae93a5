/*
 * Lists auction items page by page in a pull-to-refresh list and opens the detail page for any
 * tapped row. Each load builds a batch on a background thread and posts it with what = 1 to
 * handler. On the main thread, handler either appends the batch to dataList or, when dataList is
 * empty, installs the batch with a new adapter. Pull-to-refresh empties dataList first so the next
 * batch replaces everything, while a footer click appends. totalDataCount decides whether the
 * footer stays or switches to its finished state.
 */
package com.jy.heguo.activity.home.auction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.adapter.AuctionMainListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AuctionMainActivity extends BaseActivity {

	private PullToRefreshListView auctionPL;
	private ListView listView; // 内容列表
	
	/**
	 * On the first batch this list is handed straight to the adapter, so later appends to it are
	 * what notifyDataSetChanged shows.
	 */
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>(); // 数据列表
	private AuctionMainListAdapter adapter; // 适配器
	private FooterView footerView; // 列表底部
	private ProgressDialog proDialog; 	// 进度条
	private int totalDataCount; // 列表项数量
	private boolean isShowProgress = true; // 是否显示进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_main_activity);
		
		initViews();
		toLoadData();
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews() {
		// 内容列表
		auctionPL = (PullToRefreshListView)findViewById(R.id.pl_auction);
		auctionPL.setOnRefreshListener(new PullToRefreshOnRefreshListener()); // 下拉刷新
		// 列表底部
		footerView = new FooterView(this); 
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = auctionPL.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener()); // 条目点击
	}
	
	/**
	 * 加载数据
	 */
	private void toLoadData(){
		if(isShowProgress){
			proDialog = ProgressDialog.show(this);
		}
		// Each batch here is ten empty maps and the total is set to 100, so ten loads bring
		// dataList up to the total.
		new Thread(){
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tempDataList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < 10; i++) {
					HashMap<String,String> itemMap = new HashMap<String, String>();
					tempDataList.add(itemMap);
				}
				totalDataCount = 100;
				handler.obtainMessage(1, tempDataList).sendToTarget();
			}
		}.start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Refresh completion and dialog dismissal run for every message, before the switch
			// looks at what.
			if(auctionPL != null){
				auctionPL.onRefreshComplete();
			}
			if(proDialog != null && proDialog.isShowing()){
				proDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> tempDataList = (ArrayList<HashMap<String, String>>) msg.obj;
				// An empty list means either the first load or a reload after toReloadData; both
				// take the else branch and rebuild the adapter around the new batch.
				if(dataList.size() != 0){
					for(HashMap<String, String> item : tempDataList){
						dataList.add(item);
					}
					adapter.notifyDataSetChanged();
				}else{
					dataList = tempDataList;
					adapter = new AuctionMainListAdapter(dataList, AuctionMainActivity.this);
					listView.setAdapter(adapter);
				}
				footerView.setStatus(1); // 加载完成
				// Example: after the first batch 10 < 100, so the footer is added, only once;
				// after the tenth batch 100 is not below 100, so the footer gets status 0.
				if(dataList.size() < totalDataCount){ // 底部提示
					if(listView.getFooterViewsCount() == 0){ // 第一次加载
						listView.addFooterView(footerView);
					}
				}else{
					// 数据全部加载，显示无底页
					footerView.setStatus(0);
				}
				break;
			}
		};
	};
	
	/**
	 * 刷新数据
	 */
	private void toReloadData(){
		// A new empty list replaces the old one rather than clearing it, so the current adapter
		// keeps its old rows until handler installs the new batch.
		dataList = new ArrayList<HashMap<String,String>>();
		toLoadData();
	}
	
	/**
	 * 加载更多
	 */
	private void toLoadMoreData(){
		toLoadData();
	}
	
	/**
	 * ListView 条目点击事件
	 *
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AuctionMainActivity.this,AuctionDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 下拉刷新监听事件
	 *
	 */
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh() {
			toReloadData();
		}
	}
}
