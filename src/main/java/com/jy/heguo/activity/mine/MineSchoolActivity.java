/*
 * Campus hub screen with three buttons; of these, only the first opens another screen, the
 * community home. ViewUtils.inject binds the title field from its annotation, so it must run after
 * setContentView and before initView sets the title text. The buttons are looked up by hand
 * instead, and all of them share this activity as their click listener.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Activity.CommunityHomeActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的校园
 */
public class MineSchoolActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_mine_shetuan;
	private Button btn_mine_huodong;
	private Button btn_mine_zanzhu;
	@ViewInject(R.id.title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_school);
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		title.setText("我的校园");
		btn_mine_shetuan=(Button) findViewById(R.id.btn_mine_shetuan);
		btn_mine_shetuan.setOnClickListener(this);
		btn_mine_huodong=(Button) findViewById(R.id.btn_mine_huodong);
		btn_mine_huodong.setOnClickListener(this);
		btn_mine_zanzhu=(Button) findViewById(R.id.btn_mine_zanzhu);
		btn_mine_zanzhu.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the stored buttons.
		if(v==btn_mine_shetuan){
			startActivity(new Intent(this, CommunityHomeActivity.class));
		}else if(v==btn_mine_huodong){
			
		}
		
	}
}
