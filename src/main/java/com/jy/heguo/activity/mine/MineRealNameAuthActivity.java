/*
 * Shows the member's real-name verification details and submits them. onCreate loads the saved
 * record on a worker thread. As message 1, the handler fills the text fields and keeps the school
 * id, department id and photo value for the next submit. toConfirm copies the name, sex, major and
 * start date from the fields, then posts them with the kept ids and photo; on success the handler
 * shows the server's message as a toast. The edit button opens the profile editor, and when it
 * returns with result 4007 the record is reloaded so the kept ids follow the edits.
 */
package com.jy.heguo.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.image.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/** 实名认证 */
@SuppressLint("HandlerLeak")
public class MineRealNameAuthActivity extends BaseActivity {
	/**
	 * Message code for a successful submit; loading uses code 1.
	 */
	private static final int HANDLER_CONN_VALIDATE_SUCCESS = 100;// 实名认证
	
	private EditText nameEt; // 姓名
	private EditText sexEt; // 性别
	private EditText schoolEt; // 毕业学校
	private EditText collegeEt;
	private EditText majorEt;// 专业
	private EditText schoolDayEt;
	
	private ImageView studentIdImgView;// 学生证
	
	private ImageLoader imgLoader;
	
	/**
	 * Set only from the loaded record, not from the school and college fields. Until a load
	 * succeeds, both ids and studentImgUrl are null and are posted that way.
	 */
	private String schoolId;// 毕业学校ID
	private String departmentId;// 毕业科系ID
	
	private String name;
	private String sex;
	private String major;
	private String schoolDay;
	private String studentImgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_realname_auth_activity);
		initViews();
		toLoadData();
	}
	
	private void initViews() {
		nameEt = (EditText) findViewById(R.id.et_name);
		sexEt = (EditText) findViewById(R.id.et_sex);
		schoolEt = (EditText) findViewById(R.id.et_school);
		collegeEt = (EditText) findViewById(R.id.et_college);
		majorEt = (EditText) findViewById(R.id.et_major);
		schoolDayEt = (EditText) findViewById(R.id.et_school_day);
		studentIdImgView = (ImageView) findViewById(R.id.img_student_id);
	}
	
	public void toEdit(View view) {
		Intent intent = new Intent(this, MinePersonalProfileEditorActivity.class);
		startActivityForResult(intent, 3009);
	}
	
	public void toRealNameRule(View view) {
		Intent intent = new Intent(this, CommonWebActivity.class);
		intent.putExtra("title", "实名认证特权");
		// The page address is the server_url string resource followed by the rules page path.
		intent.putExtra("url", getString(R.string.server_url) + "Pages/authenticationrules.html");
		startActivity(intent);
	}
	
	public void toConfirm(View view) {
		// The text is copied into fields here, on the UI thread, so the worker thread reads
		// strings and never touches views.
		name = nameEt.getText().toString();
		sex = sexEt.getText().toString();
		major = majorEt.getText().toString();
		schoolDay = schoolDayEt.getText().toString();
		
		toConfirm();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the editor's result code 4007 triggers a reload; any other return keeps the shown
		// data.
		if (requestCode == 3009
				&& resultCode == 4007) {
			toLoadData();
		}
	}
	
	/** 确认 */
	private void toConfirm() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(MineRealNameAuthActivity.this.activity));
					params.put("Name", name);
					// Sent as 1 when the field holds exactly "男", otherwise as 2, so empty or any
					// other text counts as 2.
					params.put("Sex", ("男".equals(sex)? 1: 2));
					// School and department go out as the ids kept from the last load; text typed
					// into those two fields is not sent.
					params.put("SchoolId", schoolId);
					params.put("DepartmentId", departmentId);
					params.put("Professional", major);
					params.put("Schoolday", schoolDay);
					// The photo value from the last load, without the thumbnail suffix.
					params.put("StudentCardPhoto", studentImgUrl);
					HashMap<String, Object> resultMap = HttpUtils
							.post("Autonymvalidation/PostAutonymvalidationModel",
									params, activity);
					// On a rejected response nothing reaches this handler; exceptions go to the
					// base handler.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap
								.get("json");
						handler.obtainMessage(HANDLER_CONN_VALIDATE_SUCCESS, rootJson)
								.sendToTarget();// 处理成功消息
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);// 处理异常信息
				}
			}
		}.start();
	}
	
	// 初始化数据
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(MineRealNameAuthActivity.this.activity));
					HashMap<String, Object> resultMap = HttpUtils
							.post("Autonymvalidation/PostGetAutonymvalidationDetail",
									params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap
								.get("json");
						handler.obtainMessage(1, rootJson).sendToTarget();// 处理成功消息
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);// 处理异常信息
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			JSONObject rootJson = null;
			switch (msg.what) {
			case HANDLER_CONN_VALIDATE_SUCCESS:
				rootJson = (JSONObject) msg.obj;
				// Falls back to the fixed text when the reply has no ResultMessage.
				ToastUtils.showNormalToast(activity,
						JSONObjectUtils.optString(rootJson, "ResultMessage",
								"实名认证成功!"), false);
				break;
			case 1:
				rootJson = (JSONObject) msg.obj;
				nameEt.setText(JSONObjectUtils.optString(rootJson, "Name", ""));
				sexEt.setText(JSONObjectUtils.optString(rootJson, "Sex", ""));
				schoolEt.setText(JSONObjectUtils.optString(rootJson,
						"SchoolName", ""));
				collegeEt.setText(JSONObjectUtils.optString(rootJson,
						"DepartmentName", ""));
				majorEt.setText(JSONObjectUtils.optString(rootJson,
						"Professional", ""));
				schoolDayEt.setText(JSONObjectUtils.optString(rootJson,
						"Schoolday", ""));
				// Kept for toConfirm, which sends them back as the school and department of the
				// submit.
				schoolId = JSONObjectUtils.optString(rootJson, "SchoolId", "");
				departmentId = JSONObjectUtils.optString(rootJson, "DepartmentId", "");
				
				String studentPhoto = JSONObjectUtils.optString(rootJson, "StudentCardPhoto", "");
				// Kept as it came back; only the shown image asks for the thumbnail.
				studentImgUrl = studentPhoto;
				// only load the image when a photo was returned
				if(StringUtils.isNotBlank(studentPhoto)) {
					imgLoader = ImageLoader.getInstance(activity);
					imgLoader.DisplayImage(studentImgUrl + "?imageView2/5/w/200", studentIdImgView);
				}
				break;
			}
		}
	};
}
