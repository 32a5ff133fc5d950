/*
 * Uploads the images of a draft one at a time on a background thread while a dialog shows their
 * combined progress. It then posts the draft and hands the returned topic id to a callback.
 * setData stores the draft fields and calls uploadPics, which sizes the pending bytes, shows the
 * dialog and starts the worker thread. The worker reports bytes and outcomes to handler as
 * messages, so all dialog work happens on the handler's thread. A failed image or any exception
 * raises a retry dialog, and beans already marked operated are skipped on the retry.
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

public class UploadDraft {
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
	private String draft_id;

	public long totalSize;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * UploadDraft has to be created on the UI thread for its dialog calls to be legal.
	 */
	Handler handler = new Handler() {
		// Bytes reported so far in the current run, across all images.
		private long len;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADING:
				Bundle b = msg.getData();
				len += b.getLong("len");
				// The bytes in each UPLOADING message are added as an increment, so for example
				// 150000 sent of a 600000 total sets the bar to 25.
				int p = (int) ((double) len / (double) totalSize *100);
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
				} else if (msg.what == CRASH) {
					showCrashDialog();
				}
				break;
			}
		}
	};
	private ProgressDialog progress;
	/** Set when the user cancels the progress dialog; the upload thread then stops. */
	private volatile boolean canceled;

	public UploadDraft(Activity context) {
		super();
		mContext = context;
	}

	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	/**
	 * The list is kept by reference and shared with the worker thread, which sets operated and the
	 * server id on its beans.
	 */
	public void setData(String cate_id, String title, String draft_id,
			ArrayList<ImageTextBean> data) {
		this.cate_id = cate_id;
		this.title = title;
		this.data_list = data;
		this.draft_id = draft_id;
		uploadPics();
	}

	private void uploadPics() {
		progress = new ProgressDialog(mContext);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("正在上传");
		progress.setMax(100);

		// --- show progress bar
		totalSize = getPicBytesSize(data_list);
		System.out.println("totalsize -- "+totalSize);
		System.out.println("百分比----------------" + (int) ((double) comPeleteLen / (double) totalSize * 100));

		progress.setProgress((int) ((double) comPeleteLen / (double) totalSize * 100));
		progress.show();
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// This drops queued messages, and the upload thread stops before its next image
				// or the draft post.
				handler.removeMessages(UPLOADING);
				handler.removeMessages(FINISH);
				handler.removeMessages(FAILD);
				handler.removeMessages(CRASH);
				canceled = true;
			}
		});

		// Reset before the thread starts so that a retry after a cancel can run; the field is
		// volatile because the worker thread reads it.
		canceled = false;
		uploadPicInThread();
	}

	private void uploadPicInThread() {

		new Thread() {
			public void run() {
				try {
					for (ImageTextBean bean : data_list) {
						// Checked once per bean, so a cancel during a file lets that file's upload
						// finish first.
						if (canceled) {
							return;
						}
						// only images that were not uploaded yet
						if (bean.getType() == 2 && bean.operated != 1) {
							String filePath = bean.getOrigin_url();
							String fileName = filePath.substring(
									filePath.lastIndexOf("/") + 1, filePath.length());
							String img_id = bean.getImg_id();
							System.out.println("imgName ------------------- "+fileName);
							System.out.println("filesize ------------------- "+bean.fileSize);

							BaseParseBean<PicIdBean> result = null;
							// The listener only posts messages, so progress reaches the dialog on
							// the handler's thread whichever thread calls it.
							result = app().netLib.uploadFile(filePath, bean.getMedium_url(),
									img_id, new BaseRequest.OnUploadListener() {

										@Override
										public void onUploading(long bytes, float percent) {
											Message msg = handler.obtainMessage();
											msg.what = UPLOADING;
											Bundle b = new Bundle();
											b.putLong("len", bytes);
											msg.setData(b);
											handler.sendMessage(msg);
										}
									},fileName);
							// Success is the error string hapn.ok; the bean is marked and given
							// the server image id, so a retry skips it and the draft post carries
							// the id.
							if (result.getErr() != null && "hapn.ok".equals(result.getErr())) {
								bean.operated = 1;
								bean.setId(result.getData().getImg_id());
								System.out.println("bean.getid == " + bean.getId());
							} else {
								// CRASH resets the byte count and shows the retry dialog;
								// returning here means the draft is not posted in this run.
								handler.sendEmptyMessage(CRASH);
								return;
							}
						}
						Thread.sleep(30);
					}
					if (canceled) {
						return;
					}
					// The task is posted to the same handler after FINISH, so the dialog is
					// dismissed before PostDraftTask is created on the handler's thread.
					handler.sendEmptyMessage(FINISH);

					handler.post(new Runnable() {
						@Override
						public void run() {
							new PostDraftTask(mContext).execute();
						}
					});
				} catch (Exception e) {
					// EXCEPTION dismisses the dialog and shows a network error, then CRASH offers
					// the retry, in that order.
					e.printStackTrace();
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
		// The positive button dismisses any dialog still showing and reruns uploadPics with a
		// fresh totalSize; the negative button only dismisses, keeping the operated flags for a
		// later call.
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
	}
	
	/**
	 * Posts the category, title, draft id and beans, which by now carry server image ids, and
	 * reports the server's answer as a message.
	 */
	class PostDraftTask
			extends
				ItotemAsyncTask<String, String, BaseParseBean<TopicIdBean>> {

		public PostDraftTask(Activity activity) {
			super(activity, null, true, true, false, "加载数据...");
		}

		@Override
		protected BaseParseBean<TopicIdBean> doInBackground(String... params) {
			// bean stays null if the request throws, and doOnPostExecute then shows the network error.
			BaseParseBean<TopicIdBean> bean = null;
			try {
				System.out.println("cate_id -- "+cate_id+"  title -- "+title+"--draft_id --- "+draft_id+"  data_list"+data_list.size() );
				BaseParseBean<TopicIdBean> result = app().netLib.postTopicDraft(cate_id,
						title,draft_id, data_list);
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
					IApplication.showMsg("草稿上传完成");
					// callBack is used without a null check, so setCallBack has to be called
					// before the draft post ends.
					callBack.setDraftId(result.getData().getTopic_id());
				} else {
					System.out.println("err -- " + result.getErr());
					IApplication.showMsg("文件上传出错");
				}
			} else {
				IApplication.showMsg("网络错误");
			}

		}
	}
	
	private DraftIdCallBack callBack;
	
	public void setCallBack(DraftIdCallBack callBack)
	{
		this.callBack = callBack;
	}
	
	public interface DraftIdCallBack{
		public void setDraftId(String draftId);
	}
	
}
