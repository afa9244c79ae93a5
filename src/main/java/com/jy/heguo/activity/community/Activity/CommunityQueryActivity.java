/*
 * Search screen whose only action echoes the input: tapping the perform icon shows a short toast
 * of the query prefix followed by the EditText content, and nothing is searched or sent.
 */
package com.jy.heguo.activity.community.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;

public class CommunityQueryActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView communityqueryperform;
	EditText communitycontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_query);
		communityqueryperform = (ImageView) findViewById(R.id.community_query_perform);
		communityqueryperform.setOnClickListener(this);
		communitycontent = (EditText) findViewById(R.id.community_query_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_query_perform:
			// An empty field yields the prefix alone; string concatenation turns the Editable into
			// text.
			Toast.makeText(getApplicationContext(),
					"查询" + communitycontent.getText(), Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

}
