package com.jy.heguo.adapter;

import android.content.Context;

import com.jy.heguo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One cell_blacklist row per entry. The screen only feeds placeholder maps, so nothing is bound.
 */
public class MineSettingBlacklistManageListAdapter extends ExperienceAtListAdapter {

	public MineSettingBlacklistManageListAdapter(ArrayList<HashMap<String, String>> list, Context c) {
		super(list, c, R.layout.cell_blacklist);
	}
}
