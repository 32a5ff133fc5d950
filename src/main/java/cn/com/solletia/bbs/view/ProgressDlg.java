/*
 * Shows one loading dialog at a time through static state. showDialog dismisses any earlier dialog
 * before building a new one with a spinning image and an optional message. stopDialog dismisses it
 * and clears the field.
 */
package cn.com.solletia.bbs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.R;

public class ProgressDlg {

    /**
     * Holds the dialog shown last, until stopDialog runs.
     */
    public static Dialog loadingDialog;

    public static Dialog showDialog(Context act, String s) {

        try {
            // Dismisses the previous dialog first, so repeated calls never stack dialogs.
            stopDialog();

            View v = LayoutInflater.from(act).inflate(R.layout.loading_dialog2, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(act,
                    R.anim.loading_animation);
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);

            loadingDialog = new Dialog(act, R.style.loading_dialog);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            tipTextView.setText(s);
            tipTextView.setShadowLayer(1, 1, 1, Color.GRAY);

            // A null or empty message hides the text view, leaving only the animation.
            if (s != null
                    && !s.equals("")) {
                tipTextView.setVisibility(View.VISIBLE);
            } else {
                tipTextView.setVisibility(View.GONE);
            }

            // Back can cancel the dialog but a touch outside cannot. A dialog closed by back stays
            // in loadingDialog until stopDialog.
            loadingDialog.setCancelable(true);

            loadingDialog.show();
            return loadingDialog;

        } catch (Exception e) {

            e.printStackTrace();

        }
        return null;

    }

    public static void stopDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
