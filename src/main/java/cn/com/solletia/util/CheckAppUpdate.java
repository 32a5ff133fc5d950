/*
 * Asks the server whether a newer app build exists and offers a download. check and clickCheck
 * differ only in the clickCheck flag: both store the Activity, take the ItotemNetLib for it and
 * start a CheckAppUpdateTask with the loading dialog on. The task accepts the fetched
 * CheckAppUpdateBean only when its err is "hapn.ok". On the UI thread it then shows the error, a
 * no-update CheckDialog or a download dialog. The inner task and showDownloadDialog use the
 * activity and netLib set by the last check call.
 */
package cn.com.solletia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.CheckAppUpdateBean;
import cn.com.solletia.bbs.view.dialog.CheckDialog;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.net.ItotemNetLib;

/**
 * 检测应用更新
 */
public class CheckAppUpdate {
	/**
	 * 是否点击检查
	 */
	public boolean clickCheck=false;
	private ItotemNetLib netLib;//网络请求库
	private Activity activity;//展示dialog
	private static CheckAppUpdate checkAppUpdate;//本类单例引用
	
	/**
	 * 获取本类的实例对象
	 * @return
	 */
	public static CheckAppUpdate getInstance(){
		// Created lazily on the first call; later calls get the same object, so clickCheck,
		// activity and netLib carry over between checks.
		if(checkAppUpdate==null){
			checkAppUpdate=new CheckAppUpdate();
		}
		return checkAppUpdate;
	}
	
	/**
	 * 非用户点击的检测，无更新时不提示
	 * @param activity
	 */
	public void check(Activity activity){
		clickCheck=false;
		this.activity=activity;
		netLib=ItotemNetLib.getInstance(activity);
		new CheckAppUpdateTask(activity, true).execute();
	}
	
	/**
	 * 从用户点击开始检测
	 * @param activity
	 */
	public void clickCheck(Activity activity){
		clickCheck=true;
		this.activity=activity;
		netLib=ItotemNetLib.getInstance(activity);
		new CheckAppUpdateTask(activity, true).execute();
	}
	
	/**
	 * 显示下载dialog
	 */
	public void showDownloadDialog(final String downloadUrl,String msg){
		// Built on the Activity stored by the last check call; confirming opens downloadUrl with
		// ACTION_VIEW, and cancelling only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(Html.fromHtml(msg));
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 显示下载dialog
	 */
	public void showDownloadDialog(final Context mContext,final String downloadUrl,String msg,final boolean force){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		// A forced update makes the dialog ignore back presses, drops the cancel button and
		// finishes the stored activity after the link opens.
		if(force)
			builder.setCancelable(false);
		builder.setMessage(Html.fromHtml(msg));
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
				dialog.dismiss();
				if(force)
					CheckAppUpdate.this.activity.finish();
			}
		});
		if(!force)
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	// 检测更新的异步任务
	class CheckAppUpdateTask extends ItotemAsyncTask<String, String, CheckAppUpdateBean> {

		public CheckAppUpdateTask(Context activity, boolean showDlg) {
			super(activity, showDlg);
		}
		
		@Override
		protected CheckAppUpdateBean doInBackground(String... params) {
			try {
				CheckAppUpdateBean result=netLib.checkAppUpdate();
				// A null response, or one whose err is not "hapn.ok", sets errorStr and returns null.
				if(result==null){
					errorStr="数据错误";
				}else{
					if("hapn.ok".equals(result.getErr())){
						return result;						
					}else{
						// The server error code is turned into display text by
						// IApplication.getErrorMessage.
						errorStr=((IApplication) activity.getApplication()).getErrorMessage(result.getErr());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorStr="网络错误";
			}
			return null;
		}

		@Override
		protected void doOnPostExecute(CheckAppUpdateBean result) {
			if(errorStr!=null){
				IApplication.showMsg(errorStr);
			}else{
				// clickCheck is read when the task finishes, so it reflects the most recent check
				// or clickCheck call.
				if(clickCheck){
					// A user-started check shows CheckDialog for any update value other than
					// "true"; otherwise it shows the cancellable dialog, which ignores is_force.
					if(!result.update.equals("true")){
						//显示无需跟新Dialog
						CheckDialog checkDialog=new CheckDialog(activity, R.style.CheckDialog);
						checkDialog.show();
					}else{
						showDownloadDialog(result.down_url, result.msg);
					}
				}else{
					// An automatic check shows nothing without an update and otherwise honours
					// is_force.
					if(result.update.equals("true")){
						showDownloadDialog(activity, result.down_url, result.msg,result.is_force);
					}
				}
			}
		}

	}
	
}
