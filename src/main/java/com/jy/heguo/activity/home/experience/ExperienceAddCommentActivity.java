/*
 * Posts a comment, with an optional photo, on the item given by the launching Intent. Confirming
 * checks the text, then a background thread posts the fields and imgKey to
 * CommentMember/PostInsertCommentMember. On success, handler shows the server message, sets result
 * 4009 and finishes. The photo flow runs alongside it: the action sheet handles camera, album and
 * crop results and hands back a file path. That file is rotated by its EXIF angle, saved, shown,
 * and uploaded with a token fetched from Qiniu/PostUptoken. The returned key lands in imgKey, the
 * only state the two flows share.
 */
package com.jy.heguo.activity.home.experience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.JSONObjectUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageUtils;
import com.jy.heguo.common.views.PictureActionSheet;
import com.lidroid.xutils.util.LogUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发表常经验评论
 *
 */
public class ExperienceAddCommentActivity extends BaseActivity {
	
	/**
	 * 加载成功
	 */
	private static final int HANDLER_LOAD_SUCCESS = 100;
	
	private TextView titleTxt; // 标题栏文字
	private EditText contentEt; // 内容栏
	private ImageView addImg; // 照片按钮
	
	private PictureActionSheet popWindow;
	
	private String title;// 标题文字
	private String hint; // 内容栏提示文字
	
