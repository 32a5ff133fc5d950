/*
 * Loads the image named by the "uri" extra into a zoomable ImageViewTouch through
 * app().imageLoader. It hides the progress view and makes the image clickable once loading
 * completes. The close button ends with RESULT_OK and returns the "index" extra it was started
 * with, so the caller can tell which image this was. The save button only calls onBackPressed,
 * which finishes without setting a result. saveLocal and saveSD write the bitmap field as a PNG
 * under an "affairs" folder on external storage.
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
import cn.com.solletia.bbs.view.ImageViewTouch;

import com.itotem.imageloader.core.assist.FailReason;
import com.itotem.imageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivity extends BaseActivity implements OnClickListener {

	private ImageViewTouch img;
	private View close, save, progress;
	private String uri;
	protected int width, height;
	private int type;
	private Bitmap bitmap;
	private int index;// 从第几张

	@Override
	public void getIntentData(Bundle bundle) {
		uri = getIntent().getStringExtra("uri");
		index = getIntent().getIntExtra("index", 0);
	}

	@Override
	public void loadXml() {
		setContentView(R.layout.memo_img_edit);
	}

	@Override
	public void init() {
		img = (ImageViewTouch) findViewById(R.id.photo);
		close = findViewById(R.id.zoom_close);
		close.setOnClickListener(this);
		save = findViewById(R.id.zoom_save);
		save.setOnClickListener(this);
		progress = findViewById(R.id.progress);
	}

	@Override
	public void setData() {
		// With no "uri" extra nothing is loaded and the progress view stays visible.
		if (uri != null) {
			app().imageLoader.displayImage(uri,img, app().options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted() {
				}
				
				@Override
				public void onLoadingFailed(FailReason arg0) {
				}
				
				@Override
				public void onLoadingComplete(Bitmap b) {
					// The loaded size is recorded here; on failure or cancel the progress view
					// stays and the image is not made clickable.
					width = b.getWidth();
					height = b.getHeight();
					progress.setVisibility(View.GONE);
					img.setClickable(true);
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
			intent = new Intent();
			intent.putExtra("index", index);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.zoom_save:
			onBackPressed();
			break;
		}
	}

	/**
	 * 保存图片到本地
	 */
	private void saveLocal() {
		String status = Environment.getExternalStorageState();
		// Only a mounted external storage is written to; otherwise just a message is shown.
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
			// Each save gets a new file named by the current time in milliseconds; the PNG quality
			// value has no effect because PNG is lossless.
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
}
