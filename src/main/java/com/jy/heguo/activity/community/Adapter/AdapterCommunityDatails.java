package com.jy.heguo.activity.community.Adapter;

import android.content.Context;

import com.jy.heguo.R;

/**
 * Activity list below the header of the community detail screen. The rows are held here, in the
 * UI.
 */
public class AdapterCommunityDatails extends AdapterCommunityHome {

	public AdapterCommunityDatails(Context mcontext) {
		super(mcontext, new String[] { "社团活动一", "社团活动二", "社团活动三" }, R.layout.item_community_details,
				R.id.item_details_title);
	}
}
