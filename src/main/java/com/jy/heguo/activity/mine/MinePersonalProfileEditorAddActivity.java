/*
 * Edits one text field for a calling screen. The caller passes the title, hint, current content
 * and an `etId` that identifies the field. On save, a non-blank value is returned with result code
 * 4002, together with the same `etId`, so the caller knows which field to update.
 */
package com.jy.heguo.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.common.base.BaseActivity;
import com.jy.heguo.common.utils.StringUtils;
import com.jy.heguo.common.utils.ToastUtils;

public class MinePersonalProfileEditorAddActivity extends BaseActivity {
	private TextView titleTxt;
	private EditText contentEt;
	private String title, hint, content;
	private int etId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mine_personal_profile_editor_add_activity);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hint = intent.getStringExtra("hint");
		content = intent.getStringExtra("content");
		// `etId` is never read here. It is only echoed back, defaulting to 0 if the caller omits
		// it.
		etId = intent.getIntExtra("etId", 0);
		initViews();
	}
	private void initViews() {
		titleTxt = (TextView)findViewById(R.id.txt_title);
		titleTxt.setText(title);
		contentEt = (EditText)findViewById(R.id.et_content);
		contentEt.setHint(hint);
		contentEt.setText(content);
		// Only the height, weight and phone titles get a number keyboard. Every other title keeps
		// the layout's default.
		if ("身高".equals(title) || "体重".equals(title) || "手机".equals(title)) {
			contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// This places the cursor after the existing text. It needs the caller to pass a non-null
		// "content" extra, or `length()` fails.
		contentEt.setSelection(content.length());
	}
	
	/**
	 * Text that is blank by `StringUtils.isBlank` shows a toast naming the field, and the screen
	 * stays open.
	 */
	public void toSave(View view) {
		String content = contentEt.getText().toString();
		if (StringUtils.isBlank(content)) {
			ToastUtils.showNormalToast(this, title + "不能为空!", false);
		} else {
			Intent intent = new Intent();
			intent.putExtra("etId", etId);
			intent.putExtra("content", content);
			// 4002 is the result code the caller checks for an edited field.
			setResult(4002, intent);
			finish();
		}
	}
}
