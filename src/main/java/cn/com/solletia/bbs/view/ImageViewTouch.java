/*
 * Adds nothing to PhotoView but the XML inflation constructor, so layouts can name this class; all
 * zoom behaviour is inherited.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * Pinch-zoom image of the image editor; PhotoView does the zooming.
 */
public class ImageViewTouch extends PhotoView {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
