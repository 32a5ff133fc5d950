/*
 * Lets a user who has just signed in through a third-party login either bind that login to an
 * existing account (name and password) or complete a new account (name and email). Two tab views
 * switch the visible form and set `sign` to 11 for bind or -11 for complete. The header's right
 * button reads `sign`, validates the matching form and starts the matching task. Each task maps
 * the server's error code to a message in `errorStr` on the background thread, then shows it. On
 * "hapn.ok" it saves the token and user, sets result 200 and closes. The back key asks for
 * confirmation before leaving.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ThirdLoginResultBean;
import cn.com.solletia.bbs.bean.ThirdLoginUpdateUserBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.view.HeaderInfo;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.Md5Util;

public class ThirdLoginCompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private HeaderInfo header;
    /**
     * Mode flag that the header button switches on: 11 means bind, -11 means complete. It is 0
     * only until `init` ends, and for any other value the button does nothing.
     */
    private int sign = 0;
    private LinearLayout complete_user_info_ll;
    private TextView complete_user_tv;
    private TextView bind_user_tv;
    private TextView complete;
    /**
     * Result of the third-party login, read from the intent extra "result". Both tasks send its
     * `access_token` and `from` fields, and the complete task also sends `user_mark_name`.
     */
    private ThirdLoginResultBean data;
    private EditText my_login_username_hint_et;
    private EditText my_login_email_hint_et;
    private EditText bind_user_name_et;
    private EditText bind_user_pwd_et;
    private LinearLayout bind_user_ll;
    /**
     * These four values are written by the validation methods on the UI thread and read by the
     * tasks in `doInBackground`. A task therefore sends the values captured at the click, not
     * later edits.
     */
    private String username;
    private String email;
    private String bindUsername;
    private String bindPwd;

    @Override
    public void loadXml() {
        setContentView(R.layout.third_login_complete_user_info);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        data = (ThirdLoginResultBean) getIntent().getSerializableExtra("result");
    }

    @Override
    public void init() {
        header = (HeaderInfo) findViewById(R.id.main_page_header);
        // Validation runs before a task is created, so a task starts only when both fields of the
        // current form are non-empty after trimming.
        header.setRightTxtBtn(getString(R.string.complete), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (sign == 11) {
                    if (bindUservalidate()) {
                        // Passes true for `showProgDlg`. No arguments are given to `execute`
                        // because the task reads its inputs from the activity fields.
                        new BindOnlineUserAsyncTask(mContext, true).execute();
                    }
                } else if (sign == -11) {
                    if (completeUservalidate()) {
                        new CompleteUserInfoAsyncTask(mContext, true).execute();
                    }
                }
            }
        });
        complete_user_info_ll = (LinearLayout) findViewById(R.id.complete_user_info_ll);
        complete_user_tv = (TextView) findViewById(R.id.complete_user_tv);
        complete_user_tv.setOnClickListener(this);
        my_login_username_hint_et = (EditText) findViewById(R.id.my_login_username_hint_et);
        my_login_email_hint_et = (EditText) findViewById(R.id.my_login_email_hint_et);
        bind_user_tv = (TextView) findViewById(R.id.bind_user_tv);
        bind_user_tv.setOnClickListener(this);
        bind_user_name_et = (EditText) findViewById(R.id.bind_user_name_et);
        bind_user_pwd_et = (EditText) findViewById(R.id.bind_user_pwd_et);
        bind_user_ll = (LinearLayout) findViewById(R.id.bind_user_ll);
        // The screen opens in bind mode, so `sign` is 11 and only the bind form is visible before
        // any tab is tapped.
        showBindUserLayout();
    }

    /**
     * Both show methods set the background and text colour of both tabs and the visibility of both
     * forms. Exactly one tab looks selected and exactly one form shows, whatever the previous
     * state.
     */
    private void showCompleteUserInfoLayout() {
        sign = -11;
        complete_user_tv.setBackgroundResource(R.drawable.third_login_complete_user_p);
        complete_user_tv.setTextColor(getResources().getColor(R.color.account_info_color));
        complete_user_info_ll.setVisibility(View.VISIBLE);
        bind_user_ll.setVisibility(View.GONE);
        bind_user_tv.setBackgroundResource(R.drawable.third_login_bind_online_user_n);
        bind_user_tv.setTextColor(getResources().getColor(R.color.account_info_normal_color));
    }

    private void showBindUserLayout() {
        sign = 11;
        bind_user_tv.setBackgroundResource(R.drawable.third_login_bind_online_user_p);
        bind_user_tv.setTextColor(getResources().getColor(R.color.account_info_color));
        bind_user_ll.setVisibility(View.VISIBLE);
        complete_user_tv.setTextColor(getResources().getColor(R.color.account_info_normal_color));
        complete_user_tv.setBackgroundResource(R.drawable.third_login_complete_user_n);
        complete_user_info_ll.setVisibility(View.GONE);
    }

    /**
     * Fields are checked in order, and the method returns at the first empty one, so only one
     * message appears per click. Trimming applies to the password too: " abc " is hashed as "abc".
     */
    private boolean bindUservalidate() {
        bindUsername = bind_user_name_et.getText().toString().trim();
        if (TextUtils.isEmpty(bindUsername)) {
            IApplication.showMsg(R.string.third_login_username);
            return false;
        }
        bindPwd = bind_user_pwd_et.getText().toString().trim();
        if (TextUtils.isEmpty(bindPwd)) {
            IApplication.showMsg(R.string.third_login_pwd);
            return false;
        }
        return true;
    }

    /**
     * The email is only checked for emptiness here. A malformed one reaches the server, which can
     * answer "user.u_email_error".
     */
    private boolean completeUservalidate() {
        username = my_login_username_hint_et.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            IApplication.showMsg(R.string.third_login_username);
            return false;
        }
        email = my_login_email_hint_et.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            IApplication.showMsg(R.string.thrid_login_email);
            return false;
        }
        return true;
    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Tapping the already selected tab re-applies the same state and leaves typed text
        // untouched, because only visibility and styling change.
        case R.id.complete_user_tv:
            showCompleteUserInfoLayout();
            break;
        case R.id.bind_user_tv:
            showBindUserLayout();
            break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is intercepted. Returning true keeps it from reaching
        // the default handling; all other keys and actions go to `super`.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage(R.string.isExitLogin);
                builder.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming shows the login error message and finishes without calling
                        // `setResult`, so the caller receives the default cancelled result instead
                        // of 200. Cancelling only dismisses the dialog.
                        IApplication.showMsg(R.string.login_error);
                        mContext.finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** Stores the user as a normal login does. */
    private void storeUser(UserBean user) {
        // `user` and `user.avatar` must be non-null, since the small avatar URL is read directly.
        app().spUtil.setUserID(user.uid);
        app().spUtil.setTouxiang_url(user.avatar.small);
        app().spUtil.setHonor_level(user.honor_level);
        app().spUtil.setUname(user.uname);
    }

    public class BindOnlineUserAsyncTask extends ItotemAsyncTask<String, String, ThirdLoginUpdateUserBean> {
        public BindOnlineUserAsyncTask(Activity taskContext, boolean showProgDlg) {
            super(taskContext, showProgDlg);
        }

        @Override
        protected ThirdLoginUpdateUserBean doInBackground(String... arg0) {
            ThirdLoginUpdateUserBean result = null;

            try {
                // The password is sent as the MD5 hash of the trimmed input, together with the
                // token and `from` value of the third-party login.
                result = app().netLib.getBindOnlineUserRequest(data.access_token, bindUsername,
                        Md5Util.getMD5Str(bindPwd), data.from);

                // Each known code maps to a message, and "hapn.ok" maps to the success text. An
                // unrecognised code sets `errorStr` to null, so nothing is shown and the user
                // stays on the screen. If the request throws, `result` stays null and the network
                // message is used.
                if (result == null) {
                    errorStr = "数据错误";
                } else if ("user.u_from_error".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_from_error);
                } else if ("user.u_ban_login".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_ban_login);
                } else if ("user.u_account_error".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_account_error);
                } else if ("hapn.ok".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.bind_user_success);
                } else {
                    errorStr = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorStr = "网络错误";
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(final ThirdLoginUpdateUserBean result) {
            // A null `result` with a set `errorStr` shows two messages: first `errorStr`, then the
            // generic bind error.
            if (errorStr != null) {
                app().showMsg(errorStr);
            }
            // Only "hapn.ok" stores anything and closes the screen. Every other code leaves the
            // form in place so the user can retry.
            if (result == null) {
                app().showMsg(taskContext.get().getString(R.string.bind_user_error));
            } else if ("hapn.ok".equals(result.getErr())) {
                // Binding stores the token and the user the server returns in this response.
                app().spUtil.setToken(result.access_token);
                storeUser(result.user);
                // 200 is a custom result code the calling activity can test for to learn that the
                // user is now signed in.
                setResult(200);
                mContext.finish();
            }
        }
    }

    public class CompleteUserInfoAsyncTask extends ItotemAsyncTask<String, String, ThirdLoginUpdateUserBean> {
        public CompleteUserInfoAsyncTask(Activity taskContext, boolean showProgDlg) {
            super(taskContext, showProgDlg);
        }

        @Override
        protected ThirdLoginUpdateUserBean doInBackground(String... arg0) {
            ThirdLoginUpdateUserBean result = null;

            try {
                // Sends the entered email and name with the third-party token, `user_mark_name`
                // and `from`. No password is involved on this path.
                result = app().netLib.getUpdateThirdUserRequest(data.access_token, email, username,
                        data.user_mark_name, data.from);

                // This chain has the same shape as the bind task's, with codes for an illegal
                // name, a taken name, a bad or taken email and a missing user.
                if (result == null) {
                    errorStr = "数据错误";
                } else if ("user.u_illegal".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_illegal);
                } else if ("user.u_name_exists".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_name_exists);
                } else if ("user.u_email_error".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_email_error);
                } else if ("user.u_email_exists".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_email_exists);
                } else if ("user.u_not_exists".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.third_login_user_not_exists);
                } else if ("hapn.ok".equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.bind_user_success);
                } else {
                    errorStr = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorStr = "网络错误";
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(final ThirdLoginUpdateUserBean result) {
            if (errorStr != null) {
                app().showMsg(errorStr);
            }
            // Handling after the request matches the bind task, except for which token is saved.
            if (result == null) {
                app().showMsg(taskContext.get().getString(R.string.bind_user_error));
            } else if ("hapn.ok".equals(result.getErr())) {
                // The complete-info path keeps the token from the third-party login result, not
                // one from this response; the user comes from this response.
                app().spUtil.setToken(data.access_token);
                storeUser(result.user);
                setResult(200);
                mContext.finish();
            }
        }
    }
}
