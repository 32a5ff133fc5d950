// Stand-in for Chris Banes' PhotoView, in the variant that has recycle().
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView zoomable through its own PhotoViewAttacher; a new image starts unzoomed. */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) attacher.reset(); // null while ImageView's constructor sets android:src
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) attacher.reset();
    }

    /**
     * Lets go of the shown image. The bitmap itself is not recycled: the image loader's memory
     * cache may still hand it to other views.
     */
    public void recycle() {
        setImageDrawable(null);
    }
}
