/* Stand-in for the maker's image loader library, handing on to Universal Image Loader 1.9.5. */
package com.itotem.imageloader.core.assist;

import android.graphics.Bitmap;

/**
 * Load callbacks, called on the main thread; unlike UIL 1.8+, they carry no URI or view.
 */
public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingCancelled();
}
