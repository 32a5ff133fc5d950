/*
 * Shows at most one loading dialog at a time, held in a static field shared by all callers.
 * showDialog first dismisses any current dialog, then inflates the layout, shows the message or
 * hides its text view when the message is null or empty, and displays a dialog that ignores
 * outside touches. stopDialog dismisses the dialog and clears the field, printing and swallowing
 * any exception.
 */
package cn.com.solletia.hbh.net;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class AsyLoading {
    private static Dialog dialogLoading;

    public static Dialog showDialog(Context context, String message) {

        stopDialog();
        View root = LayoutInflater.from(context).inflate(R.layout.asy_loading_lay, null);
        TextView tView = (TextView) root.findViewById(R.id.textView_message);
        if (!TextUtils.isEmpty(message)) {
            tView.setVisibility(View.VISIBLE);
            tView.setText(message);
        } else {
            tView.setVisibility(View.GONE);
        }

        dialogLoading = new Dialog(context, R.style.asy_dialog_loading);
        dialogLoading.setContentView(root);
        // Only outside touches are blocked; the back key can still cancel the dialog and fire any
        // cancel listener set on it.
        dialogLoading.setCanceledOnTouchOutside(false);
        dialogLoading.show();

        return dialogLoading;
    }

    public static void stopDialog() {
        try {
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                dialogLoading = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
