/*
 * Runs a four-page, swipeable guide of full-screen images and leaves it from the last page. The
 * inner GuideAdapter builds each page when the pager asks for it, decodes its picture through
 * setBackGround, and gives pages 0 to 2 a tap that scrolls to the next page. On the last page a
 * tap ends the guide. When the "from" extra is 0, that tap also stores the help flag through
 * app().spUtil and starts MainActivity. init looks views up in the layout that loadXml sets, so
 * loadXml has to run first.
 */
package cn.com.solletia.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.view.GalleryImageView;

import java.io.IOException;
import java.io.InputStream;

public class GuideActivity extends BaseActivity {
	private int beforePage = 0;
	private ViewPager viewPager;
	/**
	 * getCount returns this value, and index GUIDE_COUNT - 1 (3) is the page whose lift or tap
	 * leaves the guide.
	 */
	private final int GUIDE_COUNT = 4;
	/**
	 * Read from the "from" extra, default 0; only 0 makes the last page save the help flag and
	 * open MainActivity, any other value just finishes.
	 */
	private int from;
	/**
	 * Static handle to the running guide, assigned in loadXml.
	 */
	public static GuideActivity guideActivity;

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 以RGB_565方式解码资源图片并设置到ImageView
	 * @param img
	 * @param res
	 */
	public void setBackGround(ImageView img, int res) {
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 1080×1920 picture takes 4,147,200
		// bytes instead of 8,294,400.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inInputShareable = true;
		InputStream in = getResources().openRawResource(res);
		Bitmap imageBG = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
		try {
			// The stream is closed once decoding is done; a close failure is only printed, and the
			// decoded bitmap is still set.
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		img.setImageBitmap(imageBG);
	}

	@Override
	public void loadXml() {
		guideActivity = this;
		setContentView(R.layout.guide);
	}

	@Override
	public void getIntentData(Bundle bundle) {

	}

	@Override
	public void init() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
		// Keeps one page on each side of the current one, so at most three page bitmaps exist at
		// once; pages further away go through destroyItem.
		viewPager.setOffscreenPageLimit(1);
		from = getIntent().getIntExtra("from", 0);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// beforePage follows the settled page, except when both it and the current page are
				// already the last one.
				if(arg0 == ViewPager.SCROLL_STATE_IDLE){
					if ((viewPager.getCurrentItem() != GUIDE_COUNT -1 || beforePage != GUIDE_COUNT -1 )) {
						beforePage = viewPager.getCurrentItem();
					}
				}
			}
		});
		viewPager.setAdapter(new GuideAdapter(this));// 设置适配器
		// Jumps to the first page without animation.
		viewPager.setCurrentItem(0, false);
	}
	
	@Override
	public void setData() {
		
	}
	
	/**
	 * Views are created per position and passed back as their own keys, so isViewFromObject can
	 * compare by identity.
	 */
	class GuideAdapter extends PagerAdapter{
		Context mContext;
		public GuideAdapter(Context context) {
			this.mContext = context;
		}
		/**
		 * Frees the page's bitmap with recycle(true) before removing the view, which keeps memory
		 * bounded as pages scroll out of range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			GalleryImageView imageView = (GalleryImageView) object;
			imageView.recycle(true);
			((ViewPager) container).removeView(imageView);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return GUIDE_COUNT;
		}

		/**
		 * Builds the page, adds it to the pager and returns the view itself; positions outside 0
		 * to 3 give a blank page with no listeners.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			final GalleryImageView imageView = new GalleryImageView(mContext);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			switch (position) {
			case 0:
				setBackGround(imageView, R.drawable.help1);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(1, true);
					}
				});
				break;
			case 1:
				setBackGround(imageView, R.drawable.help2);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(2, true);
					}
				});
				break;
			case 2:
				setBackGround(imageView, R.drawable.help3);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(3, true);
					}
				});
				break;
			case 3:
				setBackGround(imageView, R.drawable.help4);
				// The last page listens for both touch and click. Only the lift of a touch counts, so
				// a swipe back (which the pager takes over) does not close the guide. A touch
				// returns false, so the click listener still runs for the same tap.
				imageView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}
						if (from == 0) {
							if(isClicked)
								return false;
							isClicked = true;
							app().spUtil.setHelp(true);
							Intent in = new Intent(GuideActivity.this, MainActivity.class);
							startActivity(in);
						}
						finish();
						return false;
					}
				});
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (from == 0) {
							if(isClicked)
								return;
							isClicked = true;
							app().spUtil.setHelp(true);
							Intent in = new Intent(GuideActivity.this, MainActivity.class);
							startActivity(in);
						}
						finish();
					}
				});
				break;
			default:
				break;
			}
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		/**
		 * Set by whichever last-page handler runs first, so the touch and click fired by one tap
		 * start MainActivity once; later events on that page return without finishing again.
		 */
		boolean isClicked = false;
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Returning null means the pager saves no adapter state, and restoreState ignores what it
		 * gets.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	
	}

}
