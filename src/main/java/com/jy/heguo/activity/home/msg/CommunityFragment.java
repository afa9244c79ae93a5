/*
 * Shows a messages hub. On every resume it posts the logged-in member's ID to the queryNews URL on
 * a worker thread, parses the response's data array into MsgInitBean objects and passes them
 * through handler back to the thread that built the fragment, where toInitData restyles three
 * summary rows. A bean's position in the array, not any of its fields, decides which row it
 * updates, so the server's order matters. Taps on the seven rows only open other screens, and a
 * user who is not logged in is sent to login while the host switches to home instead of loading.
 */
package com.jy.heguo.activity.home.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.mine.MineShopActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.MsgInitBean;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.communit_replyzan)
	RelativeLayout communitReplyzan;
	@ViewInject(R.id.my_school)
	RelativeLayout my_school;
	@ViewInject(R.id.my_shop)
	RelativeLayout my_shop;
	@ViewInject(R.id.communit_system)
	RelativeLayout communitSystem;
	@ViewInject(R.id.communit_assert)
	RelativeLayout communitAssert;
	@ViewInject(R.id.communit_chat)
	RelativeLayout communitChat;
	@ViewInject(R.id.communit_blacklist)
	RelativeLayout communitBlacklist;
	
	@ViewInject(R.id.img1)
	ImageView img1;
	@ViewInject(R.id.img2)
	ImageView img2;
	@ViewInject(R.id.img3)
	ImageView img3;
	@ViewInject(R.id.img4)
	ImageView img4;
	@ViewInject(R.id.img5)
	ImageView img5;
	
	@ViewInject(R.id.replyTv)
	TextView replyTv;
	@ViewInject(R.id.replyPoint)
	ImageView replyPoint;
	@ViewInject(R.id.systemTv)
	TextView systemTv;
	@ViewInject(R.id.systemPoint)
	ImageView systemPoint;
	@ViewInject(R.id.assitTv)
	TextView assitTv;
	@ViewInject(R.id.assitPoint)
	ImageView assitPoint;
	
	/**
	 * Runs on the looper of the thread that created the fragment, so toInitData can touch views.
	 * Every message first hides the progress shown by toLoadData, and only what 1, whose obj is
	 * the parsed list, changes the rows.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 1:
				ArrayList<MsgInitBean> beans = (ArrayList<MsgInitBean>) msg.obj;
				toInitData(beans);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView();
		View view = inflater.inflate(R.layout.activity_communication, null);
		ViewUtils.inject(this, view);
		initViews(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreateView refreshes the rows each time the user returns
		// from one of the screens opened in onClick.
		toLoadData();
	}

	private void toLoadData() {
		// The cast assumes the host activity is MainFragmentActivity. Returning early also skips
		// showProgress, so no progress is left waiting for a handler message.
		if (UserManager.isNotLogined(activity)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			((MainFragmentActivity) getActivity()).toHomeActivityFromMsg();
			return;
		}
		showProgress();
		// The HTTP call is made off the main thread, and it reports back only through handler or
		// through baseHandler's 201.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// The member ID is sent as a string by appending an empty string.
					params.put("userID", UserManager.getMemberId(activity) + "");
					HashMap<String, Object> resultMap = HttpUtils
							.postCommon(getString(R.string.URL_queryNews), params,activity);
					// When the response is not a success nothing is posted, so the rows keep their
					// previous state.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						String data = json.optString("data");
						ArrayList<MsgInitBean> msgInitBeans = getGson().fromJson(data,
								new TypeToken<ArrayList<MsgInitBean>>() {
								}.getType());
						handler.obtainMessage(1,msgInitBeans).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}

	private void initViews(View view) {
		communitAssert.setOnClickListener(this);
		communitSystem.setOnClickListener(this);
		communitChat.setOnClickListener(this);
		communitReplyzan.setOnClickListener(this);
		communitBlacklist.setOnClickListener(this);
		my_school.setOnClickListener(this);
		my_shop.setOnClickListener(this);
	}
	
	/**
	 * Index 0 drives the assit row, index 1 the system row and index 2 the reply row. An empty
	 * list leaves all rows unchanged, and beans past index 2 are ignored. In each row a flag of 1
	 * gives red text and a visible point, while any other flag gives gray text and a hidden point.
	 */
	protected void toInitData(ArrayList<MsgInitBean> beans) {
		for (int i = 0; i < beans.size(); i++) {
				MsgInitBean bean = beans.get(i);
				if(i==0){
					// For the assit row a bean with empty content is skipped, so that row keeps
					// whatever it showed before.
					if(!TextUtils.isEmpty(bean.getContent())){
						if(bean.getFlag()==1){
							assitTv.setText("您收到新的回复信息");
							assitTv.setTextColor(getResources().getColor(R.color.normal_red));
							assitPoint.setVisibility(View.VISIBLE);
						}else{
							assitTv.setText("暂时没有新的回复信息");
							assitTv.setTextColor(getResources().getColor(R.color.normal_gray_2));
							assitPoint.setVisibility(View.GONE);
						}
					}
				}
				if(i==1){
					if(bean.getFlag()==1){
						systemPoint.setVisibility(View.VISIBLE);
						systemTv.setTextColor(getResources().getColor(R.color.normal_red));
						systemTv.setText("有新的系统消息");
					}else{
						systemTv.setText("暂时没有新的系统消息");
						systemTv.setTextColor(getResources().getColor(R.color.normal_gray_2));
						systemPoint.setVisibility(View.GONE);
					}
				}
				if(i==2){
					if(bean.getFlag()==1){
						// Only the reply row shows the bean's own content; the other rows use
						// fixed text.
						replyTv.setText(bean.getContent());
						replyTv.setTextColor(getResources().getColor(R.color.normal_red));
						replyPoint.setVisibility(View.VISIBLE);
					}else{
						replyTv.setText("暂时没有关于您的消息");
						replyTv.setTextColor(getResources().getColor(R.color.normal_gray_2));
						replyPoint.setVisibility(View.GONE);
					}
				}
		}
	}

	@Override
	public void onClick(View v) {
		// Matches by identity against the injected rows; a view that matches none of them does
		// nothing.
		if(v==communitReplyzan){
			Intent intent = new Intent(activity,ReplyActivity.class);
			startActivity(intent);
		}else if(v==communitBlacklist){
			Intent intent = new Intent(activity,CommunityBlackListActivity.class);
			startActivity(intent);
		}else if(v==communitSystem){
			Intent intent = new Intent(activity,CommunitySystemInfoListActivity.class);
			startActivity(intent);
		}else if(v==communitAssert){
			Intent intent = new Intent(activity,CommunityAssitActivity.class);
			startActivity(intent);
		}else if(v==my_school){
			Intent intent = new Intent(activity,CommunitySchoolActivity.class);
			startActivity(intent);
		}else if(v==communitChat){
			Intent intent = new Intent(activity,CommunitySearchActivity.class);
			startActivity(intent);
		}else if(v==my_shop){
			Intent intent = new Intent(activity,MineShopActivity.class);
			startActivity(intent);
		}
	}
}
