/*
 * Reuses ExperienceMainListAdapter's binding with cell_practice_school rows, so that layout must
 * hold the img_icon and txt_title views it looks up.
 */
package com.jy.heguo.adapter;

import android.content.Context;

import com.jy.heguo.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * School-ambassador (校园大使) rows: picture ("LoginUrl") and title ("Title").
 */
public class PracticeSchoolListAdapter extends ExperienceMainListAdapter {

	public PracticeSchoolListAdapter(ArrayList<JSONObject> list, Context c) {
		super(list, c, R.layout.cell_practice_school, "LoginUrl");
	}
}
