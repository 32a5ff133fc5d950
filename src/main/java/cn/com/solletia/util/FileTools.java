/*
 * Static file helpers with no shared state: a stream copy, a cut of the name from a path, and a
 * JPEG writer; the writers create missing folders first and pass IO errors on to the caller.
 */
package cn.com.solletia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTools {

	/** Copies src over dst, making dst's folder first. */
	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs is not checked; a folder that cannot be made shows up as the
			// FileNotFoundException from opening dst.
			parent.mkdirs();
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	/** The last path segment of a path or URL, without a query: "http://h/a/b.jpg?x=1" gives "b.jpg". */
	public static String getFileName(String pathOrUrl) {
		String path = pathOrUrl;
		// The query is cut first, so a "/" inside it cannot be taken as the last separator.
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// With no "/" at all, lastIndexOf gives -1 and the whole string comes back; a path ending
		// in "/" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Writes the bitmap as a JPEG to dir/name, making dir first. */
	public static void writeBitmap(String dir, String name, Bitmap bitmap) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(new File(folder, name))) {
			// Quality 100 is the highest JPEG setting; an existing file of that name is replaced.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}
}
