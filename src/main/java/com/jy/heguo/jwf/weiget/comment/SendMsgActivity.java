package com.jy.heguo.jwf.weiget.comment;

import android.widget.TextView;

import com.jy.heguo.common.base.BaseActivity;

/**
 * A screen with a CommentInputWidget: the widget hands the typed text to onSend.
 */
public abstract class SendMsgActivity extends BaseActivity {

    /** Shows post or comment content with its markup rendered. */
    protected void preOperateDisplayContent(TextView tv, String content) {
        tv.setText(RichTextOperateUtils.handler(tv, content, this));
    }

    /** Called with the text of the input bar when its send button is pressed. */
    public abstract void onSend(String msg);
}
