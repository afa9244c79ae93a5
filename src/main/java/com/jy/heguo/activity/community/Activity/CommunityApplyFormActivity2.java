/*
 * Displays the activity_apply_form2 layout through BaseActivity and adds no behaviour beyond
 * setting it.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * @ClassName: CommunityApplyFormActivity2  
 */
public class CommunityApplyFormActivity2 extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_form2);
	}
}
