/*
 * Edits a forum topic as an ordered list of text items (type 1) and image items (type 2) under a
 * title. It saves the list as a file of serialized items plus a database row, or posts it: images
 * are uploaded one by one on a worker thread, then the topic itself is sent. A draft passed in the
 * intent is read into listData in getIntentData, before init and setData build the views, because
 * createFileName, initMemoList, initTab and setMemoList all read what it loads. listData is kept
 * in the same order as the adapter's items, so every add or remove changes both. Categories are
 * fetched once by GetCataTask and reused from cata_list.
 */
package cn.com.solletia.bbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.solletia.bbs.AppConfig;
import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.adapter.MemoListAdapter;
import cn.com.solletia.bbs.adapter.TopicCataAdapter;
import cn.com.solletia.bbs.bean.BaseParseBean;
import cn.com.solletia.bbs.bean.DraftsBean;
import cn.com.solletia.bbs.bean.ImageTextBean;
import cn.com.solletia.bbs.bean.PicIdBean;
import cn.com.solletia.bbs.bean.TopicCatasbeanNoGroup;
import cn.com.solletia.bbs.bean.TopicCateInfoBean;
import cn.com.solletia.bbs.bean.TopicIdBean;
import cn.com.solletia.bbs.view.ItotemImageView;
import cn.com.solletia.bbs.view.MemoListView;
import cn.com.solletia.bbs.view.MemoTextView;
import cn.com.solletia.db.DBUtil;
import cn.com.solletia.net.BaseRequest;
import cn.com.solletia.net.ItotemAsyncTask;
import cn.com.solletia.util.PublicUtils;
import cn.com.solletia.util.TimeTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.json.JSONException;

