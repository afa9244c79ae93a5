/*
 * Sets the practice_main_fragment_activity layout as content and adds no other behavior to
 * BaseFragmentActivity.
 */
package com.jy.heguo.activity.home.practice;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseFragmentActivity;

public class PracticeMainFragmentActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_main_fragment_activity);
	}
}
