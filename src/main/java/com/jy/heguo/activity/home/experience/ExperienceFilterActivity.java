/*
 * Shows a fixed list of place names as tags in a TagCloudLayout and shows a toast with the name of
 * any tag that is tapped.
 */
package com.jy.heguo.activity.home.experience;

import android.os.Bundle;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.tagCloud.TagBaseAdapter;
import com.jy.heguo.jwf.weiget.tagCloud.TagCloudLayout;

import java.util.ArrayList;

public class ExperienceFilterActivity extends BaseActivity {

	private TagCloudLayout mContainer;
	private ArrayList<String> mList;
	private TagBaseAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_filter);
		initViews();
		// initViews does nothing, so all view setup happens here in onCreate, after
		// setContentView.
		mContainer = (TagCloudLayout) findViewById(R.id.container);
		mList = new ArrayList<>();
		mList.add("中华人名共和国");
		mList.add("大韩民国");
		mList.add("日本");
		mList.add("朝鲜");
		mList.add("台湾");
		mList.add("香港特别行政区");
		mList.add("澳门特别行政区");
		mList.add("越南");
		mList.add("老挝");
		mList.add("柬埔寨");
		mList.add("泰国");
		mList.add("缅甸");
		mList.add("马来西亚");
		mList.add("新加坡");
		mList.add("印度尼西亚");
		mList.add("文莱");
		mList.add("菲律宾");
		
		mAdapter = new TagBaseAdapter(this,mList);
		mContainer.setAdapter(mAdapter);
		// Positions passed to itemClick index mList, the same list given to the adapter, so
		// tapping position 2 shows 日本.
		mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			
			@Override
			public void itemClick(int position) {
				Toast.makeText(ExperienceFilterActivity.this, mList.get(position), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initViews() {
		
	}
}
