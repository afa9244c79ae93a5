/*
 * Shows another forum member's profile page: a header filled from a server query, a fragment list
 * switched by three radio buttons, a follow toggle and a bottom action dialog. Each network call
 * runs on its own worker thread and reports back through `handler`, which updates views on the
 * main thread; failures go to `baseHandler` instead. The viewed member's id from the Intent, the
 * last loaded profile in `bean` and the `loading` flag are shared by the click handlers and the
 * callbacks. onCreate must inject views and fetch the FragmentManager before initView, and
 * initOperationDialog must run before the menu can be shown.
 */
package com.jy.heguo.activity.forum;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jy.heguo.R;
import com.jy.heguo.activity.MainFragmentActivity;
import com.jy.heguo.activity.forum.fragment.ForumUserPageListFragment;
import com.jy.heguo.activity.mine.MinePersonalProfileActivity;
import com.jy.heguo.activity.user.LoginActivity;
import com.jy.heguo.bean.UserCenterInitBean;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;
import com.jy.heguo.common.utils.RoundImageView;
import com.jy.heguo.common.utils.ToastUtils;
import com.jy.heguo.common.utils.UnitUtils;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.utils.PopupWindowUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class ForumUserHomeActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(value = R.id.bg_forum_user)
    ImageView bgForumUser;
    @ViewInject(value = R.id.nickName)
    TextView nickName;
    @ViewInject(value = R.id.sex)
    ImageView sex;
    @ViewInject(value = R.id.school)
    TextView school;
    @ViewInject(value = R.id.img_icon)
    RoundImageView imgIcon;
    @ViewInject(value = R.id.showBTn)
    ImageButton showBTn;
    @ViewInject(value = R.id.home)
    RadioButton home;
    @ViewInject(value = R.id.follows)
    RadioButton follows;
    @ViewInject(value = R.id.fans)
    RadioButton fans;
    @ViewInject(value = R.id.userInfo)
    RelativeLayout userInfo;
    @ViewInject(value = R.id.userPage_fl)
    FrameLayout userPageFl;
    @ViewInject(value = R.id.cancelFollows)
    TextView cancelFollows;
    @ViewInject(value = R.id.rootView)
    LinearLayout rootView;
    private FragmentManager fm;
    /**
     * Id of the member whose page this is, taken from the "id" extra; sent with every request and
     * passed to each list fragment.
     */
    private String id;
    /**
     * Most recent profile result; the remark check reads it, and it stays null until the first
     * load succeeds.
     */
    private UserCenterInitBean bean;
    //模态窗口
    private Dialog dialog;
    private Button moreInfo; //查看更多好友信息
    private Button remark;//设置备注
    private Button toBlacklist;//加入黑名单
    private Button cancel;
    private View dialogView;
    private Button remarkCancel;
    private Button remarkConfirm;
    private EditText remarkContent;
    /**
     * Built on the main thread, so messages posted from the worker threads are handled on the UI
     * thread; every message first hides the progress shown before the request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case 1:
                    bean = (UserCenterInitBean) msg.obj;
                    if (bean != null) {
                        // A blacklisted profile hides both the follow button and the menu button.
                        if (bean.getIsBlack() == 1) {
                            cancelFollows.setVisibility(View.GONE);
                            showBTn.setVisibility(View.GONE);
                        }
                        nickName.setText(bean.getNickName());
                        // Corner radius of 45dp converted to pixels for the round avatar.
                        imgIcon.setRectAdius(UnitUtils.getInstance(activity).dip2px(45));
                        ImageLoaderUtils.DisplayImageDefault80(bean.getHeadPhoto(), imgIcon);
                        // Sex code 2 shows the female icon, 1 the male icon, and any other value
                        // hides the icon.
                        if (bean.getSex() == 2) {
                            sex.setVisibility(View.VISIBLE);
                            sex.setImageDrawable(getResources().getDrawable(R.drawable.img_female));
                        } else if (bean.getSex() == 1) {
                            sex.setVisibility(View.VISIBLE);
                            sex.setImageDrawable(getResources().getDrawable(R.drawable.img_male));
                        } else {
                            sex.setVisibility(View.GONE);
                        }
                        school.setText(bean.getSchoolName());
                        // getCount fills the follows tab and getNumber fills the fans tab.
                        follows.setText("关注 " + bean.getCount());
                        fans.setText("粉丝 " + bean.getNumber());
                        // State 1 means the current user already follows this member, so the
                        // button offers to unfollow.
                        if (bean.getState() == 1) {
                            cancelFollows.setText("取消关注");
                        } else {
                            cancelFollows.setText("关    注");
                        }
                    }
                    break;
                case HANDLER_CONN_SUCCESS_ALIAS:
                    // The object is the remark text the user typed, shown in place of the
                    // nickname.
                    String name = (String) msg.obj;
                    nickName.setText(name);
                    ToastUtils.showNormalToast(activity, "设置备注成功", true);
                    PopupWindowUtils.dismiss();
                    break;
                case HANDLER_CONN_SUCCESS_FOLLOW:
                    // Clears the guard set in toFollows so the button accepts clicks again.
                    loading = false;
                    // The worker passed an int, which was boxed into an Integer; this cast unboxes
                    // it.
                    int status = (int) msg.obj;
                    if (status == 1) {
                        cancelFollows.setText("取消关注");
                    } else cancelFollows.setText("关    注");
                    // Reloads the profile so the follow and fan counts reflect the change.
                    toLoadData();
                    break;
                case HANDLER_CONN_SUCCESS_BLACK_LIST:
                    ToastUtils.showNormalToast(activity, "设置成功", true);
                    // After blacklisting, the page is closed and the app returns to the main
                    // screen.
                    finishToActivity(MainFragmentActivity.class);
                    break;
            }
        }
    };
    /**
     * These codes go only through `handler`, so sharing the numbers 201 and 202 with codes sent to
     * `baseHandler` causes no clash.
     */
    protected static final int HANDLER_CONN_SUCCESS_ALIAS = 201;
    protected static final int HANDLER_CONN_SUCCESS_FOLLOW = 202;
    protected static final int HANDLER_CONN_SUCCESS_BLACK_LIST = 203;
    /**
     * Blocks repeat follow taps while a follow request is running; it is cleared by a successful
     * result in the handler or by the worker's catch block.
     */
    private boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_user_page);
        ViewUtils.inject(this);
        // Must be set before initView, because initView calls toShowList, which uses it.
        fm = getSupportFragmentManager();
        id = getIntent().getStringExtra("id");
        initView();
        toLoadData();
    }

    /**
     * Posts the viewer's and the viewed member's ids, parses the response's "data" field into a
     * profile and sends it as what=1; any exception is logged and reported through baseHandler.
     */
    private void toLoadData() {
        showProgress();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // A negative member id means no one is logged in; for example -1 sends an
                    // empty userID rather than "-1".
                    if (UserManager.getMemberId(activity) < 0) {
                        params.put("userID", "");
                    } else {
                        params.put("userID", UserManager.getMemberId(activity) + "");

                    }
                    params.put("mid", id);
                    HashMap<String, Object> map = HttpUtils.postCommon(getString(R.string.URL_queryInitPersonalInfo), params, activity);
                    if (isSuccessResponseCommon(map)) {
                        String data = ((JSONObject) map.get("json")).optString("data");
                        UserCenterInitBean bean = getGson().fromJson(data, new TypeToken<UserCenterInitBean>() {
                        }.getType());
                        handler.obtainMessage(1, bean).sendToTarget();
                    }
                } catch (Exception e) {
                    LogUtils.e("heguo", e);
                    baseHandler.sendEmptyMessage(201);
                }
            }
        }).start();
    }

    private void initView() {
        // When the page shows the logged-in user's own profile (id "42" and member id 42), follow
        // and menu controls are hidden.
        if (id != null && id.equals(UserManager.getMemberId(activity) + "")) {
            cancelFollows.setVisibility(View.GONE);
            showBTn.setVisibility(View.GONE);
        }
        initOperationDialog();
        // The check listeners are not attached yet, so checking this button fires nothing; the
        // first list is therefore loaded explicitly on the next line.
        home.setChecked(true);
        toShowList(0);
        cancelFollows.setOnClickListener(this);
        home.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change fires for the button being unchecked as well as the one being checked;
                // testing isChecked lets only the newly chosen tab load its list.
                if (home.isChecked()) {
                    toShowList(0);
                }
            }
        });
        follows.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (follows.isChecked()) {
                    toShowList(1);
                }
            }
        });
        fans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fans.isChecked()) {
                    toShowList(2);
                }
            }
        });
    }

    /**
     * 显示各种列表
     *
     * @param i
     */
    protected void toShowList(int i) {
        // A new fragment is built on every switch and replaces the previous one in the frame; type
        // 0 is the member's posts, 1 follows, 2 fans.
        ForumUserPageListFragment fragment = new ForumUserPageListFragment();
        fragment.setType(i);
        fragment.setUserId(id);
        fm.beginTransaction().replace(R.id.userPage_fl, fragment).commit();
    }


    public void toShowMenu(View view) {
        showDialog();
    }

    @Override
    public void onClick(View v) {
        if (v == userInfo) {

        } else if (v == moreInfo) {//跳转到个人资料页面
            dialog.dismiss();
            Intent intent = new Intent(activity, MinePersonalProfileActivity.class);
            intent.putExtra("userId", id);
            startActivity(intent);

        } else if (v == remark) {//给好友备注
            // Only refused when the profile is loaded and shows no follow; if bean is still null
            // the remark popup opens anyway.
            if (bean != null && bean.getState() != 1) {
                ToastUtils.showNormalToast(activity, "您不能对未关注的人设置备注", true);
            } else {
                dialog.dismiss();
                // A fresh popup is inflated each time and its buttons are stored in fields, so the
                // later equality checks in this method match the currently shown popup.
                View viewDialog = getLayoutInflater().inflate(R.layout.dialog_forum_user_remark, null);
                PopupWindowUtils.showPopup(activity, rootView, viewDialog);
                remarkCancel = (Button) viewDialog.findViewById(R.id.cancel);
                remarkContent = (EditText) viewDialog.findViewById(R.id.txt_content);
                remarkConfirm = (Button) viewDialog.findViewById(R.id.confirm);
                remarkCancel.setOnClickListener(this);
                remarkConfirm.setOnClickListener(this);


            }
        } else if (v == toBlacklist) {//加入黑名单
            toAddBlackList();
            dialog.dismiss();
        } else if (v == cancel) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (v == remarkCancel) {
            PopupWindowUtils.dismiss();
        } else if (v == remarkConfirm) {
            toRemark();
        } else if (v == cancelFollows) {//关注/取消关注
            // Ignores the tap while an earlier follow request has not finished.
            if (loading == true) {
                return;
            } else toFollows();
        }

    }

    /**
     * 关注/取消关注
     */
    private void toFollows() {
        // Guests are sent to the login screen and no request is made.
        if (UserManager.isNotLogined(activity)) {//游客
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            loading = true;
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // Here the viewed member goes under "username" and the viewer under "mid";
                        // toRemark uses the opposite pairing.
                        hashMap.put("username", id);
                        hashMap.put("mid", UserManager.getMemberId(activity) + "");
                        HashMap<String, Object> map = HttpUtils.postCommon(getString(R.string.URL_addAttention), hashMap, activity);
                        JSONObject json = (JSONObject) map.get("json");
                        // The server's "data" is taken as the new follow state (1 means now
                        // following); optInt yields 0 if it is missing, which shows the follow
                        // label.
                        int data = json.optInt("data");
                        handler.obtainMessage(HANDLER_CONN_SUCCESS_FOLLOW, data).sendToTarget();
                    } catch (Exception e) {
                        loading = false;
                        LogUtils.e("heguo", e);
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    /**
     * 加入黑名单
     */
    private void toAddBlackList() {
        if (UserManager.isNotLogined(activity)) {//游客
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // The viewer's id is sent as a number here, while the other requests send
                        // it as a string.
                        hashMap.put("userID", UserManager.getMemberId(activity));
                        hashMap.put("memberID", id);

                        HashMap<String, Object> map = HttpUtils.postCommon(getString(R.string.URL_addBlackList), hashMap, activity);
                        JSONObject json = (JSONObject) map.get("json");
                        String data = json.optString("data");
                        // Only a success is shown as such; a refusal shows the server's message.
                        if (isSuccessResponseCommon(map)) {
                            handler.obtainMessage(HANDLER_CONN_SUCCESS_BLACK_LIST, data).sendToTarget();
                        } else {
                            baseHandler.obtainMessage(202, json.optString("msg")).sendToTarget();
                        }
                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }
    }

    /**
     * 设置备注（发送网络请求）
     */
    private void toRemark() {
        if (UserManager.isNotLogined(activity)) {//游客
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        } else {
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("username", UserManager.getMemberId(activity) + "");
                        hashMap.put("mid", id);
                        // The EditText's Editable is placed in the params directly; its string
                        // form is what the success message carries to the handler.
                        hashMap.put("aliaseName", remarkContent.getText());
                        HashMap<String, Object> map = HttpUtils.postCommon(getString(R.string.URL_addSetAliase), hashMap, activity);
                        if (isSuccessResponseCommon(map)) {
                            handler.obtainMessage(HANDLER_CONN_SUCCESS_ALIAS, remarkContent.getText().toString()).sendToTarget();
                        }

                    } catch (Exception e) {
                        LogUtils.e("heguo", e);
                        baseHandler.sendEmptyMessage(201);
                    }
                }
            }).start();
        }

    }


    /*
 * 初始化模态操作对话框
 */
    private void initOperationDialog() {
        // Builds the dialog and wires its four buttons once; showDialog attaches the content each
        // time it opens.
        dialogView = getLayoutInflater().inflate(R.layout.common_action_bottom_dialog, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        moreInfo = (Button) dialogView.findViewById(R.id.btn_more_info);
        remark = (Button) dialogView.findViewById(R.id.btn_remark);
        toBlacklist = (Button) dialogView.findViewById(R.id.btn_add_blacklist);
        cancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        moreInfo.setOnClickListener(this);
        remark.setOnClickListener(this);
        toBlacklist.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * 模态对话框
     */
    private void showDialog() {
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // The bottom animation style together with y set to the display height places the dialog
        // at the screen's bottom edge.
        window.setWindowAnimations(R.style.operatPopMenu_animstyle_bottom);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // Full width and content height make the dialog a bottom sheet across the screen.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // Touching outside the dialog dismisses it, in addition to the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
