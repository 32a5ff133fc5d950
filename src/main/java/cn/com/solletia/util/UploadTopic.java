/*
 * Uploads the images of a new topic one at a time on a background thread with a progress dialog,
 * then posts the topic and closes the activity once the server accepts it. The flow runs from
 * setData to uploadPics, then the worker thread, then handler messages, then PostTopicTask. A
 * failed image raises a retry dialog, and beans already marked operated are skipped on the retry.
 * Exceptions from starting the upload and from the retry dialog are caught and dropped.
 */
package cn.com.solletia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.bean.PicIdBean;
import cn.com.solletia.bbs.bean.TopicIdBean;
import cn.com.solletia.net.BaseRequest;
import cn.com.solletia.net.ItotemAsyncTask;

import java.util.ArrayList;

public class UploadTopic {
	protected static final int UPLOADING = 10;
	protected static final int FINISH = 20;
	protected static final int FAILD = 30;
	protected static final int CRASH = 40;
	protected static final int ALL_FINISH = 50;
	protected static final int EXCEPTION = 60;
	protected static final int ERR_FINISH = 70;

	private int comPeleteLen = 0;
	private Activity mContext;

	private String cate_id;
	private String title;
	private ArrayList<ImageTextBean> data_list;

	public long totalSize;
	/** Set once the server has accepted the topic. */
	public boolean posted;
	/**
	 * Bound to the looper of the thread that builds this object, which has to be the UI thread for
	 * the dialog calls in it.
	 */
	Handler handler = new Handler() {
		// Running byte total for one run; FINISH and CRASH reset it through the default branch.
		private long len;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADING:
				Bundle b = msg.getData();
				len += b.getLong("len");
				// For example, len 300000 of totalSize 1200000 gives 25. totalSize counts every
				// bean whose type is not 1 and that is not uploaded yet.
				int p = (int) ((double) len / (double) totalSize * 100);
				System.out.println("lazy 上传百分比 == "+p+" len="+len+" totalSize="+totalSize);
				progress.setProgress(p);
				break;
			case EXCEPTION:
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				IApplication.showMsg("网络错误");
				break;
			case ERR_FINISH:
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				IApplication.showMsg("文件上传出错");
				break;
			case ALL_FINISH:
				IApplication.showMsg("文件上传成功");
				break;
			default:
				// every other message resets the uploaded byte count
				len = 0;
				if (msg.what == FINISH) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
				}else if (msg.what == CRASH) {
					showCrashDialog();
				}
				break;
			}
		}
	};
	private ProgressDialog progress;
	/** Set when the user cancels the progress dialog; the upload thread then stops. */
	private volatile boolean canceled;

	public UploadTopic(Activity context) {
		super();
		mContext = context;
	}

	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	/**
	 * Any exception from building the dialog or starting the thread is dropped here, so the caller
	 * sees no failure.
	 */
	public void setData(String cate_id, String title, ArrayList<ImageTextBean> data) {
		this.cate_id = cate_id;
		this.title = title;
		this.data_list = data;
		try {
			uploadPics();
		} catch (Exception e) {
			
		}
	}

	private void uploadPics() {
		progress = new ProgressDialog(mContext);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("正在上传");
		progress.setMax(100);

		// --- show progress bar
		totalSize = getPicBytesSize(data_list);
		System.out.println("百分比----------------" + (int) ((double) comPeleteLen / (double) totalSize * 100));

		progress.setProgress((int) ((double) comPeleteLen / (double) totalSize * 100));
		progress.show();
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Removing queued messages keeps a stale FINISH or CRASH from acting after the
				// cancel.
				handler.removeMessages(UPLOADING);
				handler.removeMessages(FINISH);
				handler.removeMessages(FAILD);
				handler.removeMessages(CRASH);
				canceled = true;
			}
		});

		// Reset before the thread starts so that a retry after a cancel can run; volatile because
		// the worker thread reads it.
		canceled = false;
		uploadPicInThread();
	}

	private void uploadPicInThread() {

		new Thread() {
			public void run() {
				try {
					for (ImageTextBean bean : data_list) {
						// Checked once per bean, so a file already being sent is finished before
						// the loop stops.
						if (canceled) {
							return;
						}
						// only images that were not uploaded yet
						if (bean.getType() == 2 && bean.operated != 1) {
							String filePath = bean.getOrigin_url();
							// Text after the last slash; with no slash, lastIndexOf gives -1 and
							// the whole path is used.
							String fileName = filePath.substring(
									filePath.lastIndexOf("/") + 1, filePath.length());
							String img_id = bean.getImg_id();

							BaseParseBean<PicIdBean> result = null;
							result = app().netLib.uploadFile(filePath, bean.getMedium_url(),
									img_id, new BaseRequest.OnUploadListener() {

										@Override
										public void onUploading(long bytes, float percent) {
											Message msg = handler.obtainMessage();
											msg.what = UPLOADING;
											Bundle b = new Bundle();
											System.out.println("bytes --- "+bytes);
											b.putLong("len", bytes);
											msg.setData(b);
											handler.sendMessage(msg);
										}
									},fileName);
							// On hapn.ok the bean is marked and given the server image id, so a
							// retry skips it and the topic post carries the id.
							if (result.getErr() != null && "hapn.ok".equals(result.getErr())) {
								bean.operated = 1;
								bean.setId(result.getData().getImg_id());
								System.out.println("bean.getid == " + bean.getId());
							} else {
								// CRASH resets the count and shows the retry dialog; the topic is
								// not posted in this run.
								handler.sendEmptyMessage(CRASH);
								return;
							}
						}
						
						Thread.sleep(30);
					}
					if (canceled) {
						return;
					}
					handler.sendEmptyMessage(FINISH);

					// Queued behind FINISH on the same handler, so the dialog is dismissed before
					// PostTopicTask is created on the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							new PostTopicTask(mContext).execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// EXCEPTION dismisses the dialog with a network error, then CRASH offers the
					// retry.
					handler.sendEmptyMessage(EXCEPTION);
					handler.sendEmptyMessage(CRASH);
				}
			};
		}.start();
	}
	
	private long getPicBytesSize(ArrayList<ImageTextBean> data)
	{
		long len = 0;
		for (ImageTextBean i : data)
		{
			if (i.getType() != 1 && i.operated != 1)
			{
				len += i.fileSize;
			}
		}
		return len;
	}

	private void showCrashDialog()
	{
		// Exceptions from building or showing the dialog are dropped, leaving no retry prompt; the
		// positive button reruns uploadPics and the negative button only dismisses.
		try {
		new AlertDialog.Builder(mContext).setTitle("上传中断").setMessage("是否重新上传")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						if (progress != null && progress.isShowing())
						{
							progress.dismiss();
						}
						uploadPics();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						if (progress != null && progress.isShowing())
						{
							progress.dismiss();
						}
					}
				}).show();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Posts the category, title and beans with their server image ids, and maps the server's
	 * answer to a message.
	 */
	class PostTopicTask
			extends
				ItotemAsyncTask<String, String, BaseParseBean<TopicIdBean>> {

		public PostTopicTask(Activity activity) {
			super(activity, null, true, true, true, "加载数据...");
		}

		@Override
		protected BaseParseBean<TopicIdBean> doInBackground(String... params) {
			// Stays null if the request throws; doOnPostExecute has no branch for null, so nothing
			// is shown then.
			BaseParseBean<TopicIdBean> bean = null;
			try {
				System.out.println("cate_id -- "+cate_id+"  title -- "+title+"  data_list"+data_list.size() );
				BaseParseBean<TopicIdBean> result = app().netLib.uploadTopicDetail(cate_id,
						title, data_list);
				bean = result;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bean;
		}

		@Override
		protected void onPostExecute(BaseParseBean<TopicIdBean> result) {
			super.onPostExecute(result);
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<TopicIdBean> result) {
			if (result != null) {
				if (result.getErr() != null && "hapn.ok".equals(result.getErr())) {
					IApplication.showMsg("帖子上传完成");
					// The activity is finished only on acceptance, so on any error the user stays
					// on the form.
					posted = true;
					mContext.finish();
				} else {
					System.out.println("err -- " + result.getErr());
					
					// Two server error codes get their own messages; any other code gets a generic
					// failure message.
					if("bbs.u_topicIsMaxToday".equals(result.getErr())){
						IApplication.showMsg("普通用户主版一天只能发两帖子");
					}else if ("bbs.u_oneHourAfter".equals(result.getErr())) {
						IApplication.showMsg("普通用户一个小时内容只能发一个帖子");
					}else{
						IApplication.showMsg("发帖失败");
					}
				}
			}

		}
	}
}
