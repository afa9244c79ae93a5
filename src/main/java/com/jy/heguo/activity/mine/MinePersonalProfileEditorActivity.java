/*
 * Loads, edits and saves the signed-in member's profile. On create, a background thread posts the
 * member id to Member/PostDetail, and the main-thread handler fills the form and keeps the
 * location ids and photo keys. Province, city, school and college are chosen in other activities
 * started for a result, and each confirmed reply clears the choices that depend on it. A picked
 * photo is compressed, turned upright from its EXIF data, shown, and uploaded with a token from
 * Qiniu/PostUptoken; the returned key replaces the avatar or student-card key, chosen by isAvatar.
 * Saving checks the form, copies it into fields, posts them to Member/PostUpdateDetail, then
 * updates the cached user and finishes with result 4007.
 */
package com.jy.heguo.activity.mine;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.DateUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageLoader;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.NormalActionSheet;
import com.jy.heguo.common.views.PictureActionSheet;
import com.lidroid.xutils.util.LogUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MinePersonalProfileEditorActivity extends BaseActivity {

	/**
	 * Tags passed to normalSheet.show and handed back to onItemSelected, so one listener can tell
	 * which list the returned position indexes.
	 */
	private static final int TYPE_ACTION_SHEET_SEX = 1;
	private static final int TYPE_ACTION_SHEET_EDUCATION = 2;
	/**
	 * Message codes for the outer handler: the first carries the Member/PostDetail JSON, the
	 * second the Member/PostUpdateDetail JSON.
	 */
	private static final int HANDLER_LOAD_SUCCESS = 100;
	private static final int HANDLER_MODIFY_SUCCESS = 101;

	private PictureActionSheet popWindow;// 弹出窗口
	private NormalActionSheet normalSheet;
	/**
	 * Sent as is by the save request; zero means nothing is chosen, which toChangeCity and
	 * toChangeDepartment refuse and toChangeSchool sends as an empty area.
	 */
	private int provinceId, cityId, schoolId, departmentId;// 选择省、市、学校、院系的ID
	/**
	 * Photo keys, not display URLs: loading stores the raw HeadPhoto and StudentCardPhoto values
	 * without the display suffix, a finished upload replaces one with the returned key, and both
	 * go back in the save request.
	 */
	private String avatarUploadURL, studentUploadURL;
	private RoundImageView avatarImgView;
	private EditText nickNameEt, nameEt, mobileEt, emailEt, collegeEt, majorEt,
			schoolDayEt, heightEt, weightEt, signatureEt, detailEt, workEt;
	private TextView authorTxt1, authorTxt2, authorTxt3;
	private Button sexBtn, provinceBtn, cityBtn, schoolBtn, educationBtn;
	private ImageView studentImg;
	/**
	 * The field last tapped through toEditTextClick; the 3004 result writes its new text back into
	 * this same field.
	 */
	private EditText writingEt;
	/**
	 * Each entry holds "name", the shown text, and "id", the value sent to the server; the action
	 * sheet reports only a list position.
	 */
	private ArrayList<HashMap<String, String>> sexList, educationList;
	/**
	 * Set just before the picture sheet opens and read again both when the picture returns and
	 * when its upload completes, so it decides which view is updated and which key the upload
	 * replaces.
	 */
	boolean isAvatar = false;
	/**
	 * Filled by toSave(View) on the main thread and read by the save thread and the modify-success
	 * handler. Only eduId starts as "", so if education matches no name and nothing was picked,
	 * Schooling is sent empty.
	 */
	private String nickName, name, sex, mobile, email, school, department, major,
			schoolDay, education, height, weight, signature, detail, work, eduId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_personal_profile_editor_activity);

		// initViews must run before loading, because the load handler writes into the views it
		// finds and uses the list it builds.
		initViews();
		toLoadData();
	}

	/** 初始化控件 */
	private void initViews() {
		// One sheet serves both photo targets; isAvatar decides where its result goes.
		popWindow = new PictureActionSheet(activity, false, 100, 100);
		popWindow.setResultImageSetListener(new ResultImageSetListener());
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());

		avatarImgView = (RoundImageView) findViewById(R.id.img_advatar);
		// The radius is given in dp and converted to pixels for the screen density.
		avatarImgView.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
		nickNameEt = (EditText) findViewById(R.id.et_nick_name);
		nameEt = (EditText) findViewById(R.id.et_name);
		sexBtn = (Button) findViewById(R.id.btn_sex);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		emailEt = (EditText) findViewById(R.id.et_email);
		provinceBtn = (Button) findViewById(R.id.btn_province);
		cityBtn = (Button) findViewById(R.id.btn_city);
		schoolBtn = (Button) findViewById(R.id.btn_school);
		collegeEt = (EditText) findViewById(R.id.et_college);
		majorEt = (EditText) findViewById(R.id.et_major);
		schoolDayEt = (EditText) findViewById(R.id.et_school_day);
		educationBtn = (Button) findViewById(R.id.btn_education);
		heightEt = (EditText) findViewById(R.id.et_height);
		weightEt = (EditText) findViewById(R.id.et_weight);
		signatureEt = (EditText) findViewById(R.id.et_signature);
		detailEt = (EditText) findViewById(R.id.et_detail);
		workEt = (EditText) findViewById(R.id.et_work);
		authorTxt1 = (TextView) findViewById(R.id.txt_author_1);
		authorTxt2 = (TextView) findViewById(R.id.txt_author_2);
		authorTxt3 = (TextView) findViewById(R.id.txt_author_3);
		studentImg = (ImageView) findViewById(R.id.img_studentImg);

		// Ids 0 to 4 are the same Schooling codes the load handler turns back into these names.
		if (educationList == null) {
			educationList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", "专科");
			params.put("id", "0");
			educationList.add(params);
			params = new HashMap<String, String>();
			params.put("name", "本科");
			params.put("id", "1");
			educationList.add(params);
			params = new HashMap<String, String>();
			params.put("name", "硕士");
			params.put("id", "2");
			educationList.add(params);
			params = new HashMap<String, String>();
			params.put("name", "博士");
			params.put("id", "3");
			educationList.add(params);
			params = new HashMap<String, String>();
			params.put("name", "其他");
			params.put("id", "4");
			educationList.add(params);
		}
	}

	/** 设置头像 */
	public void toSetAvatar(View view) {
		isAvatar = true;
		popWindow.show(activity, view);
	}

	/** 设置学生证照片 */
	public void toSetStudentImg(View view) {
		isAvatar = false;
		popWindow.show(activity, view);
	}

	/** 编辑器 */
	public void toEditTextClick(View view) {
		// The tapped view must be an EditText with a hint and a content description; these go to
		// the editor screen as hint and title, with the current text as content.
		writingEt = (EditText) view;
		Intent intent = new Intent(this, MinePersonalProfileEditorAddActivity.class);
		intent.putExtra("etId", view.getId());
		intent.putExtra("hint", writingEt.getHint().toString());
		intent.putExtra("title", writingEt.getContentDescription().toString());
		intent.putExtra("content", writingEt.getText().toString());
		// Request 3004; onActivityResult copies text back only when the result code is 4002.
		startActivityForResult(intent, 3004);
	}

	/** 选择性别 */
	public void toChangeSex(View view) {
		// Built on first use; ids 1 and 2 match the Sex codes, which toSave(View) derives from the
		// button text.
		if (sexList == null) {
			sexList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", "男");
			params.put("id", "1");
			sexList.add(params);
			params = new HashMap<String, String>();
			params.put("name", "女");
			params.put("id", "2");
			sexList.add(params);
		}
		normalSheet.show(view, sexList, TYPE_ACTION_SHEET_SEX);
	}

	/** 选择省 */
	public void toChangeProvince(View view) {
		Intent intent = new Intent(this, MinePersonalProfileEditorProvinceActivity.class);
		startActivityForResult(intent, 3007);
	}

	/** 选择市 */
	public void toChangeCity(View view) {
		// The city list needs a province; provinceId 0 means none was loaded or chosen.
		if (provinceId == 0) {
			ToastUtils.showNormalToast(activity, "请先选择省!", false);
			return;
		}
		Intent intent = new Intent(this, MinePersonalProfileEditorCityActivity.class);
		intent.putExtra("provinceId", provinceId);
		startActivityForResult(intent, 3008);
	}
	
	/** 选择学校 */
	public void toChangeSchool(View view) {
		Intent intent = new Intent(this, MinePersonalProfileEditorSchoolActivity.class);
		// With no city, the school picker gets an empty areaId instead of "0".
		intent.putExtra("areaId", cityId == 0 ? "" : String.valueOf(cityId));
		startActivityForResult(intent, 3005);
	}

	/** 选择学院 */
	public void toChangeDepartment(View view) {
		// The college list needs a school; schoolId 0 means none was loaded or chosen.
		if (schoolId == 0) {
			ToastUtils.showNormalToast(activity, "请先选择学校!", false);
			return;
		}
		Intent intent = new Intent(this, MinePersonalProfileEditorDepartmentActivity.class);
		intent.putExtra("schoolId", schoolId);
		startActivityForResult(intent, 3006);
	}

	/** 选择入学时间 */
	public void toChangeSchoolDay(View view) {
		showYearPicker();
	}

	/** 选择学历 */
	public void toChangeEducation(View view) {
		normalSheet.show(view, educationList, TYPE_ACTION_SHEET_EDUCATION);
	}

	/** 点击保存 */
	public void toSave(View view) {
		nickName = nickNameEt.getText().toString();
		
		/** 验证昵称 **/
		if (StringUtils.isNotBlank(nickName)) {
			if (nickName.length() < 2 || nickName.length() > 10) {
				ToastUtils.showNormalToast(activity, "请输入2-10个字符!", false);
				return;
			}
		}
		
		name = nameEt.getText().toString();
		sex = sexBtn.getText().toString();
		// Maps the button text to its code: "男" gives "1", any other non-blank text gives "2", and
		// blank text stays blank.
		if (StringUtils.isNotBlank(sex)) {
			sex = "男".equals(sex) ? "1" : "2";
		}
		mobile = mobileEt.getText().toString();
		// Each failed check shows a toast and returns before any request is sent.
		if (!StringUtils.isMobile(mobile)) {
			ToastUtils.showNormalToast(activity, "请输入正确的手机号!", false);
			return;
		}

		/** 验证email **/
		email = emailEt.getText().toString();
		if (!StringUtils.isEmail(email)) {
			ToastUtils.showNormalToast(activity, "请输入正确的邮箱!", false);
			return;
		}
		
		school = schoolBtn.getText().toString();
		department = collegeEt.getText().toString();
		major = majorEt.getText().toString();
		schoolDay = schoolDayEt.getText().toString();
		education = educationBtn.getText().toString();
		// Turns the shown name back into its id, e.g. "硕士" gives "2"; no match leaves eduId at its
		// last value.
		for (HashMap<String, String> eduMap : educationList) {
			if (education.equals(eduMap.get("name"))) {
				eduId = eduMap.get("id");
			}
		}
		height = heightEt.getText().toString();
		// A blank height or weight is sent as "0".
		height = StringUtils.isBlank(height) ? "0" : height;
		weight = weightEt.getText().toString();
		weight = StringUtils.isBlank(weight) ? "0" : weight;
		signature = signatureEt.getText().toString();
		detail = detailEt.getText().toString();
		work = workEt.getText().toString();
		// Every field above must be set first, because the save thread reads them instead of the
		// views.
		toSave();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 3001 to 3003 are forwarded to the picture sheet; the last two are skipped
		// when no data comes back.
		if (requestCode == 3001) {
			popWindow.onActivityResultWithCamera();
		} else if (requestCode == 3002) {
			if (null != data) {
				popWindow.onActivityResultWithAlbuma(data);
			}
		} else if (requestCode == 3003) {
			if (null != data) {
				popWindow.onActivityResultWithCropper(data);
			}
		} else if (requestCode == 3004) {
			// Each picker answers with its own result code, 4002 to 4006; any other code leaves
			// the form as it was.
			if (resultCode == 4002) {
				String content = data.getStringExtra("content");
				writingEt.setText(content);
			}
		} else if (requestCode == 3005) {
			// A new school clears the college id and text, so an old college can't be saved with a
			// new school.
			if (resultCode == 4003) {
				schoolId = data.getIntExtra("schoolId", 0);
				String schoolName = data.getStringExtra("schoolName");
				schoolBtn.setText(schoolName);
				departmentId = 0;
				collegeEt.setText("");
			}
		} else if (requestCode == 3006) {
			if (resultCode == 4004) {
				departmentId = data.getIntExtra("departmentId", 0);
				String departmentName = data.getStringExtra("departmentName");
				collegeEt.setText(departmentName);
			}
		} else if (requestCode == 3007) {
			// A new province clears the city id and text; school and college are left as they
			// were.
			if (resultCode == 4005) {
				provinceId = data.getIntExtra("provinceId", 0);
				cityId = 0;
				provinceBtn.setText(data.getStringExtra("provinceName"));
				cityBtn.setText("");
			}
		} else if (requestCode == 3008) {
			// A new city discards the old school and college choice: their ids and shown text.
			if (resultCode == 4006) {
				cityId = data.getIntExtra("cityId", 0);
				schoolId = 0;
				departmentId = 0;
				cityBtn.setText(data.getStringExtra("cityName"));
				schoolBtn.setText("");
				collegeEt.setText("");
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so it runs on that thread's
	 * looper and the worker threads hand it results for the views. Every message first hides the
	 * progress shown before the request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_SUCCESS: {
				JSONObject rootJson = (JSONObject) msg.obj;
				nickNameEt.setText(JSONObjectUtils.optString(rootJson, "NickName", ""));
				nameEt.setText(JSONObjectUtils.optString(rootJson, "Name", ""));
				// A missing Sex defaults to "1" and shows "男"; any value but "1" shows "女".
				String sex = JSONObjectUtils.optString(rootJson, "Sex", "1");
				sexBtn.setText("1".equals(sex) ? "男" : "女");
				mobileEt.setText(JSONObjectUtils.optString(rootJson, "Mobile", ""));
				emailEt.setText(JSONObjectUtils.optString(rootJson, "Email", ""));
				provinceBtn.setText(JSONObjectUtils.optString(rootJson, "ProvinceName", ""));
				cityBtn.setText(JSONObjectUtils.optString(rootJson, "CityName", ""));
				schoolBtn.setText(JSONObjectUtils.optString(rootJson, "SchoolName", ""));
				collegeEt.setText(JSONObjectUtils.optString(rootJson, "DepartmentName", ""));
				majorEt.setText(JSONObjectUtils.optString(rootJson, "Professional", ""));
				schoolDayEt.setText(JSONObjectUtils.optString(rootJson, "Schoolday", ""));
				// An unknown or missing Schooling code leaves the education button's text as it
				// was.
				String schoolingId = JSONObjectUtils.optString(rootJson, "Schooling", "");
				if("0".equals(schoolingId)){
					educationBtn.setText("专科");
				}else if("1".equals(schoolingId)){
					educationBtn.setText("本科");
				}else if("2".equals(schoolingId)){
					educationBtn.setText("硕士");
				}else if("3".equals(schoolingId)){
					educationBtn.setText("博士");
				}else if("4".equals(schoolingId)){
					educationBtn.setText("其他");
				}
				heightEt.setText(JSONObjectUtils.optString(rootJson, "Height", "0"));
				weightEt.setText(JSONObjectUtils.optString(rootJson, "Weight", "0"));
				signatureEt.setText(JSONObjectUtils.optString(rootJson, "Signature", ""));
				detailEt.setText(JSONObjectUtils.optString(rootJson, "Detail", ""));
				workEt.setText(JSONObjectUtils.optString(rootJson, "Work", ""));
				String autonymvalidation = JSONObjectUtils.optString(rootJson, "Autonymvalidation", "");
				authorTxt1.setText(autonymvalidation);
				authorTxt2.setText(autonymvalidation);
				authorTxt3.setText(autonymvalidation);
				// Keeping the ids lets the pickers and the save request work without new choices,
				// e.g. SchoolId 12 lets toChangeDepartment open at once.
				provinceId = JSONObjectUtils.optInt(rootJson, "ProvinceId", 0);
				cityId = JSONObjectUtils.optInt(rootJson, "CityId", 0);
				schoolId = JSONObjectUtils.optInt(rootJson, "SchoolId", 0);
				departmentId = JSONObjectUtils.optInt(rootJson, "DepartmentId", 0);
				
				// The suffix goes only on the URL used for display; the stored key is read again
				// without it.
				String avatarURL = JSONObjectUtils.optString(rootJson, "HeadPhoto", "") 
						+ "?imageView2/5/w/200";
				if(StringUtils.isNotBlank(avatarURL)){
					avatarUploadURL = JSONObjectUtils.optString(rootJson, "HeadPhoto", "");
				}
				
				String studentURL = JSONObjectUtils.optString(rootJson, "StudentCardPhoto", "") 
						+ "?imageView2/5/w/200";
				if(StringUtils.isNotBlank(studentURL)){
					studentUploadURL = JSONObjectUtils.optString(rootJson, "StudentCardPhoto", "");
				}
				ImageLoader imageLoader = ImageLoader.getInstance(activity);
				imageLoader.DisplayImage(avatarURL, avatarImgView);
				imageLoader.DisplayImage(studentURL, studentImg);
				break;
			}
			case HANDLER_MODIFY_SUCCESS: {
				JSONObject rootJson2 = (JSONObject) msg.obj;
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(
						rootJson2, "ResultMessage", "修改成功!"), false);
				// 刷新头像与昵称
				// A blank nickname is not changed by the server, so the cached one stays.
				String nn = StringUtils.isBlank(nickName) ? UserManager.getNickName(activity) : nickName.trim();
				// Only the nickname and sex change in the cached user; member id, token and head
				// photo are read from UserManager and written back unchanged. sex is the "1" or
				// "2" code set by toSave(View).
				UserManager.setUserInfo(
						activity, 
						UserManager.getMemberId(activity), 
						nn, 
						UserManager.getToken(activity), 
						UserManager.getHeadPhoto(activity), 
						Integer.parseInt(sex));
				UserManager.toModifyInfo(activity);
				
				// Result 4007 tells the calling screen that the profile was saved.
				setResult(4007);
				finish();
				break;
			}
			default:
				break;
			}

		}
	};

	/** 加载数据 */
	private void toLoadData() {
		// The progress is hidden by whichever handler gets the next message; a thrown exception
		// goes to baseHandler as 201.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					HashMap<String, Object> resultMap = HttpUtils.post(
							"Member/PostDetail", params, activity);
					// A response that isSuccessResponse rejects sends no message, so the form
					// stays empty.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(HANDLER_LOAD_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();

	}

	/** 保存信息 */
	private void toSave() { 
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("MemberId", UserManager.getMemberId(activity));
					params.put("NickName", nickName);
					// Sends the stored keys: the loaded values, or the key of a finished upload.
					params.put("HeadPhoto", avatarUploadURL);
					params.put("Email", email);
					params.put("Name", name);
					params.put("SchoolId", schoolId);
					params.put("DepartmentId", departmentId);
					params.put("Professional", major);
					params.put("Sex", sex);
					params.put("ProvinceId", provinceId);
					params.put("CityId", cityId);
					params.put("Schoolday", schoolDay);
					params.put("Schooling", eduId);
					params.put("Signature", signature);
					params.put("Detail", detail);
					params.put("Work", work);
					params.put("StudentCardPhoto", studentUploadURL);
					params.put("Height", height);
					params.put("Weight", weight);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"Member/PostUpdateDetail", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						handler.obtainMessage(HANDLER_MODIFY_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}

	/** 选择年 */
	public void showYearPicker() {
		final Calendar localCalendar = Calendar.getInstance();
		String schoolDay = schoolDayEt.getText().toString();
		// A blank field opens the picker at 2015.
		if(StringUtils.isBlank(schoolDay)){
			schoolDay = "2015";
		}
		// The field text is parsed with the pattern "yyyy", so "2013" opens the picker on 2013.
		localCalendar.setTime(DateUtils.strToDate("yyyy", schoolDay));
		new YearPickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the year and month are written back, so the day keeps whatever the parsed
				// "yyyy" string gave it.
				localCalendar.set(Calendar.YEAR, year);
				localCalendar.set(Calendar.MONTH, monthOfYear);
				schoolDayEt.setText(DateUtils.clanderTodatetime(localCalendar));
			}
		}, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH),
				localCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * A DatePickerDialog whose title shows only the year, e.g. "2016年", updated on every change.
	 */
	public class YearPickerDialog extends DatePickerDialog {

		public YearPickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, DatePickerDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
			setTitle(year + "年");
			// 隐藏月、日两列，只保留年
			((ViewGroup)((ViewGroup)getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			((ViewGroup)((ViewGroup)getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
		}
		
		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			super.onDateChanged(view, year, month, day);
			setTitle(year + "年");
		}
	}
	
	/** 读取照片的EXIF信息，判断需要旋转的角度 */
	@Override
	public int getBitmapDegree(String path) {
		int degree = 0;  
		try {  
			// 从指定路径下读取图片，并获取其EXIF信息  
			ExifInterface exifInterface = new ExifInterface(path);  
			// 获取图片的旋转信息  
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);  
			switch (orientation) {  
			case ExifInterface.ORIENTATION_ROTATE_90:  
			degree = 90;  
			break;  
			case ExifInterface.ORIENTATION_ROTATE_180:  
			degree = 180;  
			break;  
			case ExifInterface.ORIENTATION_ROTATE_270:  
			degree = 270;  
			break;  
			} 
		} catch (IOException e) {  
			LogUtils.e("heguo", e);  
		}  
		return degree;
		
	}
	
	/** 工具方法-按角度旋转Bitmap */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {  
		Bitmap returnBm = null;  
		// 根据旋转角度，生成旋转矩阵  
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);  
		  
		try {  
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片 
			  
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);  
		} catch (OutOfMemoryError e) {  
		}  
		if (returnBm == null) {  
			returnBm = bm;  
		}  
		// When a new bitmap was made, the input is recycled, so callers must use only the returned
		// bitmap.
		if (bm != returnBm) {  
			bm.recycle();  
		}  
		return returnBm;  
	}

	private class ResultImageSetListener implements PictureActionSheet.IResultImageSetListener {

		/**
		 * Reuses the value 100, which is safe from clashes because only uploadHandler ever receives it,
		 * never the outer handler.
		 */
		private static final int HANDLER_UPLOAD_IMG = 100;
		/**
		 * Path of the latest picked image; uploadHandler reads it when the token arrives, so a
		 * second pick before then uploads the newer file.
		 */
		private String imagePath;

		@Override
		public void setImage(Bitmap bitmap) {
		}

		@Override
		public void toImageCropper(String imagePath) {
			this.imagePath = imagePath;
			// The degree is read from the file before saveBitmap writes the rotated bitmap back to
			// the same path, the file that is uploaded.
			int degree = getBitmapDegree(imagePath);
			ImageUtils imgUtils = new ImageUtils();
			Bitmap bitmap = imgUtils.compressPhoto(imagePath, 8);
			// If compressPhoto gives null, nothing is shown, saved or uploaded.
			if (bitmap != null) {
				bitmap = rotateBitmapByDegree(bitmap, degree);
				imgUtils.saveBitmap(bitmap, imagePath);
				if(isAvatar){
					avatarImgView.setImageBitmap(bitmap);
				}else{
					studentImg.setImageBitmap(bitmap);
				}
				toLoadToken();
			}
		}

		/**
		 * Gets the token JSON from the toLoadToken thread and starts the upload of imagePath with
		 * it on the main thread.
		 */
		Handler uploadHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HANDLER_UPLOAD_IMG:
					JSONObject rootJson = (JSONObject) msg.obj;
					// A missing Uptoken becomes "".
					String uptoken = JSONObjectUtils.optString(rootJson, "Uptoken", "");
					HttpUtils.sendUploadPost(imagePath, uptoken,
							new UpCompletionHandler() {
								public void complete(
										String key,
										ResponseInfo info,
										JSONObject response) {
									// The progress shown by toLoadToken is hidden only here, when
									// the upload reports back.
									hideProgress();
									if (response == null) { // a failed upload keeps the old photo
										return;
									}
									if(isAvatar){
										// The "key" of the response becomes the HeadPhoto or
										// StudentCardPhoto value sent on save; isAvatar is read
										// now, not when the picture was picked.
										avatarUploadURL = response.optString("key");
									}else{
										studentUploadURL = response.optString("key");	
									}
								}
							});
					break;
				}
			};
		};
		
		private void toLoadToken(){
			showProgress();
			new Thread() {
				public void run() {
					try {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("Bucket", "homeadmin");
						HashMap<String, Object> resultMap = HttpUtils.post(
								"Qiniu/PostUptoken", params, activity);
						// The result isn't checked with isSuccessResponse; whatever JSON comes
						// back goes to uploadHandler.
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						uploadHandler.obtainMessage(HANDLER_UPLOAD_IMG, rootJson).sendToTarget();
					} catch (Exception e) {
						// Any exception, including one from a missing result map, goes to
						// baseHandler as 201, and the upload never starts.
						baseHandler.sendEmptyMessage(201);
					}

				};
			}.start();
		}
	}

	/** 监听选择下拉列表的按钮的选择项 */
	private class ResultItemSelectedListener implements
			NormalActionSheet.IResultItemSelectedListener {

		@Override
		public void onItemSelected(int tag, int pos) {
			HashMap<String, String> itemMap;
			switch (tag) {
			case TYPE_ACTION_SHEET_SEX:
				itemMap = sexList.get(pos);
				sexBtn.setText(itemMap.get("name"));
				break;
			case TYPE_ACTION_SHEET_EDUCATION:
				itemMap = educationList.get(pos);
				educationBtn.setText(itemMap.get("name"));
				eduId = itemMap.get("id");
				break;
			}
		}
	}
}
