package com.jy.heguo.jwf.weiget;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * One row of a LIBBaseAdapter: finds (and caches) the row's views, and remembers the item the row
 * is bound to, so the row can be filled again by refresh().
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final LIBBaseAdapter<?> adapter;
    private final View convertView;
    private final int layoutId;
    private Object tag;
    private int itemViewType;
    private int position;

    ViewHolder(LIBBaseAdapter<?> adapter, View convertView, int layoutId) {
        this.adapter = adapter;
        this.convertView = convertView;
        this.layoutId = layoutId;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /** The item this row shows. */
    public Object getTag() {
        return tag;
    }

    /** Fills the row again with its item; returns true. */
    public boolean refresh() {
        adapter.rebind(this);
        return true;
    }

    void bind(Object tag, int itemViewType, int position) {
        this.tag = tag;
        this.itemViewType = itemViewType;
        this.position = position;
    }

    View getConvertView() {
        return convertView;
    }

    int getLayoutId() {
        return layoutId;
    }

    int getItemViewType() {
        return itemViewType;
    }

    int getPosition() {
        return position;
    }
}
