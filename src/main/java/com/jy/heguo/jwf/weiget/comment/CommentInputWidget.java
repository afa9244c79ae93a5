/*
 * Inflates a text field and a send button into this horizontal bar and forwards each sent text to
 * the hosting screen. The context it is created with must be a SendMsgActivity, because the click
 * handler casts it.
 */
package com.jy.heguo.jwf.weiget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jy.heguo.R;

/**
 * An input bar (text field and send button) inside a SendMsgActivity. Send passes the text to
 * the activity's onSend and clears the field.
 */
public class CommentInputWidget extends LinearLayout {
    private final EditText input;

    public CommentInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the inflated children become this bar's own, and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.weiget_comment_input, this, true);
        input = (EditText) findViewById(R.id.weiget_comment_text);
        findViewById(R.id.weiget_comment_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // The text is read before the field is cleared. Empty input is passed on as an
                // empty string as well.
                input.setText("");
                ((SendMsgActivity) getContext()).onSend(text);
            }
        });
    }

    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
