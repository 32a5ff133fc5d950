/*
 * Reads every external image from MediaStore, groups the images into buckets, and shows one bucket
 * at a time in a grid chosen from a spinner. Tapping a cell toggles the flag stored on its
 * ImageItem and adds or removes the item in one selection list that spans all buckets, so picks
 * survive switching buckets. The adapter always draws from shown, which points at the current
 * bucket's own list.
 */
package cn.com.solletia.bbs.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.bean.ImageBucket;
import cn.com.solletia.bbs.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks several images from the device's MediaStore, one album (bucket) at a time. Done returns
 * RESULT_OK with "data" = ArrayList<ImageItem> of the picked images in the order they were picked.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * The order of taps is the order returned; items stay here when another bucket is shown.
	 */
	private ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * Refers to a bucket's imageList rather than a copy, so toggling isSelected through it marks
	 * the bucket's own item.
	 */
	private List<ImageItem> shown = new ArrayList<ImageItem>();
	private Spinner bucketSpinner;
	private Button doneButton;
	private ImageAdapter adapter = new ImageAdapter();

	@Override
	public void loadXml() {
		setContentView(R.layout.album_lay);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {

	}

	@Override
	public void init() {
		bucketSpinner = (Spinner) findViewById(R.id.album_bucket);
		doneButton = (Button) findViewById(R.id.album_done);
		doneButton.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.album_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = shown.get(position);
				// The flag lives on the item, so the check mark reappears when its bucket is shown
				// again.
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selected.add(item);
				} else {
					selected.remove(item);
				}
				// The button label carries the running count, e.g. "完成(3)" after three picks.
				doneButton.setText("完成(" + selected.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
		bucketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes buckets because the spinner's names were built in
				// the same order.
				shown = buckets.get(position).imageList;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void setData() {
		loadBuckets();
		// With no images the spinner gets no adapter and the grid stays empty; done still returns
		// an empty list.
		if (buckets.isEmpty()) {
			IApplication.showMsg("没有找到图片");
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (ImageBucket bucket : buckets) {
			names.add(bucket.bucketName + "(" + bucket.count + ")");
		}
		ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bucketSpinner.setAdapter(nameAdapter);
		// Fills the grid with the first bucket directly rather than waiting for the spinner
		// callback.
		shown = buckets.get(0).imageList;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Groups the images by bucket, newest first. An image without a system thumbnail uses its own
	 * path as thumbnailPath.
	 */
	private void loadBuckets() {
		ContentResolver cr = getContentResolver();
		// Thumbnail paths keyed by image id; if an id has several thumbnails, the last row read
		// wins.
		HashMap<String, String> thumbs = new HashMap<String, String>();
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			thumbs.put(cursor.getString(0), cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		// LinkedHashMap keeps buckets in first-seen order. Because rows come newest first, buckets
		// are ordered by their newest image and each imageList is newest first.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		cursor = cr.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME }, null, null,
				Media.DATE_MODIFIED + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			item.thumbnailPath = thumbs.containsKey(item.imageId) ? thumbs.get(item.imageId) : item.imagePath;
			// Buckets are keyed by display name, so two folders with the same name merge into one
			// bucket.
			ImageBucket bucket = map.get(cursor.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = cursor.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(bucket.bucketName, bucket);
			}
			bucket.imageList.add(item);
			bucket.count++;
		}
		if (cursor != null) {
			cursor.close();
		}
		// Appends rather than replaces; loadBuckets is only called once, from setData.
		buckets.addAll(map.values());
	}

	@Override
	public void onClick(View v) {
		// Only the done button uses this listener, so any click returns the selection.
		setResult(RESULT_OK, new Intent().putExtra("data", selected));
		finish();
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.album_item, null);
			}
			ImageItem item = shown.get(position);
			// Decoded at about 200 px wide, enough for a grid cell.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.thumbnailPath, options);
			// Example: a 512-px-wide thumbnail gives 512 / 200 = 2 and decodes about 256 px wide;
			// a width under 400 px, or one that could not be read, gives 1.
			options.inSampleSize = Math.max(1, options.outWidth / 200);
			options.inJustDecodeBounds = false;
			((ImageView) convertView.findViewById(R.id.album_image))
					.setImageBitmap(BitmapFactory.decodeFile(item.thumbnailPath, options));
			((ImageView) convertView.findViewById(R.id.album_check))
					.setImageResource(item.isSelected ? R.drawable.gouxuan_p : R.drawable.gouxuan_n);
			return convertView;
		}
	}
}
