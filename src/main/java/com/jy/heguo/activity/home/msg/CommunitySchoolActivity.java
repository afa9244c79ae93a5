/*
 * Displays a titled list of four fixed placeholder entries, each drawn from the
 * cell_community_school layout with nothing bound into it. The screen makes no network call.
 */
package com.jy.heguo.activity.home.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CommunitySchoolActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.rootView)
	LinearLayout rootView;
	@ViewInject(R.id.showLv)
	ListView showLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		ViewUtils.inject(this);
		showLv.setBackgroundColor(getResources().getColor(R.color.normal_gray));
		initView();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Any message hides progress and ends the swipe's loading and refreshing states; no what value
	 * has its own case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			swipe.setLoading(false);
			swipe.setRefreshing(false);
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	/**
	 * The four strings only set the row count to four, because convert leaves every row exactly as
	 * the layout inflates it.
	 */
	private void initView() {
		title.setText("我的校园");
		// 铺数据
		ArrayList<String> list = new ArrayList<String>();
		list.add("1");
		list.add("2");
		list.add("3");
		list.add("4");
		LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
			@Override
			public int getLayoutId(String data, int itemViewType, int position) {
				return R.layout.cell_community_school;
			}

			@Override
			public void convert(ViewHolder holder, String data,
					int itemViewType, int position) {
			}
		};
		showLv.setAdapter(libBaseAdapter);
	}


}
