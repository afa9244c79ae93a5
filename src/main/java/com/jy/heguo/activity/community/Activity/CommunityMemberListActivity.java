package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * Member list screen of a community. It only shows its layout.
 */
public class CommunityMemberListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_member_list);
	}
}
