/*
 * Screen that hosts a MyPacketFragment in the shared list layout. onCreate injects the title and
 * container fields, then initView sets the title and swaps the fragment into the container.
 */
package com.jy.heguo.activity.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.mine.fragment.MyPacketFragment;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PacketActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.commonFl)FrameLayout commonFl;
    @ViewInject(R.id.title)
    TextView title;

    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview);
        // Injection must come before initView, because initView calls setText on the injected
        // title.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        title.setText("我的钱包");
        fm = getSupportFragmentManager();
        MyPacketFragment cf=new MyPacketFragment();
        // The row layout is handed to the fragment before the commit, so it is in place when the
        // fragment builds its list.
        cf.setAdapterShowId(R.layout.cell_packet);
        // replace drops any fragment already in commonFl, so there is one fragment in that
        // container after the commit.
        fm.beginTransaction().replace(R.id.commonFl,cf).commit();

    }

    @Override
    public void onClick(View v) {

    }
}
