/*
 * Shows the mobile binding layout; onCreate sets the content view, then calls initViews, which
 * binds no views.
 */
package com.jy.heguo.activity.mine.setting;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * 类名：MineSettingMobileBindingActivity
 * 功能描述：设置-绑定手机
 */
public class MineSettingMobileBindingActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_mobile_binding_activity);
		initViews();
	}
	
	
	private void initViews() {
		 
	}
}
