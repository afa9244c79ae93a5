/*
 * First step of password recovery: it validates the phone number, sends a verification-code
 * request, and hands the phone number and typed code to ResetPwdActivity. Each tap on the SMS
 * button stores a countdown end time (now plus 60 s) in default SharedPreferences and starts a
 * loop in which runnable reposts itself on handler every second to update the button label.
 * Because the end time lives in preferences, onStart restarts the loop and picks up a countdown
 * still in progress. A failed request or an expired countdown clears the stored time and
 * re-enables the button.
 */
package com.jy.heguo.activity.user.forgetpwd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    /**
     * Sent by the request thread when the server response is not a success; it cancels the
     * countdown.
     */
    private static final int HANDLER_GET_SMS_ERROR = 100;

    private EditText mobileEt;
    private EditText vcodeEt;
    private Button smsBtn;

    /**
     * Written from the request thread with the response's ResultCode, as text, when that code is
     * positive.
     */
    private String valCode;

    private SharedPreferences preferences = null;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_GET_SMS_ERROR:
                removeCountdown();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each tick refreshes the button only while the base class's isActive flag is set.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(isActive) {
                updateLastSMSTimeButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_pwd_activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A zero delay runs the first tick right away. If no end time is stored, getLong returns
        // the current time, the gap is 0, and the button is reset.
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the one-second loop stops once the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

    private void initViews() {
        mobileEt = (EditText) findViewById(R.id.et_mobile);
        vcodeEt = (EditText) findViewById(R.id.et_vcode);
        smsBtn = (Button) findViewById(R.id.btn_sms);
    }

    public void toGetSMS(View view) {
        if(CommonUtils.isFastDoubleClick()) {
            return;
        }

        String mobile = mobileEt.getText().toString();
        if(!StringUtils.isMobile(mobile)) {
            ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
            return;
        }

        // 开始60秒倒计时
        long curTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime+60000);
        editor.commit();
        handler.postDelayed(runnable, 0);

        // 请求验证码
        toRequestSMSCode(mobile);
    }

    public void toNext(View view) {
        if(CommonUtils.isFastDoubleClick()) {
            return;
        }

        String mobile = mobileEt.getText().toString();
        if(!StringUtils.isMobile(mobile)) {
            ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
            return;
        }

        String vcode = vcodeEt.getText().toString();
        if(StringUtils.isBlank(vcode)) {
            ToastUtils.showNormalToast(this, "验证码不能为空！", false);
            return;
        }

        Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("vcode", vcode);
        startActivity(intent);
    }

    private void toRequestSMSCode(final String mobile) {
        new Thread() {
            public void run() {
                try {
                    // 参数
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("Mobile", mobile);
                    params.put("Type", 2);

                    // 请求数据
                    HashMap<String, Object> resultMap = HttpUtils.post("Member/PostSendVerificationCode", params, activity);
                    // A failed response ends the countdown at once, so the user can ask for a new
                    // code without waiting.
                    if(!isSuccessResponse(resultMap)) {
                        handler.obtainMessage(HANDLER_GET_SMS_ERROR).sendToTarget();
                    } else {
                        JSONObject json = (JSONObject) resultMap.get("json");
                        // ResultCode is read as an int, with -1001 when it is missing; only a
                        // positive value is kept.
                        int resultCode = json.optInt("ResultCode", -1001);
                        if(resultCode > 0) {
                            valCode = json.optString("ResultCode", "");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    private void updateLastSMSTimeButton() {
        long curTime = System.currentTimeMillis();
        long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
        // Milliseconds left. With 1,060,000 stored and the time now 1,015,500, the gap is 44,500
        // and the label shows 44, because integer division truncates.
        long gap = lastTime-curTime;
        if(gap > 0) {
            smsBtn.setText("重新发送 (" + (gap/1000) + ")");
            smsBtn.setClickable(false);
            smsBtn.setBackgroundResource(R.drawable.btn_gray_bg);

            // Reschedules itself while time remains; removeCountdown and onDestroy break the loop.
            handler.postDelayed(runnable, 1000);
        } else {
            // Reached when the countdown has run out or no end time was stored.
            removeCountdown();
        }
    }

    private void removeCountdown() {
        // Cancels any pending tick before restoring the button. Removing the key below means a
        // later onStart finds no countdown.
        handler.removeCallbacks(runnable);
        smsBtn.setText("获取验证码");
        smsBtn.setClickable(true);
        smsBtn.setBackgroundResource(R.drawable.btn_blue_bg);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
        editor.commit();
    }

}
