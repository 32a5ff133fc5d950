/*
 * Shows a swipeable full-screen gallery of image URLs from the "images" extra, opening at
 * "clickPosition", with a current / total counter. onResume attaches SamplePagerAdapter and
 * CommentPageChangeListener; each page swiped to updates the counter and imagePath. The download
 * button's background task saves imagePath into IApplication.DCIM. onPause recycles the bitmaps of
 * pages held by the pager, and the next onResume sets the adapter again so pages are rebuilt. Each
 * page is a PagerNewView that loads its own URL and drives a progress bar.
 */
package cn.com.solletia.bbs.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.solletia.bbs.BaseActivity;
import cn.com.solletia.bbs.IApplication;
import cn.com.solletia.bbs.R;
import cn.com.solletia.bbs.view.HackyViewPager;
import cn.com.solletia.bbs.view.PagerNewView;
import cn.com.solletia.util.FileTools;
import cn.com.solletia.util.Md5Util;

import java.io.File;

public class GalleryActivity extends BaseActivity {

    /**
     * Created once in findView and reused across resumes; onPause reaches it to release bitmaps.
     */
    SamplePagerAdapter adapter;
    private ViewPager viewPager;
    // 放大的图片地址
    private String[] originList;
    // 点击的是第几个图片
    private int clickPosition;

    /**
     * Left shows the 1-based current position, right the image count: 5 images opened at
     * clickPosition 2 read 3 and 5.
     */
    private TextView viewpager_left_num;
    private TextView viewpager_right_num;

    /**
     * Spinner for one download, created anew on each click.
     */
    private ProgressDialog pd;
    private ImageView comment_gridview_download_bg;

    /**
     * Whether a page selection has happened since the last onResume; see onPageSelected.
     */
    private boolean isSelected = false;
    /**
     * URL of the image currently shown, which the download button saves.
     */
    private String imagePath;
    /**
     * Result text of the last download, written on the worker thread and shown once it finishes.
     */
    private String msg = "";

    /**
     * Root view inflated in loadXml and set as the content view.
     */
    private ViewGroup produceRoot;


    @Override
    public void loadXml() {
        produceRoot = (ViewGroup) View.inflate(mContext, R.layout.activity_gallery, null);
        setContentView(produceRoot);
    }

    @Override
    public void getIntentData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Defaults to the first image; originList must be non-null and contain this index, since
        // onResume indexes it directly.
        clickPosition = intent.getIntExtra("clickPosition", 0);
        originList = intent.getStringArrayExtra("images");

    }

    @Override
    public void init() {
        findView();
        setListener();
    }

    private void findView() {
        viewpager_left_num = (TextView) findViewById(R.id.viewpager_left_num);
        viewpager_right_num = (TextView) findViewById(R.id.viewpager_right_num);
        viewPager = (HackyViewPager) findViewById(R.id.producer_viewPager_view);
        comment_gridview_download_bg = (ImageView) findViewById(R.id.comment_gridview_download_bg);
        adapter = new SamplePagerAdapter();
    }

    private void setListener() {
        comment_gridview_download_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new AsyncTask per click: onPreExecute and onPostExecute run on the UI thread,
                // the fetch and copy in between on a worker thread.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pd = new ProgressDialog(mContext);
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.setMessage("正在下载中...");
                        pd.show();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // imagePath is set by onResume to the image it shows and by
                            // onPageSelected to each one swiped to.
                            if (TextUtils.isEmpty(imagePath)) {
                                // An empty current path falls back to the first image.
                                imagePath = originList[0];
                            }
                            // The image is first fetched into the loader's cache, and that cached
                            // file is the copy source.
                            app().imageLoader.downLoadImage(imagePath);
                            String filePath = app().imageLoader.getFilePath(imagePath);
                            File f1 = new File(filePath);
                            String fn = FileTools.getFileName(imagePath);
                            // The saved name is the MD5 of the URL's file name plus ".jpg", so
                            // saving the same image twice targets the same file.
                            File f2 = new File(IApplication.DCIM, Md5Util.getMD5Str(fn)
                                    + ".jpg");
                            FileTools.copyFile(f1, f2);
                            msg = "下载到相册成功!";
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = "下载失败!";
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // Errors from dismissing the dialog or showing the message are only
                        // logged.
                        try {
                            pd.dismiss();
                            IApplication.showMsg(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }.execute();
            }
        });
    }

    @Override
    public void setData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bitmaps of the pages still attached are released while the screen is hidden.
        if (adapter != null)
            adapter.cleanBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The pager then returns to clickPosition, not to the page last
        // viewed, and the counter, the image to download and isSelected are reset to match.
        imagePath = originList[clickPosition];
        isSelected = false;
        // Setting the adapter again makes the pager rebuild its pages, replacing those recycled in
        // onPause.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new CommentPageChangeListener());
        viewPager.setCurrentItem(clickPosition);
        viewpager_left_num.setText(clickPosition + 1 + "");
        viewpager_right_num.setText(originList.length + "");
    }

    class SamplePagerAdapter extends PagerAdapter {
        /**
         * Last container passed to instantiateItem, kept so cleanBitmap can walk its children.
         */
        ViewGroup viewGroup;

        @Override
        public int getCount() {
            return originList.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page is a new view; its PagerNewView gets the progress bar and the full image
            // URL before reload starts loading.
            View contentView = View.inflate(mContext, R.layout.listitem_gallery, null);
            PagerNewView photoView = (PagerNewView) contentView.findViewById(R.id.pager);

            ProgressBar pb = (ProgressBar) contentView.findViewById(R.id.progress);

            photoView.setProgressBar(pb);
            photoView.setBigUrl(originList[position]);
            photoView.reload();
            container.addView(contentView);
            viewGroup = container;
            return contentView;
        }

        public void cleanBitmap() {
            try {
                if (viewGroup != null) {
                    // Only children holding a PagerNewView are recycled, here with recycle(true)
                    // rather than the plain recycle used in destroyItem.
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (viewGroup.getChildAt(i).findViewById(R.id.pager) != null)
                            ((PagerNewView) viewGroup.getChildAt(i).findViewById(R.id.pager))
                                    .recycle(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A page leaving the pager's kept range releases its image before its view is removed.
            PagerNewView page = (PagerNewView) ((View) object).findViewById(R.id.pager);

            if (page != null) {
                page.recycle();
            }
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }

    }

    class CommentPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Position is 0-based, the counter 1-based.
            viewpager_left_num.setText(position + 1 + "");
            imagePath = originList[position];
            System.out.println("imagePath----------------" + imagePath);
            // isSelected is false only on the first callback after each onResume. That is the one
            // fired by setCurrentItem there, so opening or resuming at either end shows no message.
            if (position == 0 && isSelected) {
                IApplication.showMsg("已经到第一页!");
            }
            if (position == originList.length - 1 && isSelected) {
                IApplication.showMsg("已经到最后一页!");
            }
            isSelected = true;

        }
    }
}
