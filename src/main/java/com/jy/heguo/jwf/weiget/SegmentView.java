/*
 * Builds one RadioButton per title and reports the tab that gets checked. setTabs must run before
 * selectItemIndex. Each button's listener keeps its own position and the titles array, and reads
 * the listener field only when the check happens, so setOnItemCheckedListener may be called before
 * or after setTabs.
 */
package com.jy.heguo.jwf.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jy.heguo.R;

/**
 * A row of tabs, one RadioButton child per title, of which one is checked. Checking a tab (by
 * a tap, selectItemIndex or setChecked) calls the OnItemCheckedListener.
 */
public class SegmentView extends RadioGroup {

    public interface OnItemCheckedListener {
        void onCheck(RadioButton button, int position, String title);
    }

    private OnItemCheckedListener onItemCheckedListener;

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(final String[] tabs) {
        // Drops the buttons from an earlier call, so positions start at 0 again.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            RadioButton button = (RadioButton) inflater.inflate(R.layout.weiget_segment_tab, this, false);
            button.setText(tabs[i]);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The button being unchecked also fires here, with false; only the newly
                    // checked one is reported.
                    if (isChecked && onItemCheckedListener != null) {
                        onItemCheckedListener.onCheck((RadioButton) buttonView, position, tabs[position]);
                    }
                }
            });
            addView(button);
        }
    }

    /**
     * index must lie within 0 to tabs.length - 1. Checking a tab that is already checked reports
     * nothing again.
     */
    public void selectItemIndex(int index) {
        ((RadioButton) getChildAt(index)).setChecked(true);
    }

    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        onItemCheckedListener = listener;
    }
}
