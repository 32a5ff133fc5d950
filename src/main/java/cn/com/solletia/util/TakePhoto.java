/*
 * Starts the camera app with an output file chosen up front and remembers that file's path in the
 * instance. When the matching successful result arrives, it puts the file into the AppImageLoader
 * cache and passes the path to an ITakePhoto callback. takePhoto must run on the same instance
 * before takePhotoBack, because the path lives only in this object.
 */
package cn.com.solletia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.solletia.bbs.IApplication;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file under IApplication.IMAGE_SD_CACHE_PATH, and
 * hands the file's path back once the camera reports success.
 */
public class TakePhoto {

	/** Request code of the camera call; other codes are left to the activity. */
	public static final int REQUEST_TAKE_PHOTO = 0x7a1;

	private final AppImageLoader imageLoader;
	private String path;

	public TakePhoto(AppImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void takePhoto(Activity activity) {
		// The timestamped name gives each shot its own file in the cache directory; the parent
		// directories are created before the camera writes to it.
		File file = new File(IApplication.IMAGE_SD_CACHE_PATH, "photo_" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		path = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * Call from onActivityResult with every result. For this helper's request with RESULT_OK, the
	 * photo goes into the image cache and cb gets its absolute path.
	 */
	public void takePhotoBack(int requestCode, int resultCode, Intent data, ITakePhoto cb) {
		if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || path == null) {
			return;
		}
		String photo = path;
		// The path is cleared before the callback runs, so a repeated or late result for the same
		// request fails the path == null check and is ignored.
		path = null;
		imageLoader.putInCache(photo);
		if (cb != null) {
			cb.handle(photo);
		}
	}
}
