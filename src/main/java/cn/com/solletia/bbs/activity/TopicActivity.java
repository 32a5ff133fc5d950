/*
 * Shows one forum topic: a header with the author and badges, the topic's text and image items in
 * a list, pages of replies appended below, and a footer for liking, collecting and sharing.
 * setData starts two loads. The topic load draws a cached copy first and then the network copy.
 * The reply load appends page requestPage to the adapter. The more-replies button and onRestart
 * start further reply loads, and only the newest one is tracked in repliesTask. The counters
 * total, currentNum and requestPage are shared by these tasks, the click handlers and onRestart,
 * while like, collect and share from both the footer and the MoreView popup go through AdClick,
 * which needs a login token.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.TopicDetailAdapter;
import cn.com.solletia.bbs.bean.CollectBean;
import cn.com.solletia.bbs.bean.ReplyListBean;
import cn.com.solletia.bbs.bean.ReplyTopicBean;
import cn.com.solletia.bbs.bean.TextImageBean;
import cn.com.solletia.bbs.bean.TopicInfoBean;
import cn.com.solletia.bbs.bean.ZanBean;
import cn.com.solletia.bbs.view.CircleImageView;
import cn.com.solletia.bbs.view.Footer;
import cn.com.solletia.bbs.view.MoreView;
import cn.com.solletia.bbs.view.PageHeaderView;
import cn.com.solletia.hbh.net.HBHAsyncTask;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.ShareUtil;
import cn.com.solletia.util.TimeTools;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity implements View.OnClickListener {
	private PageHeaderView cv;

	@Override
	public void loadXml() {
		setContentView(R.layout.activity_topic);
	}

	private int topicId;

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Without a topic_id extra a fixed id is used; total seeds the reply label before any
		// topic data arrives and is later overwritten by the topic's reply_num.
		topicId = intent.getIntExtra("topic_id", 287252);
		total = intent.getIntExtra("total", 0);
	}

	/**
	 * Fed only from onTouchEvent, so it sees only the touches that no child view consumed.
	 */
	GestureDetector gd;

	@Override
	public void init() {
		cv = (PageHeaderView) findViewById(R.id.page_header);
		mView = new MoreView(mContext);
		footView = new Footer(mContext);
		// The footer and header stay hidden until addFoot and showTopicHeader run with loaded
		// topic data.
		footView.setVisibility(View.GONE);
		ctxListView = (ListView) this.findViewById(R.id.topic_content);
		headView = View.inflate(this, R.layout.topic_detail_item, null);
		headView.setVisibility(View.INVISIBLE);
		headView.findViewById(R.id.msg_num_layout).setOnClickListener(this);
		// With the header added, list position 0 is the header, which is why the item click
		// handler subtracts one before asking the adapter.
		ctxListView.addHeaderView(headView);
		ctxListView.addFooterView(footView);
		ctxAdapter = new TopicDetailAdapter(this);
		ctxListView.setAdapter(ctxAdapter);

		et_reply = (EditText) findViewById(R.id.reply_content);
		et_reply.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The delay lets the soft keyboard open and the list resize before jumping to the
				// last row; returning false leaves the touch to the EditText so it still takes
				// focus.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						ctxListView.setSelection(ctxListView.getCount() - 1);// listview
																			// 始终定位到最后一条
					}
				}, 500);
				return false;
			}
		});
		findViewById(R.id.reply_button).setOnClickListener(this);
		findViewById(R.id.more_replies_button).setOnClickListener(this);
		tv_reply = (TextView) findViewById(R.id.reply_infos);
		if (total == 0) {
			tv_reply.setText("暂无回复");
		} else {
			tv_reply.setText(total + "回复");
		}
		tv_reply.setOnClickListener(this);
		et_reply.addTextChangedListener(textWatcher);

		cv.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.show(cv.rightButton);
			}
		});

		// The popup's three actions mirror the footer's in addFoot: like (only when not already
		// liked), toggle collect, and share, each dismissing the popup first.
		mView.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.dismiss();
				if (footView.getZanStatus() != true) {
					AdClick(1);
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.dismiss();
				AdClick(2);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mView.dismiss();
				AdClick(3);
			}
		});

		gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {

			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
					float arg3) {
				// A rightward fling wider than 200 raw pixels is only logged; returning false
				// leaves the event unconsumed.
				if ((e2.getRawX() - e1.getRawX()) > 200) {
					System.out.println("lazy finish");
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gd.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public void setData() {
		// The topic load reads the cache first (true), and the first reply request uses
		// requestPage, still 0 here.
		new GetTopicDataTask1(this, true).execute(String.valueOf(topicId));
		(repliesTask = new GetRepliesDataTask(mContext)).execute(topicId + "", requestPage + "");
		setLisener();
	}

	private EditText et_reply;

	private TextView tv_reply;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_replies_button:
			// E.g. with total 25 and 10 replies per page, after two pages currentNum is 20, so
			// page 2 is requested; after it arrives currentNum is 25 and the toast shows instead.
			try {
				// While no reply page has loaded (e.g. the first request failed), page 0 is asked for.
				if (replyListBean == null || currentNum < replyListBean.total) {
					// The pending load is cancelled so two responses cannot append the same page
					// twice, since requestPage advances only when a page arrives.
					if (repliesTask != null) {
						repliesTask.cancel(true);
					}
					repliesTask = new GetRepliesDataTask(mContext);
					repliesTask.execute(topicId + "", requestPage + "");
				} else {
					IApplication.showMsg(getString(R.string.no_more_replies));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.msg_num_layout: {
			// Both this and reply_infos open the full reply screen for logged-in users, but this
			// one opens it even when total is 0.
			if (app().spUtil.getToken() == null) {
				IApplication.showMsg("请先登录");
			} else {
				Intent intent = new Intent(mContext, TopicReplyActivity.class);
				intent.putExtra("topic_id", topicId + "");
				this.startActivity(intent);
			}
			break;
		}
		case R.id.reply_infos: {
			if (app().spUtil.getToken() == null) {
				IApplication.showMsg("请先登录");
			} else {
				if (total == 0) {
					IApplication.showMsg("暂无回复");
				} else {
					Intent intent = new Intent(mContext, TopicReplyActivity.class);
					intent.putExtra("topic_id", topicId + "");
					this.startActivity(intent);
				}
			}
			break;
		}
		case R.id.person_info: {
			// The uid comes from the tag that showTopicHeader puts on this view.
			String uid = v.getTag().toString();
			Intent intent = new Intent(this, PersonAty.class);
			intent.putExtra("uid", uid);
			this.startActivity(intent);
			break;
		}
		case R.id.reply_button:
			if (app().spUtil.getToken() == null) {
				IApplication.showMsg("请先登录");
			} else if (et_reply.getText().toString().trim().equals("")) {
				IApplication.showMsg("回答内容不能为空");
			} else {
				new PostReplyDataTask(mContext).execute(topicId + "",
						et_reply.getText().toString());
			}
			break;
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any character, spaces included, swaps the reply count label for the send button;
			// emptying the box swaps them back.
			int count = s.toString().length();
			if (count > 0) {
				findViewById(R.id.reply_infos).setVisibility(View.GONE);
				findViewById(R.id.reply_button).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.reply_infos).setVisibility(View.VISIBLE);
				findViewById(R.id.reply_button).setVisibility(View.GONE);
			}
		}
	};

	private void onAddReplyCallback(ReplyTopicBean bean) {
		String err = bean.getErr();
		// On success the count is raised locally instead of reloading the topic, e.g. 3回复 becomes
		// 4回复; error codes other than the photo timeout show no message.
		if ("hapn.ok".equals(err)) {
			total += 1;
			tv_reply.setText(total + "回复");
			IApplication.showMsg("回复成功");
			et_reply.setText("");
			et_reply.clearFocus();
			hideInputKeyboard();
		} else if ("bbs.u_photo_outtime".equals(err)) {
			IApplication.showMsg("该贴为拍照贴，已经超时不能再回复");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back, the replies are loaded again from page 0.
		currentNum = 0;
		// currentNum and requestPage are reset together so the more-replies check and the next
		// page number both start over.
		requestPage = 0;
		ctxAdapter.clearList();
		ctxAdapter.notifyDataSetChanged();
		// A page still loading from before would be appended to the cleared list as well.
		if (repliesTask != null) {
			repliesTask.cancel(true);
		}
		(repliesTask = new GetRepliesDataTask(mContext)).execute(topicId + "", requestPage + "");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Loads the topic from the local store when isLocal is set, or else from the network. In
	 * network mode topicInfoBean is replaced and needUpdate set only when topicInfoBean is null or
	 * PublicUtils.same does not match the two JSON strings. doOnPostExecute redraws only in local
	 * mode or when needUpdate is set.
	 */
	class GetTopicDataTask extends
			ItotemAsyncTask<String, String, TopicInfoBean> {

		public GetTopicDataTask(Activity activity) {
			super(activity, null, true, true, true, "");
		}

		public GetTopicDataTask(Activity activity, boolean isLocal) {
			super(activity, null, true, true, true, "");
			this.isLocal = isLocal;
		}

		@Override
		protected TopicInfoBean doInBackground(String... params) {
			try {
				if (isLocal) {
					topicInfoBean = app().netLib.getTopicInfoLocal(params[0]);
				} else {
					TopicInfoBean temp = app().netLib.getTopicInfo(params[0]);
					if (topicInfoBean == null
							|| !PublicUtils.same(
									topicInfoBean.jsonStr,
									temp.jsonStr)) {
						needUpdate = true;
						topicInfoBean = temp;
					}
					System.out.println("lazy needUpdate =" + needUpdate);
				}
			} catch (Exception e) {
				// On a failure the previous topicInfoBean is returned, so an earlier result is
				// passed on rather than null.
				e.printStackTrace();
			}
			return topicInfoBean;
		}

		@Override
		protected void doOnPostExecute(TopicInfoBean result) {
			topicInfoBean = result;
			if (result != null) {
				ShareUtil.getIntance().setShareContent(result.share_content);

				if (isLocal || (!isLocal && needUpdate)) {
					if (result != null) {
						showTopicHeader(result);
						initPhotoList(result);
						ctxAdapter.setContentData(result.content_list);
						footView.setNum(result.up_num);
						total = result.reply_num;
						if (result.reply_num == 0) {
							tv_reply.setText("暂无回复");
						} else {
							tv_reply.setText(result.reply_num + "回复");
						}
						addFoot(result);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adapter bitmaps are released after the base class's onDestroy.
		ctxAdapter.cleanBitmap();
	}

	/**
	 * With readCache set, the cached topic is handed to onProgressUpdate before the network
	 * request, so the screen fills from the cache and is then redrawn from the network answer in
	 * onPostExecute; a cache failure is only printed and the network request still runs.
	 */
	class GetTopicDataTask1 extends
			HBHAsyncTask<String, TopicInfoBean, TopicInfoBean> {
		private boolean readCache = false;

		public GetTopicDataTask1(Context context, boolean readCache) {
			super(context);
			this.readCache = readCache;
		}

		@Override
		protected TopicInfoBean doInBackground(String... params) {
			TopicInfoBean tInfoBean = null;
			if (readCache) {
				try {
					publishProgress(app().netLib.getTopicInfoLocal(params[0]));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				tInfoBean = app().netLib.getTopicInfo(params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return tInfoBean;
		};

		@Override
		protected void onProgressUpdate(TopicInfoBean... values) {
			super.onProgressUpdate(values);
			if (values != null && values[0] != null) {
				TopicInfoBean infoBean = values[0];
				ShareUtil.getIntance().setShareContent(
						infoBean.share_content);
				showTopicHeader(infoBean);
				// initPhotoList runs before setContentData so the image beans already carry their
				// gallery index when the adapter gets them.
				initPhotoList(infoBean);
				ctxAdapter.setContentData(infoBean.content_list);
				footView.setNum(infoBean.up_num);
				total = infoBean.reply_num;
				if (infoBean.reply_num == 0) {
					tv_reply.setText("暂无回复");
				} else {
					tv_reply.setText(infoBean.reply_num + "回复");
				}
				addFoot(infoBean);
			}
		};

		@Override
		protected void onPostExecute(TopicInfoBean result) {
			super.onPostExecute(result);
			// Null means the network request threw; whatever the cache drew stays on screen.
			if (result == null) {
				IApplication.showMsg("网络错误");
			} else if (!"hapn.ok".equals(result.getErr())) {
				// e.g. a topic that is gone: its answer carries no topic to show
				IApplication.showMsg(app().getErrorMessage(result.getErr()));
			} else {
				ShareUtil.getIntance().setShareContent(result.share_content);
				showTopicHeader(result);
				initPhotoList(result);
				ctxAdapter.setContentData(result.content_list);
				footView.setNum(result.up_num);
				total = result.reply_num;
				if (result.reply_num == 0) {
					tv_reply.setText("暂无回复");
				} else {
					tv_reply.setText(result.reply_num + "回复");
				}
				addFoot(result);
			}
		};
	}

	/**
	 * Fetches one page (params: topic id, page number) and appends it; replyListBean keeps the
	 * last successful page so its total drives the more-replies check.
	 */
	class GetRepliesDataTask extends
			ItotemAsyncTask<String, String, ReplyListBean> {
		public GetRepliesDataTask(Activity activity) {
			super(activity, null, true, true, false, "");
		}

		@Override
		protected ReplyListBean doInBackground(String... params) {
			try {
				replyListBean = app().netLib.getReplies(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed page leaves replyListBean as it was and returns null, so
				// doOnPostExecute does nothing and requestPage does not advance; the same page is
				// requested next time.
				return null;
			}
			return replyListBean;
		}

		@Override
		protected void doOnPostExecute(ReplyListBean result) {
			if (result != null && result.list != null) {
				try {
					ctxAdapter.addReplyList(result.list);
					currentNum = currentNum + result.list.size();
					// The toast is skipped for page 0 so a topic whose replies all fit on the
					// first page loads silently; e.g. total 8 with 8 replies on page 0 shows
					// nothing, and later presses of the button get the message from onClick
					// instead.
					if (result.total <= currentNum && requestPage > 0) {
						IApplication.showMsg(getString(R.string.no_more_replies));
					}
					requestPage += 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class PostReplyDataTask extends
			ItotemAsyncTask<String, String, ReplyTopicBean> {
		public PostReplyDataTask(Activity activity) {
			super(activity, null, false, true, true, "回复中...");
		}

		@Override
		protected ReplyTopicBean doInBackground(String... params) {
			ReplyTopicBean bean = null;
			try {
				bean = app().netLib.postReply(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void doOnPostExecute(ReplyTopicBean result) {
			if (result != null) {
				onAddReplyCallback(result);
			} else {
				IApplication.showMsg("网络错误");
			}
		}
	}

	private void setLisener() {
		ctxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 counts the header as 0, so the adapter index is one less; only image items
				// (type "2") open the gallery.
				Object obj = ctxAdapter.getItem(arg2 - 1);
				if (obj != null) {
					TextImageBean tibean = (TextImageBean) obj;
					if (tibean.type.equals("2")) {
						int galleryIndex = ctxAdapter
								.getImageGalleryIndex(arg1);
						if (galleryIndex >= 0) {
							Intent intent = new Intent(mContext,
									GalleryActivity.class);
							intent.putExtra("clickPosition", galleryIndex);
							// The gallery receives every image URL of the topic plus the index of
							// the tapped one.
							String[] images = new String[photoList.size()];
							photoList.toArray(images);
							intent.putExtra("images", images);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	private List<String> photoList;

	/**
	 * Numbers the image items in content order, e.g. types 1, 2, 1, 2 give gallery indexes 0 and 1
	 * and a photoList of their two origin_url values; the list is rebuilt on each render so cached
	 * and network renders do not stack.
	 */
	private void initPhotoList(TopicInfoBean topic) {
		photoList = new ArrayList<String>();
		int galleryIndex = 0;
		int with = IApplication.with * 2 / 3;
		for (TextImageBean bean : topic.content_list) {
			if (bean.type.equals("2")) {
				photoList.add(bean.origin_url);
				bean.setGalleryIndex(galleryIndex);
				galleryIndex++;
			}
		}
	}

	private void showTopicHeader(TopicInfoBean topic) {
		headView.setVisibility(View.VISIBLE);
		CircleImageView userAvatar = (CircleImageView) headView
				.findViewById(R.id.avatar);
		userAvatar.setUrl(topic.user.avatar.medium);
		userAvatar.reload();
		((TextView) headView.findViewById(R.id.title))
				.setText(topic.topic_title);
		((TextView) headView.findViewById(R.id.author)).setText(topic.user.uname);
		((TextView) headView.findViewById(R.id.createTime)).setText(TimeTools
				.getNewTimeString(mContext, topic.create_time));
		((TextView) headView.findViewById(R.id.replyNum)).setText(topic.reply_num
				.toString());
		headView.findViewById(R.id.person_info).setOnClickListener(this);
		// The uid tag is read back by onClick in the person_info case.
		headView.findViewById(R.id.person_info).setTag(topic.user.uid + "");
		// The originality and essence badges show only when their flag equals 1, each labelled
		// with its score.
		headView.findViewById(R.id.textView_yc).setVisibility(
				topic.is_creative == 1 ? View.VISIBLE : View.GONE);
		((TextView) headView.findViewById(R.id.textView_yc)).setText("原创+"
				+ topic.creative_score);
		headView.findViewById(R.id.textView_jh).setVisibility(
				topic.is_essense == 1 ? View.VISIBLE : View.GONE);
		((TextView) headView.findViewById(R.id.textView_jh)).setText("精华+"
				+ topic.essense_score);
	}

	private void addFoot(TopicInfoBean topicInfo) {
		// AdClick reads the collect state from footView only, so the footer and the popup are
		// updated together to keep both entry points consistent.
		footView.setVisibility(View.VISIBLE);
		footView.collectTopic(topicInfo.is_follow);
		mView.collectTopic(topicInfo.is_follow);
		footView.setNumStatus(topicInfo.is_up);
		footView.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (footView.getZanStatus() != true) {
					AdClick(1);
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClick(2);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClick(3);
			}
		});
	}

	/**
	 * Likes the current topicId, and the execute arguments are ignored. On status ok the footer
	 * count goes up and is marked liked; otherwise addNum(false) is called without changing the
	 * liked mark.
	 */
	class PostZan extends ItotemAsyncTask<String, String, ZanBean> {
		public PostZan(Context context) {
			super(context, null, true, true, false, "");
		}

		@Override
		protected ZanBean doInBackground(String... params) {
			ZanBean bean = null;
			try {
				bean = app().netLib.postZan(topicId + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void doOnPostExecute(ZanBean result) {
			if (result != null) {
				if (result.status == "ok" || result.status.equals("ok")) {
					footView.addNum(true);
					footView.setNumStatus(true);
				} else {
					footView.addNum(false);
				}
			}
		}
	}

	MoreView mView;

	private void AdClick(int type) {
		// A null token means not logged in, and then no request is made.
		if (app().spUtil.getToken() == null) {
			IApplication.showMsg("未登录");
		} else {
			switch (type) {
			case 1:
				new PostZan(mContext).execute();
				break;
			case 2:
				// Collect toggles on footView's state: a collected topic is uncollected, any other
				// is collected.
				if (footView.getCollectState()) {
					new DelCollectTask(mContext).execute(topicId + "");
				} else {

					new PostCollectDataTask(mContext)
							.execute(topicId + "");
				}
				break;
			case 3:
				// The share screen uses the content that the topic load put into ShareUtil.
				startActivity(new Intent(mContext, ShareAty.class));
				break;
			}
		}
	}

	/**
	 * Removes the collection; the result is whatever super.doInBackground returns, is only logged,
	 * and both views are marked uncollected whatever the request did.
	 */
	class DelCollectTask extends
			ItotemAsyncTask<String, String, String> {
		public DelCollectTask(Context context) {
			super(context);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				app().netLib.postDelCollect(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.doInBackground(params);
		}

		@Override
		protected void doOnPostExecute(
				String result) {
			LogUtil.e("wj", "" + result);
			footView.collectTopic(false);
			mView.collectTopic(false);
		}
	}

	class PostCollectDataTask extends
			ItotemAsyncTask<String, String, CollectBean> {
		public PostCollectDataTask(Context context) {
			super(context);
		}

		@Override
		protected CollectBean doInBackground(String... params) {
			CollectBean bean = null;
			try {
				bean = app().netLib.postCollect(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}

		/**
		 * Any non-null bean marks the topic collected in both views; the bean's contents are not
		 * checked.
		 */
		@Override
		protected void doOnPostExecute(CollectBean result) {
			if (result == null) {
				IApplication.showMsg("网络错误");
			} else {
				footView.collectTopic(true);
				mView.collectTopic(true);
			}
		}
	}

	private ListView ctxListView;

	private View headView;

	private Footer footView;

	private int currentNum = 0; // 当前列表中含有的的回复总数

	/**
	 * Last successful reply page; while null, the more-replies check always starts a load.
	 */
	private ReplyListBean replyListBean;

	/**
	 * Next page to request; advanced only after a page is appended.
	 */
	private int requestPage = 0;

	/**
	 * Kept so the load in flight can be cancelled before a new one starts.
	 */
	GetRepliesDataTask repliesTask;

	TopicInfoBean topicInfoBean;

	/**
	 * Reply count shown in tv_reply: from the intent, then the topic's reply_num, plus one for
	 * each successful reply.
	 */
	private int total = 0;

	private TopicDetailAdapter ctxAdapter;
}
