/*
 * Builds the community home screen: onCreate inflates the layout before initialize looks up any
 * view, so that order must stay. The activity itself is the click listener for three views and
 * tells them apart by view id in onClick, while list rows get their own anonymous listener.
 * Whether the list or the placeholder block is shown is decided once, right after the adapter is
 * attached.
 */
package com.jy.heguo.activity.community.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Adapter.AdapterCommunityHome;
import com.jy.heguo.common.base.BaseActivity;

/**
 * Community home screen. The search button, the floating buoy and the province row each open their
 * own screen, and a community in the list opens its details.
 */
public class CommunityHomeActivity extends BaseActivity implements View.OnClickListener {
	//声明
	ImageButton querycommunity;
	ImageView communityhomebuoy;	
	ListView communityhomecontent;
	LinearLayout communityhomeprovinces;
	/**
	 * Block shown in place of the list; it is hidden only when the adapter reports rows, and it
	 * gets no click listener.
	 */
	LinearLayout communityhomehome;
	//适配器Adapter
	AdapterCommunityHome adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_home);
		initialize();
	}
	//初始化
	public void initialize(){
		querycommunity = (ImageButton)findViewById(R.id.QueryCommunity);
		communityhomebuoy = (ImageView) findViewById(R.id.community_home_buoy);
		communityhomecontent = (ListView) findViewById(R.id.community_home_content);
		communityhomeprovinces = (LinearLayout) findViewById(R.id.community_home_provinces);
		communityhomehome = (LinearLayout) findViewById(R.id.community_home_home);
		adapter = new AdapterCommunityHome(CommunityHomeActivity.this);
		querycommunity.setOnClickListener(this);
		communityhomebuoy .setOnClickListener(this);
		communityhomeprovinces.setOnClickListener(this);
		communityhomecontent.setAdapter(adapter);
		communityhomecontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row opens the same details screen, because neither position nor id is put
				// into the intent.
				startActivity(new Intent(CommunityHomeActivity.this, CommunityDetailsActivity.class));
			}
		});
		// 有内容时显示列表，隐藏空白页
	    if(communityhomecontent.getCount() > 0)
			{
			    // getCount is read only once, here, so rows the adapter gains later do not switch
			    // the views; with zero rows both views keep the visibility set in the layout.
			    communityhomecontent.setVisibility(View.VISIBLE); 
			    communityhomehome.setVisibility(View.GONE);
			}
	    
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.QueryCommunity:
			  Intent intent = new Intent(this,CommunityQueryActivity.class);
			  startActivity(intent);
			break;
		case R.id.community_home_provinces:
			  Intent provinceintent = new Intent(this,CommunityProvinceActivity.class);
			  startActivity(provinceintent);
			  break;
		case R.id.community_home_buoy:
			 Intent addintent = new Intent(this, CommunityAddActivity.class);
			 startActivity(addintent);
			 break;
		}
	}
   

}
