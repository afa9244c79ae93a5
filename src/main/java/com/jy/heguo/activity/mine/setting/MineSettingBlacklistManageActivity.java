/*
 * Shows a pull-to-refresh blacklist whose pages are built on a worker thread and handed to handler
 * with what 1. The handler either replaces or appends to dataList and manages a footer that loads
 * the next page when tapped. dataList and totalDataCount are shared between the worker and the
 * handler. A refresh empties dataList before loading so that the handler rebuilds the adapter.
 */
package com.jy.heguo.activity.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.auction.AuctionDetailActivity;
import com.jy.heguo.adapter.MineSettingBlacklistManageListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.views.ProgressDialog;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类名：MineSettingBlacklistManageActivity
 * 功能描述：设置-黑名单管理
 */
public class MineSettingBlacklistManageActivity extends BaseActivity {

	private PullToRefreshListView blacklistPL;
	private MineSettingBlacklistManageListAdapter adapter;
	private ListView listView ;
	private FooterView footerView;
	private ProgressDialog proDialog;
	/**
	 * Written on the worker thread before the message is posted, and compared with dataList's size
	 * to decide whether more pages remain.
	 */
	private int totalDataCount ;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
	/**
	 * Never cleared in the code shown, so every load, including refresh and load-more, opens
	 * proDialog.
	 */
	private boolean isShowProgress = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_blacklist_manage_activity);
		initViews();
		toLoadData();
	}
	
	
	private void initViews() {
		blacklistPL = (PullToRefreshListView) findViewById(R.id.pl_blacklist);
		blacklistPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		footerView = new FooterView(this);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = blacklistPL.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}
	
	

    /**
     * Every message first ends the pull-refresh animation and closes the progress dialog, whatever
     * its what.
     */
    Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	if(blacklistPL!=null){
        		blacklistPL.onRefreshComplete();
        	}
        	if(proDialog!=null && proDialog.isShowing()){
        		proDialog.dismiss();
        	}
            switch (msg.what) {
			case 1:
    	        @SuppressWarnings("unchecked")
				ArrayList<HashMap<String, String>> tempDataList = (ArrayList<HashMap<String, String>>)msg.obj;
				// An empty dataList (the first load, or after toReloadData) means a fresh adapter
				// is built around the new page; otherwise the page is appended and the adapter is
				// notified, so ten items plus one load-more give twenty in the same adapter.
				if(dataList.size()!=0){
					for(HashMap<String, String> item : tempDataList){
						dataList.add(item);
					}
					adapter.notifyDataSetChanged();
				}else{
					dataList = tempDataList;
					adapter = new MineSettingBlacklistManageListAdapter(dataList, MineSettingBlacklistManageActivity.this);
					listView.setAdapter(adapter);
				}
				// The footer is set to status 1 and added once while fewer items than
				// totalDataCount are loaded; with 100 in total and 10 per load, status 0 is set on
				// the tenth load, when the size reaches 100.
				footerView.setStatus(1);
				if(dataList.size() < totalDataCount){
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
				}else{
					footerView.setStatus(0);
				}
				break;
            }
        }  
    };

    
    private void toLoadData(){
    	if(isShowProgress){
    		proDialog = ProgressDialog.show(this);
    	}
		new Thread(){
    		@Override
    		public void run() {
    			// 生成占位数据
    			ArrayList<HashMap<String, String>> tempDataList = new ArrayList<HashMap<String,String>>();
    			// Each load yields ten empty maps and sets totalDataCount to 100.
    			for(int i = 0 ; i < 10 ; i++){
        			HashMap<String, String> itemMap = new HashMap<String, String>();
        			tempDataList.add(itemMap);
    			}
    			totalDataCount = 100;
    			handler.obtainMessage(1, tempDataList).sendToTarget();
    		}
    	}.start();
    }

	private void toReloadData(){
		// Swapping in an empty list makes the handler take its rebuild branch instead of
		// appending.
		dataList = new ArrayList<HashMap<String,String>>();
		toLoadData();
	}
	private void toLoadMoreData(){
		toLoadData();
	}

    
    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
	
		@Override
		public void onRefresh() {
			toReloadData();
		}
    }
	
    
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 跳转至拍卖详情
			Intent intent = new Intent(MineSettingBlacklistManageActivity.this, AuctionDetailActivity.class);
			// No extras are added, and the tapped position and id are not used.
			startActivity(intent);
		}
	}
}
