/*
 * Feeds a list view with the text and image blocks of a topic being composed, each row showing
 * either HTML-rendered text or an image. Callers replace, append to, insert into or remove from
 * the list, and every change calls notifyDataSetChanged so the view redraws. getView reuses one
 * row layout through a ViewHolder and records each newly created holder in holderList, which
 * cleanBitmap later walks to release images still on screen. Images load through the application's
 * imageLoader, and a direct file decode at a reduced sample size serves as a fallback when loading
 * runs out of memory.
 */
package cn.com.solletia.bbs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.activity.TopicAddActivity;
import cn.com.solletia.bbs.bean.ImageTextBean;

import java.io.FileInputStream;
import java.util.ArrayList;

public class StudyTopicAdapter extends BBSBaseAdapter {
	/**
	 * setContentData stores the caller's list reference here, so later addItem, insert or remove
	 * calls also change that caller's list.
	 */
	public ArrayList<ImageTextBean> contentList = new ArrayList<ImageTextBean>();
	private TopicAddActivity main;
	private int defaultImage = R.drawable.loading_img_bg;
	/**
	 * Gains one entry each time getView inflates a new row, not on every bind, so its size tracks
	 * the number of row views created.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private boolean flag = true;

	public StudyTopicAdapter(Context ctx, TopicAddActivity main) {
		mContext = ctx;
		this.main = main;
	}

	@Override
	public IApplication app() {
		return (IApplication) mContext.getApplicationContext();
	}

	public void setContentData(ArrayList<ImageTextBean> list, boolean flag) {
		contentList = list;
		this.flag = flag;
		notifyDataSetChanged();
	}

	/**
	 * An idx of -1 appends. Any other idx inserts and shifts later items, so it must lie between 0
	 * and the current size or add throws IndexOutOfBoundsException; for example, idx 0 on a 3-item
	 * list puts data first and the size becomes 4.
	 */
	public void addItem(ImageTextBean data, int idx) {
		if (idx == -1) {
			contentList.add(data);
		} else {
			contentList.add(idx, data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Uses the same -1 convention as addItem, but inserts the whole list as one block and keeps
	 * its order.
	 */
	public void addList(ArrayList<ImageTextBean> list, int idx) {
		if (idx == -1) {
			contentList.addAll(list);
		} else {
			contentList.addAll(idx, list);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty here, while getItem and getView index it directly.
		return contentList != null ? contentList.size() : 0;
	}

	public Object getItem(int position) {
		return contentList.get(position);
	}

	/**
	 * Removes only the first element equal to item, and notifies even when nothing was removed.
	 */
	public void remove(ImageTextBean item) {
		if (contentList.contains(item))
			contentList.remove(item);

		notifyDataSetChanged();
	}

	/**
	 * Here to must also lie between 0 and size.
	 */
	public void insert(ImageTextBean item, int to) {
		contentList.add(to, item);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView text;
		ImageView image;
		RelativeLayout image_layout;

	}

	public ArrayList<ImageTextBean> getData() {
		return contentList;

	}

	/**
	 * Reads the gallery index stored as the image's tag and returns -1 when the view has no holder
	 * or its image is hidden. The tag's string must parse as an integer, or valueOf throws
	 * NumberFormatException.
	 */
	public int getImageGalleryIndex(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null && holder.image.getVisibility() == View.VISIBLE) {
			return Integer.valueOf(holder.image.getTag().toString());
		}
		return -1;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.study_topic_detail_list_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.topic_content_text);
			holder.image = (ImageView) convertView
					.findViewById(R.id.topic_content_image);
			holder.image_layout = (RelativeLayout) convertView
					.findViewById(R.id.topic_image_layout);

			convertView.setTag(holder);
			if (!holderList.contains(holder)) {
				holderList.add(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageTextBean item = contentList.get(position);
		// type 1 is text, anything else is an image
		if (item.getType() == 1) {
			holder.text.setVisibility(View.VISIBLE);
			holder.image_layout.setVisibility(View.GONE);
			holder.text.setText(Html.fromHtml(item.getContent()));

		} else {

			holder.image_layout.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			// The image box is 90% of IApplication.with wide and 100 density-scaled units high;
			// for example, with 1080 and dencity 2.0 it becomes 972 by 200 pixels.
			lp.width = (int) (IApplication.with * 0.9);
			lp.height = (int) (100.0f * IApplication.dencity);
			holder.image.setLayoutParams(lp);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				// An origin URL containing "http" loads as is. Any other non-null origin prefers
				// the medium URL when one exists. A null origin loads nothing.
				if (item.getOrigin_url() != null
						&& item.getOrigin_url().contains("http")) {
					app().imageLoader.displayImage(item.getOrigin_url(),
							holder.image, app().options);

				} else if (item.getOrigin_url() != null) {
					if (item.getMedium_url() != null) {

						app().imageLoader.displayImage(item.getMedium_url(),
								holder.image, app().options);

					} else {
						app().imageLoader.displayImage(item.getOrigin_url(),
								holder.image, app().options);
					}
				}
			} catch (OutOfMemoryError e) {
				// After running out of memory, a remote origin is requested again, while a local
				// origin path is decoded straight from the file at a reduced size.
				e.printStackTrace();

				if (item.getOrigin_url() != null
						&& item.getOrigin_url().contains("http")) {
					app().imageLoader.displayImage(item.getOrigin_url(),
							holder.image, app().options);

				} else if (item.getOrigin_url() != null) {

					// Requests a sample size of 5; BitmapFactory may round this down to a power of
					// two, which would give a quarter of each dimension.
					Bitmap b = createBitmapByScale(item.getOrigin_url(), 5);
					holder.image.setImageBitmap(b);
				}

			}

		}

		return convertView;
	}

	/**
	 * Returns null when the file cannot be opened or decoded or memory runs out. Errors are
	 * printed rather than thrown, so setImageBitmap then receives null.
	 */
	public static Bitmap createBitmapByScale(String path, int scale) {
		Bitmap bm = null;
		try (FileInputStream in = new FileInputStream(path)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			bm = BitmapFactory.decodeStream(in, null,
					options);

		} catch (Exception e) {
			System.out.println("lazy createBitmapByScale Exception." + e);
		} catch (OutOfMemoryError e) {
			System.out.println("lazy OutOfMemoryError." + e);
		}
		return bm;
	}

	public void cleanBitmap() {
		try {
			// The whole loop is inside the try, so an exception from one holder skips every holder
			// after it.
			if (holderList != null) {
				int l = holderList.size();
				for (int i = 0; i < l; i++) {
					ViewHolder holder = holderList.get(i);
					if (holder.image.getVisibility() == View.VISIBLE) {
						app().recycleImageView(holder.image);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
