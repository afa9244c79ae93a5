package com.jy.heguo.jwf.weiget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over the caller's own list (not a copy): changes to that list show after
 * notifyDataSetChanged, and remove() takes items out of it. Each row is inflated from
 * getLayoutId and filled by convert through a ViewHolder. A recycled row is reused only when it
 * was inflated from the same layout.
 */
public abstract class LIBBaseAdapter<T> extends BaseAdapter {
    private final List<T> data;

    public LIBBaseAdapter(List<T> data) {
        this.data = data;
    }

    public abstract int getLayoutId(T data, int itemViewType, int position);

    public abstract void convert(ViewHolder holder, T data, int itemViewType, int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = data.get(position);
        int itemViewType = getItemViewType(position);
        int layoutId = getLayoutId(item, itemViewType, position);
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            if (holder.getLayoutId() != layoutId) {
                holder = null;
            }
        }
        if (holder == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(this, view, layoutId);
            view.setTag(holder);
        }
        holder.bind(item, itemViewType, position);
        if (item instanceof LIBBaseEntity) {
            ((LIBBaseEntity) item).registerObserver(holder);
        }
        convert(holder, item, itemViewType, position);
        return holder.getConvertView();
    }

    public void remove(T item) {
        data.remove(item);
    }

    public void remove(int position) {
        data.remove(position);
    }

    /** Fills the holder's row again with the item it is bound to. */
    @SuppressWarnings("unchecked")
    void rebind(ViewHolder holder) {
        convert(holder, (T) holder.getTag(), holder.getItemViewType(), holder.getPosition());
    }
}