	private int experienceId; // 帖子id
	private int objectTypeId; // 对象类型
	private String replyMemberId; // 回复用户id
	private String content; // 评论内容
	/**
	 * Stays at its initial value until an upload completes; toConfirm sends whatever it holds at
	 * that moment, so confirming before the upload finishes sends no photo key.
	 */
	String imgKey=""; // 图片key
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_add_comment_activity);
		
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hint = intent.getStringExtra("hint");
		experienceId = intent.getIntExtra("experienceId", 0);
		// Missing extras fall back to 0 for the post id and 1 for the object type; title, hint and
		// ReplyMemberId may come back null.
		objectTypeId = intent.getIntExtra("ObjectTypeId", 1);
		replyMemberId = intent.getStringExtra("ReplyMemberId");
		
		initViews();
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews(){
		titleTxt = (TextView)findViewById(R.id.txt_title); // 标题
		
		contentEt = (EditText)findViewById(R.id.et_content);
		contentEt.setFocusableInTouchMode(true);
		contentEt.requestFocus();
		contentEt.setMinimumHeight(UnitUtils.getInstance(activity).dip2px(150)); // 设置最小高度
		
		contentEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		contentEt.addTextChangedListener(new TextWatcher(){ 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(count == 1){
					s.subSequence(start, start+count).toString();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		addImg = (ImageView)findViewById(R.id.img_add); // 添加图片
		
		titleTxt.setText(title);
		contentEt.setHint(hint);
		popWindow = new PictureActionSheet(activity, false, 100, 100);
		popWindow.setResultImageSetListener(new ResultImageSetListener());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the keyboard stays hidden even though initViews gave the content
		// field focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(ExperienceAddCommentActivity.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0); 
	}
	
	/**
	 * 确认按钮点击事件
	 * @param v
	 */
	public void toConfirm(View v){
		content = contentEt.getText().toString();
		// A blank comment stops here with a toast; only non-blank text reaches the network call.
		if(StringUtils.isBlank(content)){
			ToastUtils.showNormalToast(activity, "评论内容不能为空!", false);
		}else{
			toConfirm();
		}
	}
	
	private void toConfirm(){
		showProgress();
		
		new Thread(){
			@Override
			public void run() {
				try {
					// 设置参数
					HashMap<String, Object > params = new HashMap<String, Object>();
					params.put("CommentMemberId", UserManager.getMemberId(activity)); // 评论用户id
					params.put("ObjectId", experienceId); // 帖子id
					// ReplyMemberId is added only when it is present, so a comment on the post
					// itself carries no reply target.
					if(StringUtils.isNotBlank(replyMemberId)){
						params.put("ReplyMemberId", replyMemberId); // 回复的用户id
					}
					params.put("ObjectTypeId", objectTypeId); // 帖子类型
					params.put("CommentContent", content); // 评论内容
					params.put("CommenImage", imgKey); // 图片key
					
					HashMap<String, Object> resultMap = HttpUtils.post("CommentMember/PostInsertCommentMember", params, activity);
					// When isSuccessResponse is false, this thread posts no message; only an
					// exception goes to baseHandler, with code 201.
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						handler.obtainMessage(HANDLER_LOAD_SUCCESS, rootJson).sendToTarget();
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(201);
				}
			};
		}.start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Progress is hidden for any message before the switch; the caller receives 4009 as
			// the result code once the comment is posted.
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_SUCCESS:
				JSONObject rootJson = (JSONObject)msg.obj;
				ToastUtils.showNormalToast(activity, JSONObjectUtils.optString(rootJson, "ResultMessage", "评论成功!"), false);
				setResult(4009);
				finish();
				break;
				
			}
		};
	};
	
	/**
	 * 点击@按钮
	 * @param v
	 */
	public void toAt(View v){
		showAtFriendsDialog();
	}
	
	/**
	 * 显示@好友页面
	 */
	private void showAtFriendsDialog(){
		
	}
	
	/**
	 * 增加图片，显示菜单
	 * @param v
	 */
	public void toAddImg(View v){
		popWindow.show(activity, v);
	}
	
	/**
	 * 拍照结果返回
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 3001, 3002 and 3003 are forwarded to the action sheet as camera, album and
		// crop results; the album and crop cases are skipped when no data Intent comes back.
		if(requestCode == 3001){ // 拍照
			popWindow.onActivityResultWithCamera();
		}else if(requestCode == 3002){ // 相册选取
			if(data != null){
				popWindow.onActivityResultWithAlbuma(data);
			}
		}else if(requestCode == 3003){ // 剪切
			if(data!=null){
				popWindow.onActivityResultWithCropper(data);
			}
		}
	};
	
	/**
	 * Maps the EXIF orientation of the file at path to an angle: ROTATE_90 gives 90, ROTATE_180
	 * gives 180 and ROTATE_270 gives 270. Any other tag value, a missing tag, or an IOException
	 * while reading gives 0.
	 */
	public int getBitmapDegree(String path) {
    	int degree = 0;
    	try {
    		// 从指定路径下读取图片，并获取其EXIF信息
    		ExifInterface exifInterface = new ExifInterface(path);
    		// 获取图片的旋转信息
    		int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
    		ExifInterface.ORIENTATION_NORMAL);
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
    
    /**
     * Returns bm rotated by degree, or bm itself when the rotated copy runs out of memory. The
     * source is recycled only when a different bitmap came back, because createBitmap may return
     * the source object itself, and recycling it then would hand the caller a recycled bitmap.
     */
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
    	if (bm != returnBm) {
    		bm.recycle();
    	}
    	return returnBm;
    }
	
	/**
	 * 剪切结果返回处理
	 *
	 */
	private class ResultImageSetListener implements PictureActionSheet.IResultImageSetListener{

		@Override
		public void setImage(Bitmap bitmap) {
			
		}
		
		@Override
		public void toImageCropper(String imagePath) {

			// The path is kept for the upload, which runs later from uploadHandler.
			this.imagePath = imagePath;
			
			// The angle is read first, from the file as picked, and the same angle is then applied
			// to the compressed bitmap.
			int degree = getBitmapDegree(imagePath);
			
			ImageUtils imgUtils = new ImageUtils();
			Bitmap bitmap = imgUtils.compressPhoto(imagePath, 2);
			// When compression gives no bitmap, nothing is shown and no upload starts, so imgKey
			// keeps its previous value.
			if(bitmap != null){
				bitmap = ExperienceAddCommentActivity.rotateBitmapByDegree(bitmap, degree);
				imgUtils.saveBitmap(bitmap, imagePath);
				addImg.setImageBitmap(bitmap);
				toLoadToken();
			}
		}
		
		private String imagePath;
		
		/**
		 * Shows progress, then on a background thread asks the server for an upload token for the
		 * "homeadmin" bucket and passes the returned JSON to uploadHandler; the progress is hidden
		 * in the upload's completion callback.
		 */
		private void toLoadToken(){
			showProgress();
			new Thread(){
				@Override
				public void run() {
					try {
						// 设置参数
						HashMap<String, Object > params = new HashMap<String, Object>();
						params.put("Bucket", "homeadmin");
						HashMap<String, Object> resultMap = HttpUtils.post("Qiniu/PostUptoken",
								params, activity);
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						uploadHandler.obtainMessage(HANDLER_UPLOAD_IMG,rootJson).sendToTarget();
					} catch (Exception e) {
						baseHandler.sendEmptyMessage(201);
					}
				};
			}.start();
		}
		
		/**
		 * This is the same value as HANDLER_LOAD_SUCCESS. It only goes to uploadHandler, so the two do
		 * not collide.
		 */
		private static final int HANDLER_UPLOAD_IMG = 100;
		
		/**
		 * This field is created when initViews builds the listener on the main thread, so its
		 * messages are handled on that thread.
		 */
		Handler uploadHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HANDLER_UPLOAD_IMG:
					JSONObject rootJson = (JSONObject) msg.obj;
					// A missing Uptoken field becomes an empty string, which is still passed on to
					// the upload.
					String uptoken=JSONObjectUtils.optString(rootJson, "Uptoken", "");
					
					HttpUtils.sendUploadPost(imagePath, uptoken, new UpCompletionHandler() {
	                    public void complete(String key, ResponseInfo info, JSONObject response) {
	                        hideProgress();
	                        // 上传失败时没有返回内容
	                        if (response != null) {
	                            // This key is what toConfirm later sends as CommenImage; a later
	                            // successful upload overwrites it.
	                            imgKey = response.optString("key");
	                        } else {
	                            ToastUtils.showNormalToast(activity, "图片上传失败", false);
	                        }
	                    }
		            });
					break;

				default:
					break;
				}
			};
		};
	}
}
