/*
 * Lays out a form for adding a community: a grid of eight fixed category labels, header and
 * background image views, and a submit button. Tapping a grid cell marks that position as the
 * selection, and the adapter keeps that state and redraws on each tap. Clicks on the submit button
 * and both images only show a toast naming the action. Nothing is collected or sent.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Adapter.AdapterCommunityAdd;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.MyGridView;

/**
 * @ClassName: CommunityAddActivity  
 * @Description: 添加社团
 */
public class CommunityAddActivity extends BaseActivity implements View.OnClickListener{
	
	MyGridView gridView ;
	Button communityaddsubmit;
	/**
	 * Category labels in grid order; the position passed to setSelection indexes this array.
	 */
	String[] text = new String[]{"聚会","讲座","旅游","篮球","读书","义工","K歌","其他"};
	AdapterCommunityAdd adapter;
	ImageView communityaddheadimg;//社团头像
	ImageView communityaddbgimg;//社团背景
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_add);
		gridView = (MyGridView) findViewById(R.id.community_add_gridview);
		communityaddsubmit = (Button) findViewById(R.id.community_add_submit);
		communityaddheadimg = (ImageView) findViewById(R.id.community_add_headimg);
		communityaddbgimg = (ImageView) findViewById(R.id.community_add_bgimg);
		communityaddsubmit.setOnClickListener(this);
		communityaddheadimg.setOnClickListener(this);
		communityaddbgimg.setOnClickListener(this);
		adapter = new AdapterCommunityAdd(this, text);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Setting the selection alone does not redraw the cells. notifyDataSetChanged
					// makes the grid rebind so the highlight moves to the tapped cell.
					adapter.setSelection(position);
					adapter.notifyDataSetChanged();
				}
			});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_add_submit:
			Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
			break;
		case R.id.community_add_headimg://社团头像
			Toast.makeText(getApplicationContext(), "社团头像", Toast.LENGTH_LONG).show();
			break;
		case R.id.community_add_bgimg://社团背景
			Toast.makeText(getApplicationContext(), "社团背景", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		
	}
}
