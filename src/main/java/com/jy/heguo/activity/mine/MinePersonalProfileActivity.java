/*
 * Shows a read-only profile for the member whose id arrives in the "userId` extra. When the
 * activity is created it starts a background thread that posts this id, with the viewer's own
 * member id, to the personal-info URL. The thread then hands the response's "data" object to
 * `handler`, which fills the avatar and the text fields on the main thread.
 */
package com.jy.heguo.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class MinePersonalProfileActivity extends BaseActivity {
	@ViewInject(R.id.img_advata) RoundImageView imgAdvata;
	
	@ViewInject(R.id.txt_name) TextView txtName;
	@ViewInject(R.id.txt_id) TextView txtId;
	
	@ViewInject(R.id.city) TextView city;
	@ViewInject(R.id.school) TextView school;
	@ViewInject(R.id.xueyuan) TextView xueyuan;
	@ViewInject(R.id.zhuanye) TextView zhuanye;
	@ViewInject(R.id.ruxuenian) TextView ruxuenian;
	
	@ViewInject(R.id.sign) TextView sign;
	@ViewInject(R.id.exper) TextView exper;
	@ViewInject(R.id.intro) TextView intro;
	
	private String userId;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgress();
			
			switch (msg.what) {
			case 1:
				JSONObject obj = (JSONObject) msg.obj;
				
				// The corner radius is set on each load, converting 45dp to pixels.
				imgAdvata.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
				ImageLoaderUtils.DisplayImageDefault80(obj.optString("headPhoto"), imgAdvata);
				txtName.setText(obj.optString("nickName"));
				// A missing memberId shows "ID: 0".
				txtId.setText("ID: " + obj.optInt("memberId"));
				
				city.setText(obj.optString("cityName"));
				school.setText(obj.optString("schoolName"));
				zhuanye.setText(obj.optString("professsional"));
				// `schoolday` is read as an int and turned into text, so an absent value shows
				// "0".
				ruxuenian.setText(obj.optInt("schoolday") + "");
				sign.setText(obj.optString("signature"));
				exper.setText(obj.optString("work"));
				intro.setText(obj.optString("detail"));
				xueyuan.setText(obj.optString("departmentName"));
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_profile_activity);
		
		ViewUtils.inject(this);
		
		// `getStringExtra` gives null when the caller passes no "userId". That null is then sent
		// as the "id" parameter.
		userId = getIntent().getStringExtra("userId");
		toLoadData();
	}
	
	private void toLoadData() {
		showProgress();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					// A negative local member id is sent as an empty userID. Otherwise the id is
					// sent as its decimal string.
					if (UserManager.getMemberId(activity) < 0) {
						params.put("userID", "");
					} else {
						params.put("userID", UserManager.getMemberId(activity) + "");
					}
					// "id" is the profile being viewed, and "userID" is the viewer.
					params.put("id", userId);
					
					HashMap<String, Object> resultMap = HttpUtils.postCommon(getString(R.string.URL_queryPersonalInfo), params, activity);
					// A response that is not a success posts nothing, so `handler` never runs for
					// it.
					if (isSuccessResponseCommon(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// `getJSONObject` throws when "data" is missing. The catch below then
						// sends message 201.
						JSONObject dataJson = rootJson.getJSONObject("data");
						handler.obtainMessage(1, dataJson).sendToTarget();
					}
				} catch (Exception e) {
					LogUtils.e("heguo", e);
					baseHandler.sendEmptyMessage(201);
				}
			}
		}).start();
	}
}
