/*
 * Shows the logged-in user's delivery addresses in a pull-to-refresh list that loads ten entries
 * per page and lets each row be edited, deleted or made the default. Each server call runs on a
 * new background thread and posts its outcome to the fragment's handler. The handler then appends
 * a page, drops a deleted row or reloads from page 1. The loaders, the row binder and the handler
 * share the backing list, the page counters and the position-keyed tick map. Coming back from the
 * edit screen with this fragment's request code also reloads from page 1.
 */
package com.jy.heguo.activity.cart.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.cart.AddReceiveAddressActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.AddressBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 地址列表
 * 
 */
public class AddressListFragment extends BaseFragment implements
		android.view.View.OnClickListener {
	private ListView view;
	protected static final int HANDLER_CONN_SUCCESS_DELETE = 2001;
	protected static final int HANDLER_CONN_SUCCESS_CHANGE_DEFAULT = 2002;
	private LIBBaseAdapter<AddressBean> adapter;
	private int REQUEST_CODE = 0;
	/**
	 * Backing list shared with the adapter; pages are appended here and it is emptied on reload.
	 */
	private ArrayList<AddressBean> list = new ArrayList<AddressBean>();
	/**
	 * Per-position tick overrides: when a position has an entry, it decides that row's checkbox
	 * instead of the address's default flag. Keys are list positions, so they stop matching rows
	 * once rows shift.
	 */
	private HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	/**
	 * Page that loadData requests next. totalPage is replaced from each response's totalPageCount,
	 * which optInt reads as 0 when absent, and that stops further paging.
	 */
	private int currentPage = 1;
	private int totalPage = 1;

	/**
	 * Each message first clears the progress dialog and both swipe indicators, so the spinners a
	 * finished request started are ended whatever its outcome.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setRefreshing(false);
			swipe.setLoading(false);
			switch (msg.what) {
			case 1:
				// A null page still refreshes the view without adding rows.
				ArrayList<AddressBean> beans = (ArrayList<AddressBean>) msg.obj;
				if (beans != null) {
					list.addAll(beans);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_DELETE:
				int tempId = (Integer) msg.obj;
				AddressBean tempBean = null;
				// The loop does not stop at a match, so if ids repeat, the last matching entry is
				// the one removed.
				for (AddressBean bean : list) {
					if (bean.getId() == tempId) {
						tempBean = bean;
					}
				}
				if (tempBean != null) {
					// The rows below move up, so the ticks kept by position give way to the
					// server's default flags.
					states.clear();
					adapter.remove(tempBean);
					adapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_CONN_SUCCESS_CHANGE_DEFAULT:
				ToastUtils.showNormalToast(activity, "已设为默认地址", true);
				// Reloaded, so that every row's default flag is the server's again.
				refreshView();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView();
		// swipe must be found here before initView, which registers its listeners on it; loadData
		// then fetches page 1.
		View rootView = inflater.inflate(R.layout.cell_refresh, null);
		swipe = rootView.findViewById(R.id.swipe);
		view = rootView.findViewById(R.id.listview);
		view.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置listview
		// item点击效果

		initView();

		loadData();

		return rootView;
	}

	private void loadData() {
		// Without a login, the login screen is opened and no request is made.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("userID", UserManager
								.getMemberId(activity) + "");
						hashMap.put("index", currentPage);
						hashMap.put("pageCount", 10);
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_queryConsigneeAddress),
										hashMap, getActivity());
						JSONObject rootJson = (JSONObject) resultMap
								.get("json");
						String data = rootJson.optString("data");
						totalPage = rootJson.optInt("totalPageCount");
						ArrayList<AddressBean> addressBeans = getGson()
								.fromJson(
										data,
										new TypeToken<ArrayList<AddressBean>>() {
										}.getType());
						// Any failure in the request or in parsing, such as a missing json entry,
						// skips this message and sends 201 to baseHandler instead.
						handler.obtainMessage(1, addressBeans).sendToTarget();
					} catch (Exception e) {
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();

		}
	}

	private void initView() {
		initListData();
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshView();
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {

			@Override
			public void load() {
				// With totalPage 3, loading from page 1 fetches pages 2 and 3 and appends them;
				// once currentPage reaches 3, the loading indicator is just stopped.
				if (currentPage < totalPage) {
					currentPage++;
					loadData();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
					return;
				}
			}
		});

	}

	protected void refreshView() {
		// The list and the ticks kept by position are cleared and the view notified before
		// reloading, so old rows are not shown while page 1 is fetched.
		currentPage = 1;
		list.clear();
		states.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	private void initListData() {
		adapter = new LIBBaseAdapter<AddressBean>(list) {

			@Override
			public int getLayoutId(AddressBean data, int itemViewType,
					int position) {
				return R.layout.cell_address;
			}

			@Override
			public void convert(ViewHolder holder, final AddressBean data,
					int itemViewType, final int position) {
				// Views are bound per position, and the click listeners capture this row's data
				// and position, so each rebind replaces them.
				final CheckBox checkbox = holder.getView(R.id.checkbox);
				TextView name = holder.getView(R.id.name);
				TextView address = holder.getView(R.id.address);
				TextView phone = holder.getView(R.id.phone);
				TextView postNum = holder.getView(R.id.postNum);
				TextView edit = holder.getView(R.id.edit);
				TextView delete = holder.getView(R.id.delete);
				name.setText(data.getLinkMan());
				phone.setText(data.getPhoneNumber());
				postNum.setText(data.getPostcode());
				String addr = data.getProvince() + " " + data.getCity() + " "
						+ data.getCounty() + " " + data.getDetailAddress();
				address.setText(addr);

				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toDelete(data.getId());
					}
				});
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddReceiveAddressActivity.class);
						intent.putExtra("data", data);
						// The result is handled in onActivityResult, which reloads the list.
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
				checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every existing position is first marked unticked, so at most one row
						// stays ticked after the click. Checking a non-default row ticks it and
						// asks the server to make it default. Clicking the current default keeps
						// it ticked, and unchecking any other row leaves all rows unticked.
						// Example: with rows 0 to 2 and row 2 the default, ticking row 0 gives
						// {0:true, 1:false, 2:false} until the reload that follows the server's
						// reply.
						for (int i = 0; i < list.size(); i++) {
							states.put(i, false);
						}
						if (checkbox.isChecked()
								&& data.getDefaultAddress() != 1) {
							states.put(position, true);
							toChangeDefaultAddress(data);
						} else if (data.getDefaultAddress() == 1) {
							states.put(position, true);
						}
						notifyDataSetChanged();
					}
				});

				// An override from a tap wins; otherwise the tick mirrors the server's default
				// flag, where 1 means default.
				if (states.containsKey(position)) {
					checkbox.setChecked(states.get(position));
				} else {
					if (data.getDefaultAddress() == 1) {
						checkbox.setChecked(true);
					} else {
						checkbox.setChecked(false);
					}
				}
			}
		};
		view.setAdapter(adapter);
	}

	private void toChangeDefaultAddress(final AddressBean data) {
		// Sends the address id and the user id; only a success response posts to the handler,
		// which then reloads the list.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		} else {
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("id", data.getId());
						hashMap.put("userID", UserManager
								.getMemberId(activity) + "");
						HashMap<String, Object> resultMap = HttpUtils
								.postCommon(
										getString(R.string.URL_updateDefaultAddress),
										hashMap, activity);
						if (isSuccessResponseCommon(resultMap)) {
							JSONObject rootJson = (JSONObject) resultMap
									.get("json");
							handler.obtainMessage(
									HANDLER_CONN_SUCCESS_CHANGE_DEFAULT,
									rootJson).sendToTarget();
						}
					} catch (Exception e) {
						baseHandler.sendEmptyMessage(201);
					}
				}
			}).start();
		}
	}

	private void toDelete(final int id) {
		// Unlike the other requests, this one sends only the address id and makes no login check.
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("id", id);
					HashMap<String, Object> resultMap = HttpUtils
							.postCommon(
									getString(R.string.URL_deleteConsigneeAddress),
									hashMap, getActivity());
					// The row is removed locally only after the server confirms; a refusal is shown.
					// The id is sent to the handler, which looks up the matching entry.
					if (isSuccessResponseCommon(resultMap)) {
						handler.obtainMessage(HANDLER_CONN_SUCCESS_DELETE, id)
								.sendToTarget();
					} else {
						baseHandler.sendEmptyMessage(202);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code reloads, including a cancelled edit, since only the request code is
		// checked.
		if (requestCode == REQUEST_CODE) {
			refreshView();
		}
	}
}
