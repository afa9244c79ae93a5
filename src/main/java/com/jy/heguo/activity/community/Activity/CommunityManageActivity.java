/*
 * Shows the community management menu. ViewUtils.inject fills the @ViewInject fields from the
 * layout and wires the annotated click method, so it must run after setContentView and before
 * init, which writes the title into tv_title. Each handled menu id opens its own screen through
 * the shared intent field, and the back id finishes the activity.
 */
package com.jy.heguo.activity.community.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommunityManageActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.ib_back)
	private TextView ib_back;// 返回

	@ViewInject(R.id.tv_set_manager)
	private TextView tv_set_manager;// 设置管理员
	@ViewInject(R.id.tv_set_form)
	private TextView tv_set_form;// 报名表设置
	@ViewInject(R.id.tv_invite_friend)
	private TextView tv_invite_friend;// 邀请好友
	@ViewInject(R.id.tv_apply_audit)
	private TextView tv_apply_audit;// 报名审核

	/**
	 * Reused by every click; each case overwrites it before starting its screen.
	 */
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_manage);
		ViewUtils.inject(this);
		init();
	}

	public void init() {
		tv_title.setText("社团管理");
	}

	/**
	 * One method serves all five ids, and the annotation binds it, so no setOnClickListener call
	 * is needed.
	 */
	@OnClick({ R.id.tv_set_manager, R.id.tv_set_form, R.id.tv_invite_friend,
			R.id.tv_apply_audit, R.id.ib_back })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_set_manager:
			intent = new Intent(CommunityManageActivity.this,
					CommunitySetManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_set_form:
			intent = new Intent(CommunityManageActivity.this,
					CommunityApplyFormActivity2.class);
			startActivity(intent);
			break;
		case R.id.tv_apply_audit:
			intent = new Intent(CommunityManageActivity.this,
					CommunityApplyAuditActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_back:
			finish();
			break;
		}
	}

}
