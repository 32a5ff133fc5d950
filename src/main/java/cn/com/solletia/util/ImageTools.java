/*
 * Static bitmap helpers with no shared state: scaling to a size, saving as PNG under a folder, and
 * deleting a file by folder and name.
 */
package cn.com.solletia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageTools {

	/** The bitmap scaled to w x h (at least 1 x 1); the source is left as it is. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Sizes below 1 are raised to 1 because createScaledBitmap rejects zero or negative sizes;
		// filtering on smooths the scaled result.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
	}

	/** Saves the bitmap as dir/name + ".png", making dir first. */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// ".png" is added here, so a name that already has it becomes "a.png.png"; PNG is
		// lossless, so the quality of 100 has no effect.
		try (OutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Deletes the file dir/name if it is a file; an empty or null name deletes nothing. */
	public static void deletePhotoAtPathAndName(String dir, String name) {
		if (dir == null || name == null || name.length() == 0) {
			return;
		}
		File file = new File(dir, name);
		// isFile skips folders and missing files, and the result of delete is not reported.
		if (file.isFile()) {
			file.delete();
		}
	}
}
