/*
 * Lists the nearby places held in BaseApplication.cPoiLists under a header row that stands for no
 * location, and returns the choice to the calling activity. Tapping a row sets RESULT_OK with an
 * "address" extra, then finishes. The extra holds the place name, or an empty string for the
 * header.
 */
package com.jy.heguo.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.Poi;
import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.base.BaseApplication;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ForumShowAddressActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.showLv)
	ListView showLv;

	private LIBBaseAdapter<Poi> libBaseAdapter;

	@ViewInject(R.id.title)
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		title.setText("我的位置");
		// Each row shows its own place name but the same shared cAddress address line.
		libBaseAdapter = new LIBBaseAdapter<Poi>(BaseApplication.cPoiLists) {
			@Override
			public int getLayoutId(Poi data, int itemViewType, int position) {
				return R.layout.cell_show_address;
			}

			@Override
			public void convert(ViewHolder holder, Poi data, int itemViewType,
					int position) {
				TextView name = holder.getView(R.id.name);
				TextView address = holder.getView(R.id.address);
				name.setText(data.getName());
				address.setText(BaseApplication.cAddress.address);
			}

		};
		View root = LayoutInflater.from(activity).inflate(
				R.layout.cell_style_20, null);
		TextView headView = (TextView) root.findViewById(R.id.txt_title);
		headView.setText("不显示位置");
		headView.setTextColor(getResources().getColor(R.color.normal_blue));
		// The header shifts every list position by one.
		showLv.addHeaderView(root);
		showLv.setAdapter(libBaseAdapter);
		showLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent();
				// Position 0 is the header; position 1 maps to cPoiLists index 0.
				if (position > 0) {
					intent.putExtra("address",BaseApplication.cPoiLists.get(position-1).getName());
				}else{
					intent.putExtra("address","");
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
	}
}
