/*
 * Implements the settings screen. Most entries just open a sub-screen. The cache entry shows the
 * image cache size and clears it on confirmation. The version entry runs the Baidu auto-update
 * check, and the logout entry ends the session. The password screen is started with request code
 * 3013; when it returns 4011, onActivityResult calls toLogout, which sets result 4000 and closes
 * this screen. An update runs in order: MyCPCheckUpdateCallback either installs, asks the user and
 * downloads, or reports no update. UpdateDownloadCallback then installs the finished file, or
 * posts a failure to handler for a toast.
 */
package com.jy.heguo.activity.mine.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.jy.heguo.R;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.image.ImageFileCache;
import com.jy.heguo.common.views.ConfirmDialog;

public class MineSettingActivity extends BaseActivity {

	/**
	 * Rebuilt on each cache-clear request, so the size shown and the cache cleared come from the
	 * same ImageFileCache instance; null until the first request.
	 */
	ImageFileCache cache = null;

	private Button logoutBtn ;
    /** 下载失败 */  
    public static final int DOWNLOAD_APK_FAILED=-1;  
      
    public static final int REFRESH_UPDATE_DIAL = 201;
    
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * download callbacks post here so the failure toast is shown from that thread.
     */
    Handler handler=new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
			case DOWNLOAD_APK_FAILED:  
	           	 ToastUtils.showNormalToast(activity, "版本更新出错，请稍后重试", false);
	            	break;
			default:
				break;
            }
        }  
    };    
    

    private ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_activity);
		initViews();
	}
	
	private void initViews() {
		logoutBtn = (Button)findViewById(R.id.btn_logout);
		// The logout button is shown only when UserManager reports a logged-in user; the check
		// runs once, at creation.
		logoutBtn.setVisibility(UserManager.isLogined(this)?View.VISIBLE:View.GONE);
	}
	
	
	public void toMobileBinding(View view) {
		Intent intent=new Intent(this, MineSettingMobileBindingActivity.class);
		startActivity(intent);
	}
	
	
	public void toModifyPwd(View view) {
		Intent intent=new Intent(this, MineSettingModifyPwdActivity.class);
		// Request code 3013 is matched in onActivityResult, where result 4011 from the password
		// screen forces a logout.
		startActivityForResult(intent,3013);
	}
	
	public void toRemindSetting(View view) {
		Intent intent=new Intent(this, MineSettingRemindActivity.class);
		startActivity(intent);
	}
	
	
	public void toManageBlacklist(View view) {
		Intent intent=new Intent(this, MineSettingBlacklistManageActivity.class);
		startActivity(intent);
	}
	
	public void toSuggest(View view) {
		Intent intent=new Intent(this, MineSettingSuggestActivity.class);
		startActivity(intent);
	}
	
	public void toAbout(View view) {
		Intent intent=new Intent(this, CommonWebActivity.class);
		intent.putExtra("title","关于合果");
		// The URL is built by appending Pages/About.html to the server_url string resource, and is
		// passed with the title to CommonWebActivity.
		intent.putExtra("url",getString(R.string.server_url) + "Pages/About.html");
		startActivity(intent);
	}
	
	public void toClearCache(View view) {
		cache = new ImageFileCache(true);
		// The current size is embedded in an HTML font tag in the dialog text; nothing is deleted
		// unless the user confirms, and cancel does nothing further.
		final ConfirmDialog confirmDialog = new ConfirmDialog(this, "缓存大小为：<font color=\"#66CCFF\">"+cache.getCacheSize()+"</font>", true);
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			
			@Override
			public void doConfirm() {
				cache.clearCache();
			}
			
			@Override
			public void doCancel() {
			}
		});
	}
	
	
	public void toCheckVersion(View view) {
        // Starts the SDK update check; the outcome arrives in MyCPCheckUpdateCallback.
        BDAutoUpdateSDK.cpUpdateCheck(getBaseContext(), 
        		new MyCPCheckUpdateCallback());
	}
	
	public void toLogout(View view) {
		// Clears the login through UserManager, reports result 4000 to the caller and closes; it
		// is also called with a null view after a successful password change.
		UserManager.toLogout(this);
		setResult(4000);
		finish();
	}
	
	
	//百度版本自动检测更新
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // Cases are tried in order: a non-empty install path means a package is already
            // downloaded and is installed directly; otherwise a non-null info means a newer
            // version exists and the user is asked before downloading; with neither, the app is
            // reported as current.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
            } else if (info != null) {
            	final ConfirmDialog cd = new ConfirmDialog(activity, "检测到新版本，您是否确认更新？", true);
            	cd.show();
            	cd.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
					
					@Override
					public void doConfirm() {
						// Download progress and its outcome go to UpdateDownloadCallback, which
						// installs the file on completion.
						BDAutoUpdateSDK.cpUpdateDownload(MineSettingActivity.this, info, new UpdateDownloadCallback());
					}
					
					@Override
					public void doCancel() {
						cd.dismiss();
					}
				});
            } else {
                Toast.makeText(getApplicationContext(), "当前已是最新版!", Toast.LENGTH_SHORT).show();
            }
        }
    }

	@SuppressLint("ServiceCast")
	private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            // 当前下载进度的回调
        	if(percent%10 == 0){
        		// 消息更新界面，每隔10%更新一次，percent为当前百分比
                 Message msg = new Message();
                 // percent%10==0 lets through 0, 10, 20 and so on up to 100, and each such message
                 // carries the percentage in arg1.
                 msg.what = REFRESH_UPDATE_DIAL;
                 msg.arg1=percent;
                 handler.sendMessage(msg);
        	}
        	
        }

        /**
         * The failure is forwarded to handler as DOWNLOAD_APK_FAILED, which shows the retry toast.
         */
        @Override
        public void onFail(Throwable error, String content) {
            // 下载失败的回调
            handler.sendEmptyMessage(DOWNLOAD_APK_FAILED);  

        }

        @Override
        public void onStop() {
            // 下载被停止的回调
        	
        }

		@Override
		public void onDownloadComplete(String apkPath) {
            // Hands the downloaded file path straight to the SDK installer.
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
		}
    }
    
    /**
     * Dismisses dialog when a UI-driven check completes, so dialog must have been assigned before
     * this runs.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
        	dialog.dismiss();
        }
    }

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the password-change request is handled here; any other request code or result
		// leaves the user logged in.
		if(requestCode == 3013 ){
			if(resultCode == 4011){
				// 密码修改成功，退出登录
				toLogout(null);
			}
		}
	}
}
