/*
 * Shows the novelty screen: once the base activity has run its own setup, the only step here is
 * inflating the novelty_main_fragment_activity layout.
 */
package com.jy.heguo.activity.novelty;

import android.os.Bundle;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseFragmentActivity;

/**
 * 新鲜事
 */
public class NoveltyFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novelty_main_fragment_activity);
    }
}
