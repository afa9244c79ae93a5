package com.jy.heguo.jwf.weiget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text is struck through (a former price). */
public class TextViewDel extends TextView {

    public TextViewDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
