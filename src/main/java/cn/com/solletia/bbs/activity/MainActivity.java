/*
 * Runs the forum's home screen: a paged, pull-to-refresh topic list, with a left sliding panel
 * that shows either a login form or the user's profile and a right panel of topic categories and
 * browsing history. Every network call is an inner ItotemAsyncTask that fetches in the background
 * and then updates views and activity fields such as topicListBean, topicCateId, curIndex and
 * currentNum. Which left panel is shown depends on whether spUtil holds a token, and login,
 * logout, third-party login and city changes swap it by calling smenu.setMenu and then
 * showUserInfo or initLoginPanel. Avatar and background changes flow from the image menu through
 * camera or gallery, crop, local file and upload task. A CountDownTimer drives the sign-in and
 * photo countdown display.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.TopicListViewAdapter;
import cn.com.solletia.bbs.bean.CityListBean;
import cn.com.solletia.bbs.bean.CityListInfoBean;
import cn.com.solletia.bbs.bean.InfoBean;
import cn.com.solletia.bbs.bean.LoginBean;
import cn.com.solletia.bbs.bean.NotifyStateBean;
import cn.com.solletia.bbs.bean.NotifyStateListBean;
import cn.com.solletia.bbs.bean.PhotoInfoBean;
import cn.com.solletia.bbs.bean.SignAndPhoto;
import cn.com.solletia.bbs.bean.SignInfoBean;
import cn.com.solletia.bbs.bean.ThirdLoginBean;
import cn.com.solletia.bbs.bean.ThirdLoginInfoBean;
import cn.com.solletia.bbs.bean.TopicCateGroupBean;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.bbs.bean.TopicCatesBean;
import cn.com.solletia.bbs.bean.TopicListBean;
import cn.com.solletia.bbs.bean.TopicListInfoBean;
import cn.com.solletia.bbs.bean.UserBean;
import cn.com.solletia.bbs.view.BorderTextRow;
import cn.com.solletia.bbs.view.BorderTextRow.BorderCallBack;
import cn.com.solletia.bbs.view.BorderTextView;
import cn.com.solletia.bbs.view.BorderTextViewNew;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.bbs.view.DlgView;
import cn.com.solletia.bbs.view.DlgView.CityCallBack;
import cn.com.solletia.bbs.view.PageHeaderView;
import cn.com.solletia.bbs.view.ScoreTextView;
import cn.com.solletia.bbs.view.SelectImgMenuView;
import cn.com.solletia.hbh.net.GetHttp;
import cn.com.solletia.hbh.net.GetHttp.PostListener;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.CheckAppUpdate;
import cn.com.solletia.util.FileTools;
import cn.com.solletia.util.ImageTools;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.Md5Util;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.TimeTools;

import com.itotem.view.pullrefreshview.PullToRefreshBase.OnRefreshListener2;
import com.itotem.view.pullrefreshview.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements OnClickListener, OnRefreshListener2 {
    /**
     * Request code for ThirdLoginActivity; the result is handled in onActivityResult, which swaps
     * in the profile panel if a token was saved.
     */
    private static final int THIRD_LOGIN = 100;
    TextView tvCityName;
    TextView tvCityName_switch;

    protected TopicListViewAdapter adapter;
    private SlidingMenu smenu;
    private PageHeaderView pageHeader;

    /**
     * Table in the right panel; its first two rows are kept and everything after them is rebuilt
     * on each category load.
     */
    private TableLayout mTopicCates;
    private LinearLayout mCates_history;
    /**
     * Maps cate_id to its category, rebuilt by GetTopicCatesTask and read by GetTopicListTask to
     * title the page.
     */
    protected HashMap<Integer, TopicCateInfoBean> topicCates;
    /**
     * Category whose topics are listed; 0 means all topics.
     */
    protected Integer topicCateId = 0;

    private CircleImageView ivAvatar;
    /**
     * Records whether the avatar or the background image was tapped, so that startPhotoZoom and
     * the crop result know the target size and upload task.
     */
    private View currentView;

    private ImageView sign_img, photo_img;
    private TextView sign_tv, photo_textview;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private String allTopicsString;
    private InfoBean infoBean;
    private CityListBean citiesBean;
    private final String BBS_NAME = "结婚社区";
    private BorderTextViewNew todayView;

    private String sign_name;
    private String time, start_time, end_time;
    /**
     * Read only in an empty branch, so it has no effect on paging.
     */
    private Boolean clickButtonToRefresh = false;

    /**
     * Last topic page received; its jsonStr is compared with the next fetch, and its total limits
     * pull-up paging.
     */
    private TopicListBean topicListBean = null;
    /**
     * Only one timer is kept; PhotoState cancels the old one before starting another, and onStop
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set from the last sign/photo state: is_photo when a photo window is open with an end time,
     * is_next when a next window has a start time.
     */
    private boolean is_photo, is_next;
    private SelectImgMenuView selectImgMenu;
    private RelativeLayout sign_rl;
    private ImageView person_head_bg;
    private RelativeLayout photo_rl;
    int REQUEST_CODE;

    /**
     * Request codes. CROP serves both gallery picks and camera shots, and CROP_PICTURE receives
     * the cropped image.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP_PICTURE = 3;
    /**
     * Divisor for both sides of a bitmap in the TAKE_PICTURE and CHOOSE_PICTURE results.
     */
    private static final int SCALE = 3;
    // 消息状态控件
    private BorderTextViewNew topicStateView, sysStateView;
    /**
     * Set by the first Back press so the next Back reaches the system; onResume clears it.
     */
    private Boolean requestedExist = false;
    // 是否显示个人中心的个人背景图
    private boolean showUserBG = true;
    /**
     * Number of rows in the adapter after the last applied page; paging stops once it reaches
     * topicListBean.total.
     */
    private int currentNum = 0;
    private GetTopicListTask topicsTask;
    /**
     * Page index for the next request: reset to 0 for a fresh list and increased after every
     * network page that loads.
     */
    private int curIndex = 0;
    private boolean update = true;
    private int photoSize;
    /**
     * Third-party login providers, fetched once and reused when the login panel is rebuilt after
     * logout.
     */
    private ThirdLoginBean loginData;
    private LinearLayout thrid_login_ll;

    private static final int CROP = 2;

    @Override
    public void loadXml() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {

    }

    @Override
    public void init() {
        // The sliding menu has to exist before anything else, because the listeners below and the
        // panel setup look up views through smenu.
        pageHeader = (PageHeaderView) findViewById(R.id.main_page_header);
        initSlidingMenu();
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listNewTopics);
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new TopicListViewAdapter(this);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(true);
        pullToRefreshListView.setVerticalScrollBarEnabled(true);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                view.setSelected(true);
                Intent intent = new Intent(mContext, TopicActivity.class);

                // The position is shifted by one to skip the pull-to-refresh header row, so
                // tapping the first topic (position 1) reads adapter item 0. The topic is also
                // stored through dbManager before TopicActivity opens.
                TopicListInfoBean bean = (TopicListInfoBean) adapter.getItem(arg2 - 1);
                dbManager.insertTopic(bean);
                intent.putExtra("topic_id", bean.topic_id);
                intent.putExtra("topic_title", bean.topic_title);
                intent.putExtra("total", bean.reply_num);
                startActivity(intent);

            }
        });
        pullToRefreshListView.setOnRefreshListener(this);

        allTopicsString = getString(R.string.all_topics);

        // The left header button opens the login/profile panel, and the right one opens the
        // category panel.
        pageHeader.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                smenu.showMenu();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                smenu.showSecondaryMenu();
            }
        });

        setPageTitle(allTopicsString);

        findViewById(R.id.add_topic_button).setOnClickListener(this);

        // The update check is postponed 2 seconds so that it runs after the screen is built.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                CheckAppUpdate.getInstance().check(MainActivity.this);
            }
        }, 2000);
    }

    /**
     * Builds the two-sided menu: the left panel depends on login state and the right panel always
     * holds categories and search. It starts the category download and wires history clearing and
     * keyboard hiding.
     */
    private void initSlidingMenu() {
        smenu = new SlidingMenu(this, SlidingMenu.SLIDING_WINDOW);

        smenu.setMode(SlidingMenu.LEFT_RIGHT);
        smenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        smenu.setShadowDrawable(R.drawable.shadow);
        smenu.setBehindOffset(80);
        smenu.setShadowWidth(20);
        smenu.setFadeDegree(0.35f);
        smenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        smenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        // The panel covers 85% of IApplication.with; for example, a value of 1080 gives 918.
        smenu.setBehindWidth((int) (IApplication.with * 0.85));
        // A null token means nobody is logged in, so the login form is inflated. Otherwise the
        // profile layout is inflated and filled from the server.
        if (app().spUtil.getToken() == null) {
            smenu.setMenu(R.layout.login);
            initLoginPanel();
        } else {
            smenu.setMenu(R.layout.mine);
            showUserInfo();
        }
        smenu.setSecondaryMenu(R.layout.cates);
        smenu.setOnCloseListener(new OnCloseListener() {

            @Override
            public void onClose() {
                hideInputKeyboard();
            }
        });

        smenu.findViewById(R.id.search_button).setOnClickListener(this);

        mTopicCates = (TableLayout) smenu.findViewById(R.id.topic_cates);
        mCates_history = (LinearLayout) smenu.findViewById(R.id.cates_history);
        new GetTopicCatesTask(mContext).execute();

        // Clears the stored history through dbManager and also empties the history views, so the
        // two stay in step.
        smenu.findViewById(R.id.dbhelper1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dbManager.clearData();
                mCates_history.removeAllViews();
            }
        });
        ScrollView scrollView = (ScrollView) smenu.findViewById(R.id.scrollView1);
        scrollView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The keyboard hides when a touch in the panel ends, and returning false lets the
                // ScrollView still scroll.
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    hideInputKeyboard();
                }
                return false;
            }
        });
    }

    @Override
    public void setData() {
        // The first load shows all categories, page 0.
        getTopicList(0, 0);
    }

    @Override
    public void onClick(View view) {
        // One listener serves the header, both panels and the profile buttons; any exception from
        // a click is caught and printed here.
        try {
            switch (view.getId()) {
                case R.id.add_topic_button:
                    // Posting needs a login, so without a token the login panel opens instead of
                    // the editor.
                    if (app().spUtil.getToken() == null) {
                        smenu.showMenu();
                        hideInputKeyboard();
                        IApplication.showMsg("请先登录，才可以继续发帖！");
                        break;
                    }
                    // This `intent` is declared in this case but reused by later cases, which is
                    // legal because a switch body shares one scope.
                    Intent intent = new Intent(this, TopicAddActivity.class);
                    startActivity(intent);
                    break;
                case R.id.search_button:
                    EditText search = (EditText) smenu.findViewById(R.id.keyword);
                    // The keyword is trimmed, so whitespace alone counts as empty and is rejected.
                    String keyword = search.getText().toString().trim();
                    if (keyword.equals("")) {
                        IApplication.showMsg("搜索关键词不能为空");
                        break;
                    }
                    Intent intent2 = new Intent(mContext, SearchActivity.class);
                    intent2.putExtra("keyword", keyword);
                    startActivity(intent2);
                    break;
                case R.id.city_switch:
                case R.id.city_switch_login:
                    // The city list is downloaded once; later taps reuse citiesBean and show the
                    // dialog directly.
                    if (citiesBean == null)
                        new GetCityListTask(this, true).execute();
                    else {
                        showCitiesDialg();
                    }
                    break;
                case R.id.loginButton:
                    View left = smenu.getMenu();
                    EditText etUsername;
                    EditText etPassword;
                    etUsername = (EditText) left.findViewById(R.id.username);
                    etPassword = (EditText) left.findViewById(R.id.password);
                    String username = etUsername.getText().toString().trim();
                    String password = etPassword.getText().toString();
                    // The username is trimmed but the password is passed as typed; login runs only
                    // when both are non-empty.
                    if (validate(username, password)) {
                        hideInputKeyboard();
                        new LoginAsyncTask(mContext, true).execute(username, password);
                    }
                    break;
                // The background and avatar taps both open the same image menu and differ only in
                // currentView. selectImgMenu exists only after updateUserInfo has called
                // initSelectMenu.
                case R.id.person_head:
                    currentView = person_head_bg;
                    selectImgMenu.showSelectedMenu();
                    break;
                case R.id.ll_click_city:
                    dbManager.clearData();
                    if (citiesBean == null) {
                        new GetCityListTask(this, true).execute();
                    } else {
                        showCitiesDialg();
                    }
                    break;
                case R.id.mine_avatar:
                    selectImgMenu.showSelectedMenu();
                    currentView = ivAvatar;
                    break;
                case R.id.sign_rl:
                    new SignedTask(mContext).execute();
                    break;
                case R.id.photo_rl:
                    new PhotoTask(mContext, false).execute();
                    break;
                // The UserBean attached to todayView by updateUserInfo is passed to the score
                // screen.
                case R.id.today_score:

                    Intent toIntent = new Intent(mContext, TodayScoreAty.class);
                    toIntent.putExtra("user", (UserBean) todayView.getTag());
                    startActivity(toIntent);
                    break;
                case R.id.my_topics:
                    intent = new Intent(this, MyTopicsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.my_drafts:
                    intent = new Intent(this, MyDraftsActivity.class);
                    startActivity(intent);
                    break;

                // Opening messages clears the badge and forwards the notify-state list stored on
                // the view by updateNotifyState.
                case R.id.my_msgs:
                    ((BorderTextViewNew) view).setSign(false);
                    intent = new Intent(this, TopicStateAty.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("bean", ((BorderTextViewNew) view).getBean());
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    break;
                case R.id.btn_wutu:
                    setNoImgMode(view);
                    break;
                case R.id.my_sys_msg:
                    ((BorderTextViewNew) view).setSign(false);
                    intent = new Intent(mContext, MySysMsgActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("bean", ((BorderTextViewNew) view).getBean());
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;
                case R.id.version_review:
                    CheckAppUpdate.getInstance().clickCheck(this);
                    break;
                case R.id.logoutButton:
                    showCancelDialog();
                    break;
                case R.id.img_checkupdate:
                    clearCache();
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the stored no-image flag and labels the button with the new mode; for example, a
     * stored false becomes true and the label becomes the no-image text.
     */
    private void setNoImgMode(View view) {
        boolean noImg = app().spUtil.getNoImgMode();
        app().spUtil.setNoImgMode(!noImg);
        if (!noImg) {
            IApplication.showMsg("现在是无图模式！");
            ((BorderTextViewNew) view).setText("无图模式");
        } else {
            IApplication.showMsg("现在是正常模式！");
            ((BorderTextViewNew) view).setText("正常模式");
        }
    }

    @Override
    protected void onResume() {
        // Clears the Back flag and reloads the sign/photo state, which also restarts the countdown
        // that onStop cancelled.
        requestedExist = false;
        new SignAndPhotoTask(mContext).execute();
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first Back key-down only shows a toast. Returning false without calling super keeps
        // the activity open, and later events pass through until onResume resets the flag.
        if (!requestedExist && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            requestedExist = true;
            IApplication.showMsg("再按一次 退出程序");
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    // 点击城市切换
    private void showCitiesDialg() {
        new DlgView().showCity(mContext, citiesBean, new CityCallBack() {

            @Override
            public void Back(CityListInfoBean cityBean) {
                // The chosen city is kept both in IApplication's static fields and in preferences.
                IApplication.cityId = cityBean.city_id;
                IApplication.cityName = cityBean.sname;
                app().spUtil.setCityId(cityBean.city_id);
                app().spUtil.setCityName(cityBean.sname);
                // Only one city label exists at a time: the login panel's when logged out and the
                // profile panel's when logged in.
                if (app().spUtil.getToken() == null) {
                    tvCityName_switch.setText(cityBean.sname);
                } else {
                    tvCityName.setText(cityBean.sname);
                }
                IApplication.showMsg("切换城市成功");
                // A city change returns to all topics, page 0, and then reloads the topics,
                // profile, notification state and categories for that city.
                curIndex = 0;
                topicCateId = 0;
                currentNum = 0;
                smenu.toggle();
                getTopicList(topicCateId, curIndex);
                new GetUserInfoDataTask(mContext).execute();
                new GetNotifyStateTask(mContext).execute();
                new GetTopicCatesTask(mContext).execute();
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        try {
            currentNum = 0;
            curIndex = 0;
            if (topicsTask != null) {
                topicsTask.cancel(true);
            }
            topicsTask = this.new GetTopicListTask(mContext, false, false);
            topicsTask.execute(new String[]{topicCateId.toString(), curIndex + ""});
        } catch (Exception e) {
            e.printStackTrace();
            pullToRefreshListView.onRefreshComplete();
        }

    }

    @Override
    public void onPullUpToRefresh() {
        try {
            // Pull-up asks for the next page only while fewer rows are shown than the server
            // total. With a total of 45 and 45 rows shown, it stops the spinner and reports that
            // there is nothing more.
            if (currentNum < topicListBean.total) {
                if (topicsTask != null) {
                    topicsTask.cancel(true);
                }
                if (!clickButtonToRefresh) {
                }
                topicsTask = this.new GetTopicListTask(mContext, false, false);
                topicsTask.execute(new String[]{topicCateId.toString(), curIndex + ""});
            } else {
                pullToRefreshListView.onRefreshComplete();
                IApplication.showMsg(getString(R.string.no_more_replies));
            }
        } catch (Exception e) {
            e.printStackTrace();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    protected void setPageTitle(String title) {
        // Titles always have the form BBS_NAME·title.
        pageHeader.setTitle(BBS_NAME + "·" + title);
    }

    /**
     * Must run after smenu.setMenu(R.layout.mine), because every view it binds comes from the
     * current left panel. It ends by requesting profile data and notification state, which fill
     * the panel when they arrive.
     */
    protected void showUserInfo() {
        View view = smenu.getMenu();
        sign_rl = (RelativeLayout) view.findViewById(R.id.sign_rl);
        photo_rl = (RelativeLayout) view.findViewById(R.id.photo_rl);
        sign_img = (ImageView) view.findViewById(R.id.sign_image);
        sign_tv = (TextView) view.findViewById(R.id.sign_textview);
        photo_img = (ImageView) view.findViewById(R.id.photo_imageview);
        photo_textview = (TextView) view.findViewById(R.id.photo_textview);
        sign_rl.setOnClickListener(this);
        photo_rl.setOnClickListener(this);
        view.findViewById(R.id.my_topics).setOnClickListener(this);
        view.findViewById(R.id.my_drafts).setOnClickListener(this);
        view.findViewById(R.id.my_msgs).setOnClickListener(this);
        view.findViewById(R.id.my_sys_msg).setOnClickListener(this);
        tvCityName = (TextView) view.findViewById(R.id.city_switch);
        findViewById(R.id.ll_click_city).setOnClickListener(this);
        tvCityName.setText(IApplication.cityName);
        todayView = ((BorderTextViewNew) view.findViewById(R.id.today_score));
        todayView.tView.setTextSize(12);
        todayView.setOnClickListener(this);
        view.findViewById(R.id.version_review).setOnClickListener(this);
        view.findViewById(R.id.logoutButton).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.version_info)).setText(PublicUtils.obtainString(mContext, R.string.app_name) + "    " + IApplication.clientVersion);
        view.findViewById(R.id.img_checkupdate).setOnClickListener(this);
        view.findViewById(R.id.btn_wutu).setOnClickListener(this);

        // The button shows the mode that is currently stored.
        boolean noImg = app().spUtil.getNoImgMode();
        String s = noImg ? "无图模式" : "正常模式";
        ((BorderTextViewNew) view.findViewById(R.id.btn_wutu)).setText(s);
        view.findViewById(R.id.version_info).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the version text runs a GetHttp request whose callbacks do nothing.
                GetHttp gHttp = new GetHttp(mContext);
                gHttp.execute(new PostListener() {

                    @Override
                    public void success(InfoBean infoBean) {
                    }

                    @Override
                    public void failed() {
                    }

                    @Override
                    public void canceled() {
                    }
                });

            }
        });

        new GetUserInfoDataTask(mContext).execute();
        new GetNotifyStateTask(mContext).execute();
    }

    /**
     * The category and page are stored before the task starts because GetTopicListTask reads the
     * activity fields, not its parameters, when it decides between replacing and appending and
     * when it sets the title. Unlike pull refreshes, this path shows a progress dialog.
     */
    protected void getTopicList(Integer topicCateId, Integer curIndex) {
        this.topicCateId = topicCateId;
        this.curIndex = curIndex;
        if (topicsTask != null) {
            topicsTask.cancel(true);
        }
        topicsTask = this.new GetTopicListTask(mContext, false, true);
        topicsTask.execute(new String[]{this.topicCateId.toString(), curIndex + ""});
    }

    public class GetCityListTask extends ItotemAsyncTask<String, String, CityListBean> {
        public GetCityListTask(Activity activity, boolean showDlg) {
            super(activity, showDlg);
        }

        @Override
        protected CityListBean doInBackground(String... params) {
            try {
                // The result is stored in citiesBean as well as returned, so later taps skip the
                // download.
                citiesBean = app().netLib.getCityLists();
                if (citiesBean == null)
                    errorStr = "数据错误";
                else if (!"成功".equals(app().getErrorMessage(citiesBean.getErr()))) {
                    errorStr = app().getErrorMessage(citiesBean.getErr());
                } else
                    errorStr = null;
            } catch (Exception e) {
                e.printStackTrace();
                errorStr = "网络错误";
            }
            return citiesBean;
        }

        @Override
        protected void doOnPostExecute(CityListBean result) {
            // A null or empty list offers a retry that starts a fresh task. A non-null result,
            // even an empty one, still opens the city dialog.
            if (result == null || result.list == null || result.list.size() == 0) {
                showDlg("获取城市列表失败，是否需要重试?", "重试", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new GetCityListTask(mContext, true).execute();
                    }
                }, "取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            if (result != null) {
                try {
                    showCitiesDialg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    class GetTopicListTask extends ItotemAsyncTask<String, String, TopicListBean> {
        String content = "";

        public GetTopicListTask(Activity activity, boolean isLocal) {
            super(activity);
            this.isLocal = isLocal;
        }

        public GetTopicListTask(Activity activity) {
            super(activity);
        }

        public GetTopicListTask(Activity activity, boolean isLocal, boolean isShowDialog) {
            super(activity, isShowDialog);
            this.isLocal = isLocal;
        }

        /**
         * For network loads, needUpdate is set only when no page is held yet or the new JSON text
         * differs from the held page, so an identical response leaves topicListBean and the list
         * unchanged.
         */
        @Override
        protected TopicListBean doInBackground(String... params) {
            try {
                if (isLocal) {
                    topicListBean = app().netLib.getTopicListLocal(params[0], params[1]);
                } else {
                    TopicListBean temp = app().netLib.getTopicList(params[0], params[1]);
                    if (topicListBean == null || !PublicUtils.same(topicListBean.jsonStr, temp.jsonStr)) {
                        needUpdate = true;
                        topicListBean = temp;
                    }
                    System.out.println("lazy need =" + needUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return topicListBean;
        }

        @Override
        protected void doOnPostExecute(TopicListBean result) {
            // The pull spinner stops whatever the outcome.
            pullToRefreshListView.onRefreshComplete();
            if (result == null) {
                if (!isLocal)
                    IApplication.showMsg("网络异常");
            } else {
                // Page 0 replaces the list and scrolls to the top, and later pages append.
                // currentNum then takes the new row count, which onPullUpToRefresh compares with
                // total.
                if (isLocal || !isLocal && needUpdate) {
                    if (curIndex == 0) {
                        adapter.setData(result.list);
                        listView.setSelection(0);
                    } else {
                        adapter.setDataAdd(result.list);
                    }
                    currentNum = adapter.getCount();
                }
                if (topicCateId == 0) {
                    setPageTitle(allTopicsString);
                } else if (topicCates.containsKey(topicCateId)) {
                    setPageTitle(topicCates.get(topicCateId).cate_name);
                }
                // Only network loads advance the page. For example, pull-down loads page 0 and
                // leaves curIndex at 1, and the next pull-up loads page 1 and leaves 2.
                if (!isLocal) {
                    curIndex++;
                    if (!isLocal && !needUpdate) {
                    }
                }
            }
        }
    }

    class GetTopicCatesTask extends ItotemAsyncTask<String, String, TopicCatesBean> {

        private final Integer PER_ROW_NUM = 3;

        private TopicCatesBean topicCatesBean;
        private int currentCateColor;
        private BorderTextView currentCate;
        private BorderTextView tvAllCates;

        public GetTopicCatesTask(Activity activity) {
            // The six constructor arguments are passed on to ItotemAsyncTask unchanged.
            super(activity, null, true, true, false, "");
        }

        /**
         * Deselects the previous category view and selects the new one; a null argument only
         * clears the selection.
         */
        protected void setCurrentCate(BorderTextView tv) {
            if (currentCate != null)
                currentCate.setSelected(false);
            if (tv != null) {

                currentCate = tv;
                currentCate.setSelected(true);
            }
        }

        @Override
        protected TopicCatesBean doInBackground(String... params) {
            try {
                // Exceptions leave topicCatesBean null, which the post step reports as a network
                // error.
                topicCatesBean = app().netLib.getTopicCates(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return topicCatesBean;
        }

        @Override
        protected void doOnPostExecute(TopicCatesBean result) {
            pullToRefreshListView.onRefreshComplete();
            if (result == null) {
                IApplication.showMsg("网络异常");
                return;
            }
            if (result.list != null) {
                initTopicCates();
                if (mTopicCates != null) {
                    currentCateColor = getResources().getColor(R.color.chooseBgColor);
                    if (tvAllCates == null) {
                        // Looks up the all-topics cell, one of the two rows kept below, in each
                        // new task; it is marked selected when the list shows all topics.
                        tvAllCates = (BorderTextView) mTopicCates.findViewById(R.id.all_topics);
                        if (topicCateId == 0)
                            setCurrentCate(tvAllCates);
                        tvAllCates.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                smenu.toggle();
                                getTopicList(0, 0);
                                setCurrentCate(tvAllCates);
                            }
                        });
                    }
                    LogUtil.e("wj", "mTOpicCates.getChildCount():" + mTopicCates.getChildCount());
                    // Removes rows from the end down to index 2, keeping rows 0 and 1. Going
                    // backwards avoids shifting indexes; with 5 rows, indexes 4, 3 and 2 are
                    // removed. The separator and category row are then added again, so repeated
                    // loads do not stack copies.
                    for (int i = mTopicCates.getChildCount() - 1; i > 1; i--) {
                        mTopicCates.removeViewAt(i);
                    }
                    mTopicCates.setStretchAllColumns(true);

                    View view = new View(mContext);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.cata_line));
                    mTopicCates.addView(view);

                    BorderTextRow borRow = new BorderTextRow(mContext);
                    borRow.setGroupData(result.list);
                    // The category row also fills the history layout from stored history.
                    borRow.setCateHisLayout(mCates_history);
                    borRow.loadCateHistory();
                    borRow.setCallBack(new BorderCallBack() {

                        // Choosing a category closes the panel, loads its page 0 and moves the
                        // selection highlight.
                        @Override
                        public void Click(BorderTextView view, TopicCateInfoBean cateBean) {
                            smenu.toggle();
                            getTopicList(cateBean.cate_id, 0);
                            setCurrentCate(view);
                        }
                    });
                    mTopicCates.addView(borRow);

                }
            }
        }

        /**
         * Flattens every group into one id-to-category map. Duplicate ids keep the last entry, and
         * a null bean leaves the map empty.
         */
        private void initTopicCates() {
            topicCates = new HashMap<Integer, TopicCateInfoBean>();
            if (topicCatesBean != null) {
                for (TopicCateGroupBean group : topicCatesBean.list) {
                    for (TopicCateInfoBean cate : group.list) {
                        topicCates.put(cate.cate_id, cate);
                    }
                }
            }
        }
    }

    class GetDataTask extends ItotemAsyncTask<String, String, InfoBean> {
        public GetDataTask(Context activity) {
            super(activity, null, true, true, true, "");
        }

        @Override
        protected InfoBean doInBackground(String... params) {

            InfoBean imageBean = null;
            try {
                // params[0] is the local file path of the avatar to upload.
                imageBean = app().netLib.getImagePostRequest(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageBean;
        }

        @Override
        protected void doOnPostExecute(final InfoBean result) {
            if (result != null) {
                // Any code other than hapn.ok counts as a failed upload, and a null result shows
                // nothing.
                if (!"hapn.ok".equals(result.getErr())) {
                    IApplication.showMsg("上传失败");
                } else {
                    IApplication.showMsg("上传成功");
                    System.out.println("url ----------- " + result.user.avatar.medium);
                    try {
                        // On success, the server's medium avatar URL is loaded into the profile
                        // avatar.
                        app().imageLoader.loader.displayImage(result.user.avatar.medium, ivAvatar, app().options);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class GetBGTask extends ItotemAsyncTask<String, String, InfoBean> {
        public GetBGTask(Context activity) {
            super(activity, null, true, true, true, "");
        }

        @Override
        protected InfoBean doInBackground(String... params) {
            InfoBean bgImageBean = null;
            try {
                // params[0] is the local path of the cropped background image.
                bgImageBean = app().netLib.getBgImagePostRequest(params[0]);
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

            return bgImageBean;
        }

        @Override
        protected void doOnPostExecute(InfoBean result) {
            if (result != null) {
                if (!"hapn.ok".equals(result.getErr())) {
                    IApplication.showMsg("上传失败");
                } else {
                    IApplication.showMsg("上传成功");
                    // The first background entry returned by the server replaces the profile
                    // background.
                    app().imageLoader.displayImage(result.user.ubg.get(0).origin, person_head_bg, app().options);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    public class LoginAsyncTask extends ItotemAsyncTask<String, String, LoginBean> {
        public LoginAsyncTask(Activity activity, boolean showDlg) {
            super(activity, showDlg);
        }

        @Override
        protected LoginBean doInBackground(String... params) {
            LoginBean result = null;
            try {
                // The password is sent as its MD5 hash.
                result = app().netLib.login(params[0], Md5Util.getMD5Str(params[1]));
                if (result == null) {
                    errorStr = "数据错误";
                } else if (("user.u_account_error").equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.my_login_account_error);
                } else if (("user.u_user_ban").equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.my_login_user_ban);
                } else if (("user.u_often_err").equals(result.getErr())) {
                    errorStr = getResources().getString(R.string.my_login_often_err);
                } else if (!"成功".equals(app().getErrorMessage(result.getErr()))) {
                    errorStr = app().getErrorMessage(result.getErr());
                } else {
                    // On success, errorStr carries the success message, and the token, user id,
                    // small avatar URL, honour level and name are saved for the rest of the app.
                    errorStr = getResources().getString(R.string.my_login_user_success);
                    app().spUtil.setToken(result.access_token);
                    app().spUtil.setUserID(result.user.uid);
                    app().spUtil.setTouxiang_url(result.user.avatar.small);
                    app().spUtil.setHonor_level(result.user.honor_level);
                    app().spUtil.setUname(result.user.uname);
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorStr = "网络错误";
            }
            return result;
        }

        @Override
        protected void doOnPostExecute(final LoginBean result) {
            // errorStr is shown for success as well as failure, and a null result adds a generic
            // failure message.
            if (errorStr != null) {
                IApplication.showMsg(errorStr);
            }
            if (result == null)
                IApplication.showMsg(getString(R.string.my_login_user_failed));
            else if ("hapn.ok".equals(result.getErr())) {
                try {
                    // After a 500 ms pause the sign/photo state is refreshed. The profile panel
                    // replaces the login form only if a token was actually saved.
                    Thread.sleep(500);
                    new SignAndPhotoTask(mContext, false).execute();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (app().spUtil.getToken() != null) {
                    smenu.setMenu(R.layout.mine);
                    showUserInfo();
                }
            }
        }
    }

    class GetUserInfoDataTask extends ItotemAsyncTask<String, String, InfoBean> {
        public GetUserInfoDataTask(Activity activity) {
            super(activity, null, true, true, false, "");
        }

        @Override
        protected InfoBean doInBackground(String... params) {
            try {
                // The result is also kept in the infoBean field.
                infoBean = app().netLib.getUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return infoBean;
        }

        @Override
        protected void doOnPostExecute(final InfoBean result) {
            if (result != null && "hapn.ok".equals(result.getErr())) {
                updateUserInfo(result.user);
            }
        }
    }

    class GetLogoutDataTask extends ItotemAsyncTask<String, String, String> {
        public GetLogoutDataTask(Activity activity) {
            super(activity, null, true, true, false, "");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The token is cleared after the request even if it throws, so the app is logged
                // out locally either way.
                app().netLib.getLogoutPostRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            app().spUtil.clearItem("TOKEN");
            return "";
        }

        @Override
        protected void doOnPostExecute(final String result) {

        }
    }

    class GetNotifyStateTask extends ItotemAsyncTask<String, String, NotifyStateListBean> {
        public GetNotifyStateTask(Context context) {
            super(context);
        }

        @Override
        protected NotifyStateListBean doInBackground(String... params) {
            NotifyStateListBean notifyState = null;
            try {
                notifyState = app().netLib.getNotifyState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notifyState;
        }

        @Override
        protected void doOnPostExecute(final NotifyStateListBean result) {
            if (result != null) {
                // Each item's type and count is only logged before the badges are updated.
                for (NotifyStateBean notifyStateBean : result.data) {
                    LogUtil.e("wj", notifyStateBean.item_type + "\t" + notifyStateBean.cnt);
                }
                updateNotifyState(result);
            }
        }
    }

    /**
     * Fills the profile panel from a UserBean: name, avatar in the panel and header, optional
     * background, and four score values. It attaches the user to todayView for the score screen
     * and builds the image menu. Any exception, such as a missing field, is caught, leaving later
     * steps undone.
     */
    private void updateUserInfo(UserBean user) {
        try {
            View view = smenu.getMenu();
            ivAvatar = (CircleImageView) view.findViewById(R.id.mine_avatar);
            ivAvatar.setOnClickListener(this);
            ((TextView) view.findViewById(R.id.mine_uname)).setText(user.uname);
            ivAvatar.setUrl(user.avatar.medium);
            ivAvatar.reload();
            pageHeader.setLeftUrl(user.avatar.small);

            person_head_bg = (ImageView) view.findViewById(R.id.person_head);
            person_head_bg.setOnClickListener(this);

            // 是否显示个人中心的个人背景图
            if (showUserBG && user.ubg.size() > 0)
                app().imageLoader.displayImage(user.ubg.get(0).origin, person_head_bg, app().options);


            todayView.setTag(user);
            ((ScoreTextView) view.findViewById(R.id.scoreTextView1)).setScoreText("" + user.all_score.toString());
            ((ScoreTextView) view.findViewById(R.id.scoreTextView2)).setScoreText("" + user.yc_score.toString());
            ((ScoreTextView) view.findViewById(R.id.scoreTextView3)).setScoreText("" + user.bw_yc_score.toString());
            ((ScoreTextView) view.findViewById(R.id.scoreTextView4)).setScoreText("" + user.bwc_score.toString());
            initSelectMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the header sign first and shows it again if any item has a positive count. Type 1
     * controls the topic-message badge and every other type controls the system badge. Once the
     * system badge is visible, later zero counts leave it on. For example, [type 1 count 0, type 2
     * count 3, type 3 count 0] turns the topic badge off, the system badge on and the header sign
     * on.
     */
    private void updateNotifyState(NotifyStateListBean nsList) {
        View view = smenu.getMenu();
        topicStateView = (BorderTextViewNew) view.findViewById(R.id.my_msgs);
        sysStateView = (BorderTextViewNew) view.findViewById(R.id.my_sys_msg);
        pageHeader.setSignInvisible();

        for (NotifyStateBean bean : nsList.data) {
            if (bean.item_type == 1) {
                topicStateView.setSign(bean.cnt > 0);
            } else {
                if (sysStateView.getSign() != View.VISIBLE) {
                    sysStateView.setSign(bean.cnt > 0);
                }
            }
            if (bean.cnt > 0)
                pageHeader.setSignVisible();
        }
        // Both badge views keep the whole list, which the message screens receive when opened.
        topicStateView.setBean(nsList);
        sysStateView.setBean(nsList);
    }


    /**
     * Confirming logout starts the logout request but shows success and rebuilds the login panel
     * without waiting for the result.
     */
    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("注销当前登录账号");
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetLogoutDataTask(mContext).execute();
                IApplication.showMsg("注销成功!");
                smenu.setMenu(R.layout.login);
                initLoginPanel();
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Returns true only when both values are non-empty, and shows a prompt for the first one
     * missing.
     */
    private boolean validate(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            IApplication.showMsg("请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            IApplication.showMsg("请输入密码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Must run after smenu.setMenu(R.layout.login). The third-party providers are downloaded only
     * the first time; after that, the cached loginData is laid out again.
     */
    protected void initLoginPanel() {
        View view = smenu.getMenu();
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.username).requestFocus();
        thrid_login_ll = (LinearLayout) findViewById(R.id.thrid_login_ll);
        tvCityName_switch = (TextView) findViewById(R.id.city_switch_login);
        tvCityName_switch.setText(IApplication.cityName);
        tvCityName_switch.setOnClickListener(this);
        if (loginData == null) {
            new ThridLoginAsyncTask(mContext).execute();
        } else {
            setThridLayout(loginData);
        }
        pageHeader.setLeftunLoginPanel();
    }

    /**
     * An empty or null name shows the grey button with the not-signed text. Any other name shows
     * the red button with that name.
     */
    private void Signed(String sign_name) {
        if (TextUtils.isEmpty(sign_name)) {
            sign_rl.setBackgroundResource(R.drawable.button_grey);
            sign_tv.setText("暂无签到");
            sign_tv.setTextColor(getResources().getColor(R.color.black));
            sign_img.setBackground(getResources().getDrawable(R.drawable.sign_red));
        } else {
            sign_rl.setBackgroundResource(R.drawable.button_red);
            sign_tv.setText(sign_name);
            sign_tv.setTextColor(getResources().getColor(R.color.white));
            sign_img.setBackgroundResource(R.drawable.sign_white);
        }
    }


    class SignedTask extends ItotemAsyncTask<String, String, SignInfoBean> {

        public SignedTask(Context context) {
            super(context);
        }

        @Override
        protected SignInfoBean doInBackground(String... params) {
            SignInfoBean bean = null;
            try {
                bean = app().netLib.postSigned();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        /**
         * Known server codes become toast text, and an unknown code gives an empty message. The
         * state is reloaded in every case so the button reflects the server.
         */
        @Override
        protected void doOnPostExecute(SignInfoBean signInfoBean) {
            String err;
            if (signInfoBean == null) {
                err = "网络异常";
            } else if (signInfoBean.getErr().equals("active.u_userHasLog")) {
                err = "您已经签到过了";
            } else if (signInfoBean.getErr().equals("hapn.ok")) {
                err = signInfoBean.getData().getSign_tip();
            } else if (signInfoBean.getErr().equals("active.u_activeNostart")) {
                err = "活动未开始";
            } else if (signInfoBean.getErr().equals("active.u_activeTimeInvild")) {
                err = "没有签到活动";
            } else if (signInfoBean.getErr().equals("active.u_activeTimeEnd")) {
                err = "活动已结束";
            } else if (signInfoBean.getErr().equals("active.u_userCityNoMatchThisCity")) {
                err = "用户当前城市不匹配";
            } else if (signInfoBean.getErr().equals("active.u_userInvild")) {
                err = "用户不存在";
            } else if (signInfoBean.getErr().equals("active.u_activeTimeNoStart")) {
                err = "活动未开始";
            } else {
                err = "";
            }
            IApplication.showMsg(err);
            new SignAndPhotoTask(mContext, false).execute();
        }
    }

    /**
     * Times are parsed as whole seconds and scaled to milliseconds for the timer. With time 1000
     * and end_time 1600, an open window counts down 600 s in 1 s ticks. With no open window but a
     * known next start, it counts down to start_time instead. Either timer reloads the state when
     * it finishes.
     */
    private void PhotoState(boolean is_photo, String time, String start_time, String end_time, boolean flag) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (is_photo) {
            photo_textview.setTextColor(getResources().getColor(R.color.white));
            Long dif = Long.parseLong(end_time) - Long.parseLong(time);
            countDownTimer = new CountDownTimer(dif * 1000, 1000) {
                @Override
                public void onTick(long arg0) {
                    photo_textview.setText(TimeTools.getShowTime(arg0) + "后结束拍照");
                }

                @Override
                public void onFinish() {
                    new SignAndPhotoTask(mContext, false).execute();
                }
            }.start();
            photo_rl.setBackgroundResource(R.drawable.button_red);
            photo_img.setBackgroundResource(R.drawable.photo_white);
        } else {
            // With neither an open window nor a next start, no timer runs and a static text is
            // shown.
            if (!flag) {
                photo_textview.setText("暂无拍照");
            } else {
                Long dif = Long.parseLong(start_time) - Long.parseLong(time);
                Log.e("dif", (dif * 1000) + "");
                countDownTimer = new CountDownTimer(dif * 1000, 1000) {
                    @Override
                    public void onTick(long arg0) {
                        photo_textview.setText(TimeTools.getShowTime(arg0) + "后拍照");
                    }

                    @Override
                    public void onFinish() {
                        new SignAndPhotoTask(mContext, false).execute();
                    }
                }.start();
            }
            photo_textview.setTextColor(getResources().getColor(R.color.black));
            photo_rl.setBackgroundResource(R.drawable.button_grey);
            photo_img.setBackgroundResource(R.drawable.photo_red);
        }
    }

    class PhotoTask extends ItotemAsyncTask<String, String, PhotoInfoBean> {

        public PhotoTask(Context context) {
            super(context);
        }

        PhotoTask(Context context, boolean showDlg) {
            super(context, showDlg);
        }

        @Override
        protected PhotoInfoBean doInBackground(String... params) {
            PhotoInfoBean bean = null;
            try {
                bean = app().netLib.postPhotoState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void doOnPostExecute(PhotoInfoBean photoInfo) {
            // Known codes map to toast text, and any other code leaves the message empty; the
            // state is then reloaded.
            String err = "";
            if (photoInfo == null) {
                err = "网络异常";
            } else if (photoInfo.getErr().equals("active.u_userHasLog")) {
                err = "您已经拍照过了";
            } else if (photoInfo.getErr().equals("hapn.ok")) {
                err = "拍照成功";
            } else if (photoInfo.getErr().equals("active.u_activeNostart")) {
                err = "拍照未开始";
            } else if (photoInfo.getErr().equals("active.u_activeTimeEnd")) {
                err = "拍照已结束";
            } else if (photoInfo.getErr().equals("active.u_userCityNoMatchThisCity")) {
                err = "用户城市匹配";
            } else if (photoInfo.getErr().equals("active.u_userInvild")) {
                err = "用户不存在";
            } else if (photoInfo.getErr().equals("hapn.u_login")) {
                err = "请您先登录";
            } else if (photoInfo.getErr().equals("active.u_activeTimeInvild")) {
                err = "拍照未开始";
            }
            IApplication.showMsg(err);
            new SignAndPhotoTask(mContext, false).execute();
        }
    }

    class SignAndPhotoTask extends ItotemAsyncTask<String, String, SignAndPhoto> {

        public SignAndPhotoTask(Context context) {
            super(context);
        }

        SignAndPhotoTask(Context context, boolean showDlg) {
            super(context, showDlg);
        }

        @Override
        protected SignAndPhoto doInBackground(String... params) {
            SignAndPhoto signState = null;
            try {
                signState = app().netLib.getSignState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return signState;
        }

        @Override
        protected void doOnPostExecute(SignAndPhoto signAndPhoto) {
            // Only a hapn.ok response updates the display. When data is absent, sign_name and the
            // times keep their earlier values.
            if (signAndPhoto != null && signAndPhoto.getErr().equals("hapn.ok")) {
                time = signAndPhoto.get_time();
                if (signAndPhoto.getData() != null) {
                    sign_name = signAndPhoto.getData().getSign_name();
                    Log.e("getData", "true");
                    SignAndPhoto.NextInfo nextInfo = signAndPhoto.getData().getNext_photo();
                    // A next photo start sets is_next, and a current photo end sets is_photo;
                    // these choose the branch in PhotoState.
                    if (nextInfo.getStart_time() != null) {
                        start_time = nextInfo.getStart_time();
                        is_next = true;
                    } else {
                        is_next = false;
                    }
                    SignAndPhoto.PhotoInfo photoInfo = signAndPhoto.getData().getPhoto();
                    if (photoInfo.getEnd_time() != null) {
                        end_time = photoInfo.getEnd_time();
                        is_photo = true;
                    } else {
                        is_photo = false;
                    }
                }
                Signed(sign_name);
                Log.e("时间戳", time + "..." + start_time + "...." + end_time);
                PhotoState(is_photo, time, start_time, end_time, is_next);
            } else {
                Log.e("err", "签到网络连接不成功");
            }
        }
    }

    // 初始化头像选择框

    private void initSelectMenu() {
        // The popup offers camera, gallery and cancel, and each choice closes the popup first.
        selectImgMenu = new SelectImgMenuView(mContext, findViewById(R.id.mine_avatar));
        selectImgMenu.pop_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectImgMenu.diMissSelectedMenu();
                takePhoto();
            }
        });
        selectImgMenu.pop_local_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectImgMenu.diMissSelectedMenu();
                pick();
            }
        });
        selectImgMenu.cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectImgMenu.diMissSelectedMenu();
            }
        });
    }

    /**
     * Crop output file for the background image: temp.jpg in external storage.
     */
    private final String BIG_IMAGE_FILE_LOCATION = "file://" + Environment.getExternalStorageDirectory() + "/temp.jpg";//临时的背景图文件
    private Uri bigImgURl = Uri.parse(BIG_IMAGE_FILE_LOCATION);
    final boolean crop = true;

    /**
     * Returns null when the URI cannot be opened.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // 打开图库，从系统相册中选择图片
    private void pick() {
        // A gallery pick returns under CROP, which leads on to startPhotoZoom.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case TAKE_PICTURE:
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // Loads image.jpg and scales it by SCALE before showing and saving it;
                            // for example, 3000×2000 becomes 1000×666 through integer division.
                            Bitmap bitmap = BitmapFactory.decodeFile(Environment
                                    .getExternalStorageDirectory() + "/image.jpg");
                            Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,
                                    bitmap.getWidth() / SCALE, bitmap.getHeight()
                                            / SCALE);
                            app().recycleBitmap(bitmap);
                            ivAvatar.setImageBitmap(newBitmap);

                            // 将处理过的图片保存到本地
                            ImageTools.savePhotoToSDCard(newBitmap, Environment
                                            .getExternalStorageDirectory().getAbsolutePath(),
                                    String.valueOf(System.currentTimeMillis()));
                            app().recycleBitmap(newBitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case CHOOSE_PICTURE:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            ContentResolver resolver = getContentResolver();
                            Uri originalUri = data.getData();
                            try {
                                Bitmap photo = MediaStore.Images.Media.getBitmap(
                                        resolver, originalUri);
                                if (photo != null) {
                                    // The picked image is reduced by SCALE on each side and shown
                                    // in the avatar.
                                    Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
                                            photo.getWidth() / SCALE, photo.getHeight()
                                                    / SCALE);
                                    app().recycleBitmap(photo);
                                    ivAvatar.setImageBitmap(smallBitmap);
                                    app().recycleBitmap(smallBitmap);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CROP_PICTURE:
                    try {
                        Bitmap photo = null;
                        // Ends early when the crop was cancelled or no target was recorded.
                        if (currentView == null || resultCode != Activity.RESULT_OK)
                            break;
                        switch (currentView.getId()) {
                            case R.id.person_head:
                                // The background crop was written to bigImgURl, then copied to
                                // bg.jpg in the cache folder and uploaded.
                                if (bigImgURl != null)
                                    photo = decodeUriAsBitmap(bigImgURl);
                                if (photo != null) {
                                    FileTools.writeBitmap(IApplication.IMAGE_SD_CACHE_PATH, "bg.jpg", photo);//设置背景
                                    new GetBGTask(MainActivity.this).execute(IApplication.IMAGE_SD_CACHE_PATH + "bg.jpg");
                                    photo.recycle();
                                }

                                break;
                            case R.id.mine_avatar:
                                // The avatar is read from the returned URI path when there is one,
                                // and otherwise from the inline "data" bitmap the crop returns. It
                                // is written to photo.jpg and uploaded.
                                Uri photoUri = data.getData();
                                if (photoUri != null)

                                    photo = BitmapFactory.decodeFile(photoUri.getPath());
                                if (photo == null) {
                                    Bundle extra = data.getExtras();
                                    if (extra != null) {
                                        photo = (Bitmap) extra.get("data");
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    }
                                }

                                FileTools.writeBitmap(IApplication.IMAGE_SD_CACHE_PATH, "photo.jpg", photo);
                                new GetDataTask(MainActivity.this).execute(IApplication.IMAGE_SD_CACHE_PATH + "photo.jpg");
                                photo.recycle();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case THIRD_LOGIN:
                    // The profile panel appears only if the third-party flow succeeded and left a
                    // token.
                    if (resultCode == RESULT_OK && app().spUtil.getToken() != null) {

                        smenu.setMenu(R.layout.mine);
                        showUserInfo();
                    }
                    break;
                case CROP:
                    if (resultCode == Activity.RESULT_OK) {
                        // Gallery results carry the image URI. A null intent, as the camera can
                        // return when writing to EXTRA_OUTPUT, falls back to the file name saved
                        // by takePhoto.
                        if (data != null) {
                            startPhotoZoom(data.getData());
                            break;
                        }
                        System.out.println("File");
                        // 相机拍照时从保存的文件名取图片
                        String fileName = getSharedPreferences("temp", MODE_PRIVATE).getString("tempName", "");
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                        startPhotoZoom(uri);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the previous temporary shot, stores a new time-based file name in the "temp"
     * preferences for onActivityResult, and asks the camera to write there under CROP.
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        REQUEST_CODE = CROP;
        SharedPreferences sp = getSharedPreferences("temp", MODE_PRIVATE);
        ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),
                sp.getString("tempName", ""));
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        Editor edit = sp.edit();
        edit.putString("tempName", fileName);
        edit.commit();
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        // 指定照相机拍照后的照片路径
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, REQUEST_CODE);
    }

    /**
     * Requests a square crop. The background gets 500×500 written to bigImgURl without inline
     * data, and the avatar gets 150×150 returned inline. currentView must already be set by a tap
     * on the avatar or background, or getId fails.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        switch (currentView.getId()) {
            case R.id.person_head:
                intent.putExtra("outputX", 500);//背景图宽度 500
                intent.putExtra("outputY", 500);//背景图高度 500
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, bigImgURl);
                break;
            case R.id.mine_avatar:
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("return-data", true);
                break;
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//保存格式jpg
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * Returns the bitmap in the "data" extra, or null when there are no extras.
     */
    private Bitmap setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            return photo;
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void clearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("清除缓存图片");
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After confirmation, only the image loader's disk cache is cleared.
                app().imageLoader.loader.clearDiscCache();
                IApplication.showMsg("缓存清除成功!");
            }
        });
        builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public class ThridLoginAsyncTask extends ItotemAsyncTask<String, String, ThirdLoginBean> {
        public ThridLoginAsyncTask(Context activity) {
            super(mContext);
        }

        @Override
        protected ThirdLoginBean doInBackground(String... params) {
            ThirdLoginBean data = null;
            try {
                data = app().netLib.thirdLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void doOnPostExecute(final ThirdLoginBean result) {
            // Only a hapn.ok result is cached and laid out; failures leave the third-party area
            // empty.
            if (result != null && result.getErr().equals("hapn.ok")) {
                loginData = result;
            } else {
                return;
            }
            setThridLayout(loginData);
        }
    }

    /**
     * Adds one equal-weight cell per provider to thrid_login_ll. The first three are aligned left,
     * centre and right, and any further cell keeps default gravity. Each 50 dp logo opens
     * ThirdLoginActivity with the provider's name and URL, and the result returns under
     * THIRD_LOGIN.
     */
    private void setThridLayout(ThirdLoginBean loginBean) {
        Set<String> keySet = loginBean.destMaps.keySet();
        Iterator<String> iterator = keySet.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String next = iterator.next();

            final ThirdLoginInfoBean value = loginBean.destMaps.get(next);
            LinearLayout ll = new LinearLayout(mContext);
            ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

            switch (i) {
                case 0:
                    ll.setGravity(Gravity.LEFT);
                    break;
                case 1:
                    ll.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    ll.setGravity(Gravity.RIGHT);
                    break;
            }
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new ViewGroup.LayoutParams(PublicUtils.dip2px(mContext, 50), PublicUtils.dip2px(mContext, 50)));
            iv.setScaleType(ScaleType.CENTER_CROP);
            System.out.println("url ------ " + value.url);
            app().imageLoader.displayImage(value.logo, iv, app().options);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, ThirdLoginActivity.class);
                    intent.putExtra("name", value.name);
                    intent.putExtra("url", value.url);
                    mContext.startActivityForResult(intent, THIRD_LOGIN);

                }
            });
            ll.addView(iv);
            thrid_login_ll.addView(ll);
            i++;
        }
    }
}
