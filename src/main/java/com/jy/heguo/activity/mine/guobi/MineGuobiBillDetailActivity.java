/*
 * Shows the member's coin bill as a paged list with pull-to-refresh and a "more" footer. Each
 * toLoadData call posts MemberId, the current pageIndex and a page size of 10 to
 * "Consumption/PostGetConsumptionList". The worker thread stores TotalCount, builds a list from
 * "Items" and sends it as message 1. The handler advances pageIndex, appends the page to dataList
 * or replaces dataList with it, and shows the footer while fewer items are held than the total.
 * Pulling down resets the list and the page and loads again, and tapping the footer loads the next
 * page.
 */
package com.jy.heguo.activity.mine.guobi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.auction.AuctionDetailActivity;
import com.jy.heguo.adapter.MineGuobiBillDetailAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 果币账单明细界面 */
public class MineGuobiBillDetailActivity extends BaseActivity {
	// ui
	private PullToRefreshListView billPL;// 下拉刷新的ListView
	private ListView listView; // listView对象
	private MineGuobiBillDetailAdapter adapter; // ListView适配器
	private FooterView footerView; // ListView的自定义尾部视图
	
	// data
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>(); // 数据集合
	/**
	 * Set by the worker thread before it sends message 1, then compared against dataList.size() in
	 * the handler.
	 */
	private int totalDataCount; // 总数据条数
	/**
	 * Starts at 0 and is only advanced in the handler after a page arrives, so the first request
	 * asks for page 0.
	 */
	private int pageIndex; // 数据页数索引
	
	// handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (billPL != null) {
				// Ends the pull-down refresh animation for any message, whether it came from a
				// reload or a footer load.
				billPL.onRefreshComplete();// 刷新完毕，隐藏头部视图
			}
			hideProgress();
			switch (msg.what) {
				case 1: {
					// For example, after the first page arrives pageIndex goes from 0 to 1, so the
					// next footer tap requests page 1.
					pageIndex++;
					@SuppressWarnings("unchecked")
					ArrayList<JSONObject> tempDataList = (ArrayList<JSONObject>) msg.obj;
					// A non-empty list means this is a later page, so its items are appended to
					// the list the adapter already holds. An empty list, on first load or after
					// toReloadData(), is replaced by the page and gets a new adapter.
					if (dataList.size() != 0) {
						for (JSONObject json : tempDataList) {
							dataList.add(json);
						}
						adapter.notifyDataSetChanged();
					} else {
						dataList = tempDataList;
						adapter = new MineGuobiBillDetailAdapter(dataList, activity);
						listView.setAdapter(adapter);
					}
					
					// 更新尾部视图
					footerView.setStatus(1);
					// 判断是否全部加载完毕，如果还未加载完毕，则添加底部加载“更多”按钮
					if (dataList.size() < totalDataCount) {
						// This check adds the footer only once; adding it on every page would
						// stack duplicate footers.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
					} else {
						footerView.setStatus(0);
					}
					break;
				}
			}
		}
	};
	
	/****************************************** 生命周期 Start *************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_guobi_bill_detail_activity);
		
		// 初始化界面
		initViews();
		
		// 加载数据
		toLoadData();
	}

	
	/************************************** 生命周期 end *****************************************************/
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 下拉刷新的ListView
		billPL = (PullToRefreshListView) findViewById(R.id.pl_bill);
		// ListView的滑动事件监听
		billPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		// 添加底部“更多”显示
		footerView = new FooterView(this);
		// “更多”点击事件
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		
		// The inner ListView is the one that gets the adapter and the footer.
		listView = billPL.getRefreshableView();
	}
	
	
	/*********************************************** 异步加载数据 *******************************************************/
	
	/**
	 * 加载数据
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					// pageIndex is read by the worker thread at request time, so it carries the
					// value the handler last advanced it to.
					params.put("PageIndex", pageIndex);
					params.put("PageSize", 10);
					HashMap<String, Object> resultMap = HttpUtils.post("Consumption/PostGetConsumptionList", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// The total is stored before the message is sent, so the handler compares
						// against this response's count.
						totalDataCount = rootJson.optInt("TotalCount", 0);
						// This local list shadows the field. It is a new list for this page only
						// and is handed to the handler.
						ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
						JSONArray jsonArr = rootJson.optJSONArray("Items");
						// When "Items" is missing the page is empty, but the handler still
						// advances pageIndex.
						if (jsonArr != null) {
							for (int i = 0, len = jsonArr.length(); i < len; i++) {
								dataList.add(jsonArr.getJSONObject(i));
							}
						}
						handler.obtainMessage(1, dataList).sendToTarget();
					}
				} catch (Exception e) {
					// 连接失败
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}
	
	/**
	 * 重新加载数据
	 */
	private void toReloadData() {
		// Emptying the field sends the next result down the replace branch, so page 0 gets a new
		// adapter instead of being appended.
		dataList = new ArrayList<JSONObject>();
		pageIndex = 0;
		toLoadData();
	}
	
	/**
	 * 异步加载更多数据
	 */
	private void toLoadMoreData() {
		// No reset happens here; the request uses the pageIndex the handler advanced after the
		// previous page.
		toLoadData();
	}

	/************************************** 自定义监听 ********************************************************/
	
	/**
	 * 自定义ListViewItem点击事件
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent = new Intent(MineGuobiBillDetailActivity.this, AuctionDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 自定义ListView滑动事件
	 */
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			// A pull-down starts again from page 0 and drops the items already loaded.
			toReloadData();
		}
	}
}
