/*
 * A zoomable PhotoView that loads the image at bigUrl through the application's shared image
 * loader. It shows an optional progress bar while loading and hides it on completion, failure or
 * cancel. recycle swaps the image for a default resource or clears it.
 */
package cn.com.solletia.bbs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import cn.com.solletia.bbs.IApplication;

import com.itotem.imageloader.core.assist.FailReason;
import com.itotem.imageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PagerNewView extends PhotoView {
	private String bigUrl;
	private ProgressBar progressBar;
	private int defaultImageRes = 0;
	private Context mContext;

	public PagerNewView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public PagerNewView(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.mContext = context;
	}
	
	public PagerNewView(Context context, AttributeSet attr, int defStyle){
		super(context, attr, defStyle);
		this.mContext = context;
	}
	
	public IApplication app(){
		// The application object must be an IApplication, or this cast throws.
		return (IApplication) mContext.getApplicationContext();
	}

	public void setProgressBar(ProgressBar bar) {
		progressBar = bar;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setDefault(int resId) {
		defaultImageRes = resId;
	}

	public void recycle(boolean showDefault) {
		if (showDefault) {
			// A default of 0 means no resource was set, so the view is cleared instead.
			if (defaultImageRes == 0) {
				this.setImageBitmap(null);
			} else {
				this.setImageResource(defaultImageRes);
			}
		}
	}

	public void reload() {
		// setBigUrl must be called before this method; each call starts a new load into this view.
		this.app().imageLoader.displayImage(bigUrl, this, new ImageLoadingListener() {
					@Override
                    public void onLoadingStarted() {
						if (progressBar != null)
							progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
                    public void onLoadingComplete(Bitmap bitmap) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
                    public void onLoadingCancelled() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
	}
}
