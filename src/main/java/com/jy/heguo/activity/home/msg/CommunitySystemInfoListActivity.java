/*
 * Lists the member's system messages page by page. toLoadData posts the user ID, the page index
 * and a page size of 10 to the querySystemmessage URL on a worker thread, stores totalPageCount,
 * and hands the parsed SystemListBean list to handler, which appends it to list and refreshes the
 * adapters. Pull-to-refresh resets to page 1 and clears list, while load-more advances one page
 * until totalPage is reached. Each row shows either a plain text message or a nested list whose
 * layout depends on the type of its first message entry.
 */
package com.jy.heguo.activity.home.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.SystemListBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.LoadRefreshLayout;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunitySystemInfoListActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.rootView)
	LinearLayout rootView;
	@ViewInject(R.id.showLv)
	ListView showLv;
	/**
	 * libBaseAdapter is built over list itself, so handler and the refresh listener change list
	 * and then notify this adapter.
	 */
	private LIBBaseAdapter<SystemListBean> libBaseAdapter;
	/**
	 * Each field holds the nested adapter built most recently for a row of that message type;
	 * binding another row of the same type replaces it.
	 */
	private LIBBaseAdapter<SystemListBean.MessageEntity> libBaseAdapterItems1,libBaseAdapterItems2;
	/**
	 * Pages count from 1. totalPage stays 1 until a response supplies totalPageCount, so load-more
	 * only stops its indicator before the first success.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	ArrayList<SystemListBean> list = new ArrayList<SystemListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_swipe);
		ViewUtils.inject(this);
		// swipe is not declared in this class, and it must be assigned before initView registers
		// its listeners.
		swipe = (LoadRefreshLayout) findViewById(R.id.swipe);
		showLv.setBackgroundColor(getResources().getColor(R.color.normal_gray));
		initView();
		toLoadData();
	}

	@Override
	public void onClick(View v) {

	}

	private void toLoadData() {
		// When not logged in, login opens and neither a request nor progress is started.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			return;
		}
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userID", UserManager.getMemberId(activity) + "");
					params.put("index", currentPage);
					params.put("pageCount", 10);
					HashMap<String, Object> resultMap = HttpUtils
							.postCommon(getString(R.string.URL_querySystemmessage), params,activity);
					// A non-success response posts nothing, so list is left unchanged.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						String data = json.optString("data");
						// totalPage is written here on the worker thread and read later by the
						// load listener on the main thread.
						totalPage = json.optInt("totalPageCount");
						ArrayList<SystemListBean> systemListBeans = getGson().fromJson(data,
								new TypeToken<ArrayList<SystemListBean>>() {
								}.getType());
						handler.obtainMessage(1,systemListBeans).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideProgress();
			// Both indicators are stopped for every message, whether it came from a refresh or a
			// load-more.
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			case 1:
				ArrayList<SystemListBean> beans = (ArrayList<SystemListBean>) msg.obj;
				// Beans are appended and never replace existing ones, so pages accumulate; a null
				// parse result adds nothing but still refreshes the adapters.
				if(beans!=null){
					list.addAll(beans);
				}
				if(libBaseAdapter!=null){
					libBaseAdapter.notifyDataSetChanged();
				}
				if(libBaseAdapterItems1!=null){
					libBaseAdapterItems1.notifyDataSetChanged();
				}
				if(libBaseAdapterItems2!=null){
					libBaseAdapterItems2.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	private void initView() {
		title.setText("系统消息");
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing list and notifying before the request empties the screen at once, and
				// resetting currentPage makes the next request fetch the first page.
				currentPage = 1;
				list.clear();
				if(libBaseAdapter!=null){
					libBaseAdapter.notifyDataSetChanged();
				}
				if(libBaseAdapterItems1!=null){
					libBaseAdapterItems1.notifyDataSetChanged();
				}
				if(libBaseAdapterItems2!=null){
					libBaseAdapterItems2.notifyDataSetChanged();
				}
				toLoadData();
				return;
			}
		});
		swipe.setOnLoadListener(new LoadRefreshLayout.OnLoadListener() {
			@Override
			public void load() {
				// With totalPage 3, successive loads request pages 2 and 3; a load at page 3 only
				// stops the loading indicator.
				if (currentPage < totalPage) {
					currentPage++;
					toLoadData();
				} else if (currentPage >= totalPage) {
					swipe.setLoading(false);
				}
			}
		});
		// 铺数据
		libBaseAdapter = new LIBBaseAdapter<SystemListBean>(list) {
			@Override
			public int getLayoutId(SystemListBean data, int itemViewType, int position) {
				return R.layout.cell_system_infos;
			}

			@Override
			public void convert(ViewHolder holder, SystemListBean data,
					int itemViewType, int position) {
				MyListView infoList = holder.getView(R.id.info_list);
				TextView info_time = holder.getView(R.id.info_time);
				TextView info_msg = holder.getView(R.id.info_msg);
				LinearLayout content = holder.getView(R.id.content);
				info_time.setText(DateUtils.formatDateToForum(data.getTime()));
				// Non-empty content wins: the text block is shown and the nested list hidden, even
				// if messages are present.
				if(!TextUtils.isEmpty(data.getContent())){
					content.setVisibility(View.VISIBLE);
					infoList.setVisibility(View.GONE);
					info_msg.setText(data.getContent());
				}else{
					content.setVisibility(View.GONE);
					infoList.setVisibility(View.VISIBLE);
					if(data.getMessage()!=null&&data.getMessage().size()>0){
						// Only the first entry's MSG_Type picks the layout for the whole nested
						// list. Type 1 shows just each sender image, and type 2 shows the image
						// plus Send_Content. Any other type, or an empty or null message list,
						// sets no new adapter on the nested list.
						if(data.getMessage().get(0).getMSG_Type()==1){
							libBaseAdapterItems1 = new LIBBaseAdapter<SystemListBean.MessageEntity>(data.getMessage()) {
								@Override
								public int getLayoutId(SystemListBean.MessageEntity data, int itemViewType, int position) {
									return R.layout.cell_system_infos_item_header;
								}

								@Override
								public void convert(ViewHolder holder,SystemListBean.MessageEntity data, int itemViewType, int position) {
									ImageView headImg = holder.getView(R.id.showImg_header);
										ImageLoaderUtils.DisplayImageDefault80(data.getSend_IMG(), headImg);
								}
							};
							infoList.setAdapter(libBaseAdapterItems1);
						}else if(data.getMessage().get(0).getMSG_Type()==2){
							libBaseAdapterItems2 = new LIBBaseAdapter<SystemListBean.MessageEntity>(data.getMessage()) {
								@Override
								public int getLayoutId(SystemListBean.MessageEntity data, int itemViewType, int position) {
									return R.layout.cell_system_infos_item;
								}

								@Override
								public void convert(ViewHolder holder,SystemListBean.MessageEntity data, int itemViewType, int position) {
									TextView title = holder.getView(R.id.title);
									ImageView showImg = holder.getView(R.id.showImg);
									ImageLoaderUtils.DisplayImageDefault80(data.getSend_IMG(), showImg);
									title.setText(data.getSend_Content());
								}
							};
							infoList.setAdapter(libBaseAdapterItems2);
						}
					}
				}
			}
		};
		showLv.setAdapter(libBaseAdapter);
	}


}
