/*
 * Shows the signed-in user's "mine" page, with avatar, nickname, ID, task count and 果币 balance,
 * plus buttons that open the related screens. Each time the fragment resumes, a logged-in user
 * gets a fresh load of the profile; otherwise the login screen opens. Loading runs on a background
 * thread that posts the parsed JSON, or a not-logged-in signal, to `handler`. The handler updates
 * the views and writes the avatar URL and nickname back to `UserManager`. A server ResultCode of
 * -9999, or a 4000 result from the settings screen, opens login and sends the host activity home.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.forum.ForumUserHomeActivity;
import com.jy.heguo.activity.mine.guobi.MineGuobiActivity;
import com.jy.heguo.activity.mine.setting.MineSettingActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements OnClickListener {
	private RoundImageView avatarImgView;
	private TextView nickNameTxt, idTxt, taskTxt, guobiTxt;
	private ImageButton settingIB;
	private Button taskBtn, guobiBtn, personProfileBtn, realNameAuthBtn, applyBtn, collectBtn;
	private LinearLayout userLayout;
	private Button btn_mine_shop;
	private ImageLoader imgLoader;
	private Button btn_mine_school;
	
	/**
	 * The `what` code `toLoadData` sends when the server reports ResultCode -9999. Case 1 in
	 * `handler` means a successful load.
	 */
	private static final int HANDLER_NOT_LOGIN = 100;
	
	/**
	 * A `Handler` built without a `Looper` binds to the thread that builds the fragment. The
	 * loader thread posts here so that all view updates happen on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, so the spinner shown by `toLoadData` is hidden on success
			// and on the not-logged-in path.
			hideProgress();
			
			switch(msg.what) {
			case HANDLER_NOT_LOGIN:
				toLogout();
				break;
				
			case 1:// 刷新数据
				JSONObject rootJson = (JSONObject) msg.obj;
				// The suffix is added to the server's HeadPhoto value. For example, "a.jpg"
				// becomes "a.jpg?imageView2/5/w/200", and that suffixed URL is both stored and
				// displayed.
				String avatarUrl = rootJson.optString("HeadPhoto") + "?imageView2/5/w/200";
				UserManager.setHeadPhoto(activity, avatarUrl);
				imgLoader = ImageLoader.getInstance(getActivity());
				imgLoader.DisplayImage(avatarUrl, avatarImgView);
				String nickName = JSONObjectUtils.optString(rootJson, "NickName", "");
				UserManager.setUserNickName(activity, nickName);
				
				// The label is read back from `UserManager` after the nickname from the response
				// has been saved.
				nickNameTxt.setText(UserManager.getNickName(activity));
				
				// InviteCode is shown as the ID. If the field is absent the label reads "ID:0".
				idTxt.setText("ID:" + rootJson.optInt("InviteCode", 0));
				// The raw TaskNumber string is shown as sent, falling back to "+0".
				taskTxt.setText(rootJson.optString("TaskNumber", "+0"));
				// For a GoldNumber of 12 the label reads "果币 12 枚". A missing field gives "果币 0
				// 枚".
				guobiTxt.setText("果币 " + rootJson.optString("GoldNumber", "0") + " 枚");
				
				UserManager.setHeadPhoto(activity, avatarUrl);
				UserManager.setUserNickName(activity, UserManager.getNickName(activity));
				
				
				// Called only after the stored head photo and nickname have been updated above.
				UserManager.toModifyAvatar(activity);
				UserManager.toModifyInfo(activity);
				break;
			}
		};
	};
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		super.onCreateView();
		
		// The layout is inflated with no parent, so no parent layout params apply. The
		// MATCH_PARENT params below make the root fill its container.
		View view = inflater.inflate(R.layout.mine_fragment, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		
		initViews(view);
		
		return view;
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Checked on every resume, so the page reloads whenever the user comes back from another
		// screen.
		if (UserManager.isLogined(activity)) {
			toLoadData();
		} else {
			toLogout();
		}
	}
	
	private void initViews(View view) {
		avatarImgView = (RoundImageView) view.findViewById(R.id.img_advata);
		// Converts 45dp to pixels for the avatar's corner radius.
		avatarImgView.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
		nickNameTxt = (TextView) view.findViewById(R.id.txt_nick_name);
		idTxt = (TextView) view.findViewById(R.id.txt_id);
		taskTxt = (TextView) view.findViewById(R.id.txt_task);
		guobiTxt = (TextView) view.findViewById(R.id.btn_guobi);
		
		
		settingIB = (ImageButton) view.findViewById(R.id.ib_setting);
		settingIB.setOnClickListener(new MineSettingOnClickListener());
		
		userLayout = (LinearLayout) view.findViewById(R.id.lyout_user);
		userLayout.setOnClickListener(new MineUserLayoutOnClickListener());
		
		taskBtn = (Button) view.findViewById(R.id.btn_task);
		taskBtn.setOnClickListener(new MineTaskOnClickListener());
		
		guobiBtn = (Button) view.findViewById(R.id.btn_guobi);
		guobiBtn.setOnClickListener(new MineGuobiOnClickListener());
		
		personProfileBtn = (Button) view.findViewById(R.id.btn_mine_person_profile);
		personProfileBtn.setOnClickListener(new MinePersonProfileOnClickListener());
		
		realNameAuthBtn = (Button) view.findViewById(R.id.btn_mine_realname_auth);
		realNameAuthBtn.setOnClickListener(new MineRealNameAuthOnClickListener());
		
		applyBtn = (Button) view.findViewById(R.id.btn_mine_apply);
		applyBtn.setOnClickListener(new MineApplyOnClickListener());
		
		collectBtn = (Button) view.findViewById(R.id.btn_mine_collect);
		collectBtn.setOnClickListener(new MineCollectOnClickListener());
		
		btn_mine_shop = (Button) view.findViewById(R.id.btn_mine_shop);
		// Only the shop and school buttons use the fragment's own `onClick`. The other buttons
		// each get their own listener class.
		btn_mine_shop.setOnClickListener(this);
		
		btn_mine_school=(Button) view.findViewById(R.id.btn_mine_school);
		btn_mine_school.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3000 is the request code used to open settings. When settings returns 4000, the same
		// steps as toLogout follow.
		if (requestCode == 3000 && resultCode == 4000) {
			Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
			
			((MainFragmentActivity)getActivity()).toHomeActivity();
		}
	}
	
	private void toLoadData() {
		showProgress();
		
		// The HTTP call runs off the main thread. Results come back through `handler` or
		// `baseHandler`.
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(getActivity()));
					// Posts this user's MemberId to the member profile endpoint.
					HashMap<String, Object> resultMap = HttpUtils.post("Member/PostMemberMy", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(1, rootJson).sendToTarget();
					} else {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// Only -9999 triggers the logout path. Any other ResultCode, including the
						// -1001 used when the field is missing, sends nothing to `handler`.
						int resultCode = rootJson.optInt("ResultCode", -1001);
						if (resultCode == -9999) {
							handler.obtainMessage(HANDLER_NOT_LOGIN).sendToTarget();
							// The stored user id is set to -1000 after the not-logged-in message
							// is queued.
							UserManager.setUserId(activity, -1000);
						}
					}
				} catch (Exception e) {
					// Any exception, including a failed cast or a null response, is reported to
					// the base class's handler as message 201.
					baseHandler.sendEmptyMessage(201);
				}
			}
		}.start();
	}
	
	/**
	 * Casts the host to `MainFragmentActivity`, so this fragment must be hosted by that activity
	 * or the cast fails.
	 */
	private void toLogout() {
		Intent intent = new Intent(activity, LoginActivity.class);
		startActivity(intent);
		
		((MainFragmentActivity)getActivity()).toHomeActivity();
	}

	private class MineSettingOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineSettingActivity.class);
			// Request code 3000 is what `onActivityResult` matches to detect a logout from
			// settings.
			startActivityForResult(intent, 3000);
		}
		
	}
	
	private class MineUserLayoutOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ForumUserHomeActivity.class);
			// The member id is passed as a decimal string under the "id" extra.
			intent.putExtra("id", UserManager.getMemberId(activity) + "");
			startActivity(intent);
		}
		
	}
	
	private class MineTaskOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineTaskActivity.class);
			startActivity(intent);
		}
		
	}
	
	private class MineGuobiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineGuobiActivity.class);
			startActivity(intent);
		}
		
	}
	
	private class MinePersonProfileOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MinePersonalProfileEditorActivity.class);
			startActivity(intent);
		}
		
	}
	
	private class MineRealNameAuthOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineRealNameAuthActivity.class);
			startActivity(intent);
		}
		
	}
	
	private class MineApplyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineApplyActivity.class);
			startActivity(intent);
		}
		
	}

	private class MineCollectOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MineCollectActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	public void onClick(View v) {

		if (v == btn_mine_shop) {//我的-商店
			Intent intent = new Intent(activity, MineShopActivity.class);
			startActivity(intent);
		}else if (v == btn_mine_school) {
			Intent intent = new Intent(activity, MineSchoolActivity.class);
			startActivity(intent);
		}
		
	}
}
