/*
 * Shows the image from the "uri" extra in a PhotoView and lets the caller accept it with its size.
 * The save button stays disabled until the image loader reports completion. Completion records the
 * bitmap's width and height and can shrink a large local file. Save returns RESULT_OK with uri,
 * width and height; close behaves like back. onStop recycles the PhotoView, and saveLocal and
 * saveSD write the bitmap field to external storage as a PNG.
 */
package cn.com.solletia.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.util.PublicUtils;

import com.itotem.imageloader.core.assist.FailReason;
import com.itotem.imageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class ImageZoomActivity extends BaseActivity implements OnClickListener {

	private PhotoView img;
	private View close, save, progress;
	private String uri;
	protected int width, height;
	private int type;
	private Bitmap bitmap;

	@Override
	public void getIntentData(Bundle bundle) {
		uri = getIntent().getStringExtra("uri");
		// "type" extra, default 0.
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	public void loadXml() {
		setContentView(R.layout.zoom);

	}

	@Override
	public void init() {
		img = (PhotoView) findViewById(R.id.photo);
		close = findViewById(R.id.zoom_close);
		close.setOnClickListener(this);
		save = findViewById(R.id.zoom_save);
		save.setOnClickListener(this);
		progress = findViewById(R.id.progress);
	}

	@Override
	public void setData() {
		if (uri != null) {
			if(type == 4){
			}
			// Kept unclickable until loading completes, so the result never carries the default
			// width and height of 0; if loading fails or is cancelled, save stays disabled.
			save.setClickable(false);
			app().imageLoader.displayImage(uri,img, app().options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted() {
				}
				
				@Override
				public void onLoadingFailed(FailReason arg0) {
				}
				
				@Override
				public void onLoadingComplete(Bitmap b) {
					
					// File.length returns 0 for a path that does not exist, so a uri that is not a
					// local file path skips the re-encoding below.
					long l = new File(uri).length();
					double low = 2*1024*1024;
					// Files over 2 MB (2,097,152 bytes) are re-encoded as JPEG at quality 100 × (2
					// MB / size − 0.1). For example, a 4 MB file gives 0.5 − 0.1 = 0.4, which is
					// quality 40. Files of 20 MB or more get quality 0.
					if(l > low){//超过2m
						float q = (float) (low/l - 0.1);
						PublicUtils.log("文件大于2m："+q);
						// The JPEG overwrites the image loader's file for this uri, and
						// try-with-resources closes the stream even when compress fails.
						try (FileOutputStream out = new FileOutputStream(app().imageLoader.getFilePath(uri))) {
							// Math.max stops a negative q from becoming a negative quality value.
							b.compress(Bitmap.CompressFormat.JPEG, Math.max(0, (int)(100*q)), out);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					width = b.getWidth();
					height = b.getHeight();
					progress.setVisibility(View.GONE);
					img.setClickable(true);
					save.setClickable(true);
				}
				
				@Override
				public void onLoadingCancelled() {
					
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.zoom_close:
			onBackPressed();
			break;
		case R.id.zoom_save:
			// width and height come from onLoadingComplete, which the save button's enabling waits
			// for.
			intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("width", width);
			intent.putExtra("height", height);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

	/**
	 * 保存图片到本地
	 */
	private void saveLocal() {
		String status = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written and only a message is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			saveSD(Environment.getExternalStorageDirectory() + "/affairs");
		} else {
			IApplication.showMsg("已保存到");
		}
	}

	/*
	 * 保存到SD卡中
	 */
	private void saveSD(String filePath) {
		File fileTo = new File(filePath);
		if (!fileTo.exists())
			fileTo.mkdirs();
		FileOutputStream fos = null;
		try {
			// Each file is named by the current time in milliseconds, and the folder is created
			// first if it is missing.
			fos = new FileOutputStream(new File(fileTo,
					System.currentTimeMillis() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			IApplication.showMsg("已保存到本地");
		} catch (Exception e) {
			e.printStackTrace();
			IApplication.showMsg("保存异常");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Releases the PhotoView's image once the screen is no longer visible.
		if (img != null) {
			img.recycle();
		}
	}	
}
