/*
 * Adapts a list of strings to tag views inflated from one layout. That layout's root must be a
 * TextView, since getView casts it.
 */
package com.jy.heguo.jwf.weiget.tagCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jy.heguo.R;

import java.util.List;

/** One tag view (a TextView) per string. */
public class TagBaseAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> list;

    public TagBaseAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and only its text is reset. TagCloudLayout passes null here,
        // so there each tag is inflated anew.
        TextView tag = (TextView) convertView;
        if (tag == null) {
            tag = (TextView) LayoutInflater.from(context).inflate(R.layout.weiget_tag_item, parent, false);
        }
        tag.setText(list.get(position));
        return tag;
    }
}
