/*
 * Displays the activity_apply_form layout through BaseActivity and adds no behaviour beyond
 * setting it.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * @ClassName: CommunityApplyFormActivity1  
 */
public class CommunityApplyFormActivity1 extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_form);
	}

}
