/*
 * Full-screen gallery for the list of image URLs passed in the intent extra PhotoList. One
 * ImageView is made per URL and shown in a ViewPager; only the first image loads at start, and
 * each other one loads when its page is selected, through xUtils BitmapUtils with a progress
 * dialog. After a load completes, a PhotoViewAttacher adds zoom to that view and a tap on it
 * finishes the activity, as does a tap on the root layout. Attachers are kept per view and cleaned
 * up in onDestroy.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends Activity implements OnPageChangeListener{

    private RelativeLayout rootLayout;
    private TextView pageNumberText;
    private ViewPager imageViewPager;
    /**
     * Built once in createImageViews; index i shows photoUrls.get(i).
     */
    private ArrayList<View> imageViews = null;
    private BitmapUtils bitmapUtils = null;
    private ArrayList<String> photoUrls = null;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the most recently made attacher; photoAttachers keeps at most one per view.
     */
    private PhotoViewAttacher photoAttacher = null;
    private HashMap<ImageView, PhotoViewAttacher> photoAttachers = new HashMap<ImageView, PhotoViewAttacher>();

    /**
     * Starts at 0 to match the image loaded in createImageViews, so selecting page 0 does not load
     * it a second time.
     */
    private int currentPage = 0;

    /**
     * Each view is full width, 200dp high and center-cropped until loaded. photoUrls must hold at
     * least one URL, because index 0 is loaded directly.
     */
    private void createImageViews(){
        imageViews = new ArrayList<View>();

        for(int i = 0; i < photoUrls.size(); i ++){
            ImageView imageView = new ImageView(PhotoActivity.this);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(200.0F)));
            imageViews.add(imageView);
        }

        //①加载第一张图片
        loadImage((ImageView)imageViews.get(0), photoUrls.get(0));
    }

    private void initPager(){
        photoUrls = new ArrayList<String>();
        // The empty list made on the line above is replaced by the extra; without a PhotoList
        // extra this is null and size() in createImageViews throws.
        photoUrls = getIntent().getStringArrayListExtra("PhotoList");

        createImageViews();

        // The adapter never creates views: it adds and removes the prebuilt ones, and each view is
        // its own page key, hence the identity check.
        imageViewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(imageViews.get(position));
            }

            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });

        imageViewPager.addOnPageChangeListener(this);
        // The counter starts at 1 of N, matching page 0.
        pageNumberText.setText("1/" + photoUrls.size());
    }

    private void initViews(){
        rootLayout = (RelativeLayout)findViewById(R.id.image_relative);
        // A tap on the area around the pager closes the gallery.
        rootLayout.setOnClickListener(finishClickListener);
        pageNumberText = (TextView)findViewById(R.id.image_number);
        imageViewPager = (ViewPager)findViewById(R.id.image_viewpager);
        // The BitmapUtils instance is taken from BitmapCache rather than built here.
        bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
        // Not dismissed by an outside touch; only the paths in loadImage close it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载图片...");
    }

    /**
     * Decodes as RGB_565, capped at screen size, which uses less memory than a full-colour bitmap.
     * The progress dialog opens for every call. An empty URL closes it at once, and a completed
     * or failed load closes it in the callback.
     */
    private void loadImage(final ImageView imageView, String imageUrl){
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplicationContext()));
        //-- 默认图片
        Drawable defaultDrawable = getApplicationContext().getResources().getDrawable(R.mipmap.default_img);
        config.setLoadingDrawable(defaultDrawable);
        config.setLoadFailedDrawable(defaultDrawable);
        progressDialog.show();
        // Only the exact empty string skips loading; any other value, null included, goes to
        // display.
        if("".equals(imageUrl)){
            progressDialog.dismiss();
        }else{
            bitmapUtils.display(imageView, imageUrl, config, new DefaultBitmapLoadCallBack<ImageView>(){
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    super.onLoadCompleted(container, uri, bitmap, config, from);
                    progressDialog.dismiss();

                    // A new attacher is made on each completed load and replaces the field. The
                    // previous one for the same view is released, and all are released in onDestroy.
                    PhotoViewAttacher oldAttacher = photoAttachers.remove(imageView);
                    if(oldAttacher != null){
                        oldAttacher.cleanup();
                    }
                    // FIT_CENTER replaces the view's CENTER_CROP so the whole image shows while
                    // zooming; a tap on the image finishes the activity.
                    photoAttacher = new PhotoViewAttacher(imageView);
                    photoAttacher.setScaleType(ScaleType.FIT_CENTER);
                    photoAttacher.setOnViewTapListener(new TapToFinishListener());
                    photoAttachers.put(imageView, photoAttacher);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    super.onLoadFailed(container, uri, drawable);
                    progressDialog.dismiss();

                }

                @Override
                public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.getInstance().setTranslucentStatusBar(this);
        setContentView(R.layout.activity_photo);
        initViews();
        initPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //-- 加载大图停止，释放资源
        for(PhotoViewAttacher attacher : photoAttachers.values()){
            attacher.cleanup();
        }
        photoAttachers.clear();
        photoAttacher = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    @Override
    public void onPageSelected(int arg0) {
        // Loads the selected page unless it equals currentPage; each load shows the dialog again,
        // even for a page loaded before.
        if(arg0 != currentPage)
            loadImage((ImageView)imageViews.get(arg0), photoUrls.get(arg0));
        currentPage = arg0 == 0 ? 0 : arg0 - 1;
        // Page index is 0-based on screen as 1-based: selecting index 2 of 5 shows 3/5.
        pageNumberText.setText((arg0 + 1) + "/" + photoUrls.size());
        imageViewPager.setCurrentItem(arg0);
    }

    /**
     * Finish activity
     *
     */
    private class TapToFinishListener implements PhotoViewAttacher.OnViewTapListener {
        /**
         * Tap coordinates are ignored; any tap on a zoomable image closes the gallery.
         */
        @Override
        public void onViewTap(View view, float v, float v1) {
            finish();
        }
    }

    /**
     * Only the root layout id is handled; any other view id does nothing.
     */
    OnClickListener finishClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image_relative:{
                    PhotoActivity.this.finish();
                    break;
                }
            }
        }
    };

}
