/*
 * Hosts the main tab fragment and decides which tab to show each time the activity resumes. A
 * pending tab in BaseApplication.currentTab wins and is then cleared. Otherwise the launch
 * intent's "tab" extra is used once. The polling service started in onCreate is stopped in
 * onDestroy with the same class and action string. A Baidu auto-update check with a no-op callback
 * also runs at creation.
 */
package com.jy.heguo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseApplication;
import com.jy.heguo.common.base.BaseFragmentActivity;
import com.jy.heguo.common.polling.PollingService;
import com.jy.heguo.common.polling.PollingUtils;

public class MainFragmentActivity extends BaseFragmentActivity {
    public MainTabFragment tabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        // The class and action string must match those passed to stopPollingService in onDestroy.
        PollingUtils.startPollingService(this, 5, PollingService.class, "com.jy.heguo.common.polling.PollingService");
        useCustomLogin();
        BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
    }

    @Override
    protected void onResume() {
        super.onResume();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any tabs value other than -1 queues the shop tab. The value itself is never used.
        int tabs = intent.getIntExtra("tabs", -1);
        if (tabs != -1) {
            BaseApplication.currentTab = MainTabFragment.TAB_SHOP;
        }
    }

    private void initViews() {
        // The fragment is looked up again on every resume before any tab change, so later calls to
        // the tab methods depend on onResume having run.
        this.tabFragment = (MainTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tab);
        if (BaseApplication.currentTab != -1) {
            toSpecifyTab(BaseApplication.currentTab);
            // Cleared after use, so a queued tab is applied only once. The launch extra is then
            // ignored on that resume.
            BaseApplication.currentTab = -1;
            return;
        }
        int tab = getIntent().getIntExtra("tab", -1);
        // The launch tab is applied once, so a later resume keeps the tab the user picked.
        getIntent().removeExtra("tab");
        toSpecifyTab(tab);
    }

    /**
     * A value of -1 means no tab was requested, so the current tab is left unchanged.
     */
    private void toSpecifyTab(int tab) {
        if (tab != -1) {
            this.tabFragment.toChangeTab(tab);
            this.tabFragment.setSelectedTab(tab);
        }
    }

    public void toHomeActivity() {
        this.tabFragment.toChangeTab(MainTabFragment.TAB_HOME);
        this.tabFragment.setSelectedTab(MainTabFragment.TAB_HOME);
    }

    /**
     * Unlike toHomeActivity, this delegates entirely to the fragment's toHome and sets no selected
     * tab itself.
     */
    public void toHomeActivityFromMsg() {
        this.tabFragment.toHome();
    }

    public void toShopActivity() {
        // Shows the shop tab's content while marking the home tab as selected.
        this.tabFragment.toChangeTab(MainTabFragment.TAB_SHOP);
        this.tabFragment.setSelectedTab(MainTabFragment.TAB_HOME);
    }

    public void toNoveltyActivity() {
        this.tabFragment.toChangeTab(MainTabFragment.TAB_NOVELTY);
        this.tabFragment.setSelectedTab(MainTabFragment.TAB_NOVELTY);
    }

    /**
     * The params value is passed straight to the fragment's changeTab along with the novelty tab.
     */
    public void toNoveltyActivity(int params) {
        this.tabFragment.changeTab(MainTabFragment.TAB_NOVELTY, params);
        this.tabFragment.setSelectedTab(MainTabFragment.TAB_NOVELTY);
    }

    /**
     * Empty hook that onCreate calls before the update check. Subclasses can override it.
     */
    protected void useCustomLogin() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PollingUtils.stopPollingService(this, PollingService.class, "com.jy.heguo.common.polling.PollingService");
    }

    /**
     * Completion of the update check triggers no further action.
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
        }
    }
}
