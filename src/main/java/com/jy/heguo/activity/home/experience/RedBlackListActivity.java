/*
 * Shows two tabs of one list, the first title then the second, with a segment control driving a
 * view pager. Selecting a segment stores its index and moves the pager to the same position. The
 * pager adapter creates a RedBlackListFragment per position and passes the position on through
 * setType, so tab index, page position and fragment type share the values 0 and 1.
 */
package com.jy.heguo.activity.home.experience;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.RadioButton;

import com.jy.heguo.R;
import com.jy.heguo.activity.home.experience.fragment.RedBlackListFragment;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.jwf.weiget.CustomViewPager;
import com.jy.heguo.jwf.weiget.SegmentView;

public class RedBlackListActivity extends BaseActivity {

    private SegmentView segmentView;
    private CustomViewPager forumVp;
    /**
     * Index of the selected segment; it starts at 0, so the first title is selected before any
     * tap.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_black_list);
        segmentView = (SegmentView) findViewById(R.id.umeng_comm_segment_view);
        forumVp = (CustomViewPager) findViewById(R.id.forumVp);
        initViews();
    }

    private void initViews() {
        String[] items = {"红名单", "黑名单"};
        segmentView.setTabs(items);
        // Called before the listener is attached, so this initial selection does not move the
        // pager.
        segmentView.selectItemIndex(currentTab);
        segmentView.setOnItemCheckedListener(new SegmentView.OnItemCheckedListener() {
            @Override
            public void onCheck(RadioButton btn, int index, String title) {
                currentTab = index;
                forumVp.setCurrentItem(index);
            }
        });
        initListData();
    }

    private void initListData() {
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                // Fixed at two pages to match the two titles given to the segment control.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentStatePagerAdapter calls this only when it needs a fragment for a
                // position, and each call builds a new one carrying that position.
                RedBlackListFragment frg = new RedBlackListFragment();
                frg.setType(position);
                return frg;
            }
        };
        forumVp.setAdapter(adapter);
    }
}
