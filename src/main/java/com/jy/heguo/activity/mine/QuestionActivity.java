/*
 * Screen that hosts a QuestionListFragment in the shared list layout. onCreate injects the title
 * and container fields, then initView sets the title and commits the fragment into the container.
 */
package com.jy.heguo.activity.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.mine.fragment.QuestionListFragment;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.commonFl)FrameLayout commonFl;
    @ViewInject(R.id.title)TextView title;

    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview);
        // Injection fills title before initView calls setText on it.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        title.setText("我的咨询");
        fm = getSupportFragmentManager();
        QuestionListFragment cf=new QuestionListFragment();
        // Unlike the packet screen, no row layout is set on this fragment before the commit.
        fm.beginTransaction().replace(R.id.commonFl,cf).commit();

    }

    @Override
    public void onClick(View v) {

    }
}
