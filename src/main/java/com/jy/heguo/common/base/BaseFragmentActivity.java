/*
 * Adds each page to BaseApplication.activityStack on create and removes it on destroy, so
 * finishToActivity also sees pages that do not extend BaseActivity.
 */
package com.jy.heguo.common.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 主界面等含Fragment的页面基类。
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.activityStack.remove(this);
    }
}
