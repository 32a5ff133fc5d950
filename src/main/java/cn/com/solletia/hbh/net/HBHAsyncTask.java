/*
 * An AsyncTask base that, when isShow is true, shows the shared loading dialog in onPreExecute and
 * closes it on the first non-null progress value, on completion or on cancel. Cancelling the
 * dialog cancels the task with interruption. Because AsyLoading keeps a single dialog, a second
 * showing task replaces the first one's dialog, and whichever task finishes first closes the
 * current dialog. The default doInBackground returns null, so subclasses supply the work.
 */
package cn.com.solletia.hbh.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class HBHAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Context context;
	private boolean isShow;
	private String message;

	/**
	 * Shows the dialog with a null message, which hides its text view.
	 */
	public HBHAsyncTask(Context context) {
		this(context, true);
	}

	public HBHAsyncTask(Context context, boolean isShow) {
		this.context = context;
		this.isShow = isShow;
	}

	public HBHAsyncTask(Context context, boolean isShow, String messageString) {
		this.context = context;
		this.isShow = isShow;
		this.message = messageString;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShow) {
			Dialog dialog = AsyLoading.showDialog(context, message);
			// cancelling the loading dialog cancels the task
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		// A null first progress value keeps the dialog open, so a subclass can publish before it
		// has data.
		if (isShow && values != null) {
			if (values[0] != null) {
				AsyLoading.stopDialog();
			}
		}
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Result result) {
		// Subclasses that call super first, as GetHttp does, have the dialog closed before their
		// own result handling runs.
		if (isShow) {
			AsyLoading.stopDialog();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		if (isShow) {
			AsyLoading.stopDialog();
		}
		super.onCancelled();
	}

	

}
