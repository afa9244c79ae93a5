package com.jy.heguo.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One row per school, showing its "Name" as MinePersonalAreaListAdapter does.
 */
public class MinePersonalSchoolListAdapter extends MinePersonalAreaListAdapter {

	public MinePersonalSchoolListAdapter(ArrayList<JSONObject> list, Context c) {
		super(list, c);
	}
}
