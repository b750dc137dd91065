/*
 * Full-screen pager that shows the image files passed in the intent. Each page is a zoomable view
 * whose bitmap is decoded at reduced size, cached by path and rotated as its file's rotation
 * indicates. The title tracks the current page as "n/total", and a single tap on any image closes
 * the screen with a zoom-out animation.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.BaseActivity;
import com.dratavik.parkingwe.util.ImageCompressor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiImgShowActivity extends BaseActivity implements ZoomImageView.OnSingleTapListener {

    private ViewPager viewPager;
    private List<String> photoPaths;
    private int currentPosition;
    private ZoomImageView[] zoomViews;
    private Map<String, Bitmap> bitmapCache;
    /**
     * Decodes in two passes: first only the dimensions, then the pixels with a power-of-two sample
     * size that brings both sides to at most 1000 px. A 4000 by 3000 image needs scale 2, because
     * 4000 >> 2 is 1000, so it is sampled by 4 to about 1000 by 750.
     */
    public static Bitmap decodeScaledBitmap(String path) throws IOException {

        //Get size of Bitmap
        File file = new File(path);
        BufferedInputStream imageOptsStream = new BufferedInputStream(new FileInputStream(file));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // In bounds-only mode no pixels are decoded; only outWidth and outHeight are filled in.
        opts.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeStream(imageOptsStream, null, opts);
        //close stream
        imageOptsStream.close();
        int imageWidth = opts.outWidth;
        int imageHeight = opts.outHeight;
        int scale = 0;
        int width = 1000;
        int height = 1000;
        //Halve the size until both sides are at most 1000 px
        while (true) {
            if ((imageWidth >> scale) > width || (imageHeight >> scale) > height) {
                scale++;
            } else {
                break;
            }
        }
        BufferedInputStream imageStream = new BufferedInputStream(new FileInputStream(file));
        opts.inSampleSize = (int) Math.pow(2.0, scale);
        opts.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeStream(imageStream, null, opts);
        //close stream
        imageStream.close();
        return bm;

    }

    public MultiImgShowActivity(){
        currentPosition=0;
        bitmapCache=new HashMap<String,Bitmap>();
    }

    @Override
    public void onSingleTap() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including tap-to-close, uses no enter animation and zoom_out as the exit
        // animation.
        overridePendingTransition(0,R.anim.zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageselector_show_img);

        viewPager = (ViewPager) findViewById(R.id.show_img_viewPager);
        photoPaths =getIntent().getStringArrayListExtra("photos");
        currentPosition =getIntent().getIntExtra("position",0);
        // One slot per photo holds the view shown for that page, so the page count equals the
        // photo count.
        zoomViews = new ZoomImageView[photoPaths.size()];

        // Up to two pages on each side of the current one are kept alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new PagerAdapter(){

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(zoomViews[position]);
            }

            @Override
            public int getCount() {
                return zoomViews.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ZoomImageView image=new ZoomImageView(MultiImgShowActivity.this);
                String _path=photoPaths.get(position);
                // Decoded bitmaps stay in the map for the activity's lifetime, so revisiting a
                // page reuses them.
                Bitmap bmp= bitmapCache.get(_path);
                if(bmp==null){
                    try {
                        bitmapCache.put(_path, decodeScaledBitmap(_path));
                    } catch (Exception e) {
                        // If scaled decoding throws, the file is decoded at full size instead.
                        bitmapCache.put(_path, BitmapFactory.decodeFile(_path));
                    }
                    bmp=bitmapCache.get(_path);
                }
                // Rotation is applied each time a page is built, on top of the cached bitmap.
                if(ImageCompressor.getInstance().readRotation(_path)!=0){
                    bmp=ImageCompressor.getInstance().rotateBitmap(bmp,ImageCompressor.getInstance().readRotation(_path));
                }
                image.setImageBitmap(bmp);
                container.addView(image);
                bindZoomView(image);
                zoomViews[position]=image;
                return image;
            }
            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager rebuild every page when the data set is reported
                // as changed.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 2 of 10 photos shows "3/10".
                currentPosition =position;
                setTitle((position + 1) + "/" + photoPaths.size());
            }
        });
        viewPager.setCurrentItem(currentPosition,true);
        // The title is also set directly here, rather than relying on a page-selected event for
        // the starting page.
        setTitle((currentPosition +1) +"/"+photoPaths.size());
    }

    /**
     * Registers this activity as the single-tap listener, so a tap on any page calls finish().
     */
    public void bindZoomView(ZoomImageView zoomImageView) {
        zoomImageView.setOnIsSingleListener(this);
    }
}
