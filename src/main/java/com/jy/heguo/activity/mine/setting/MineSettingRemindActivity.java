/*
 * Shows the reminder settings layout; onCreate sets the content view and calls initViews, which
 * has an empty body.
 */
package com.jy.heguo.activity.mine.setting;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/**
 * 类名：MineSettingRemindActivity
 * 功能描述：设置-提醒设置
 */
public class MineSettingRemindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_remind_activity);
		initViews();
	}
	
	private void initViews() {
	
	}
	
}
