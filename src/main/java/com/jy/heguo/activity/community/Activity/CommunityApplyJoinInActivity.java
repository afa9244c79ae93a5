/*
 * Shows a join-application form and hands the entered member name back to the screen that started
 * it. xUtils injects the annotated views and routes clicks on the back and submit buttons to
 * click; the radio buttons are looked up by hand. On submit, the name is trimmed and the stored
 * gender text of each checked button is toasted. The name then goes back in the result intent
 * under "success" with result code 200, and the screen closes. Back closes without setting a
 * result.
 */
package com.jy.heguo.activity.community.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @ClassName: CommunityApplyJoinInActivity  
 * @Description: 申請入社
 */
public class CommunityApplyJoinInActivity extends BaseActivity{
	
	private static final String TAG = "CommunityApplyJoinInActivity";
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;
	@ViewInject(R.id.btn_submit_apply)
	private Button btn_submit_apply;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edit_member_name)
	private EditText edit_member_name;
	@ViewInject(R.id.edit_member_school)
	private EditText edit_member_school;
	@ViewInject(R.id.edit_member_professional)
	private EditText edit_member_professional;
	@ViewInject(R.id.edit_member_phone)
	private EditText edit_member_phone;
	@ViewInject(R.id.edit_member_go_school_time)
	private EditText edit_member_go_school_time;
	
	private RadioGroup radioGroup;
	private RadioButton  man_radio;
	private RadioButton women_radio;
	String manValue="";
	String womenValue="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_join);
		// Must follow setContentView, since injection finds the annotated views in the layout just
		// set. The findViewById calls below rely on the same order.
		ViewUtils.inject(this);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		man_radio = (RadioButton) findViewById(R.id.man_radio);
		women_radio = (RadioButton) findViewById(R.id.men_radio);
		// Each button writes only its own value, and neither is reset when the other is chosen, so
		// manValue and womenValue can both end up non-empty.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==man_radio.getId()) {
					manValue = man_radio.getText().toString();
				}else if(checkedId==women_radio.getId()){
					womenValue = women_radio.getText().toString();
				}
			}
		});
		init();
	}

	public void init(){
		// Both buttons start unchecked, so a submit with no choice toasts neither value.
		man_radio.setChecked(false);
		women_radio.setChecked(false);
		tv_title.setText("申请入社");
	}
	
	@OnClick({R.id.ib_back,R.id.btn_submit_apply})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_apply:
			String memberName = edit_member_name.getText().toString().trim();
			
			if (man_radio.isChecked()) {
				Toast.makeText(CommunityApplyJoinInActivity.this, manValue, Toast.LENGTH_SHORT).show();
			}
			if (women_radio.isChecked()) {
				Toast.makeText(CommunityApplyJoinInActivity.this, womenValue, Toast.LENGTH_SHORT).show();
			}
			Log.i(TAG, memberName + "--"+manValue);
			Intent intent = new Intent();
			intent.putExtra("success", memberName);
			// The caller checks 200 together with its own request code. An empty name is still
			// returned under "success".
			setResult(200,intent);
			Toast.makeText(CommunityApplyJoinInActivity.this, memberName, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.ib_back:
			 // Closing here sets no result, so the caller receives RESULT_CANCELED and leaves its
			 // view unchanged.
			 finish();
			break;

		default:
			break;
		}
		
	}
}
