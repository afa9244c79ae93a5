/*
 * Shows one topic's title as plain text and its content rendered from HTML, both read from the
 * launching Intent's "title" and "content" extras; the views are bound by xUtils injection in
 * onCreate before initView fills them.
 */
package com.jy.heguo.activity.forum;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ForumTopicTitleDescActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(value = R.id.title)
    TextView title;
    @ViewInject(value = R.id.content)
    TextView content;
    private String mTilte;
    private String mContent;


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
        // Html.fromHtml converts the content's markup into styled text, so tags in the extra
        // appear as formatting rather than literal text.
        content.setText(Html.fromHtml(mContent));
    }

    @Override
    public void onClick(View v) {
    }
}
