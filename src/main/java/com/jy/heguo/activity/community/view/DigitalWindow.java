/*
 * Shows a full-screen popup offering camera or album, then starts the matching activity for a
 * result with request code 3001 or 3002. The host activity must send those results back to the
 * onActivityResultWith... methods. Between steps the image is tracked in tempImagePath: showCamera
 * sets it before launching, and the album handler resolves it from the returned URI. Either
 * handler passes the path to the listener's toImageCropper, and a successful crop sends a
 * compressed bitmap to setImage. So setResultImageSetListener must be called before any result
 * arrives.
 */
package com.jy.heguo.activity.community.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.common.utils.image.ImageFileCache;
import com.jy.heguo.common.utils.image.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 上传图片
 * 
 */
public class DigitalWindow {
	private Button cameraBtn;
	private Button albumBtn;
	private Button cancelBtn;
	private PopupWindow popupWindow;
	private View popView;
	
	private Activity activity;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * Path of the image being handled. It is set in showCamera before capture, replaced by
	 * uri2Path for album picks, and read again by the crop handler.
	 */
	private String tempImagePath;
	/**
	 * Created only when isMultiImage is false, which is why the crop-failure branch checks it for
	 * null.
	 */
	private HashMap<String, String> imagePathMap;
	private String tempImageKey;
	private String imagePath;
	private IResultImageSetListener imgSetListener;
	//是否多图
	private boolean isMultiImage;
	
	//图片的宽度和高度
	private float imageWidth;
	private float imageHeight;
	

