/*
 * Base AsyncTask that adds an optional ProgressDlg loading dialog, run timing and one completion
 * hook, doOnPostExecute, for subclasses. The main constructor stores its settings, holds the
 * Context only through a WeakReference and opens the dialog at once when isShow is set. The
 * shorter constructors fill in defaults and delegate to it. onPreExecute records the start time
 * and re-shows the dialog with a cancel action wired to the task. onPostExecute logs the elapsed
 * time, stops the dialog and calls doOnPostExecute; onCancelled stops it instead.
 */
package cn.com.solletia.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.solletia.bbs.view.ProgressDlg;

import java.lang.ref.WeakReference;

public abstract class ItotemAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Dialog returned by ProgressDlg.showDialog; it is non-null only when the constructor showed
	 * one, and that gates the later show and stop calls.
	 */
	private Dialog ld;

	private boolean isShow = false; // 控制是否显示对话框
	/**
	 * Null on success; subclasses set it in doInBackground so that doOnPostExecute can report the
	 * failure.
	 */
	protected String errorStr;//异常信息

	public boolean isLocal=false;//本地缓存
	public boolean needUpdate=false;//更新

	protected WeakReference<Context> taskContext;
	protected String message;
	protected boolean interruptTask;
	protected boolean interruptIfRunning;

	protected DialogInterface.OnCancelListener listener;
	protected boolean isExit;

	/**
	 * Any exception while storing settings or opening the dialog is printed and swallowed, so the
	 * task is still built, possibly without a dialog.
	 */
	public ItotemAsyncTask(Context context, OnCancelListener l, boolean interruptTask, boolean interruptIfRunning, boolean isShow, String msg,boolean isExit) {
		super();
		try{
			this.taskContext = new WeakReference<Context>(context);
			this.isShow = isShow;
			this.message = msg;
			this.interruptTask = interruptTask;
			this.interruptIfRunning = interruptIfRunning;
			this.isExit = isExit;
			this.listener = l;
			if (isShow) {
				System.out.println("isShow() ------- " + isShow());
				ld = ProgressDlg.showDialog(context, msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	protected boolean hideLoading = false;

	public void setHideLoading(boolean hideLoading) {
		this.hideLoading = hideLoading;
	}


	/**
	 * 初始化事件
	 * 
	 * @param context
	 *            上下文 Context对象
	 * @param l
	 *            当用户按下取消按钮 OnCancelListener对象
	 * @param interruptTask
	 *            是否直接中断任务 如果<code>true</code>则直接调用ItotemAsyncTask对象的cancel{
	 *            {@link #cancel(boolean)}}方法
	 * @param interruptIfRunning
	 *            是否中断执行的任务，如果<code>true</code>则调用 ItotemAsyncTask对象的{
	 *            {@link #cancel(boolean)}}方法
	 * @param isShow
	 *            是否显示对话框
	 * @param msg
	 *            对话框上的提示内容
	 */
	public ItotemAsyncTask(Context context, OnCancelListener l, boolean interruptTask, boolean interruptIfRunning, boolean isShow, String msg) {
		this(context, l, interruptTask, interruptIfRunning, isShow, msg, false);
	}

	public ItotemAsyncTask(Context context) {
		// Defaults: no listener, cancelling the dialog cancels the task with interruption, and the
		// dialog is shown with an empty message.
		this(context, null, true, true, true, "");
	}

	public ItotemAsyncTask(boolean hideLoading, Context context) {
		// isShow is false here, so no dialog is created and ld stays null; hideLoading is assigned
		// only after delegation.
		this(context, null, true, true, false, "");
		this.hideLoading = hideLoading;
	}

	public ItotemAsyncTask(Context context, boolean showDlg) {
		this(context, null, true, true, showDlg, "");
	}

	/**
	 * Default work returns null; subclasses override it with the real background job.
	 */
	protected Result doInBackground(Params... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		try{
			super.onPostExecute(result);
			// Elapsed time is endTime minus the startTime taken in onPreExecute; for example, 1000
			// and 1350 log 350 ms.
			endTime = System.currentTimeMillis();
			Log.e("timeline",this.getClass().getName()+"lost_time+++++++"+(endTime-startTime));
			if (taskContext != null && ld != null) {
				ProgressDlg.stopDialog();
			}
			doOnPostExecute(result);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A cancelled task skips onPostExecute, so its dialog is stopped here, unless another task's
	 * dialog has replaced it.
	 */
	@Override
	protected void onCancelled() {
		if (ld != null && ld == ProgressDlg.loadingDialog) {
			ProgressDlg.stopDialog();
		}
	}
	private long startTime = 0 ;
	private long endTime = 0 ;
	@Override
	protected void onPreExecute() {
		try{
			super.onPreExecute();
			startTime = System.currentTimeMillis();
			if (!hideLoading && taskContext != null && ld != null && isShow) {
				// Runs only when the constructor already created ld, and replaces it with a new
				// dialog for the referenced Context, which WeakReference.get may return as null
				// once collected.
				ld = ProgressDlg.showDialog(taskContext.get(), message);
				// The listener goes on ProgressDlg.loadingDialog rather than on ld; on cancel it
				// first cancels the task, then notifies the caller's listener, and with isExit
				// ends the whole process.
				ProgressDlg.loadingDialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (interruptTask)
							cancel(interruptIfRunning);
						if (listener != null)
							listener.onCancel(dialog);
						if (isExit)
							System.exit(0);
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected abstract void doOnPostExecute(Result result);

}
