/*
 * ImageView that remembers the last non-null bitmap it was given, a placeholder resource and an
 * image URL. A gallery can free the bitmap with recycle and later refill the view with reload
 * through the application's shared imageLoader and display options. The context kept by init is
 * used to reach the IApplication instance.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;

public class GalleryImageView extends ImageView {

    private Bitmap bitmap;
    /**
     * Placeholder shown by recycle and reload; 0 means clear the image instead of showing a
     * resource.
     */
    private int defaultImageRes = R.drawable.loading_img_bg;
    private String url;
    private Context mContext;

    public GalleryImageView(Context context) {
        super(context);
        init(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IApplication app() {
        return (IApplication) mContext.getApplicationContext();
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * @param resId 默认显示图片(0清空前一张图片)
     */
    public void setDefault(int resId) {
        this.defaultImageRes = resId;
    }

    public void setUrl(String imageUrl) {
        url = imageUrl;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null does not overwrite the field, so recycle's setImageBitmap(null) still leaves the
        // old bitmap available to be recycled just after.
        if (bm != null)
            bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void recycle(boolean showDefault) {
        // With showDefault false the displayed drawable is left as it is and only the stored
        // bitmap is recycled.
        if (showDefault){
            if(defaultImageRes == 0){
                setImageBitmap(null);
            }else{
                    setImageResource(defaultImageRes);
            }
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void reload() {

        // A null or empty url makes reload do nothing, keeping whatever the view currently shows.
        if (!TextUtils.isEmpty(url)) {

            if(defaultImageRes == 0){
                setImageBitmap(null);
            }else{
                setImageResource(defaultImageRes);
            }
            
            // The placeholder is set first, so it stays visible until displayImage puts the loaded
            // image into this view.
            app().imageLoader.displayImage(url, this, app().options);
        }
    }
}
