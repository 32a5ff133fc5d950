/*
 * Lets the user type or change one text block and hands it back to the caller through setResult.
 * The mode comes from the intent and decides whether the delete button shows. The submit and
 * delete clicks each set a custom result code and finish.
 */
package cn.com.solletia.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;

/**
 * Editor of one text block of TopicAddActivity. Extras: "type" "ADD" (new block) or "EDIT"
 * (with the old text in "content"). Submit returns result 6 with the text in "content"; delete
 * (EDIT only) returns result 5; back returns RESULT_CANCELED and changes nothing.
 */
public class AddEditTextActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Custom codes rather than RESULT_OK, so the caller must compare resultCode against 6 and 5.
	 */
	private static final int SUBMIT = 6;
	private static final int DELETE = 5;

	private EditText contentEdit;
	private boolean isEdit;
	private String content;

	@Override
	public void loadXml() {
		setContentView(R.layout.add_edit_text_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// Any type other than "EDIT", including a missing one, is treated as ADD.
		isEdit = "EDIT".equals(getIntent().getStringExtra("type"));
		content = getIntent().getStringExtra("content");
	}

	@Override
	public void init() {
		contentEdit = (EditText) findViewById(R.id.edit_content);
		findViewById(R.id.edit_submit).setOnClickListener(this);
		View delete = findViewById(R.id.edit_delete);
		delete.setOnClickListener(this);
		delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setData() {
		if (content != null) {
			contentEdit.setText(content);
			// Puts the cursor after the old text.
			contentEdit.setSelection(content.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_submit:
			String text = contentEdit.getText().toString();
			// Whitespace-only text is refused, but accepted text is returned untrimmed.
			if (text.trim().length() == 0) {
				IApplication.showMsg("请输入内容");
				return;
			}
			hideInputKeyboard();
			setResult(SUBMIT, new Intent().putExtra("content", text));
			finish();
			break;
		case R.id.edit_delete:
			hideInputKeyboard();
			setResult(DELETE);
			finish();
			break;
		}
	}
}
