/*
 * Fetches the current user's info on a background task built on HBHAsyncTask, which shows the
 * loading dialog, and reports the outcome to a PostListener. execute() stores the listener and
 * starts a new task; cancel() cancels it with interruption. On the main thread, a first fetch's
 * name is shown as progress, the final result is shown and passed to success() or failed(), and a
 * cancelled task calls canceled(). Messages appear through IApplication.showMsg.
 */
package cn.com.solletia.hbh.net;

import android.content.Context;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.bean.InfoBean;
import cn.com.solletia.net.ItotemNetLib;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class GetHttp {

    /**
     * Null until execute() runs, so cancel() must follow execute().
     */
    private GetUserInfoDataTask task;
    private PostListener listener;

    private ItotemNetLib netLib;
    private Context context;

    public GetHttp(Context context) {
        this.context = context;
        netLib = ItotemNetLib.getInstance(context);
    }

    public void execute(PostListener mListener) {
        // The listener field is shared, so a task still running from an earlier execute() reports
        // to the newest listener.
        listener = mListener;
        task = new GetUserInfoDataTask(context, true);
        task.execute();
    }

    public void cancel() {
        // Interrupting makes a pending Thread.sleep in doInBackground throw; that is caught, and
        // the isCancelled() check then returns null.
        task.cancel(true);
    }

    class GetUserInfoDataTask extends HBHAsyncTask<String, InfoBean, InfoBean> {

        public GetUserInfoDataTask(Context context, boolean isShow) {
            super(context, isShow);
        }

        @Override
        protected InfoBean doInBackground(String... params) {
            try {
                // User info is fetched twice. The first result is published as progress between 1
                // s pauses, and since it is non-null that closes the loading dialog. A failure in
                // this block is only logged, and the second fetch still runs unless the task was
                // cancelled.
                Thread.sleep(1000);
                publishProgress(netLib.getUserInfo());
                Thread.sleep(1000);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (isCancelled()) {
                return null;
            }
            // Every exception is printed and turned into a null result, which onPostExecute
            // reports as a failure.
            try {
                return netLib.getUserInfo();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(InfoBean result) {
            super.onPostExecute(result);
            // A null result shows a failure message and calls failed(); otherwise the user's name
            // is shown and the bean goes to success().
            if (result == null) {
                IApplication.showMsg("获取数据失败");
                listener.failed();
            } else {
                IApplication.showMsg(result.user.uname);
                listener.success(result);
            }
        }

        @Override
        protected void onProgressUpdate(InfoBean... values) {
            super.onProgressUpdate(values);
            // Shows the name from the first fetch; the super call has already closed the dialog
            // when that value is non-null.
            IApplication.showMsg("progressUpdate!" + values[0].user.uname);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            listener.canceled();
        }

        @Override
        protected void onCancelled(InfoBean result) {
            super.onCancelled(result);
            if (result != null) {
                IApplication.showMsg("cancelled!" + result.user.uname);
            }
        }
    }

    /**
     * For each task, exactly one method is called on the main thread: success or failed from
     * onPostExecute, or canceled after cancel.
     */
    public interface PostListener {
        void success(InfoBean bean);

        void failed();

        void canceled();
    }

}
