/*
 * Shows the recharge layout only; initViews() is empty and nothing is loaded or sent, so any
 * behaviour on this screen comes from the layout and BaseActivity.
 */
package com.jy.heguo.activity.mine.guobi;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

/** 充值果币界面 */
public class MineGuobiRechargeActivity extends BaseActivity {
	
	/****************************************** 生命周期 Start *************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_guobi_recharge_activity);
		
		// 初始化界面
		initViews();
	}

	
	/************************************** 生命周期 end *****************************************************/
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		
	}
	

}
