/*
 * Shows a paged, pull-to-refresh list for a chosen area, either the Elchee list or the internship
 * list, switched by two tab buttons. toLoadData requests one page on a background thread and posts
 * the items to the main-thread handler. The handler appends them, advances pageIndex and shows a
 * load-more footer while fewer items are held than the server's total. toReloadData clears the
 * list, resets paging and bumps reloadCount so that replies to older requests are dropped. The tab
 * buttons, the city picker result and pull-to-refresh all go through toReloadData, and item taps
 * open the matching detail screen.
 */
package com.jy.heguo.activity.home.practice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.adapter.PracticeParttimeListAdapter;
import com.jy.heguo.adapter.PracticeSchoolListAdapter;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.views.pull.FooterView;
import com.jy.heguo.common.views.pull.PullToRefreshBase;
import com.jy.heguo.common.views.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PracticeMainFragment extends BaseFragment {

	/**
	 * Chooses the endpoint, the adapter class, the detail screen and the item id keys. It must be
	 * set before toReloadData, because the request thread and the handler read it only when they
	 * run.
	 */
	private boolean isShowAmbassadors = true;
	/**
	 * Sent as AreaId; replaced by the id the city picker returns.
	 */
	private int cityId = 310100;
	private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
	private FooterView footerView;
	/**
	 * Server's TotalCount from the latest reply, written on the request thread; compared with
	 * dataList.size() to decide whether more pages remain.
	 */
	private int totalDataCount;
	private PullToRefreshListView practicePL;
	private ListView listView;
	private BaseAdapter adapter;
	/**
	 * Zero-based page sent as PageIndex. It advances only when the handler accepts a page, so a
	 * failed request is retried with the same index.
	 */
	private int pageIndex;
	private int reloadCount; // raised by each reload; pages asked for before it are dropped
	private Button cityBtn;
	private Button xydsBtn;
	private Button jzsxBtn;

	/**
	 * Runs on the main thread. Every message ends the pull-to-refresh animation and hides the
	 * progress indicator, including the 201 and 202 failure codes that match no case.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (practicePL != null) {
				practicePL.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case 1:
				// Drop a page requested before the latest reload. For example, a page tagged with
				// reloadCount 2 that arrives after a tab switch raised it to 3 is ignored, and
				// pageIndex does not advance.
				if (msg.arg1 != reloadCount) {
					break;
				}
				ArrayList<JSONObject> tempDataList = (ArrayList<JSONObject>) msg.obj;
				pageIndex++;
				// An empty list means this is the first page since a reload, because toReloadData
				// installs a fresh list. A new adapter of the current kind is then built around
				// the received page.
				if (dataList.size() == 0) {
					dataList = tempDataList;
					if (isShowAmbassadors) {
						adapter = new PracticeSchoolListAdapter(dataList, activity);
					} else {
						adapter = new PracticeParttimeListAdapter(dataList, activity);
					}
					listView.setAdapter(adapter);
				} else {
					for (JSONObject item : tempDataList) {
						dataList.add(item);
					}
					adapter.notifyDataSetChanged();
				}

				// The tab listeners hide the list while reloading; it only becomes visible again
				// here.
				listView.setVisibility(View.VISIBLE);
				footerView.setStatus(1);
				// With TotalCount 25, after two pages of 10 the list holds 20, so the footer
				// stays. After the third page it holds 25, and the footer is set to status 0 and
				// removed.
				if (dataList.size() < totalDataCount) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView();
		View view = inflater.inflate(R.layout.practice_main_fragment, null);
		// initViews must run before toLoadData, because the handler uses listView and footerView.
		initViews(view);

		toLoadData();

		return view;
	}

	private void initViews(View view) {
		ImageButton backIB = (ImageButton) view.findViewById(R.id.ib_back);
		// No back button when the fragment sits directly in the main tab activity.
		if (activity instanceof MainFragmentActivity) {
			backIB.setVisibility(View.INVISIBLE);
		}
		cityBtn = (Button) view.findViewById(R.id.btn_city);
		cityBtn.setOnClickListener(new CityOnClickListener());

		this.xydsBtn = (Button) view.findViewById(R.id.btn_xyds);
		this.jzsxBtn = (Button) view.findViewById(R.id.btn_jzsx);
		xydsBtn.setOnClickListener(new XYDSOnClickListener());
		jzsxBtn.setOnClickListener(new JZSXOnClickListener());

		practicePL = (PullToRefreshListView) view.findViewById(R.id.pl_data);
		practicePL.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		footerView = new FooterView(activity);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = practicePL.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 3010 is the request code CityOnClickListener uses, and only the picker's 4008 result
		// changes the city. A missing cityId extra yields 0.
		if (requestCode == 3010 && resultCode == 4008) {
			cityId = data.getIntExtra("cityId", 0);
			cityBtn.setText(data.getStringExtra("cityName"));
			toReloadData();
		}
	}

	/**
	 * load the next page of data
	 */
	private void toLoadData() {
		showProgress();
		// Captured on the calling thread so the reply is tagged with the reload generation it
		// belongs to. pageIndex, cityId and isShowAmbassadors are instead read when the thread
		// runs.
		final int reload = reloadCount;

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("PageIndex", pageIndex);
					params.put("PageSize", 10);
					params.put("AreaId", cityId);
					String urlTail;
					if (isShowAmbassadors) {
						urlTail = "Elchee/PostGetElcheeList";
					} else {
						urlTail = "InternShip/PostGetInternshipList";
					}

					HashMap<String, Object> resultMap = HttpUtils.post(urlTail, params, activity);
					if (isSuccessResponse(resultMap)) {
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

						// arg1 carries the captured generation that the handler compares with
						// reloadCount.
						handler.obtainMessage(1, reload, 0, dataList).sendToTarget();
					} else {
						// Matches no handler case; it only clears the refresh and progress state.
						handler.sendEmptyMessage(202);
					}
				} catch (Exception e) {
					// Both handlers are told, so this fragment's refresh and progress state is
					// cleared as well.
					baseHandler.sendEmptyMessage(201);
					handler.sendEmptyMessage(201);
				}

			};

		}.start();
	}

	/**
	 * perform full refresh
	 */
	private void toReloadData() {
		// A new empty list rather than clear(), so the handler takes its first-page branch and
		// builds a fresh adapter.
		dataList = new ArrayList<JSONObject>();
		reloadCount++;
		pageIndex = 0;
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
		toLoadData();

	}

	/**
	 * pageIndex was already advanced by the handler, so a plain load fetches the following page.
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions are one ahead of dataList indexes, so position 1 maps to item 0.
			JSONObject json = dataList.get(position - 1);
			if (isShowAmbassadors) {
				int elcheeId = json.optInt("ElcheeId", 0);
				String title = json.optString("Title", "");
				Intent intent = new Intent(activity, PracticeSchoolDetailActivity.class);
				intent.putExtra("elcheeId", elcheeId);
				intent.putExtra("title", title);
				startActivity(intent);
			} else {
				int parttimeId = json.optInt("InternshipId", 0);
				String title = json.optString("Position", "");
				Intent intent = new Intent(activity, PracticeParttimeDetailActivity.class);
				intent.putExtra("parttimeId", parttimeId);
				intent.putExtra("title", title);
				startActivity(intent);
			}

		}

	}

	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			toReloadData();
		}

	}

	private class JZSXOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			xydsBtn.setBackgroundResource(R.color.transparent);
			xydsBtn.setTextColor(getResources().getColor(R.color.white));
			jzsxBtn.setBackgroundResource(R.drawable.bg_white_corner_15);
			jzsxBtn.setTextColor(getResources().getColor(R.color.normal_blue));
			// Set before reloading so the request uses the internship endpoint and the handler
			// builds the internship adapter.
			isShowAmbassadors = false;
			listView.setVisibility(View.INVISIBLE);
			toReloadData();

			// This mode has no side padding, no divider gap and a white background.
			listView.setPadding(0, 0, 0, 0);
			listView.setDividerHeight(0);
			listView.setBackgroundColor(getResources().getColor(R.color.white));

		}

	}

	private class XYDSOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			xydsBtn.setBackgroundResource(R.drawable.bg_white_corner_15);
			xydsBtn.setTextColor(getResources().getColor(R.color.normal_blue));
			jzsxBtn.setBackgroundResource(R.color.transparent);
			jzsxBtn.setTextColor(getResources().getColor(R.color.white));
			isShowAmbassadors = true;
			listView.setVisibility(View.INVISIBLE);
			toReloadData();

			// 5dp converted to pixels, used both as side padding and as divider height.
			int margin = UnitUtils.getInstance(activity).dip2px(5);
			listView.setPadding(margin, 0, margin, 0);
			listView.setDividerHeight(margin);
			listView.setBackgroundColor(getResources().getColor(R.color.normal_gray));
		}

	}

	private class CityOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PracticeCityActivity.class);
			// The result returns through onActivityResult with request code 3010.
			startActivityForResult(intent, 3010);
		}

	}
}
