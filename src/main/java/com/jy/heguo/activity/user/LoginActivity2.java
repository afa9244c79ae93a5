/*
 * Same login form and request as the other login screen. It validates the account and password,
 * posts them with the password MD5-hashed to Member/PostLogin on a worker thread, and saves the
 * returned member fields through UserManager. The difference is what happens on success: the
 * handler only hides progress and finishes, and no platform login call is made. Exceptions go to
 * baseHandler as code 201.
 */
package com.jy.heguo.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jy.heguo.R;
import com.jy.heguo.activity.user.forgetpwd.ForgetPwdActivity;
import com.jy.heguo.activity.user.regist.RegistStepOneActivity;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.CodeUtils;
import com.jy.heguo.common.utils.CommonUtils;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity2 extends BaseActivity {

    /**
     * Message code sent once the returned user info is stored.
     */
    private static final int HANDLER_LOGIN_SUCCESS = 100;

    private EditText nameEt;
    private EditText pwdEt;
    private Button forgetPwdBtn;
    private Button registBtn;


    /**
     * Hides the progress indicator for any message code; only the success code also closes the
     * screen.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
            case HANDLER_LOGIN_SUCCESS:
                finish();
                break;
            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);

        initViews();

    }

    private void initViews() {
        nameEt = (EditText) findViewById(R.id.et_name);
        pwdEt = (EditText) findViewById(R.id.et_pwd);

        forgetPwdBtn = (Button) findViewById(R.id.btn_forget_pwd);
        forgetPwdBtn.setText(Html.fromHtml("<u>忘记密码?</u>"));

        registBtn = (Button) findViewById(R.id.btn_regist);
        registBtn.setText(Html.fromHtml("<u>立即注册</u>"));
    }

    public void toLogin(View view) {
        // A second tap that comes too quickly is ignored, so no duplicate request thread is
        // started.
        if(CommonUtils.isFastDoubleClick()) {
            return;
        }

        String name = nameEt.getText().toString();
        // Checks the account only for blankness; no format rule is applied to it here.
        if(StringUtils.isBlank(name)) {
            ToastUtils.showNormalToast(this, "账号不能为空！", false);
            return;
        }

        String pwd = pwdEt.getText().toString();
        // The password must pass StringUtils.isCorrectPwd, which the message describes as 6-15
        // characters.
        if(!StringUtils.isCorrectPwd(pwd)) {
            ToastUtils.showNormalToast(this, "密码错误，请输入6-15位密码！", false);
            return;
        }

        toLoadData(name, pwd);
    }

    public void toForgetPwd(View view) {
        Intent intent = new Intent(LoginActivity2.this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    public void toRegist(View view) {
        Intent intent = new Intent(LoginActivity2.this, RegistStepOneActivity.class);
        startActivity(intent);
    }

    /**
     * The HTTP post blocks, so it runs on a new thread. Progress stays on screen until a handler
     * message arrives.
     */
    private void toLoadData(final String name, final String pwd) {

        showProgress();

        new Thread() {
            public void run() {
                try {
                    // 参数
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("Mobile", name);
                    // The server receives the MD5 hex digest of the password.
                    params.put("Password", CodeUtils.md5Hex(pwd));

                    // 请求数据
                    HashMap<String, Object> resultMap = HttpUtils.post("Member/PostLogin", params, activity);
                    // A response judged unsuccessful sends no message from here, so the thread
                    // just ends.
                    if(isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");

                        // Defaults apply when a field is absent: MemberId -1000, empty nickname,
                        // token and photo, and sex 1.
                        int memberId = rootJson.optInt("MemberId", -1000);
                        String nickName = rootJson.optString("NickName", "");
                        String token = rootJson.optString("Token", "");
                        String headPhoto = rootJson.optString("HeadPhoto", "");
                        UserManager.setUserInfo(activity, memberId, nickName, token, headPhoto, rootJson.optInt("Sex", 1));

                        // Posted only after setUserInfo has stored the data, so finish happens
                        // once the session exists.
                        handler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
                    }
                } catch (Exception e) {
                    // Every exception, including a null "json" entry, is reported as code 201 to
                    // the base class handler.
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }.start();
    }
}
