/*
 * Shows the activity_choose_new_president layout through BaseActivity and adds no behaviour of its
 * own.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * @ClassName: ChooseNewPresidentActivity  
 * @Description: 选择新任社长界面
 */
public class ChooseNewPresidentActivity extends BaseActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_new_president);
	}

}