	/**
	 * Wires the three buttons of the inflated layout. The PopupWindow itself is created only in
	 * show, so show must run before any button's dismiss call.
	 */
	public DigitalWindow(final Activity activity,boolean isMultiImage, 
			float imageWith, float imageHeight) {
		this.activity = activity;
		popView = View.inflate(activity, R.layout.window_picture, null);
		cameraBtn = (Button) popView.findViewById(R.id.btn_camera);
		albumBtn = (Button) popView.findViewById(R.id.btn_album);
		cancelBtn = (Button) popView.findViewById(R.id.btn_cancel);
		
		cameraBtn.setOnClickListener(new CameraOnClickListener());
		albumBtn.setOnClickListener(new AlbumOnClickListener());
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
		
		this.imageWidth = imageWith;
		this.imageHeight = imageHeight;
		this.isMultiImage = isMultiImage;
		
		if(!isMultiImage){
			imagePathMap = new HashMap<String, String>();
		}
	}
	
	
	private class CameraOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			
			showCamera();
		}
	}
	private class AlbumOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			
			showAlbum();
		}
	}
	
	public void hidePopupWindow() {
		popupWindow.dismiss();
	}

	public void setCameraOnClickListener(View.OnClickListener listener) {
		cameraBtn.setOnClickListener(new CameraOnClickListener());
	}

	public void setAlbumOnClickListener(View.OnClickListener listener) {
		albumBtn.setOnClickListener(new AlbumOnClickListener());
	}
	
	public void setResultImageSetListener(IResultImageSetListener listener){
		imgSetListener = listener;
	}

	public void show(Activity activity, View parentView) {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.upload_popup_window_fade_in);
		popView.startAnimation(animation);
		
		// The popup is built once, sized to the full display and made focusable, then reused on
		// later calls. Each call re-applies the content view and shows it at the bottom of
		// parentView.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(activity);
			popupWindow.setWidth(UnitUtils.getDisplayWidth(activity));
			popupWindow.setHeight(UnitUtils.getDisplayHeight(activity));
			
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(false);
		}
		popupWindow.setContentView(popView);
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	public void showAlbum() {
		// Both pickers need external storage mounted; otherwise only a toast is shown and no
		// activity starts.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			activity.startActivityForResult(intent, 3002);
        }
		else{
        	ToastUtils.showNormalToast(activity, "没有sd卡", false);
        }
	}
	
	public void showCamera() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			// The photo goes to a folder on external storage, created if missing. The file name is
			// a 14-digit timestamp plus ".jpg", so two shots taken within the same second share
			// one name.
			tempImagePath = Environment.getExternalStorageDirectory().toString()+"/CONSDCGMPIC/"; 
			SimpleDateFormat t = new SimpleDateFormat("yyyyMMddHHmmss",	Locale.CHINA); 
			String imgName ="" + t.format(new Date()) + ".jpg";
			File file = new File(tempImagePath); //通过指定文件夹路径创建文件夹
			if(!file.exists()) //若不存在创建
			{file.mkdirs();
			}  
			File file1 = new File(tempImagePath, imgName);//指定文件名字  
			// tempImagePath now holds the full file path. onActivityResultWithCamera can forward
			// it without reading any data from the camera result.
			tempImagePath = tempImagePath + imgName;
			Uri uri = Uri.fromFile(file1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //将拍取的照片保存到指定URI   
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 3);

            activity.startActivityForResult(intent, 3001);  
        }
		else{
        	ToastUtils.showNormalToast(activity, "没有sd卡", false);
        }
	}
	
	public void onActivityResultWithCamera(){
		// Forwards the path chosen in showCamera. It needs a listener to have been set.
		imgSetListener.toImageCropper(tempImagePath);
	}
	
	public void onActivityResultWithAlbuma(Intent data){
		if(data != null) {
			Uri uri = data.getData();
			tempImagePath = uri2Path(uri);
			// A null path means uri2Path could neither look up nor cache the image; nothing
			// further happens in that case.
			if(tempImagePath != null ){
				int len = tempImagePath.length();
				// str holds the last four characters of the path. A file written by uri2Path's
				// caching fallback, such as ".../a1b2.cach", yields "cach".
				String str = tempImagePath.substring(len-4, len);
				// The ending is compared in lower case, so ".JPG" passes too. Any other ending falls
				// through to the cache check and is then rejected.
				String lowerPath = tempImagePath.toLowerCase(Locale.US);
				if(lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png")){
					ImageUtils imgUtils = new ImageUtils();
					Bitmap dataBitmap = imgUtils.compressPhoto(tempImagePath);
					// A null result from compressPhoto is treated as a missing image, and the
					// cropper is not opened.
					if(dataBitmap == null){
						ToastUtils.showNormalToast(activity, "该图片不存在！", false);
					}
					else{
						imgSetListener.toImageCropper(tempImagePath);
					}
				}

				else if(str.equalsIgnoreCase("cach")){
					ImageUtils imgUtils = new ImageUtils();
					Bitmap dataBitmap = imgUtils.compressPhoto(tempImagePath);
					if(dataBitmap == null){
						ToastUtils.showNormalToast( activity, "该图片不存在！", false);
					}
					else{
						imgSetListener.toImageCropper(tempImagePath);
					}
				}else{
					Toast.makeText(activity, "只能上传jpg和png格式的图片", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public void onActivityResultWithCropper(Intent data){
		ImageUtils imgUtils = new ImageUtils();
		//从剪切返回
		if(data!=null && data.getBooleanExtra("isSuccess", false)){
			Bitmap dataBitmap = imgUtils.compressPhoto(tempImagePath);  
			imgSetListener.setImage(dataBitmap);
		}
		else{
			// On failure or cancel, imagePath is cleared and, in single-image mode, the entry
			// under tempImageKey is removed.
			imagePath = null;
			if(imagePathMap != null){
				imagePathMap.remove(tempImageKey);
			}
		}
	}
	
	/**
	 * uri转path
	 *  */
	private String uri2Path(Uri uri) {
		String path = null;
		
		if (null != uri) {
			final String scheme = uri.getScheme();
			// URIs with no scheme and file URIs carry the path directly.
			if (null == scheme) {
				path = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				path = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				// Content URIs are queried for the DATA column. The cursor is closed whether or
				// not a row was found.
				Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1) {
							path = cursor.getString(index);
						}
					}
					cursor.close();
				}
				
				// 无法取得文件路径时，将图片缓存为本地文件
				if(StringUtils.isBlank(path)){
					ContentResolver cr = activity.getContentResolver();
					String fileName = Sha1Util.SHA1(uri.toString());
					try (InputStream in = cr.openInputStream(uri)) {
						Bitmap temp = BitmapFactory.decodeStream(in);
						ImageFileCache fileCache = new ImageFileCache();
						fileCache.saveBitmap(temp, fileName);
						path = fileCache.getDirectory() +  "/"	+ fileName + ".cach";
					} catch (IOException e) {
						Log.e("Exception", e.getMessage(), e);
					}
				}
			}
			
		}
		return path;
	}
	
	/**
	 * toImageCropper receives the path of the captured or picked image; setImage receives the
	 * compressed bitmap after a successful crop.
	 */
	public interface IResultImageSetListener{
		public void setImage(Bitmap bitmap);
		public void toImageCropper(String filePath);
	}
}
