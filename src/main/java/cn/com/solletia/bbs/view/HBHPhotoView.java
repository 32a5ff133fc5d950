/*
 * Full-screen image viewer built on BaseActivity's hooks: loadXml sets the layout, init makes a
 * tap on the image close the screen, and setData reads the "img" extra. A value containing "http"
 * is loaded through the application's imageLoader. A PhotoViewAttacher for zooming is attached
 * only after loading completes or fails, and a photo tap then also finishes. Any other non-empty
 * value is treated as a local file path. onDestroy cleans up the attacher and hands the image view
 * to app().recycleImageView.
 */
package cn.com.solletia.bbs.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;

import com.itotem.imageloader.core.assist.FailReason;
import com.itotem.imageloader.core.assist.ImageLoadingListener;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class HBHPhotoView extends BaseActivity {
	private String imgUrl;
	private ImageView iv_photo; 
	private PhotoViewAttacher mAttacher;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
 
        // mAttacher is still null for a local file or when a network load never reported back.
        if (mAttacher != null){
            mAttacher.cleanup();
        }
		app().recycleImageView(iv_photo);
	}
	
	@Override
	public void loadXml() {
		 setContentView(R.layout.photo_view);
	}

	@Override
	public void getIntentData(Bundle savedInstanceState) {
		
	}

	@Override
	public void init() {
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		
		iv_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen stays empty and closes on tap.
		if(bundle == null){
			return;
		}
		
		imgUrl = bundle.getString("img");
		System.out.println("lazy url="+imgUrl);
		if(imgUrl !=null && !imgUrl.equals("")){
			// The test is a substring match anywhere in the value, so both http and https
			// addresses go to the loader.
			if(imgUrl.contains("http")){
				app().imageLoader.displayImage(imgUrl, iv_photo, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted() {
						
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
						// The attacher is attached on failure too, so the photo tap closes the
						// screen either way.
						addBackMethon();
					}

					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						addBackMethon();
					}

					@Override
					public void onLoadingCancelled() {
						
					}
				});
			} else {
				iv_photo.setImageURI(Uri.fromFile(new File(imgUrl)));
			}
		}
	}
	
	private void addBackMethon(){
          // Created only once the image is in place, from the loader callbacks.
          mAttacher=new PhotoViewAttacher(iv_photo);
          mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
              @Override
              public void onPhotoTap(View view, float x, float y) {
                  finish();
              }
          });
	  }
    /**
     * The callback returns false for every message, so each one falls through to
     * Handler.handleMessage.
     */
    public Handler bitmapUrlLoad = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });
}
