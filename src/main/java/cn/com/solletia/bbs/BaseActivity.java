/*
 * Gives every screen the same startup sequence and shared helpers. onCreate sets mContext and a
 * fresh DBManager, then calls the four abstract hooks, so each hook may use the work of the ones
 * before it: init can find views set by loadXml, and setData can use fields read in getIntentData.
 * It also supplies keyboard hiding and a reusable two-button confirmation dialog.
 */
package cn.com.solletia.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.itotem.imageloader.core.ImageLoader;

import org.com.hbh.sqlite.DBManager;

/**
 * Base of the app's screens. onCreate runs loadXml, getIntentData, init and setData in that
 * order, with mContext and dbManager already set.
 */
public abstract class BaseActivity extends Activity {

	protected Activity mContext;
	protected DBManager dbManager;
	/**
	 * Taken from the loader's singleton when the activity object is built, so it is usable before
	 * onCreate.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// A new DBManager for each activity instance; it is not shared between screens.
		dbManager = new DBManager(this);
		loadXml();
		getIntentData(savedInstanceState);
		init();
		setData();
	}

	/** Sets the content view. */
	public abstract void loadXml();

	/** Reads the intent extras (and any saved state). */
	public abstract void getIntentData(Bundle savedInstanceState);

	/** Finds the views and sets them up. */
	public abstract void init();

	/** Fills the views with data and starts loading. */
	public abstract void setData();

	public IApplication app() {
		// Throws ClassCastException unless the running Application is an IApplication.
		return (IApplication) getApplication();
	}

	/** Hides the soft keyboard from the focused view, or from the window when nothing has focus. */
	public void hideInputKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A two-button dialog: msg with ok and cancel buttons. Either button closes the dialog and then
	 * calls its listener, which may be null.
	 */
	public void showDlg(String msg, String ok, final View.OnClickListener okListener, String cancel,
			final View.OnClickListener cancelListener) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_two_button_layout, null);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(v);
		// Back closes the dialog without calling either listener, while taps outside it are
		// ignored.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) v.findViewById(R.id.title)).setText(msg);
		TextView yes = (TextView) v.findViewById(R.id.button_yes);
		TextView no = (TextView) v.findViewById(R.id.button_no);
		yes.setText(ok);
		no.setText(cancel);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first means the dialog is gone even when the listener finishes the
				// activity or opens another dialog.
				dialog.dismiss();
				if (okListener != null) {
					okListener.onClick(view);
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (cancelListener != null) {
					cancelListener.onClick(view);
				}
			}
		});
		dialog.show();
	}
}
