/*
 * Builds a fragment whose root is a ListView created in code rather than inflated from XML. It
 * fills the list with an adapter over a fixed five-entry list, renders every row from
 * cell_red_black, and then calls setListViewHeightBasedOnChildren on the list. adapterShowId and
 * type are plain values set and read through their accessors.
 */
package com.jy.heguo.activity.home.experience.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;

import java.util.ArrayList;

public class RedBlackListFragment extends BaseFragment {
    private ListView view;

    private int adapterShowId;
    private int type;

    public int getAdapterShowId() {
        return adapterShowId;
    }

    public void setAdapterShowId(int adapterShowId) {
        this.adapterShowId = adapterShowId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 创建 ListView 作为根视图
     * @param inflater {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     * @return 创建的 ListView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //进行初始化
        super.onCreateView();
        //初始化宿主视图
        this.view = new ListView(getActivity());
        //设置宿主视图样式，宽高均填充父容器
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT on both axes makes the list fill whatever container the fragment is placed
        // in.
        this.view.setLayoutParams(params);
        //设置宿主视图点击效果
        this.view.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // activity is assigned here, before initData runs.
        activity = getActivity();

        //初始化宿主视图内部数据
        initData();
        // Returns the ListView built above, which already has its adapter from initData.
        return view;
    }

    /**
     * 初始化 ListView 内数据
     */
    private void initData() {
        ArrayList<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        list.add("");
        LIBBaseAdapter<String> libBaseAdapter = new LIBBaseAdapter<String>(list) {
            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                // Every row uses the same cell layout, whatever its data, view type or position.
                return R.layout.cell_red_black;
            }

            // convert binds nothing, so each row shows only what cell_red_black itself contains.
            // The five list entries only fix the row count at five.
            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {
            }
        };
        view.setAdapter(libBaseAdapter);
        // Called after setAdapter so the list already has its five rows when this runs.
        setListViewHeightBasedOnChildren(view);
    }
}
