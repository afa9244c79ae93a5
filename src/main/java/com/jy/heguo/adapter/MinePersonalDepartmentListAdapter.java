package com.jy.heguo.adapter;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One row per department of a school, showing its "Name" as MinePersonalAreaListAdapter does.
 */
public class MinePersonalDepartmentListAdapter extends MinePersonalAreaListAdapter {

	public MinePersonalDepartmentListAdapter(ArrayList<JSONObject> list, Context c) {
		super(list, c);
	}
}
