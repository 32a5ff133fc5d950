/*
 * Wraps the parent's drawing in a circular clip: each draw rebuilds the circle from the current
 * size, clips the canvas, lets the parent draw, then restores the canvas.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Round avatar: a GalleryImageView (setUrl, reload, recycle) whose image is drawn clipped to the
 * largest circle centred in the view.
 */
public class CircleImageView extends GalleryImageView {

	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw, so a resize is picked up; a 100 x 60 view gets a circle centred
		// at (50, 30) with radius 30.
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The save and restore pair keeps the clip from reaching anything drawn on this canvas
		// after the view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
