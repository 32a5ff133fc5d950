/*
 * Dialog with a fixed layout whose OK button only dismisses it; theme goes straight to Dialog, and
 * nothing is reported back to the caller.
 */
package cn.com.solletia.bbs.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.com.solletia.bbs.R;

/**
 * "当前已是最新版本": shown when a user-started update check finds nothing newer; OK closes it.
 */
public class CheckDialog extends Dialog {

	public CheckDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_check);
		findViewById(R.id.check_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
