/*
 * Inflates fragment_community_chat and fills its two radio buttons and one frame layout through
 * xUtils view injection. It also builds a LIBBaseAdapter over four entries, which renders each
 * entry with cell_community_search and binds no data. handler handles no specific message code,
 * only the shared clean-up it does for every message.
 */
package com.jy.heguo.activity.home.msg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseFragment;
import com.jy.heguo.jwf.weiget.LIBBaseAdapter;
import com.jy.heguo.jwf.weiget.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class CommunityChatFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.msgList_rb)
    RadioButton msgListRb;
    @ViewInject(R.id.contactList_rb)
    RadioButton contactListRb;
    @ViewInject(R.id.commonFl)
    FrameLayout commonFl;


    /**
     * Whatever the message code, it hides the progress and stops both the load-more and refresh
     * states of swipe.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            swipe.setLoading(false);
            swipe.setRefreshing(false);

            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView();
        View root = inflater.inflate(R.layout.fragment_community_chat, null);
        // Injection runs against root before initView, so the @ViewInject fields are filled from
        // this inflated layout.
        ViewUtils.inject(this, root);
        initView();
        return root;

    }

    private void initView() {

        ArrayList<String> list = new ArrayList<>();
        list.add("");
        list.add("");
        list.add("");
        list.add("");

        // convert is empty, so the entries' contents never reach any row; only their count of four
        // matters.
        new LIBBaseAdapter<String>(list) {

            @Override
            public int getLayoutId(String data, int itemViewType, int position) {
                return R.layout.cell_community_search;
            }

            @Override
            public void convert(ViewHolder holder, String data, int itemViewType, int position) {
            }
        };
    }

    @Override
    public void onClick(View v) {

    }
}
