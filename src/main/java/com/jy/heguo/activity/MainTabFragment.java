/*
 * Hosts a bottom bar of five radio buttons and swaps the content area to a newly created fragment
 * for whichever tab is chosen. Button clicks go through toChangeTab, which skips a repeat of the
 * current tab. changeTab then builds the fragment, marks the matching button through
 * setSelectedTab and commits the replacement. tabIndex is the shared record of the current tab.
 * The two-argument changeTab always opens the forum screen with an extra parameter and records
 * whatever tab index it is given. The layout must be inflated in onCreateView before any tab
 * method runs, since those methods use the button fields.
 */
package com.jy.heguo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.jy.heguo.R;
import com.jy.heguo.activity.forum.fragment.ForumMainFragment;
import com.jy.heguo.activity.home.HomeFragment;
import com.jy.heguo.activity.home.msg.CommunityFragment;
import com.jy.heguo.activity.home.shop.ShopMainFragment;
import com.jy.heguo.activity.mine.MineFragment;
import com.jy.heguo.activity.novelty.NoveltyFragment;
import com.jy.heguo.common.entity.AppConfig;

public class MainTabFragment extends Fragment
{

	/**
	 * Tab IDs run from 1 to 5 and serve both as changeTab switch cases and as setSelectedTab keys;
	 * 0 matches none of them.
	 */
	public static final int TAB_HOME = 1;
	public static final int TAB_NOVELTY = 2;
	public static final int TAB_SHOP = 3;
	public static final int TAB_MINE = 4;
	public static final int TAB_COMMUNITY = 5;
	private RadioButton homeRB;
	private RadioButton noveltyRB;
	private RadioButton shopRB;
	private RadioButton mineRB;
	private RadioButton rb_community;
	private ImageView redPoint;
	private View view;
	/**
	 * Starts at 0, which is no tab, so the first toChangeTab(TAB_HOME) from onCreateView is not
	 * skipped as a repeat.
	 */
	public int tabIndex;
	public LinearLayout baseLyout;
	public HomeFragment homeFragment;
	public NoveltyFragment noveltyFragment;
	public ShopMainFragment shopFragment;
	public MineFragment mineFragment;
	public CommunityFragment communityFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.main_tab_fragment, container, false);
		homeFragment = new HomeFragment();
		homeRB = (RadioButton) view.findViewById(R.id.rb_home);
		noveltyRB = (RadioButton) view.findViewById(R.id.rb_novelty);
		shopRB = (RadioButton) view.findViewById(R.id.rb_shop);
		mineRB = (RadioButton) view.findViewById(R.id.rb_mine);
		rb_community = (RadioButton) view.findViewById(R.id.rb_community);
		redPoint = (ImageView) view.findViewById(R.id.redPoint);
		// Stores the red dot view in a static field of AppConfig so code outside this fragment can
		// reach it.
		AppConfig.redPoint = redPoint;
		baseLyout = (LinearLayout) view.findViewById(R.id.lyout_fragment);

		homeRB.setOnClickListener(new HomeRadioButtonOnclickListener());
		noveltyRB.setOnClickListener(new NoveltyRadioButtonOnclickListener());
		shopRB.setOnClickListener(new ShopRadioButtonOnclickListener());
		mineRB.setOnClickListener(new MineRadioButtonOnclickListener());
		rb_community.setOnClickListener(new CommunityRadioButtonOnclickListener());

		// The home button is checked directly and the home content is then loaded; with tabIndex
		// still 0 the call goes through.
		homeRB.setChecked(true);
		toChangeTab(MainTabFragment.TAB_HOME);
		return view;
	}

	protected void toChangeDefaultTab()
	{
		// Calls changeTab without the equality test, so the current tab's fragment is rebuilt even
		// when tabIndex already matches.
		changeTab(tabIndex);
	}

	/**
	 * 跳转到目标Tab
	 * 
	 * @param index 需要跳转的目标Tab
	 */
	public void toChangeTab(int index)
	{
		// A repeat request is ignored, so clicking home while on the home tab builds nothing.
		// tabIndex is still updated after changeTab for an index no case handles, or when no
		// fragment manager is available.
		if (tabIndex != index)
		{
			changeTab(index);
			tabIndex = index;
		}
	}

	private void changeTab(int index)
	{
		FragmentManager fm = getFragmentManager();
		// When getFragmentManager returns null, nothing changes on screen or in the buttons.
		if (fm != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			switch (index)
			{
			case MainTabFragment.TAB_HOME:
				setSelectedTab(MainTabFragment.TAB_HOME);
				// Each switch makes a new fragment instance, so a tab's earlier state is not kept
				// across switches.
				homeFragment = new HomeFragment();
				ft.replace(R.id.lyout_content, homeFragment);
				break;
			case MainTabFragment.TAB_SHOP:
				setSelectedTab(MainTabFragment.TAB_SHOP);
				shopFragment = new ShopMainFragment();
				ft.replace(R.id.lyout_content, shopFragment);
				break;
			case MainTabFragment.TAB_MINE:
				setSelectedTab(MainTabFragment.TAB_MINE);
				mineFragment = new MineFragment();
				ft.replace(R.id.lyout_content, mineFragment);
				break;
			case MainTabFragment.TAB_NOVELTY:
				setSelectedTab(MainTabFragment.TAB_NOVELTY);
				// The novelty tab shows a ForumMainFragment held only in a local, so
				// noveltyFragment is not set here.
				ForumMainFragment forumFragment = new ForumMainFragment();
				ft.replace(R.id.lyout_content, forumFragment);
				break;
			case MainTabFragment.TAB_COMMUNITY:
				setSelectedTab(MainTabFragment.TAB_COMMUNITY);
				communityFragment = new CommunityFragment();
				ft.replace(R.id.lyout_content, communityFragment);
			default:
				break;
			}
			// commitAllowingStateLoss does not throw if the activity state is already saved; the
			// change may then be lost on restore. An index outside 1 to 5 commits an empty
			// transaction and leaves the buttons unchanged.
			ft.commitAllowingStateLoss();
		}

	}

	public void changeTab(int index, int params)
	{
		FragmentManager fm = getFragmentManager();
		if (fm != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			// Opens the forum screen whatever index is, passing params through setFromHome; index
			// only sets tabIndex and the checked button, and neither is set when there is no
			// fragment manager.
			ForumMainFragment forumFragment = new ForumMainFragment();
			forumFragment.setFromHome(params);
			ft.replace(R.id.lyout_content, forumFragment);
			ft.commitAllowingStateLoss();
			tabIndex = index;
			setSelectedTab(tabIndex);
		}
	}


	/**
	 * 设置底部选中的tab
	 * 
	 * @param index
	 */
	public void setSelectedTab(int index)
	{
		// Exactly one button ends up checked; any index other than 1 to 4, such as 0, checks the
		// community button.
		if (index == MainTabFragment.TAB_HOME)
		{
			homeRB.setChecked(true);
			noveltyRB.setChecked(false);
			shopRB.setChecked(false);
			mineRB.setChecked(false);
			rb_community.setChecked(false);
		}
		else if (index == TAB_NOVELTY)
		{
			homeRB.setChecked(false);
			noveltyRB.setChecked(true);
			shopRB.setChecked(false);
			mineRB.setChecked(false);
			rb_community.setChecked(false);
		}
		else if (index == TAB_SHOP)
		{
			homeRB.setChecked(false);
			noveltyRB.setChecked(false);
			shopRB.setChecked(true);
			mineRB.setChecked(false);
			rb_community.setChecked(false);
		}
		else if (index == TAB_MINE)
		{
			homeRB.setChecked(false);
			noveltyRB.setChecked(false);
			shopRB.setChecked(false);
			mineRB.setChecked(true);
			rb_community.setChecked(false);
		}
		else
		{
			homeRB.setChecked(false);
			noveltyRB.setChecked(false);
			shopRB.setChecked(false);
			mineRB.setChecked(false);
			rb_community.setChecked(true);
		}

	}

	/**
	 * Each of the five listener classes sends its button's click to toChangeTab with one tab
	 * constant.
	 */
	private class ShopRadioButtonOnclickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			toChangeTab(MainTabFragment.TAB_SHOP);
		}

	}

	private class CommunityRadioButtonOnclickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			toChangeTab(MainTabFragment.TAB_COMMUNITY);
		}

	}

	private class HomeRadioButtonOnclickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			toChangeTab(MainTabFragment.TAB_HOME);
		}

	}

	private class MineRadioButtonOnclickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			toChangeTab(MainTabFragment.TAB_MINE);
		}

	}

	private class NoveltyRadioButtonOnclickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			toChangeTab(MainTabFragment.TAB_NOVELTY);
		}

	}

	public void toggleBadge(boolean flag)
	{
	}

	public void toHome()
	{
		// Simulates a tap on the home button so its listener runs toChangeTab(TAB_HOME), which
		// does nothing more when home is already current.
		homeRB.performClick();
	}
}