public class AddTopicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Bottom bar: save draft, open the picture popup, toggle the category list, and post.
	 */
	private TextView save, insert_pic, select_cate, posted;

	private MemoListView listView;

	/**
	 * Shown behind the picture popup while the flipper shows child 1, and hidden when it returns
	 * to child 0.
	 */
	private LinearLayout disable;

	private ViewFlipper flipperPup;

	private View takePicture, localPic, cancel;

	private EditText head_edit;

	private View headView, footView;

	private TextView foot_text;

	/**
	 * Set by the global layout listener; the footer click reads it so it only toggles the soft
	 * keyboard on when it is hidden.
	 */
	private boolean keybordShowing;

	/**
	 * Camera and gallery results both lead on to ImageZoomActivity, whose result comes back as
	 * SELECT_PIC; EDIT_PIC returns the index of an image to remove.
	 */
	public static final int TAKE_PICTURE = 1;

	public static final int LOCAL_PICTURE = 2;

	private static final int SELECT_PIC = 3;

	protected static final int EDIT_PIC = 4;

	private MemoListAdapter adapter;

	private File fileCapture;

	/**
	 * Static, so the path and name chosen when the camera is launched are still there in
	 * onActivityResult even if a new activity instance receives the result.
	 */
	private static File fileCapturePath;

	private static String fileCaptureName;

	private ProgressDialog progress;
	/** Set when the user cancels the upload's progress dialog; the upload thread then stops. */
	private volatile boolean canceled;

	/**
	 * Keyed by item id: text items created in this session.
	 */
	private HashMap<String, ImageTextBean> mapTextAdd = new HashMap<String, ImageTextBean>();

	/**
	 * Items from before this session that the user deleted.
	 */
	private HashMap<String, ImageTextBean> mapTextDel = new HashMap<String, ImageTextBean>();

	/**
	 * Items from before this session whose text changed; holds the latest object for each id.
	 */
	private HashMap<String, ImageTextBean> mapTextUpdate = new HashMap<String, ImageTextBean>();

	/**
	 * Items in display order; this is what is saved as a draft and what is posted.
	 */
	private ArrayList<ImageTextBean> listData = new ArrayList<ImageTextBean>();

	/**
	 * Images removed through the editor that were not found in listData.
	 */
	private ArrayList<ImageTextBean> listUpdate = new ArrayList<ImageTextBean>();

	private DraftsBean bean;

	/**
	 * Name of the draft file inside the drafts directory.
	 */
	private String filename;

	private String time = null;

	private String file_title;

	private String u_id;

	private LinearLayout cata_layout;

	private ListView cata_listview;

	private ArrayList<TopicCateInfoBean> cata_list = new ArrayList<TopicCateInfoBean>();

	private TopicCataAdapter cataAdapter;

	/**
	 * "0" means no category chosen; postTopicCondition refuses to post while it is "0".
	 */
	private String cata_id = "0";

	private String cata_name = "选择分类";

	protected static final String SAVE_EIDIT = "保存修改完成";

	@Override
	public void loadXml() {
		setContentView(R.layout.activity_add_topic);
	}

	@Override
	protected void onResume() {
		super.onResume();
		listView.onResume();
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		// The draft's category replaces the default id and label, so initTab shows the saved
		// choice.
		bean = (DraftsBean) getIntent().getSerializableExtra("obj");
		if (bean != null) {
			File file = new File(bean.getPath(), bean.getName());
			readDrafts(file);
			cata_id = bean.getCata_id();
			cata_name = bean.getCata_name();
		}
	}

	@Override
	public void init() {
		// initMemoList reads the draft title and initTab the category label, both set in
		// getIntentData.
		initMemoList();
		initTab();
		initViewFlipper();
		createFileName();
		initcataLayout();
	}

	private void initcataLayout() {
		cata_layout = (LinearLayout) findViewById(R.id.topic_cata_layout);
		cata_listview = (ListView) findViewById(R.id.topic_cata_list);
		cataAdapter = new TopicCataAdapter(this);
		cata_listview.setAdapter(cataAdapter);
	}

	/**
	 * An opened draft keeps its file name, so saving it again writes to the same file. A new draft
	 * is named by the current millis, e.g. "1400000000000.solletia". The time is passed in seconds.
	 */
	private void createFileName() {
		if (bean != null) {
			filename = bean.getName();
		} else {
			filename = System.currentTimeMillis() + ".solletia";
		}
		time = TimeTools.getDate("" + System.currentTimeMillis() / 1000);
		// Stored as a string so it can go straight into the drafts row.
		u_id = "" + app().spUtil.getUserID();
	}

	private void initMemoList() {
		listView = (MemoListView) findViewById(R.id.memo_list);

		// The header holds the title field; tapping the footer adds a text item.
		headView = View.inflate(this, R.layout.add_topic_header, null);
		head_edit = (EditText) headView.findViewById(R.id.header_edit);
		if (bean != null) {
			head_edit.setText(bean.getTitle());
		}
		listView.addHeaderView(headView);

		footView = View.inflate(this, R.layout.add_topic_footer, null);

		foot_text = (TextView) footView.findViewById(R.id.footer_text);
		listView.addFooterView(footView);
	}

	private void initTab() {
		save = (TextView) findViewById(R.id.save);
		insert_pic = (TextView) findViewById(R.id.insert_pic);
		select_cate = (TextView) findViewById(R.id.select_cate);
		posted = (TextView) findViewById(R.id.posted);

		save.setOnClickListener(this);
		insert_pic.setOnClickListener(this);
		select_cate.setOnClickListener(this);
		posted.setOnClickListener(this);

		select_cate.setText(cata_name);
	}

	private void initViewFlipper() {
		flipperPup = (ViewFlipper) findViewById(R.id.memo_pic_mic_flipper);
		disable = (LinearLayout) findViewById(R.id.memo_disable);

		takePicture = findViewById(R.id.memo_pop_camera);
		takePicture.setOnClickListener(this);
		localPic = findViewById(R.id.memo_pop_local_pic);
		localPic.setOnClickListener(this);
		cancel = findViewById(R.id.memo_pop_cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void setData() {
		setLayouListener();
		setMemoList();
		setCataListViewListener();
	}

	private void setCataListViewListener() {
		cata_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes cata_list directly, since this list view adds no header rows.
				select_cate.setText(cata_list.get(arg2).cate_name);
				cata_id = "" + cata_list.get(arg2).cate_id;
				cata_name = cata_list.get(arg2).cate_name;
				dissmissCataList();
			}

		});
	}

	private void setLayouListener() {
		final View activityRootView = findViewById(android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activityRootView.getWindowVisibleDisplayFrame(r);
				// Root height minus the visible frame height; e.g. a 1920 px root with a 1100 px
				// visible frame gives 820, so the keyboard is taken to be showing.
				int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > 100) { // 大小超过100时，一般为显示虚拟键盘事件
					keybordShowing = true;
				} else {
					keybordShowing = false;
				}
			}
		});
	}

	private void setMemoList() {
		adapter = new MemoListAdapter(mContext, listView);

		// The list view passes image views here to reload as they come back into view, and below
		// to recycle as they leave it.
		listView.setOnViewReLoad(new MemoListView.OnViewReLoadListener() {
			public void reLoadView(View view) {
				if (view instanceof ItotemImageView) {
					((ItotemImageView) view).reload();
				}
			}
		});

		listView.setOnViewRecyle(new MemoListView.OnViewRecyleListener() {
			public void recyleView(View view) {
				if (view instanceof ItotemImageView) {
					((ItotemImageView) view).recycle();
				}
			}
		});
		listView.setNewOnItemClickListener(new MemoListView.NewOnItemClickListener() {
			@Override
			public void onClick(int position, View view) {
				try {
					// The header row takes position 0, so list position p maps to adapter item p -
					// 1.
					ImageTextBean item = adapter.getItem(position - 1);
					// Only images open the editor; the index goes with the intent and comes back
					// in the EDIT_PIC result.
					if (item.getType() == 2) {
						Intent intent = new Intent(mContext, ImageEditActivity.class);
						intent.putExtra("uri", adapter.getItem(position - 1).getMedium_url());
						intent.putExtra("index", position - 1);
						startActivityForResult(intent, EDIT_PIC);
					}
				} catch (Exception e) {
					// Any exception here is printed and the tap is ignored.
					e.printStackTrace();
				}
			}
		});
		adapter.setOnTextChangeListener(new MemoTextView.OnTextChangeListener() {
			// Items added in this session live only in mapTextAdd. Deleting one of them just drops
			// it from that map; deleting an older item records it in mapTextDel and drops any
			// pending update. Either way it leaves listData, as it left the adapter.
			@Override
			public void onTextDele(ImageTextBean item) {
				if (!mapTextAdd.containsKey(item.getId())) {
					mapTextDel.put(item.getId(), item);
					if (mapTextUpdate.containsKey(item.getId())) {
						mapTextUpdate.remove(item.getId());
					}
				} else {
					mapTextAdd.remove(item.getId());
				}
				listData.remove(item);
			}

			@Override
			public void onTextChange(ImageTextBean item) {
				// Items made in this session are already held by reference in mapTextAdd, so only
				// older items are recorded; removing before putting leaves just the latest object
				// for the id.
				if (!mapTextAdd.containsKey(item.getId())) {
					if (mapTextUpdate.containsKey(item.getId())) {
						mapTextUpdate.remove(item.getId());
					}
					mapTextUpdate.put(item.getId(), item);
				}
			}
		});

		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				head_edit.clearFocus();

				// With no items, a blank text item is added and recorded in the adapter, listData
				// and mapTextAdd.
				if (adapter.getCount() == 0) {
					ImageTextBean item = new ImageTextBean();
					item.setType(1);
					item.setContent("");
					item.setId(UUID.randomUUID().toString());
					mapTextAdd.put(item.getId(), item);
					adapter.addItem(item);
					listData.add(item);
				} else {
					ImageTextBean item = adapter.getItem(adapter.getCount() - 1);
					// A new blank text item is added only after an image or a non-empty text item,
					// so repeated taps don't stack empty text items; a trailing empty text item is
					// reused.
					if (item.getType() == 1 && !PublicUtils.isEmpty(item.getContent()) || item.getType() != 1) {
						ImageTextBean item1 = new ImageTextBean();
						item1.setType(1);
						item1.setContent("");
						item1.setId(UUID.randomUUID().toString());
						adapter.addItem(item1);
						listData.add(item1);
						mapTextAdd.put(item1.getId(), item1);
					}
				}

				// The header is child 0, so child getCount() is the row of the last item, which
				// gets focus.
				listView.getChildAt(adapter.getCount()).requestFocus();
				// toggleSoftInput would hide a keyboard that is already up, so it is only called
				// while the keyboard is hidden.
				if (!keybordShowing)
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Seeds the adapter with the items loaded from a draft, if any, before it is attached.
		adapter.addItemList(listData);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			saveCondition();
			break;
		case R.id.insert_pic:
			showPup();
			break;
		case R.id.select_cate:
			// Toggles the category panel; the first open fetches the list, later opens reuse
			// cata_list.
			if (cata_layout.getVisibility() == View.VISIBLE) {
				dissmissCataList();
			} else {
				if (cata_list.size() == 0) {
					GetCataTask task = new GetCataTask(this);
					task.execute();
				} else {
					showCataList();
				}
			}
			break;
		case R.id.posted:
			postTopicCondition();
			break;
		case R.id.memo_pop_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			fileCapturePath = getDir();
			// The millisecond timestamp gives each capture its own name in the image cache
			// directory.
			fileCaptureName = "MEMO" + System.currentTimeMillis() + "MEMO.jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileCapturePath, fileCaptureName)));
			startActivityForResult(intent, TAKE_PICTURE);
			showDown();
			break;
		case R.id.memo_pop_local_pic:
			Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
			intent2.setType("image/*");
			startActivityForResult(intent2, LOCAL_PICTURE);
			showDown();
			break;
		case R.id.memo_pop_cancel:
			showDown();
			break;
		default:
			// Any other view id just hides the popup.
			disable.setVisibility(View.GONE);
			flipperPup.setDisplayedChild(0);
			break;
		}
		// After every click, blank text items are dropped, so a save or post is checked against
		// listData without them.
		removeEmptyItem();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery, zoom or editor activity changes nothing.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == TAKE_PICTURE) {
			Intent intent = new Intent(this, ImageZoomActivity.class);
			fileCapture = new File(fileCapturePath, fileCaptureName);
			String uri = fileCapture.getAbsolutePath();
			Log.e("MAP", uri);
			// The captured file's path is put in the image loader cache before the zoom activity
			// shows it.
			app().imageLoader.putInCache(fileCapture.getAbsolutePath());
			intent.putExtra("uri", uri);
			startActivityForResult(intent, SELECT_PIC);
		} else if (requestCode == LOCAL_PICTURE) {
			Uri uri = data.getData();
			Intent intent = new Intent(this, ImageZoomActivity.class);
			intent.setData(uri);
			intent.putExtra("type", LOCAL_PICTURE);
			String[] proj = { MediaStore.Images.Media.DATA };
			// Resolves the gallery's content uri to a file path through the media DATA column,
			// which the zoom activity and the loader cache take.
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			app().imageLoader.putInCache(path);
			intent.putExtra("uri", path);
			startActivityForResult(intent, SELECT_PIC);
		}

		if (resultCode != RESULT_OK)
			return;

		// The zoom activity returns the image uri and its height and width; the size comes from
		// the loader's file for that uri.
		if (requestCode == SELECT_PIC) {
			String uri = data.getStringExtra("uri");
			System.out.println("保存uri == " + uri);
			ImageTextBean item = new ImageTextBean();
			item.setId(UUID.randomUUID().toString());
			item.setType(2);
			item.setMedium_url(uri);

			item.fileSize = new File(app().imageLoader.getFilePath(uri)).length();
			System.out.println("保存时图片大小 == " + item.fileSize);

			item.setMedium_height(data.getIntExtra("height", 0));
			item.setMedium_width(data.getIntExtra("width", 0));
			// The limit is 2 * 1024 * 1024 = 2097152 bytes: a file of 2097151 bytes is added, one
			// of 2097152 is rejected with a message.
			if (item.fileSize < 2 * 1024 * 1024) {//文件判断
				adapter.addItem(item);
				listData.add(item);
			} else {
				IApplication.showMsg("文件不能大于2M");
			}
		} else if (requestCode == EDIT_PIC) {
			System.out.println("remove -- " + data.getIntExtra("index", -1));
			// The editor's index removes the item from the adapter; a missing extra gives -1.
			ImageTextBean item = adapter.removeIndex(data.getIntExtra("index", -1));

			if (listData.contains(item)) {
				listData.remove(item);
			} else {
				listUpdate.add(item);
			}
		}

	}

	/**
	 * Relies on listData and the adapter holding the same items in the same order, so one index
	 * removes from both; i-- makes the item that moves into slot i get checked too.
	 */
	private void removeEmptyItem() {
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageTextBean item = adapter.getItem(i);
			if (item.getType() == 1 && PublicUtils.isEmpty(item.getContent())) {
				adapter.removeIndex(i);
				listData.remove(i);
				i--;
			}
		}
	}

	/**
	 * Toggles the popup: child 1 with the backdrop shown, or child 0 with it hidden.
	 */
	private void showPup() {
		flipperPup.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		flipperPup.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		if (flipperPup.getDisplayedChild() == 1) {
			disable.setVisibility(View.GONE);
			flipperPup.setDisplayedChild(0);
		} else {
			disable.setVisibility(View.VISIBLE);
			flipperPup.setDisplayedChild(1);
		}
	}

	private void showDown() {
		disable.setVisibility(View.GONE);
		flipperPup.setDisplayedChild(0);
	}

	/**
	 * Uses the external image cache directory when external storage is mounted, otherwise the
	 * internal data path, creating the directory if absent.
	 */
	private File getDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(AppConfig.IMAGE_SD_CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		} else {
			File file = new File(AppConfig.IMAGE_DATA_CACHE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
	}

	/**
	 * A draft needs a non-blank title and at least one item. The old file is deleted before it is
	 * rewritten, and the database row is added only after the file is written successfully.
	 */
	private void saveCondition() {
		if (head_edit.getText().toString().trim().length() != 0 && listData.size() != 0) {
			deleteFile();
			if (saveDrafts()) {
				saveDB();
			}
		} else {
			if (head_edit.getText().toString().trim().length() == 0) {
				IApplication.showMsg("请编辑帖子标题");
			} else if (listData.size() == 0) {
				IApplication.showMsg("请编辑帖子内容");
			}
		}
	}

	/**
	 * Writes each item of listData as its own object, so readDrafts can rebuild the list item by
	 * item. Returns false if the file could not be written.
	 */
	private boolean saveDrafts() {
		// The same name as deleteFile, so the new content replaces the old file.
		File file = new File(getDraftsDir(), filename);
		System.out.println(file.getPath());
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			System.out.println("size == " + listData.size());
			for (ImageTextBean bean : listData) {
				out.writeObject(bean);
			}
			out.close();
			IApplication.showMsg("存储成功");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void deleteFile() {
		File file = new File(getDraftsDir(), filename);
		if (file.exists())
			file.delete();
	}

	/**
	 * Returns the drafts directory, creating it if it doesn't exist.
	 */
	private File getDraftsDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(AppConfig.DRAFTS_SD_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		} else {
			File file = new File(AppConfig.DRAFTS_SD_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		}
	}

	/**
	 * Reads items until a null is read or an exception ends the loop; reaching the end of the file
	 * throws, so the items read before that stay in listData.
	 */
	private void readDrafts(File file) {
		try {
			ObjectInputStream in = openDraftStream(file);
			while (true) {
				ImageTextBean bean = (ImageTextBean) in.readObject();
				if (bean != null) {
					listData.add(bean);
				} else {
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stream only builds objects whose classes pass isDraftClass; any other class stops the
	 * read with InvalidClassException before an instance is made.
	 */
	private static ObjectInputStream openDraftStream(File file) throws IOException {
		FileInputStream fileIn = new FileInputStream(file);
		try {
			return new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isDraftClass(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
		} catch (IOException e) {
			// An empty or damaged stream header: the file is closed before the error goes on.
			fileIn.close();
			throw e;
		}
	}

	/**
	 * Allows classes in ImageTextBean's package or in java.lang, plus arrays of these or of
	 * primitives.
	 */
	private static boolean isDraftClass(String name) {
		String beanName = ImageTextBean.class.getName();
		// Keeps the trailing dot: "cn.com.solletia.bbs.bean.ImageTextBean" gives
		// "cn.com.solletia.bbs.bean.", so a package such as "cn.com.solletia.bbs.beans" does not
		// match.
		String beanPackage = beanName.substring(0, beanName.lastIndexOf('.') + 1);
		String n = name;
		// Array names lose their leading brackets: "[[I" becomes "I", one letter, a primitive
		// array, allowed; "[Ljava.lang.String;" becomes "java.lang.String".
		if (n.startsWith("[")) {
			while (n.startsWith("[")) {
				n = n.substring(1);
			}
			if (n.length() == 1) {
				return true;
			}
			if (n.startsWith("L") && n.endsWith(";")) {
				n = n.substring(1, n.length() - 1);
			}
		}
		return n.startsWith(beanPackage) || n.startsWith("java.lang.");
	}

	private void saveDB() {
		file_title = head_edit.getText().toString();
		// The row stores the file name, creation time, user, drafts directory, title and category,
		// which getIntentData reads back as a DraftsBean when the draft is opened.
		DBUtil.addDrafts(this, filename, time, u_id, AppConfig.DRAFTS_SD_PATH, file_title, cata_id, cata_name);
	}

	/**
	 * Shows the panel and hands the adapter the fetched categories.
	 */
	private void setCataList() {
		showCataList();
		cataAdapter.setData(cata_list);
	}

	private void showCataList() {
		cata_layout.setVisibility(View.VISIBLE);
	}

	private void dissmissCataList() {
		cata_layout.setVisibility(View.GONE);
	}

	/**
	 * Checks title, content and category in that order and shows only the first failing message.
	 */
	private void postTopicCondition() {
		if (head_edit.getText().toString().trim().length() != 0) {
			if (listData.size() != 0) {
				if (!cata_id.equals("0")) {
					uploadResource();
				} else {
					IApplication.showMsg("请选择帖子分类");
				}
			} else {
				IApplication.showMsg("内容不能为空");
			}
		} else {
			IApplication.showMsg("标题不能为空");
		}
	}

	private void uploadResource() {
		progress = new ProgressDialog(this);
		progress.setCancelable(true);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("正在上传");//设置标题
		progress.setMax(100);

		// Sums the sizes of the non-text items. With no images the result is 0, the division gives
		// NaN, and the cast turns it into 0 percent.
		totalSize = getPicBytesSize(listData);
		System.out.println("百分比----------------" + (int) (comPeleteLen / (double) totalSize * 100));
		progress.setProgress((int) (comPeleteLen / (double) totalSize * 100));
		progress.show();
		// Cancelling clears queued handler messages, and the upload thread stops before its next
		// item or the post.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.removeMessages(UPLOADING);
				handler.removeMessages(FINISH);
				handler.removeMessages(FAILD);
				handler.removeMessages(CRASH);
				canceled = true;
			}
		});
		// Reset before the thread starts, so a cancel from an earlier upload doesn't stop this
		// one.
		canceled = false;
		new Thread() {
			@Override
			public void run() {
				try {
					for (ImageTextBean bean : listData) {
						if (canceled) {
							return;
						}
						// Only images not yet uploaded (operated != 1) are sent, so a second post
						// after an interruption skips those already done.
						if (bean.getType() == 2 && bean.operated != 1) {
							curUploadingItem = bean;
							String filePath = bean.getMedium_url();
							// The upload name is the last path segment, e.g. "MEMO123MEMO.jpg"
							// from ".../MEMO123MEMO.jpg".
							String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
							String img_id = bean.getImg_id();
							BaseParseBean<PicIdBean> result = app().netLib.uploadFile(filePath, bean.getMedium_url(), img_id, new BaseRequest.OnUploadListener() {
								@Override
								public void onUploading(long bytes, float percent) {
									// Runs on the upload thread, so progress is passed to the
									// main-thread handler as a message.
									Message msg = handler.obtainMessage();
									msg.what = UPLOADING;
									Bundle b = new Bundle();
									b.putLong("len", bytes);
									msg.setData(b);
									handler.sendMessage(msg);
								}
							}, fileName);
							// Any error value other than "hapn.ok", null included, stops the loop
							// and shows the interruption dialog.
							if (result.getErr() == null || (!"hapn.ok".equals(result.getErr()))) {
								curUploadingItem = bean;
								handler.sendEmptyMessage(CRASH);
								return;
							} else {
								bean.operated = 1;
								// The item's id becomes the server's image id, which is what the
								// topic post sends for this image.
								bean.setId(result.getData().getImg_id());
								System.out.println("bean.getid == " + bean.getId());
							}

						}
						// Sleeps 30 ms between items.
						Thread.sleep(30);
					}
					if (canceled) {
						return;
					}
					// FINISH dismisses the progress dialog before the topic post starts.
					handler.sendEmptyMessage(FINISH);
					// The task is started on the main thread, as AsyncTask requires.
					handler.post(new Runnable() {
						@Override
						public void run() {
							PostTopicTask task = new PostTopicTask(AddTopicActivity.this);
							task.execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Shows the network message, then the same interruption dialog as a failed
					// upload.
					handler.sendEmptyMessage(EXCEPTION);
					handler.sendEmptyMessage(CRASH);
				}
			};
		}.start();
	}

	/**
	 * Written by the upload thread; the dialog's skip button marks this item.
	 */
	protected ImageTextBean curUploadingItem;

	/**
	 * Message codes between the upload thread and the handler.
	 */
	protected static final int UPLOADING = 10;
	protected static final int FINISH = 20;//遍历完成
	protected static final int FAILD = 30;
	protected static final int ALL_FINISH = 50;
	protected static final int CRASH = 40;//上传中断
	protected static final int EXCEPTION = 60;
	protected static final int ERR_FINISH = 70;

	/**
	 * Sum of the non-text item sizes for the current upload; the percentage is taken against it.
	 */
	public long totalSize;
	/**
	 * Added to the handler's byte count when the percentage is computed.
	 */
	private int comPeleteLen = 0;

	/**
	 * Adds fileSize for every item that is not text; text items count 0.
	 */
	private long getPicBytesSize(ArrayList<ImageTextBean> data) {
		long len = 0;
		for (ImageTextBean bean : data) {
			if (bean.getType() != 1) {
				len += bean.fileSize;
				PublicUtils.log("" + bean.fileSize);
			}
		}
		return len;
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch the dialogs.
	 */
	Handler handler = new Handler() {
		// Running total of the byte counts from UPLOADING messages; FINISH, CRASH, FAILD and
		// unknown codes reset it to 0.
		private long len;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADING:
				Bundle b = msg.getData();
				len += b.getLong("len");

				// E.g. len 1000000 with totalSize 4000000 and comPeleteLen 0 gives 25 percent.
				int p = (int) ((double) (len + comPeleteLen) / totalSize * 100);
				System.out.println("上传百分比 == " + p);

				progress.setProgress(p);
				break;
			case FINISH:
				len = 0;
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				break;
			case ERR_FINISH:
				IApplication.showMsg("文件上传出错");
				break;
			case ALL_FINISH:
				IApplication.showMsg("文件上传成功");
				break;
			case CRASH:
				len = 0;
				// Both buttons dismiss the progress dialog; only the skip button also marks the
				// failed item with operated 2.
				showDlg("上传中断", "重试", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
					}
				}, "跳过", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						curUploadingItem.operated = 2;
					}
				});
				break;
			case FAILD:
				len = 0;
				break;
			case EXCEPTION:
				IApplication.showMsg("网络错误");
				break;
			default:
				len = 0;
				break;
			}
		};
	};

	/**
	 * Sends the category, trimmed title and listData; by now the uploaded images carry server ids.
	 */
	class PostTopicTask extends ItotemAsyncTask<String, String, BaseParseBean<TopicIdBean>> {

		public PostTopicTask(Activity activity) {
			super(activity, null, true, true, false, "");
		}

		@Override
		protected BaseParseBean<TopicIdBean> doInBackground(String... params) {
			try {
				// Any exception leads to a null result, which doOnPostExecute ignores without a
				// message.
				return app().netLib.uploadTopicDetail(cata_id, head_edit.getText().toString().trim(), listData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void doOnPostExecute(BaseParseBean<TopicIdBean> result) {
			if (result != null) {
				// Only an error value of "hapn.ok" counts as success and closes the activity.
				if (result.getErr() != null && ("hapn.ok".equals(result.getErr()))) {
					IApplication.showMsg("帖子上传完成");
					finish();
				} else {
					System.out.println("err -- " + result.getErr());
					IApplication.showMsg("文件上传出错");
				}
			}
		}

	}

	/**
	 * Fetches the categories; onClick starts it only while cata_list is empty.
	 */
	class GetCataTask extends ItotemAsyncTask<String, String, TopicCatasbeanNoGroup> {

		private TopicCatasbeanNoGroup bean;

		public GetCataTask(Activity activity) {
			super(activity);
		}

		@Override
		protected TopicCatasbeanNoGroup doInBackground(String... params) {
			try {
				bean = app().netLib.getTopicCates();
				if (bean != null) {
					return bean;
				}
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
		protected void doOnPostExecute(TopicCatasbeanNoGroup result) {
			// A null result means the fetch threw or returned nothing.
			if (result == null) {
				IApplication.showMsg("网络错误");
			} else {
				if (result.list != null) {
					// Appends to cata_list, which from then on stops further fetches.
					for (TopicCateInfoBean bean : result.list) {
						cata_list.add(bean);
						System.out.println("cata_list.size = " + cata_list.size());
					}
					setCataList();
				} else {
					IApplication.showMsg("列表为空");
				}
			}
		}

	}

}
