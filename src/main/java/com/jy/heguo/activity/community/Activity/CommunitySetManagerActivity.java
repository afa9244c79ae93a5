/*
 * Shows a list for choosing community managers. onCreate injects the views, sets the title, fills
 * list with generated members through getDatas, and hands that list to CommunitySetManagerAdapter.
 * loadDatas builds a GET request to URL with an id parameter through xUtils HttpUtils, but
 * onCreate does not call it and both callbacks are empty. Back and save both just finish the
 * activity.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Adapter.CommunitySetManagerAdapter;
import com.jy.heguo.activity.community.bean.MemberBean;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CommunitySetManagerActivity extends BaseActivity {
	private static final String TAG = "CommunitySetManagerActivity";
	private static String URL = "http://www.imooc.com/api/teacher?type=4&num=30";

	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.ib_back)
	private TextView ib_back;// 返回
	@ViewInject(R.id.tv_save)
	private TextView tv_save;// 保存

	@ViewInject(R.id.lv_set_manage)
	private ListView lv_set_manage;

	private List<MemberBean> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_manager);
		ViewUtils.inject(this);
		// The list must exist before getDatas runs, since getDatas appends to it.
		list = new ArrayList<MemberBean>();
		init();

		// Each getDatas() call appends 20 more members to the same list, so it is called once
		// here and the adapter receives that list of 20.
		Log.d(TAG, getDatas() + "");
		System.out.println(list.size());
		CommunitySetManagerAdapter adapter = new CommunitySetManagerAdapter(
				CommunitySetManagerActivity.this, list);
		lv_set_manage.setAdapter(adapter);
	}

	public void init() {
		tv_title.setText("设置管理员");
	}

	public void loadDatas() {
		RequestParams params = new RequestParams();
		// The id is fixed at 1 and added alongside the query parameters already in URL.
		params.addQueryStringParameter("id", String.valueOf(1));

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.GET, URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
				});
	}

	@OnClick({ R.id.ib_back, R.id.tv_save })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_back: // 返回
			finish();
			break;
		// Save closes the screen the same way back does; nothing is stored.
		case R.id.tv_save:
			finish();
			break;
		}
	}

	public List<MemberBean> getDatas() {
		for (int i = 0; i < 20; i++) {
			// For i from 0 to 19, the first argument is always "1", and i is both passed as the
			// int and appended to the three labels, so the last member's labels end in 19.
			MemberBean memberBean = new MemberBean("1", "张三" + i, i, "华师" + i,
					"管理员" + i);
			list.add(memberBean);
		}
		// Returns the field itself, not a copy.
		return list;
	}
}
