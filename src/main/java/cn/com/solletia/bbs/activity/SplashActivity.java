/*
 * Shows the splash screen and decides whether this device still has to register as a client, using
 * the stored client guid. With a guid it waits two seconds and opens MainActivity. Without one it
 * runs ZhuceClientTask, which calls netLib.registerClient off the main thread and, on an "hapn.ok"
 * reply, saves the client id and about-us text. It then opens GuideActivity, or offers a retry
 * dialog if registration failed. isFirstZhuce and zhuceBean are shared between init and the task
 * and carry the outcome from the background step to the post step.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ZhuceBean;
import cn.com.solletia.net.ItotemAsyncTask;

public class SplashActivity extends BaseActivity {
	/**
	 * Holds the latest registration reply; it is written in doInBackground and read in
	 * doOnPostExecute.
	 */
	ZhuceBean zhuceBean;
	/**
	 * True while no guid is stored. Only a successful registration clears it, and doOnPostExecute
	 * uses it to choose between the retry dialog and GuideActivity.
	 */
	private boolean isFirstZhuce = false;
	View view;

	@Override
	public void init() {
		// Must run before the branch below because it sets isFirstZhuce.
		initZhuceBean();
		if (isFirstZhuce) {
			// 进行注册
			new ZhuceClientTask(SplashActivity.this).execute();
		} else {
			// Returning clients wait 2000 ms, then go to MainActivity. The splash finishes so that
			// Back does not return to it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(mContext, MainActivity.class));
					mContext.finish();
				}
			}, 2000);
		}
		view = findViewById(android.R.id.content);
	}

	@Override
	public void loadXml() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void setData() {
	}

	private void initZhuceBean() {
		System.out.println("-------------------"+app().spUtil.getClientGuid()+"-----"+app().spUtil.getCityId());
		// Only a null guid counts as unregistered; any stored string, even an empty one, skips
		// registration.
		if (app().spUtil.getClientGuid() == null) {

			isFirstZhuce = true;
		}
		System.out.println("+++++++++"+isFirstZhuce);
	}

	/**
	 * 异步注册客户端
	 */
	class ZhuceClientTask extends ItotemAsyncTask<String, String, ZhuceBean> {
		public ZhuceClientTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected ZhuceBean doInBackground(String... params) {
			try {
				// Checks the guid again. If it is already stored, the task skips the network and
				// returns null.
				if (app().spUtil.getClientGuid() == null) {

					zhuceBean = app().netLib.registerClient();

					// Only an "hapn.ok" reply saves the client id and about-us text and clears
					// isFirstZhuce.
					if (zhuceBean != null&& zhuceBean.getErr().equals("hapn.ok")) {

						app().spUtil.setClientGuid(
								zhuceBean.dataBean.client_id);
						app().spUtil.setAboutUs(zhuceBean.dataBean.about_us);
						isFirstZhuce = false;
					}
					// A failed reply is still returned non-null, so doOnPostExecute shows the
					// retry dialog without the network-error toast.
					return zhuceBean;
				}

			} catch (Exception e) {
				// Any exception is swallowed and the task returns null, which doOnPostExecute
				// reports as a network error.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void doOnPostExecute(ZhuceBean result) {
			// The toast does not stop the flow; the flag check below still decides what happens
			// next.
			if (result == null) {
				IApplication.showMsg("网络错误");
			}
			// A flag that is still set means registration failed. "重试" starts a fresh task and
			// "取消" closes the app screen; if the flag is cleared, the guide is shown.
			if (isFirstZhuce) {
				if (zhuceBean == null
						|| !zhuceBean.getErr().equals("hapn.ok")) {
					showDialog("注册客户端失败，是否需要重试?", "重试",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new ZhuceClientTask(SplashActivity.this)
											.execute();
								}
							}, "取消", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							});
				}
			} else {
				startActivity(new Intent(mContext, GuideActivity.class));
				mContext.finish();
			}

		}

	}

	/**
	 * Inflates the two-button dialog. Each button runs its listener, if there is one, and then
	 * dismisses the dialog. Back cancels it, but a touch outside does not.
	 */
	public void showDialog(String msg, String ok, final View.OnClickListener okListener,
			String cancel, final View.OnClickListener cancelListener) {
		LayoutInflater layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View v = layout.inflate(R.layout.dialog_two_button_layout,
				(ViewGroup) findViewById(R.id.dialog_layout));
		final Dialog builder = new Dialog(SplashActivity.this);
		builder.setContentView(v);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(false);

		TextView button_no = (TextView) v.findViewById(R.id.button_no);
		TextView button_yes = (TextView) v.findViewById(R.id.button_yes);
		TextView title = (TextView) v.findViewById(R.id.title);
		button_no.setText(cancel);
		button_yes.setText(ok);
		title.setText(msg);
		button_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				builder.dismiss();
			}

		});
		button_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.onClick(v);
				}
				builder.dismiss();
			}

		});

		builder.show();

	}
}
