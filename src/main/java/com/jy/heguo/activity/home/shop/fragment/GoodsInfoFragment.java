/*
 * Shows a full-size list of images, one per URL string in list, using the row layout whose id is
 * held in adapterShowId. Both values come from outside through the setters and must be set before
 * the view is created. onCreateView builds the list view in code, and initData attaches an adapter
 * to whatever getList returns at that moment.
 */
package com.jy.heguo.activity.home.shop.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.jwf.utils.ImageLoaderUtils;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.MyListView;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;

public class GoodsInfoFragment extends BaseFragment {

    private MyListView view;
    private int adapterShowId;
    private ArrayList<String> list;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView();
        view = new MyListView(getActivity());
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

        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(getList()) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {

                // The row layout is read from adapterShowId and must contain a view with id
                // info_iv, which convert casts to ImageView.
                return getAdapterShowId();
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {
                ImageView imageView= (ImageView) holder.getView(R.id.info_iv);
                // An empty URL leaves the row's image untouched.
                if (!TextUtils.isEmpty(data)) {
                    ImageLoaderUtils.DisplayImageDefault80(data,imageView);
                }

            }
        };
        view.setAdapter(libBaseAdapter);

    }

    public int getAdapterShowId() {
        return adapterShowId;
    }

    public void setAdapterShowId(int adapterShowId) {
        this.adapterShowId = adapterShowId;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
