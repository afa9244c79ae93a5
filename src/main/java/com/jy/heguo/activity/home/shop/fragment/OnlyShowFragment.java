/*
 * Builds a full-size list that repeats one fixed layout, given by adapterShowId, five times with
 * no data bound into it. The layout id must be set through setAdapterShowId before the view is
 * created, because initData runs from onCreateView and each row is inflated from that id.
 */
package com.jy.heguo.activity.home.shop.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;

public class OnlyShowFragment extends BaseFragment {

    private ListView view;
    private int adapterShowId;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();
        view = new ListView(getActivity());
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // Color 0 is fully transparent, so rows show no pressed highlight.
        view.setSelector(new ColorDrawable(0));
        activity=getActivity();
        initData();

        return  view;
    }

    private void initData() {
        // The five empty strings only set the row count; convert ignores them.
        ArrayList<String> list= new ArrayList<String>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {

                // Every row uses the same layout, whatever its position.
                return getAdapterShowId();
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {

            }
        };
        view.setAdapter(libBaseAdapter);
        setListViewHeightBasedOnChildren(view);
    }

    public int getAdapterShowId() {
        return adapterShowId;
    }

    public void setAdapterShowId(int adapterShowId) {
        this.adapterShowId = adapterShowId;
    }
}
