/*
 * Shows the logged-in user's friends in a paged list and hands the tapped friend back to the
 * caller as the "contact" result. onCreate wires the list and the swipe layout, then loads page 1.
 * toLoadData fetches a page on a worker thread, and the main-thread handler appends it to the
 * shared list that the adapter reads. Pull-down refresh and load-more share currentPage and
 * totalPage: refresh resets to page 1 and clears the list, and load-more moves forward only while
 * pages remain.
 */
package com.jy.heguo.activity.forum;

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
import com.jy.heguo.bean.FriendBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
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
 * 选择联系人
 */
public class ForumShowContactActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, which must run before initView uses it.
	 */
	@ViewInject(R.id.listView)
	ListView listView;
	private LIBBaseAdapter<FriendBean> libBaseAdapter;
	/**
	 * 1-based page number sent as "index". Load-more raises it before fetching, refresh resets it
	 * to 1, and a failed load-more lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Set from "totalPageCount" on each success reply. Starting at 1 means load-more does nothing
	 * before the first page arrives; with totalPage 3 and currentPage 3, load-more only stops the
	 * spinner.
	 */
	private int totalPage = 1;
	/**
	 * Backing list of the adapter; pages are appended in arrival order.
	 */
	protected ArrayList<FriendBean> list = new ArrayList<FriendBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_show_contact);
		ViewUtils.inject(this);
		// Must be looked up before initView, which registers the refresh and load listeners on it.
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		initView();
		toLoadData();
	}

	/**
	 * Runs on the main thread. Every message clears the progress and both swipe indicators before
	 * the switch; a null page still triggers a redraw.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case 1:
				ArrayList<FriendBean> beans = (ArrayList<FriendBean>) msg.obj;
				if (beans != null) {
					list.addAll(beans);
				}
				if (libBaseAdapter != null) {
					libBaseAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/**
	 * Opens the login screen instead of fetching when no user is logged in, so no page request is
	 * made and currentPage keeps any value load-more gave it.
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
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userID", UserManager
								.getMemberId(activity) + "");
						params.put("index", currentPage);
						// Asks for 10 friends per page.
						params.put("pageCount", 10);
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryFriend),
										params, activity);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							String data = rootJson.optString("data");
							// Written from the worker thread before the page is posted, so the
							// next load-more already sees the new page count.
							totalPage = rootJson.optInt("totalPageCount");
							ArrayList<FriendBean> friendBeans = getGson()
									.fromJson(
											data,
											new TypeToken<ArrayList<FriendBean>>() {
											}.getType());
							handler.obtainMessage(1, friendBeans)
									.sendToTarget();
						} else {
							// A failed load-more is undone, so the next one asks for the same page.
							if (currentPage > 1) {
								currentPage--;
							}
							// Server-side failure: the reply's "msg" goes to baseHandler as code
							// 202, while exceptions send 201.
							baseHandler.obtainMessage(202, ((JSONObject) resultMap
									.get("json")).optString("msg")).sendToTarget();
						}
					} catch (Exception e) {
						LogUtils.e("heguo", e);
						if (currentPage > 1) {
							currentPage--;
						}
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	private void initView() {
		libBaseAdapter = new LIBBaseAdapter<FriendBean>(list) {

			@Override
			public int getLayoutId(FriendBean data, int itemViewType,
					int position) {
				return R.layout.cell_forum_contact;
			}

			@Override
			public void convert(ViewHolder holder, final FriendBean data,
					int itemViewType, int position) {
				RoundImageView img_icon = holder.getView(R.id.img_icon);
				TextView name = holder.getView(R.id.name);
				// Round avatar with a 45dp corner radius.
				img_icon.setRectAdius(UnitUtils.getInstance(activity).dip2px(
						45));
				ImageLoaderUtils
						.DisplayImageDefault80(data.getHeadPhoto(), img_icon);
				name.setText(data.getNickName());
			}
		};
		listView.setAdapter(libBaseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Returns the tapped friend with RESULT_OK and closes, so the screen picks exactly
				// one contact.
				intent.putExtra("contact", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 下拉刷新
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		// 上拉加载更多
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
			@Override
			public void load() {
				// 执行加载更多操作
				if (currentPage < totalPage) {
					currentPage++;
					toLoadData();
				} else if (currentPage >= totalPage) {
					// On the last page there is no request, so the spinner is stopped here.
					swipe.setLoading(false);
				}
			}
		});
	}

	/**
	 * Clears and redraws before fetching, so old rows disappear at once instead of when page 1
	 * arrives.
	 */
	protected void refreshData() {
		currentPage = 1;
		list.clear();
		if (libBaseAdapter != null) {
			libBaseAdapter.notifyDataSetChanged();
		}
		toLoadData();
	}

	@Override
	public void onClick(View v) {
	}

}
