/*
 * Settings screen offering three actions: checking for an app update, opening the About screen and
 * logging out. The update check runs CheckAppUpdateTask, which returns the bean only when the
 * server answers "hapn.ok" and otherwise sets errorStr. Its post-execute step then shows errorStr,
 * an "already latest" dialog, or the download dialog. Logout sends a request to the server and
 * then removes the stored TOKEN.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.CheckAppUpdateBean;
import cn.com.solletia.net.ItotemAsyncTask;

public class SettingAty extends BaseActivity implements View.OnClickListener{
	@Override
	public void loadXml() {
		this.setContentView(R.layout.setting_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		findViewById(R.id.setting_check_update_ll).setOnClickListener(this);
		findViewById(R.id.setting_about_us_ll).setOnClickListener(this);
		findViewById(R.id.textView_logout).setOnClickListener(this);
	}

	@Override
	public void setData() {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_check_update_ll:
			new CheckAppUpdateTask(this, true).execute();
			break;
		case R.id.setting_about_us_ll:
			startActivity(new Intent(mContext,AboutAty.class));
			break;
		case R.id.textView_logout:
			new ItotemAsyncTask<String, String, String>(mContext, false) {
				protected String doInBackground(String... params) {
					try {
						app().netLib.getLogoutPostRequest();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the logout request throws, since that exception is caught
					// above, so the local token is always removed.
					app().spUtil.clearItem("TOKEN");
					return "";
				}

				protected void doOnPostExecute(String result) {
					IApplication.showMsg("注销成功!");
				}
			}.execute();
			break;
		}
	}

	public void showDownloadDialog(final String down_url, String msg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		// The server message is rendered as HTML.
		dialog.setMessage(Html.fromHtml(msg));
		dialog.setPositiveButton(R.string.ok_btn, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Opens down_url with ACTION_VIEW, so the download is handled by whichever app
				// handles that URI.
				Uri uri = Uri.parse(down_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setNeutralButton(R.string.cancel_btn, new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.create().show();
	}

	public class CheckAppUpdateTask extends ItotemAsyncTask<String, String, CheckAppUpdateBean> {

		public CheckAppUpdateTask(Activity activity, boolean showDlg) {
			super(activity,showDlg);
		}

		protected CheckAppUpdateBean doInBackground(String... params) {
			try {
				CheckAppUpdateBean result = app().netLib.checkAppUpdate();
				if (result == null) {
					errorStr = "数据错误";
				} else {
					if ("hapn.ok".equals(result.getErr())) {
						return result;
					} else {
						// Turns the server error code into a readable message through the
						// application.
						errorStr = app().getErrorMessage(result.getErr());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				errorStr = "网络错误";
			}
			return null;
		}

		protected void doOnPostExecute(final CheckAppUpdateBean result) {

			// Every path in doInBackground that returns null also sets errorStr, so the else
			// branch sees the bean returned for "hapn.ok".
			if (errorStr != null) {
				app().showMsg(errorStr);
			} else {
				// Any update value other than "true" is treated as already up to date.
				if (!result.update.equals("true")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle("提示");
					dialog.setMessage("已经是最新版本了! ");
					dialog.show();
				} else {
					showDownloadDialog(result.down_url, result.msg);
				}
			}
		}
	}
}
