/*
 * Shows the member's applications in two categories, switched by two buttons, as a paged
 * pull-to-refresh list. toLoadData fetches one page of 10 for the current category on a worker
 * thread and posts the items, tagged with a request number, to handler. handler appends them, or
 * on the first page builds a category-specific adapter, advances pageIndex and keeps or removes
 * the load-more footer by comparing with TotalCount. Category switches and pull-to-refresh reset
 * the list through toReloadData, and the footer loads the next page. Tapping an item opens the
 * detail screen for its category.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.practice.PracticeParttimeDetailActivity;
import com.jy.heguo.activity.home.practice.PracticeSchoolDetailActivity;
import com.jy.heguo.adapter.PracticeParttimeListAdapter;
import com.jy.heguo.adapter.PracticeSchoolListAdapter;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineApplyActivity extends BaseActivity {
	private Button xydsBtn;
	private Button jzsxBtn;
	private PullToRefreshListView applyPL;
	private ListView listView;
	private BaseAdapter adapter;
	private FooterView footerView;

	/**
	 * True for the first category (school list and details), false for the second (part-time).
	 */
	private boolean isShowCategory1 = true;
	/**
	 * Next page to request, starting at 0; it advances only when an accepted reply arrives.
	 */
	private int pageIndex;
	/**
	 * Written by the worker thread from TotalCount and read on the main thread when deciding
	 * whether to keep the footer.
	 */
	private int totalDataCount;
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
	// Counts the requests started; only the reply to the latest one is shown.
	private int requestCount;

	/**
	 * Ends pull-to-refresh and hides progress for every message, including dropped replies.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (applyPL != null) {
				applyPL.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case 1:
				// A reply to a request that a later load, category switch or refresh replaced is
				// dropped.
				if (msg.arg1 != requestCount) {
					break;
				}
				pageIndex = (pageIndex + 1);
				ArrayList<JSONObject> tempDataList = (ArrayList<JSONObject>) msg.obj;
				// An empty list means a first page after a reload, so a new adapter for the
				// current category is built; otherwise items are appended.
				if (dataList.size() != 0) {
					for (JSONObject item : tempDataList) {
						dataList.add(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Takes the worker's list as its own, and the new adapter wraps it, so later
					// appends show after notifyDataSetChanged.
					dataList = tempDataList;

					if (isShowCategory1) {
						adapter = new PracticeSchoolListAdapter(dataList, activity);
					} else {
						adapter = new PracticeParttimeListAdapter(dataList, activity);
					}
					listView.setAdapter(adapter);
				}
				listView.setVisibility(View.VISIBLE);

				footerView.setStatus(1);
				// E.g. TotalCount 25: after two pages 20 < 25 and the footer stays; after the
				// third page 25 is reached, and the footer is set to status 0 and removed.
				if (dataList.size() < totalDataCount) {
					// Guards against adding the footer twice.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
				} else {
					footerView.setStatus(0);
					listView.removeFooterView(footerView);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_apply_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		xydsBtn = (Button) findViewById(R.id.btn_xyds);
		jzsxBtn = (Button) findViewById(R.id.btn_jzsx);

		applyPL = (PullToRefreshListView) findViewById(R.id.pl_apply);
		applyPL.setOnRefreshListener(new PullToRefreshOnRefreshListener());

		footerView = new FooterView(this);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});

		listView = applyPL.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	/**
	 * Selects the first category, hides the list until new data arrives and reloads from page 0;
	 * this category uses 5dp side padding and dividers on a gray background.
	 */
	public void toXYDS(View view) {
		xydsBtn.setTextColor(getResources().getColor(R.color.normal_blue));
		jzsxBtn.setTextColor(getResources().getColor(R.color.normal_black));
		isShowCategory1 = true;

		listView.setVisibility(View.INVISIBLE);
		toReloadData();

		int margin = UnitUtils.getInstance(activity).dip2px(5);
		listView.setPadding(margin, 0, margin, 0);
		listView.setDividerHeight(margin);
		listView.setBackgroundColor(getResources().getColor(R.color.normal_gray));
	}

	/**
	 * Selects the second category, with no padding or dividers on a white background.
	 */
	public void toJZSX(View view) {
		xydsBtn.setTextColor(getResources().getColor(R.color.normal_black));
		jzsxBtn.setTextColor(getResources().getColor(R.color.normal_blue));
		isShowCategory1 = false;

		listView.setVisibility(View.INVISIBLE);
		toReloadData();

		listView.setPadding(0, 0, 0, 0);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void toLoadData() {
		showProgress();
		// The request number is taken on the main thread before the worker starts, while page,
		// category and member id are read when the worker runs.
		final int request = ++requestCount;
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("PageIndex", pageIndex);
					params.put("PageSize", 10);
					params.put("MemberId", UserManager.getMemberId(activity));

					String urlTail;
					if (isShowCategory1) {
						urlTail = "Registration/PostRegistrationElchee";
					} else {
						urlTail = "Registration/PostRegistrationInnship";
					}

					HashMap<String, Object> resultMap = HttpUtils.post(urlTail, params, activity);
					// A failed response goes to baseHandler as 202, and handler gets no message
					// for it.
					if (!isSuccessResponse(resultMap)) {
						baseHandler.sendEmptyMessage(202);
						return;
					}

					JSONObject rootJson = (JSONObject) resultMap.get("json");
					totalDataCount = rootJson.optInt("TotalCount", 0);
					ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
					JSONArray jsonArr = rootJson.optJSONArray("Items");
					if (jsonArr != null) {
						int jsonArrLen = jsonArr.length();
						for (int i = 0; i < jsonArrLen; i++) {
							dataList.add(jsonArr.getJSONObject(i));
						}
					}

					// arg1 carries the request number that handler compares with requestCount.
					handler.obtainMessage(1, request, 0, dataList).sendToTarget();
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}

	/**
	 * A fresh list makes handler take its first-page path and build a new adapter; the footer is
	 * removed until the reply shows more pages.
	 */
	private void toReloadData() {
		dataList = new ArrayList<JSONObject>();
		pageIndex = 0;

		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}

		toLoadData();
	}

	/**
	 * Requests the current pageIndex; starting it while another load is running makes the earlier
	 * reply ignored.
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	// Also called when a request fails, so a pull-to-refresh ends then too.
	@Override
	public void onRefreshComplete() {
		if (applyPL != null) {
			applyPL.onRefreshComplete();
		}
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
			// Position 0 is the pull-to-refresh header
			JSONObject json = dataList.get(position - 1);

			if (isShowCategory1) {
				// A missing id is sent as 0.
				int elcheeId = json.optInt("ElcheeId", 0);
				Intent intent = new Intent(activity, PracticeSchoolDetailActivity.class);
				intent.putExtra("elcheeId", elcheeId);
				startActivity(intent);
			} else {
				int parttimeId = json.optInt("InternshipId", 0);
				Intent intent = new Intent(activity, PracticeParttimeDetailActivity.class);
				intent.putExtra("parttimeId", parttimeId);
				startActivity(intent);
			}
		}
	}

}
