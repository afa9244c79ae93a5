/*
 * Displays the activity_apply_audit layout through BaseActivity and adds no behaviour beyond
 * setting it.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * @ClassName: CommunityApplyAuditActivity  
 */
public class CommunityApplyAuditActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_audit);
	}

}
