/*
 * Shows a list of four identical rows from the cell_community_search layout. The four empty
 * strings only fix the row count, since convert binds nothing, and the screen fetches no data.
 */
package com.jy.heguo.activity.home.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CommunitySearchActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.listView)
	ListView listView;	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_search);
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * Every message hides progress and stops the swipe's loading and refreshing states before the
	 * switch, which handles no what value.
	 */
	Handler handler = new Handler(){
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

	private void initView() {
		ArrayList<String> list = new ArrayList<String>();
		// Empty strings suffice because getLayoutId ignores data and always returns the same
		// layout.
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
			@Override
			public int getLayoutId(String data, int itemViewType,
					int position) {
				return R.layout.cell_community_search;
			}

			@Override
			public void convert(ViewHolder holder,
					String data, int itemViewType, int position) {
			}
		};
		listView.setAdapter(libBaseAdapter);
	}


	@Override
	public void onClick(View v) {
		
	}
}
