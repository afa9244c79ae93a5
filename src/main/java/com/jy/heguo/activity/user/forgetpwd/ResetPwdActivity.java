/*
 * Second step of password recovery. It reads the phone number and code from the intent extras set
 * by ForgetPwdActivity and checks that the new password is valid and typed twice the same. It then
 * posts the number, the MD5-hashed password and the code to Member/PostFindPassword on a worker
 * thread. On success, the main-thread handler hides progress, shows the server's ResultMessage and
 * calls finishToActivity with LoginActivity.
 */
package com.jy.heguo.activity.user.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码-重新设置密码
 */
public class ResetPwdActivity extends BaseActivity {

    /**
     * Message code sent with the server's ResultMessage as its obj.
     */
    private static final int HANDLER_RESET_PWD_SUCCESS = 100;

    private String mobile;
    private String vcode;

    private EditText pwdEt;
    private EditText pwdConfirmEt;


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
            case HANDLER_RESET_PWD_SUCCESS:
                // msg.obj is the ResultMessage string, which is empty when the server gives none.
                ToastUtils.showNormalToast(activity, msg.obj.toString(), false);
                // Leaves through the base class's finishToActivity, with LoginActivity as the
                // target.
                finishToActivity(LoginActivity.class);
                break;
            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reset_pwd_activity);

        Intent intent = getIntent();
        // These are null when the extras are missing; the nulls then go into the request map as
        // they are.
        mobile = intent.getStringExtra("mobile");
        vcode = intent.getStringExtra("vcode");

        initViews();

    }

    private void initViews() {
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        pwdConfirmEt = (EditText) findViewById(R.id.et_pwd_confirm);
    }

    public void toConfirm(View view) {
        if(CommonUtils.isFastDoubleClick()) {
            return;
        }

        String pwd = pwdEt.getText().toString();
        // Same isCorrectPwd rule as at login; the message states 6-15 characters.
        if(!StringUtils.isCorrectPwd(pwd)) {
            ToastUtils.showNormalToast(this, "请输入6-15位密码！", false);
            return;
        }

        String pwdConfirm = pwdConfirmEt.getText().toString();
        // pwd comes from toString and is never null, so equals cannot throw here.
        if(!pwd.equals(pwdConfirm)) {
            ToastUtils.showNormalToast(this, "两次输入的密码不相同！", false);
            return;
        }

        toResetPwd(pwd);
    }

    private void toResetPwd(final String pwd) {

        showProgress();

        new Thread() {
            public void run() {
                try {
                    // 参数
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("Mobile", mobile);
                    params.put("Password", CodeUtils.md5Hex(pwd));
                    params.put("ValidateCode", vcode);

                    // 请求数据
                    HashMap<String, Object> resultMap = HttpUtils.post("Member/PostFindPassword", params, activity);
                    // Only a successful response reaches handler; other responses leave the
                    // progress indicator as it is.
                    if(isSuccessResponse(resultMap)) {
                        JSONObject json = (JSONObject) resultMap.get("json");
                        String resultMessage = json.optString("ResultMessage", "");
                        handler.obtainMessage(HANDLER_RESET_PWD_SUCCESS, resultMessage).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception, for example a missing "json" entry, is reported to the base
                    // class handler as code 201.
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }.start();
    }

}
