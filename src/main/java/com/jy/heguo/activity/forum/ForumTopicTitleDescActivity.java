package com.jy.heguo.activity.forum;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows a forum topic's title and its HTML content, both passed in by the launching intent.
 */
public class ForumTopicTitleDescActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(value = R.id.title)
    TextView title;
    @ViewInject(value = R.id.content)
    TextView content;
    private int currentPage = 1;
    private int totalPage = 1;
    private FragmentManager fm;
    private String mTilte;
    private String mContent;
    //列表
    private LIBBaseAdapter<String> libBaseAdapter;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first clears the progress indicator and the swipe loading and
            // refreshing states.
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_topic_desc);
        ViewUtils.inject(this);
        mTilte = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        title.setText(mTilte);
        // Content is parsed as HTML, so its tags render as styled text instead of appearing
        // literally.
        content.setText(Html.fromHtml(mContent));
    }

    @Override
    public void onClick(View v) {
    }
}
