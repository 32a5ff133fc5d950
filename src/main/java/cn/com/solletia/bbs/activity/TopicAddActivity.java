/*
 * Edits a forum topic as an ordered list of text blocks (type 1, HTML content) and image blocks
 * (type 2), keeps it as a draft row in a local FinalDb table, and can upload it to a server draft,
 * pull a server draft down, or post it. Views, the database and the uploaders are created in init,
 * and setData then fills the editor from a stored or remote draft, so it relies on init having
 * run. Each edit goes through a child activity whose result comes back in onActivityResult. There
 * the block is inserted into the StudyTopicAdapter at insertIdx and most paths re-save through
 * clickSaveImg. A draft id starting with "local" marks a draft known only on the device, while any
 * other id is a server id. That prefix decides which bottom buttons are enabled and which upload
 * or post path runs, and every network step is confirmed in showTwoDialog, which dispatches on the
 * dialog title.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.StudyTopicAdapter;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.DraftInfoBean;
import cn.com.solletia.bbs.bean.ImageItem;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.bean.MyDraftBean;
import cn.com.solletia.bbs.bean.TopicCatasbeanNoGroup;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.bbs.view.AddTopicCatesPopView;
import cn.com.solletia.bbs.view.HeaderInfo;
import cn.com.solletia.bbs.view.SelectImgMenuView;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.ITakePhoto;
import cn.com.solletia.util.LogUtil;
import cn.com.solletia.util.UploadDraft;
import cn.com.solletia.util.UploadTopic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import net.tsz.afinal.FinalDb;

import org.apache.http.HttpException;
import org.json.JSONException;

public class TopicAddActivity extends BaseActivity implements OnClickListener{

	/**
	 * Request code for the AlbumActivity multi-picker started by addImageList; its ImageItem list
	 * is handled in the last block of onActivityResult.
	 */
	private final int MUTI_SELECT = 9;
	private final int ONLY_SELECT = 10;
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult tests them in separate if
	 * blocks rather than an else chain, so each value must stay distinct from the others and from
	 * MUTI_SELECT.
	 */
	protected static final int EDIT_PIC = 4;
	public static final int  TAKE_PICTURE = 1;
	public static final int LOCAL_PICTURE = 2;
	private static final int SELECT_PIC = 3;
	public static final int ADD_TEXT = 7;
	public static final int EDIT_TEXT = 8;
	
	/**
	 * Result codes, not request codes: onActivityResult switches on resultCode against these for
	 * ADD_TEXT and EDIT_TEXT. They differ from Activity.RESULT_OK (-1), so those text requests
	 * never enter the RESULT_OK branches.
	 */
	private static final int SUBMIT = 6;
	private static final int DELETE = 5;
	
	private int SCALE = 2;
	
	/**
	 * Passed to MyDSController, so a row drag begins on a long press.
	 */
	private int dragStartMode = DragSortController.ON_LONG_PRESS;
	private EditText title_edit;
	private String title;
	private String cate_name;
	private DragSortListView listView;
	private StudyTopicAdapter adapter;
	private View headView;
	private View footView;
	private String cate_id;

	/**
	 * Adapter position for the next new block. Every footer action and every completed insert
	 * resets it to -1 before or after use. Being public static, it is shared by all instances and
	 * can be set from other classes.
	 */
	public static int insertIdx = -1;
	/**
	 * Working copy of the blocks. Before saving, counting or uploading it is refreshed from
	 * adapter.getData(), and it is replaced wholesale when a draft's JSON is parsed.
	 */
	private ArrayList<ImageTextBean> data_list = new ArrayList<ImageTextBean>();

	public SelectImgMenuView selectImgMenu;//选择图片菜单
	private HeaderInfo header;
	private TextView current_cate;
	private TextView word_num;
	/**
	 * Selected category; null until the user picks one or a draft supplies one. Upload and post
	 * paths refuse to continue while it or its cate_id is null.
	 */
	private TopicCateInfoBean currentCate;
	private boolean is_fromDraft = false;
	/**
	 * Null for a brand-new topic until clickSaveImg first saves it as "local" plus a UUID. After a
	 * server upload the DraftIdCallBack swaps in the returned server id, which drops the "local"
	 * prefix.
	 */
	private String draft_id;
	private FinalDb db;
	private UploadDraft uploadDraft;
	private MyDraftBean mDraft;
	
	private LinearLayout draft_up_layout;
	private LinearLayout draft_down_layout;
	private LinearLayout draft_post_layout;
	private ImageView draft_up_img;
	private ImageView draft_down_img;
	private ImageView draft_post_img;
	private TextView draft_up_text;
	private TextView draft_down_text;
	private TextView draft_post_text;
	
	private boolean isFromLocal = false;
	private AddTopicCatesPopView mPopCateView;
	private ImageView current_arrow_img;

	private String current_id;
	
	/**
	 * These dialog titles double as action keys. showTwoDialog compares the confirmed title
	 * against them to choose the network call, so every title must stay distinct, and editing one
	 * also changes which branch matches it.
	 */
	private final String LOCAL_TO_SERVICE_FIRST_TITLE = "上传到电脑端";
	private final String LOCAL_TO_SERVICE_FIRST_MSG = "电脑端将生成对应的草稿和来自手机端的内容材料库";
	
	private final String LOCAL_TO_SERVICE_MORE_TITLE = "再次上传到电脑端";
	private final String LOCAL_TO_SERVICE_MORE_MSG = "本次上传将覆盖上次的手机材料";
	
	private final String SERVICE_TO_LOCAL_TITLE = "获取电脑端内容";
	private final String SERVICE_TO_LOCAL_MSG = "将更新覆盖本地内容";
	
	private final String POST_LOCAL_TOPIC_TITLE = "发app本地内容";
	private final String POST_LOCAL_TOPIC_MSG = "本帖将以app内容方式发出";
	
	private final String POST_SERVICE_TOPIC_TITLE = "发电脑端草稿箱内容";
	private final String POST_SERVICE_TOPIC_MSG = "发送电脑端草稿，请确认已经编辑完成";
	
	/**
	 * Block tapped last and its adapter position (list position minus the header row).
	 * onActivityResult uses them to replace or remove that block after an edit screen returns.
	 */
	private ImageTextBean currentItem = null;
	private int currentIndex = -1;
	private UploadTopic uploadTopic;
	/**
	 * Category cache filled by GetCataTask. Once it is non-empty, showPopCateView opens the popup
	 * without another request.
	 */
	private ArrayList<TopicCateInfoBean> cata_list = new ArrayList<TopicCateInfoBean>();
	
	@Override
	public void loadXml() {
		setContentView(R.layout.activity_topic_add_layout);
	}

	@Override
	public void init() {
		initView();
		// Local draft store; each draft is a MyDraftBean row keyed by draft_id.
		db = FinalDb.create(mContext);
		uploadTopic = new UploadTopic(mContext);
		initSelectMenu();
		initBottomLayout();
	}

	private void initView(){
		header = (HeaderInfo) findViewById(R.id.header);
		// First listener handles back, second saves the draft with a toast.
		header.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened from a draft list, the screen reports RESULT_OK to its launcher on the
				// way out.
				if(is_fromDraft){
					setResult(Activity.RESULT_OK);
				}
				onBackPressed();
			}
		}, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickSaveImg(true);
			}
		});
		
		findViewById(R.id.select_cate_layout).setOnClickListener(this);
		word_num = (TextView) findViewById(R.id.word_num);
		current_cate = (TextView) findViewById(R.id.current_cate);
		
		mPopCateView = new AddTopicCatesPopView(mContext, findViewById(R.id.page_header));

		adapter = new StudyTopicAdapter(mContext,this);
		headView =  View.inflate(mContext, R.layout.topic_add_head_layout, null);
		title_edit = (EditText) headView.findViewById(R.id.title_edit);
		
		footView = View.inflate(mContext, R.layout.topic_edit_footview_layout, null);
		footView.findViewById(R.id.add_edit_text).setOnClickListener(this);
		footView.findViewById(R.id.add_txt).setOnClickListener(this);
		footView.findViewById(R.id.add_image).setOnClickListener(this);
		
		listView = (DragSortListView)findViewById(R.id.memo_list);
		// The header holds the title field, which makes it list position 0; setListener therefore
		// subtracts one to reach adapter positions. Header and footer are added before setAdapter,
		// which older ListView versions require.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		
		// One controller serves as touch listener and float-view manager. onDrop reorders blocks
		// and onRemove deletes them.
		MyDSController mController = new MyDSController(listView);
		mController.setDragInitMode(dragStartMode);
		listView.setOnTouchListener(mController);
		listView.setFloatViewManager(mController);
		listView.setDragEnabled(true);
		listView.setDropListener(onDrop);
		listView.setRemoveListener(onRemove);
	}
	
	/**
	 * Starts with upload and download disabled and post enabled; setFromDraft and clickSaveImg
	 * turn the others on once a draft id exists.
	 */
	private void initBottomLayout(){
		draft_up_layout = (LinearLayout) findViewById(R.id.draft_up_layout);
		draft_down_layout = (LinearLayout) findViewById(R.id.draft_down_layout);
		draft_post_layout = (LinearLayout) findViewById(R.id.draft_post_layout);
		
		draft_up_img = (ImageView) findViewById(R.id.draft_up_img);
		draft_down_img = (ImageView) findViewById(R.id.draft_down_img);
		draft_post_img = (ImageView) findViewById(R.id.draft_post_img);
		
		draft_up_text = (TextView) findViewById(R.id.draft_up_text);
		draft_down_text = (TextView) findViewById(R.id.draft_down_text);
		draft_post_text = (TextView) findViewById(R.id.draft_post_text);
		
		draft_up_layout.setOnClickListener(this);
		draft_down_layout.setOnClickListener(this);
		draft_post_layout.setOnClickListener(this);
		
		// Runs after setOnClickListener, which would mark the layouts clickable again; done in the
		// other order, disabled buttons would still respond.
		setDraftUpLayoutClickAble(false);
		setDraftDownLayoutClickAble(false);
		setDraftPostLayoutClickAble(true);
		uploadDraft = new UploadDraft(mContext);
		uploadDraft.setCallBack(new UploadDraft.DraftIdCallBack() {

			@Override
			public void setDraftId(String topic_id) {
				db.deleteById(MyDraftBean.class, draft_id);
				draft_id = topic_id;
				clickSaveImg(false);
				setDraftUpLayoutClickAble(true);
				setDraftDownLayoutClickAble(true);
			}
		});
	}
	
	@Override
	public void setData() {
		// Any exception while loading the draft is dropped, so the item click listener below is
		// still installed.
		try{
			setFromDraft();
		}catch(Exception e){
			
		}
		setListener();
	}

	
	/**
	 * Only runs when opened from a draft. Local ids are read from FinalDb. A server id uses its
	 * local copy when one is saved, otherwise it is fetched with GetDraftDataTask.
	 */
	private void setFromDraft(){
		if(is_fromDraft){
			if(draft_id.contains("local")){
				// The local row must exist here, since mDraft is dereferenced without a check.
				mDraft = db.findById(draft_id, MyDraftBean.class);
				System.out.println("cate_id -- "+ mDraft.getCate_id());
				currentCate = new TopicCateInfoBean();
				// A stored cate_id can be the literal string "null", because clickSaveImg writes
				// currentCate.cate_id+"" even when that id is null. Both forms leave the category
				// unset instead of reaching parseInt.
				if(mDraft.getCate_id() != null && !mDraft.getCate_id().equals("null")){
					currentCate.cate_id = Integer.parseInt(mDraft.getCate_id());
					currentCate.cate_name = mDraft.getCate_name();
					current_cate.setText(currentCate.cate_name + "▼");
					mPopCateView.setCurrentCate(currentCate);
				}
				// clickSaveImg stores this placeholder for an untitled draft; it is mapped back to
				// an empty field so it is not shown as a real title.
				if(mDraft.getTitle().equals("未命名")){
					title_edit.setText("");
				}else{
					title_edit.setText(mDraft.getTitle());
				}
				LogUtil.e("wj",""+mDraft.getContent());
				// The content is the JSON array written by setListToJson; word count and adapter
				// are refreshed from it.
				data_list = getListfromJson(mDraft.getContent());
				getStatistics(data_list);
				
				isFromLocal = true;
				setDraftUpLayoutClickAble(true);
				adapter.setContentData(data_list,true);
			}else{
				mDraft = db.findById(draft_id, MyDraftBean.class);
				if(mDraft != null){
					currentCate = new TopicCateInfoBean();
					if(mDraft.getCate_id() != null){
						currentCate.cate_id = Integer.parseInt(mDraft.getCate_id());
						currentCate.cate_name = mDraft.getCate_name();
						current_cate.setText(currentCate.cate_name + "▼");
						mPopCateView.setCurrentCate(currentCate);
					}
					title_edit.setText(mDraft.getTitle());
					data_list = getListfromJson(mDraft.getContent());
					getStatistics(data_list);
					setDraftDownLayoutClickAble(true);
					setDraftUpLayoutClickAble(true);
						
					adapter.setContentData(data_list,true);
				}else{
					setDraftDownLayoutClickAble(false);
					setDraftUpLayoutClickAble(false);
					new GetDraftDataTask(mContext).execute(draft_id);
				}
				
			}
		}
	}
	
	/**
	 * Enables or disables the upload button and swaps its icon and text colour (pressed art and
	 * black vs. normal art and the disabled colour) so the state is visible. The down and post
	 * variants below work the same way for their buttons.
	 */
	private void setDraftUpLayoutClickAble(boolean flag){
		draft_up_layout.setClickable(flag);
		if(flag){
			draft_up_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_up_p));
			draft_up_text.setTextColor(Color.BLACK);
		}else{
			draft_up_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_up_n));
			draft_up_text.setTextColor(getResources().getColor(R.color.draft_text_unable));
		}
		
	}
	
	/**
	 * Same pattern for the download-from-server button.
	 */
	private void setDraftDownLayoutClickAble(boolean flag){
		draft_down_layout.setClickable(flag);
		if(flag){
			draft_down_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_down_p));
			draft_down_text.setTextColor(Color.BLACK);
		}else{
			draft_down_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_down_n));
			draft_down_text.setTextColor(getResources().getColor(R.color.draft_text_unable));
		}
	}
	
	/**
	 * Same pattern for the post button.
	 */
	private void setDraftPostLayoutClickAble(boolean flag){
		draft_post_layout.setClickable(flag);
		if(flag){
			draft_post_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_post_p));
			draft_post_text.setTextColor(Color.BLACK);
		}else{
			draft_post_img.setImageDrawable(getResources().getDrawable(R.drawable.draft_post_n));
			draft_post_text.setTextColor(getResources().getColor(R.color.draft_text_unable));
		}
	}
	
	private void setListener(){
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Position 0 is the title header, so taps on it are ignored; other positions are
				// shifted by one to index the adapter.
				if( position-1 >= 0){
					currentIndex = position-1;
					insertIdx = -1;
					currentItem = (ImageTextBean) adapter.getItem( position-1);
					if(currentItem == null){
						return;
					}
					// Text blocks store HTML; the editor receives it as plain text. An EDIT_TEXT
					// result replaces or deletes the block at currentIndex.
					if(currentItem.getType() == 1){
						Intent intent = new Intent(mContext,AddEditTextActivity.class);
						intent.putExtra("content",Html.fromHtml(currentItem.getContent()).toString());
						intent.putExtra("type", "EDIT");
						startActivityForResult(intent, EDIT_TEXT);
					}else if(currentItem.getType() == 2){
						// Image tap opens ImageEditActivity; a RESULT_OK return from it removes
						// currentItem in onActivityResult.
						Intent intent = new Intent(mContext,ImageEditActivity.class);
						intent.putExtra("uri",currentItem.getOrigin_url());
						intent.putExtra("index",currentIndex);

						startActivityForResult(intent, EDIT_PIC);
					}
				}

			}
		});
	}
	
	private DragSortListView.DropListener onDrop =  new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Reordering is done as remove then insert at the drop index, and the draft is
			// re-saved so the new order is persisted at once.
			if (from != to) {
				ImageTextBean item = (ImageTextBean) adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				clickSaveImg(false);
			}
		}
	};
	
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removal does not save; the change is written by the next clickSaveImg, at the latest
			// in onStop.
			adapter.remove((ImageTextBean) adapter.getItem(which));
		}
	};
	
	/**
	 * Builds the dragged float view from a fresh row view with a grey background. Drag start is
	 * decided by whether the touch hits the row's drag handle, via
	 * DragSortController.dragHandleHitPosition.
	 */
	private class MyDSController extends  DragSortController {

		DragSortListView mDslv;
		public MyDSController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// A null convertView makes the adapter build a new view, so the float does not share a
			// row still shown in the list.
			View v = adapter.getView(position, null, mDslv);
			v.setBackgroundColor(getResources().getColor(R.color.gray_disable));
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {

		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);

			return res;
		}
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// The extra key is "is_formDraft" and must match what the launching screen puts. Without
		// the flag, draft_id stays null until the first save.
		is_fromDraft = getIntent().getBooleanExtra("is_formDraft", false);
		System.out.println("is_fromDraft -- " + is_fromDraft);
		if(is_fromDraft){
			draft_id = getIntent().getStringExtra("draft_id");
			System.out.println("draft_id ------------ " + draft_id);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_cate_layout:
			showPopCateView();
			break;
		case R.id.draft_up_layout:
			clickDraft_UP();
			break;
		case R.id.draft_down_layout:
			clickDraft_down();
			break;
		case R.id.draft_post_layout:
			clickPostTopic();
			break;
		case R.id.add_edit_text:
			// Footer actions reset insertIdx so a new block does not land at an index left over
			// from an earlier insert.
			insertIdx = -1;
			addText();
			break;
		case R.id.add_txt:
			insertIdx = -1;
			addText();
			break;
		case R.id.add_image:
			insertIdx = -1;
			// The text entry of the shared menu is hidden, leaving the camera and album choices.
			selectImgMenu.hideTxtItem();
			selectImgMenu.showSelectedMenu();
			break;
		}
	}
	
	
	/**
	 * Confirmation dialog whose positive button runs the action keyed by title_tr. Upload and
	 * local-post actions read cate_id, title and data_list, so callers set those fields first;
	 * download and server post need only draft_id.
	 */
	private void showTwoDialog(final String title_tr,String msg){
		System.out.println("title_tr ----- "+ title_tr);
		new AlertDialog.Builder(mContext)
		.setTitle( title_tr)
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(title_tr.equals(LOCAL_TO_SERVICE_FIRST_TITLE)){	
					// A null id asks for a new server draft; the created id comes back through
					// DraftIdCallBack.
					uploadDraft.setData(cate_id, title, null, data_list);
				}else if(title_tr.equals(LOCAL_TO_SERVICE_MORE_TITLE)){
					System.out.println("local - draft_id "+draft_id );
					uploadDraft.setData(cate_id, title, draft_id, data_list);
				}else if(title_tr.equals(SERVICE_TO_LOCAL_TITLE)){				
					new GetDraftDataTask(mContext).execute(draft_id);
				}else if(title_tr.equals(POST_LOCAL_TOPIC_TITLE)){
					uploadTopic.setData(cate_id,title,data_list);
				}else if(title_tr.equals(POST_SERVICE_TOPIC_TITLE)){
					new PostNetTopic(mContext).execute(draft_id);
				}
			}
		})
		.setNegativeButton("取消", null)
		.show();
		
	}
	/**
	 * Checks category, title and content in that order and stops at the first failure with a
	 * message. A "local" id then means a first upload and any other id an overwrite. draft_id is
	 * non-null here because this button is enabled only after a save or a draft load.
	 */
	private void clickDraft_UP(){
		if(currentCate == null || currentCate.cate_id == null ){
			IApplication.showMsg("请选择帖子分类");
			return;
		}
		
		cate_id = currentCate.cate_id.toString();
		title = title_edit.getText().toString();
		if(title == null || title.trim().length() == 0){
			IApplication.showMsg("标题不能为空");
			return;
		}
		
		data_list = adapter.getData();
		System.out.println("data_list -------------- "+ data_list);
		if(data_list == null || data_list.size() == 0){
			IApplication.showMsg("内容不能为空");
			return;
		}
		
		if(draft_id.contains("local")){
			showTwoDialog(LOCAL_TO_SERVICE_FIRST_TITLE,LOCAL_TO_SERVICE_FIRST_MSG);
		}else{
			System.out.println("--------------"+"再次上传到电脑端");
			showTwoDialog(LOCAL_TO_SERVICE_MORE_TITLE,LOCAL_TO_SERVICE_MORE_MSG);
		}
	}
	
	private void clickDraft_down(){
		showTwoDialog(SERVICE_TO_LOCAL_TITLE,SERVICE_TO_LOCAL_MSG);
	}
	
	/**
	 * Four cases. With no draft id, nothing can be posted yet. A local draft is validated and
	 * posted from app content. A server id with no local row posts the server draft after
	 * confirmation. A server id with a local row is validated, then the user picks which version
	 * to post.
	 */
	private void clickPostTopic(){
		if(draft_id == null){
			IApplication.showMsg("请编辑帖子内容后再发帖");
			return;
		}else if(draft_id.contains("local")){
			uploadTopic();
		}else{
			mDraft = db.findById(draft_id, MyDraftBean.class);
			if(mDraft == null){
				showTwoDialog(POST_SERVICE_TOPIC_TITLE,POST_SERVICE_TOPIC_MSG);
			}else{
				if(currentCate == null || currentCate.cate_id == null ){
					IApplication.showMsg("请选择帖子分类");
					return;
				}
				
				cate_id = currentCate.cate_id.toString();
				title = title_edit.getText().toString();
				if(title == null || title.trim().length() == 0){
					IApplication.showMsg("标题不能为空");
					return;
				}
				
				data_list = adapter.getData();
				
				showSelectPostState();
			}
		}
	}
	
	/**
	 * Chooser dialog offering the server draft or the app content; each choice opens its
	 * confirmation and closes the chooser.
	 */
	private void showSelectPostState(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(mContext, R.layout.seletct_post_state_layout, null);
		builder.setView(view);
		
		final AlertDialog customDialog = builder.create();
		TextView post_service = (TextView) view.findViewById(R.id.post_service);
		TextView post_local = (TextView) view.findViewById(R.id.post_local);
		
		post_service.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTwoDialog(POST_SERVICE_TOPIC_TITLE,POST_SERVICE_TOPIC_MSG);
				customDialog.dismiss();
			}
		});
		
		post_local.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTwoDialog(POST_LOCAL_TOPIC_TITLE,POST_LOCAL_TOPIC_MSG);
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	/**
	 * The album's selection returns under MUTI_SELECT as a serializable ImageItem list in the
	 * "data" extra.
	 */
	private void addImageList(){
		Intent intent = new Intent(mContext,AlbumActivity.class);
		startActivityForResult(intent, MUTI_SELECT);
	}
	
	private void addImageOnly(){
		Intent intent = new Intent(Intent.ACTION_PICK, null);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                "image/*"); 
        startActivityForResult(intent, LOCAL_PICTURE); 
	}
	
	/**
	 * New text comes back under ADD_TEXT with result SUBMIT and a "content" extra.
	 */
	private void addText(){
		Intent intent = new Intent(mContext,AddEditTextActivity.class);
		intent.putExtra("type","ADD");
		startActivityForResult(intent, ADD_TEXT);

	}
	
	/**
	 * Saves the editor into FinalDb and refreshes the word count; showMsg controls only the toast.
	 * Nothing is stored when both the trimmed title and the block list are empty. Example: with an
	 * empty title and one image, a new id "local<uuid>" is made, the title becomes "未命名", and with
	 * no category the name becomes "未选择分类".
	 */
	private void clickSaveImg(boolean showMsg){
		title = title_edit.getText().toString().trim();
		data_list = adapter.getData();
		getStatistics(data_list);
		String content = setListToJson(data_list);
		// title is never null after trim, so in practice the test is whether title or content is
		// non-empty.
		if((title != null && !title.equals("") )|| (data_list != null && data_list.size() != 0)){
			if(draft_id == null){
				// The id is created lazily on the first non-empty save; the "local" prefix marks
				// it as not yet on the server.
				draft_id = "local" + UUID.randomUUID().toString();
			}
			if(title == null || title.equals("")){
				title = "未命名";
			}
			MyDraftBean bean = new MyDraftBean();
			bean.setDraft_id(draft_id);
			bean.setTitle(title);
			bean.setContent(content);
			// Creation time is stored in whole seconds as a string.
			bean.setCreate_time((System.currentTimeMillis()/1000)+"");
			
			bean.setUser_id(app().spUtil.getUserID()+"");
			bean.setUser_name(app().spUtil.getUname());
			
			// A local draft can only be uploaded; a server-backed one can also be downloaded.
			if(draft_id.contains("local")){
				setDraftUpLayoutClickAble(true);
			}else{
				setDraftDownLayoutClickAble(true);
				setDraftUpLayoutClickAble(true);
			}
			// With no category chosen, cate_id keeps whatever the field already held, which can be
			// null for a new topic.
			if(currentCate != null ){
				cate_name = currentCate.cate_name;
				cate_id = currentCate.cate_id+"";
			}
			if(cate_name == null || cate_name.equals("null")){
				cate_name = "未选择分类";
			}
			bean.setCate_id(cate_id);
			bean.setCate_name(cate_name);
			
			// Deleting by id first makes the save replace the earlier row for this draft instead
			// of adding a second one.
			db.deleteById(MyDraftBean.class, draft_id);
			db.save(bean);
			if(showMsg){
				IApplication.showMsg("保存成功");
			}
		}else{
			if(showMsg){
				IApplication.showMsg("空帖子不能存草稿");
			}
			
		}

	}

	/**
	 * Counts visible characters of text blocks only: HTML is stripped and the result trimmed, and
	 * images add nothing. Example: "<b>Hi</b> " becomes "Hi" and adds 2.
	 */
	private void getStatistics(ArrayList<ImageTextBean> data){
		if(data != null && data.size() != 0){
			int num = 0;
			for(ImageTextBean item :data){
				if(item.getType() == 1){
					num += Html.fromHtml(item.getContent()).toString().trim().length();
				}
			}
			word_num.setText(num+"");
		}else{
			word_num.setText("0");
		}
	}
	private void showPopCateView(){
		// With an empty cache the categories are fetched first; GetCataTask calls this method
		// again after filling cata_list, which then takes the popup branch.
		if(cata_list== null || cata_list.size() == 0){
			new GetCataTask(mContext).execute();
		}else{
			mPopCateView.setCurrentCate(currentCate);
			mPopCateView.setData(cata_list);
			mPopCateView.setCallBack(new AddTopicCatesPopView.TopicCallBack() {
				
				@Override
				public void setCurrentCate(TopicCateInfoBean cate) {
					currentCate = cate;
					current_cate.setText(currentCate.cate_name + "▼");
				}
			});
			mPopCateView.showSelectedMenu();
		}
	}

	/**
	 * Loads categories from the local cache and falls back to the network when that yields null.
	 * Any exception leaves a null result, which shows the network-error message.
	 */
	class GetCataTask extends ItotemAsyncTask <String,String,TopicCatasbeanNoGroup>{

		private TopicCatasbeanNoGroup bean;

		public GetCataTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected TopicCatasbeanNoGroup doInBackground(
				String... params) {
			try {
				bean = app().netLib.getTopicCatesLocal();
				if(bean == null){
					bean = app().netLib.getTopicCates();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bean;
		}
		

		@Override
		protected void  doOnPostExecute(TopicCatasbeanNoGroup result) {
			if(result == null){			
				IApplication.showMsg("网络错误");
			}else{
				if(result.list != null && result.list.size() > 0){
					for(TopicCateInfoBean bean : result.list){
						cata_list.add(bean);
						System.out.println("cata_list.size = "+cata_list.size());
					}

					showPopCateView();
				}else{			
					IApplication.showMsg("列表为空");
				}
			}
		}
	}
	
	
	/**
	 * Every result is first offered to takePhotoBack; its callback adds a camera image when it
	 * gets a non-empty file name. The following if blocks are independent, so one result may pass
	 * through several of them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		app().takePhoto.takePhotoBack(requestCode, resultCode, data, new ITakePhoto() {

			@Override
			public void handle(String fn) {
				if(fn !=null && !fn.equals("")){
					ImageTextBean bean = new ImageTextBean();
					bean.setId(UUID.randomUUID().toString());
					bean.setType(2);
					bean.setOrigin_url(fn);
					bean.fileSize = new File(app().imageLoader.getFilePath(fn)).length();
					adapter.addItem(bean,insertIdx);			
					clickSaveImg(false);
					insertIdx = -1;
				}	
			}
		});
		// A picked gallery image is resolved to a file path and passed to ImageZoomActivity; its
		// result returns later as SELECT_PIC.
		if( resultCode == Activity.RESULT_OK && requestCode == LOCAL_PICTURE){
			Uri uri = data.getData(); 

			Intent intent = new Intent(this,ImageZoomActivity.class);
			intent.setData(uri);
			intent.putExtra("type",LOCAL_PICTURE);
			String[] proj = { MediaStore.Images.Media.DATA };  

			// 查询所选图片在本地的实际路径
			Cursor cursor = managedQuery(uri, proj, null, null, null);  
			int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 

			// Moves to the single row returned for the picked image before reading its path.
			cursor.moveToFirst(); 

			String path = cursor.getString(column_index);  
			app().imageLoader.putInCache(path);
			intent.putExtra("uri", path);
			startActivityForResult(intent, SELECT_PIC);
			
		} 
		
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == SELECT_PIC){
				String uri = data.getStringExtra("uri");
				System.out.println("保存uri == "+uri);
				ImageTextBean item = new ImageTextBean();
				item.setId(UUID.randomUUID().toString());
				item.setType(2);
				item.setOrigin_url(uri);
				item.fileSize = new File(app().imageLoader.getFilePath(uri)).length();
				System.out.println("保存时图片大小 == " + item.fileSize);
				item.setOrigin_height(data.getIntExtra("height", 0));
				item.setOrigin_width(data.getIntExtra("width", 0));
				// 2*1024*1024 = 2,097,152 bytes. A larger image coming back through SELECT_PIC is
				// refused with a message and not added.
				if(item.fileSize < 2*1024*1024){
					adapter.addItem(item,insertIdx);
					clickSaveImg(false);
					insertIdx = -1;
				}else{
					IApplication.showMsg("文件不能大于2M");
				}
			}else if(requestCode == EDIT_PIC){
				System.out.println("remove -- " + data.getIntExtra("index", -1));
				// The index extra is only logged; the block removed is the one tapped, held in
				// currentItem.
				adapter.remove(currentItem);
			}

		}	
		
		if (requestCode ==  ADD_TEXT) {
			switch (resultCode) {
			// A submitted text becomes a new type 1 block at insertIdx and is saved at once.
			case SUBMIT:
				String content = data.getStringExtra("content");
				ImageTextBean bean = new ImageTextBean();
				bean.setType(1);
				bean.setContent(content);
				adapter.addItem(bean,insertIdx);
				clickSaveImg(false);
				insertIdx = -1;
				break;

			default:
				break;
			}

		}
		if (requestCode ==  EDIT_TEXT) {
			switch (resultCode) {
			// Deletion refreshes data_list and the word count; the draft row itself is rewritten
			// on the next save.
			case DELETE:
				adapter.remove(currentItem);
				data_list = adapter.getData();
				getStatistics(data_list);
				break;
			// The edited text replaces the old block at the same position via remove then insert,
			// as a new bean.
			case SUBMIT:
				String content = data.getStringExtra("content");
				ImageTextBean bean = new ImageTextBean();
				bean.setType(1);
				bean.setContent(content);
				adapter.remove(currentItem);
				adapter.insert(bean, currentIndex);
				clickSaveImg(false);
				break;

			default:
				break;
			}

		}
		
		// Work is posted to a Handler created here on the main thread, so it runs after
		// onActivityResult returns.
		if(resultCode == Activity.RESULT_OK && requestCode == MUTI_SELECT){
			final List<ImageItem> list = (List<ImageItem>) data.getSerializableExtra("data");
			Handler handle = new Handler();
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					// Thumbnails are re-decoded at reduced size and saved in the image cache under
					// their own paths before any item is added to the list.
					for(ImageItem item : list){
						String thumbPath = item.thumbnailPath;
						// createBitmapByScale sets its sample size from the image width.
						Bitmap bitmap = createBitmapByScale( thumbPath, 3);
						app().imageLoader.putInCache(item.imagePath);
						app().imageLoader.saveImg(bitmap, thumbPath);
					}
					
					// Each image is handed to handler as its own Message, so blocks are added in
					// list order. handleMessage resets insertIdx after the first one, so with
					// insertIdx 2 and three images, the first goes to 2 and the rest to the -1
					// position.
					add_list.clear();
					for(ImageItem item : list){
						ImageTextBean bean = new ImageTextBean();
						bean.setId(item.imageId);
						bean.setType(2);
						bean.setOrigin_url(item.imagePath);
						bean.setMedium_url(item.thumbnailPath);
						bean.fileSize = new File(app().imageLoader.getFilePath(item.imagePath)).length();
						Message msg = new Message();
						msg.obj = bean;
						handler.sendMessage(msg);
					}
				}
			});

		}
	}
	
	/**
	 * Decodes a file at reduced size. Images wider than 480 pixels use sampleSize = width / 480
	 * with integer division: 1000 gives 2, 900 gives 1, 1920 gives 4. An unreadable width of -1
	 * keeps 1. Returns null when decoding throws or runs out of memory.
	 */
	public static  Bitmap createBitmapByScale(String path,int scale) {
		int w = getImageWH( path)[0];
		int sampleSize = 1;
		if ((w>480)) {
			sampleSize = w/480;
		}

		Bitmap bm = null;
		try {
			Options options=new Options();
			options.inSampleSize = sampleSize ;
			try (InputStream bitmapStream = new FileInputStream(path)) {
				bm = BitmapFactory.decodeStream(bitmapStream,null,options);
			}
		} catch (java.lang.Exception ex) {
			System.out.println("lazy createBitmapByScale Exception."+ex);
		} catch (OutOfMemoryError ex) {
			System.out.println("lazy OutOfMemoryError."+ex);
		}
		return bm;
	}
	/**
	 * Reads only the image header through inJustDecodeBounds, so no pixels are allocated. Returns
	 * {-1, -1} for a null path, a missing file, a directory, or an exception.
	 */
	public static int[] getImageWH(String path) {
		int[] wh = new int[] { -1, -1 };
		if (path != null) {
			File imgFile = new File(path);
			if (imgFile.exists() && !imgFile.isDirectory()) {
				try {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					try (FileInputStream fis = new FileInputStream(path)) {
						BitmapFactory.decodeStream(fis, null, newOpts);
					}
					wh[0] = newOpts.outWidth;
					wh[1] = newOpts.outHeight;
				} catch (java.lang.Exception ex) {
					System.out.println("lazy getImageWH Exception."+ex);
				}
			}
		}
		return wh;
	}
	
	ArrayList<ImageTextBean> add_list = new ArrayList<ImageTextBean>();
	/**
	 * Built during field initialisation, which for an activity happens on the main thread, so
	 * handleMessage updates the adapter there. Returning false leaves the message to the Handler's
	 * own handling.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			ImageTextBean item = (ImageTextBean) msg.obj;
			System.out.println("item ---------------- "+ item);
			adapter.addItem(item,insertIdx);
			insertIdx = -1;
			return false;
		}
	});
	
	/**
	 * Validation for posting a local draft: title, then content, then category, each stopping with
	 * a message. It then asks for confirmation, which calls uploadTopic.setData.
	 */
	private void uploadTopic(){
		title = title_edit.getText().toString().trim();
		if(title.length() ==0){
			IApplication.showMsg("标题不能为空");
			return;
		}
		data_list = adapter.getData();
		if(data_list == null || data_list.size() ==0){
			IApplication.showMsg("内容不能为空");
			return;
		}
		if(currentCate == null){
			IApplication.showMsg("请选择帖子分类");
			return;
		}
		cate_id = currentCate.cate_id+"";	
		showTwoDialog(POST_LOCAL_TOPIC_TITLE,POST_LOCAL_TOPIC_MSG);
	}
	
	/**
	 * Serialises the block list with Gson; getListfromJson reads the same format back.
	 */
	private String setListToJson(ArrayList<ImageTextBean> data){
		Gson gson = new Gson();
		String json = gson.toJson(data);
		return json;
	}
	
	private ArrayList<ImageTextBean> getListfromJson(String json){	
		Gson gson = new Gson();
		// The TypeToken supplies the generic element type that erasure drops. A null json string
		// makes Gson return null.
		ArrayList <ImageTextBean> retList = gson.fromJson(json, new TypeToken<ArrayList<ImageTextBean>>(){}.getType());
		return retList;
	}
	
	/**
	 * Each of the four menu buttons dismisses the menu before acting. The camera result returns
	 * through takePhotoBack, the album through MUTI_SELECT, and text through ADD_TEXT.
	 */
	private void initSelectMenu(){
		selectImgMenu = new SelectImgMenuView(mContext,findViewById(R.id.page_header));
		selectImgMenu.pop_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImgMenu.diMissSelectedMenu();
				app().takePhoto.takePhoto(TopicAddActivity.this);
			}
		});
		selectImgMenu.pop_local_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImgMenu.diMissSelectedMenu();
				addImageList();
			}
		});
		
		selectImgMenu.cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImgMenu.diMissSelectedMenu();
			}
		});
		
		selectImgMenu.pop_txt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImgMenu.diMissSelectedMenu();
				addText();
			}
		});
	}
	
	private void takePhoto(){
		//调用系统相机  
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  

		//指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换。  

		String fileName = "image.jpg";

		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));  

		//指定图片输出地址  

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  

		startActivityForResult(openCameraIntent, TAKE_PICTURE); 
	}

	/**
	 * Every time the screen leaves view the draft is saved without a message, so edits are kept
	 * even without pressing save. A posted topic is no draft any more: its draft is removed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(uploadTopic.posted){
			db.deleteById(MyDraftBean.class, draft_id);
		}else{
			clickSaveImg(false);
		}
	}
	
	/**
	 * Fetches a server draft by id. On "hapn.ok" it fills the title, blocks and category, then
	 * clickSaveImg stores a local copy under the same server id, which also enables both transfer
	 * buttons. Any other result leaves the screen unchanged.
	 */
	class GetDraftDataTask extends ItotemAsyncTask <String,String,BaseParseBean<DraftInfoBean>>{
		
		 public GetDraftDataTask(Activity activity) {
			 super(activity,null, true, true, true, "");
		}
		
		@Override
		protected BaseParseBean<DraftInfoBean> doInBackground(String... params) {
			BaseParseBean<DraftInfoBean> temp = null;
			try {
				temp = app().netLib.getDraftInfo(params[0]);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return temp;
		}

	
		@Override
		protected void doOnPostExecute(BaseParseBean<DraftInfoBean> result) {
			if(result!= null && result.getErr().equals("hapn.ok")){
				title_edit.setText(result.getData().getTopic_title());
				adapter.setContentData(result.getData().getContent(), true);
				if(currentCate == null){
					currentCate = new TopicCateInfoBean();
				}
				// Creates currentCate if needed so a draft opened with no local row gets the
				// server's category.
				currentCate.cate_id = Integer.parseInt(result.getData().getFcate_id());
				currentCate.cate_name = result.getData().getFcate_name();
				current_cate.setText(currentCate.cate_name+"▼");
				clickSaveImg(false);
			}
		}
	}
	
	/**
	 * Posts the server draft with the given id. Any exception yields a null result, shown as a
	 * failure. Success ends the screen with RESULT_OK, and the two known limit error codes get
	 * their own messages.
	 */
	class PostNetTopic extends ItotemAsyncTask <String,String,BaseParseBean<Object>>{
		
		public PostNetTopic(Context context) {
			super(context);
		}

		@Override
		protected BaseParseBean<Object> doInBackground(String... params) {
			BaseParseBean<Object> object = null;
			try {
				object = app().netLib.postNetTopic(params[0]);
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
			return object;
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<Object> result) {
			if(result == null){
				IApplication.showMsg("发帖失败");
			}else{
				if(result.getErr().equals("hapn.ok")){
					IApplication.showMsg("发帖成功");
					setResult(Activity.RESULT_OK);
					finish();
				}else if(result.getErr().equals("bbs.u_topicIsMaxToday")){
					IApplication.showMsg("普通用户主版一天只能发两帖子");
				}else if(result.getErr().equals("bbs.u_oneHourAfter")){
					IApplication.showMsg("普通用户一个小时内容只能发一个帖子");
				}else{
					IApplication.showMsg("发帖失败");
				}
			}

		}
	}

}
