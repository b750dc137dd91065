/*
 * Shows an introduction made of three full-screen images in a ViewPager. A row of dots marks the
 * current page, and a button on the last page opens HomeActivity and closes this screen. onCreate
 * finds the pager and dot row, then initPager builds one RelativeLayout page per image, makes one
 * dot per page, adds the button to the last page and installs an adapter that serves the prebuilt
 * pages. A page-change listener keeps the selected dot in step through currentDotIndex.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.util.StatusBarHelper;
import com.dratavik.parkingwe.util.DensityUtils;

import java.util.ArrayList;

public class IntroduceActivity extends Activity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    /**
     * One dot per page, indexed like pageViews; the array is built in initDots.
     */
    private ImageView[] dotViews;

    /**
     * Starts at 0 to match the first dot, which initDots marks as selected.
     */
    private int currentDotIndex;
    /**
     * Pixel sizes computed from dp in initDots; a selected dot gets the larger horizontal padding.
     */
    private int dotSmallPadding;
    private int dotLargePadding;
    private int dotMargin;

    /**
     * Pages are built once and kept here; the adapter adds and removes these same views and never
     * makes new ones.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    private int[] pageImages = new int[]{
            R.mipmap.introduce1, R.mipmap.introduce2, R.mipmap.introduce3
    };

    /**
     * 添加立即体验按钮
     */
    private void addExperienceButton() {
        // 立即体验按钮字体
        TextView text = new TextView(this);
        text.setText(R.string.experience_now);
        text.setTextSize(18);
        text.setTextColor(getResources().getColor(R.color.color_F9AF44));
        // 立即体验按钮布局
        RelativeLayout layout = new RelativeLayout(this);
        // The button is 110 by 35 dp, centred horizontally and 50 dp above the bottom of the page.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(110), DensityUtils.dpToPx(35));
        layoutParams.bottomMargin = DensityUtils.dpToPx(50);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.drawable.shape_corners8px_strokef9af44);
        layout.setGravity(Gravity.CENTER);

        layout.addView(text);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes the introduction, so Back from the home screen does not return
                // here.
                startActivity(new Intent(IntroduceActivity.this, HomeActivity.class));
                finish();
            }
        });
        // add layout to page
        ((RelativeLayout) pageViews.get(pageViews.size() - 1)).addView(layout);
    }

    /**
     * 初始化引导页
     */
    private void initPager() {
        for (int pageImage : pageImages) {
            // pageImage
            ImageView iv = new ImageView(this);
            // FIT_START scales the image to fit and aligns it to the top-left.
            iv.setScaleType(ScaleType.FIT_START);
            iv.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iv.setImageResource(pageImage);
            // create page
            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.addView(iv);
            layout.setGravity(Gravity.CENTER);
            // add page
            pageViews.add(layout);
        }
        // The dots and the button both depend on the finished page list, so they come after the
        // loop and before the adapter is set.
        initDots(pageViews.size());
        addExperienceButton();

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached; it stays in pageViews and is added again by
                // instantiateItem.
                container.removeView(pageViews.get(position));
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is the key object, which is why isViewFromObject compares
                // by identity.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The count equals pageViews.size(), so selectDot's range check passes for every
                // real page.
                int len = viewPager.getAdapter().getCount();
                selectDot(len, arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 初始化点
     */
    private void initDots(int count) {
        dotSmallPadding = DensityUtils.dpToPx(3);
        dotLargePadding = DensityUtils.dpToPx(4);
        dotMargin = DensityUtils.dpToPx(5);

        dotViews = new ImageView[count];
        for (int i = 0; i < count; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setEnabled(true);
            dotViews[i].setTag(i);
            dotViews[i]
                    .setBackgroundResource(R.drawable.selector_dots_viewpager);
            dotViews[i].setPadding(dotSmallPadding, dotSmallPadding,
                    dotSmallPadding, dotSmallPadding);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dotMargin, dotMargin, dotMargin,
                    dotMargin);

            dotsLayout.addView(dotViews[i], layoutParams);
        }
        // Marks the first dot as selected, disabled and wider, to match currentDotIndex 0; with a
        // count of 0 this index would throw.
        dotViews[0].setEnabled(false);
        dotViews[0].setPadding(dotLargePadding, dotSmallPadding, dotLargePadding, dotSmallPadding);
    }

    /**
     * 初始控件
     */
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.introduce_viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.introduce_dots);
    }

    /**
     * 选择点
     */
    private void selectDot(int length, int position) {
        // Positions outside 0 to length - 1 are ignored.
        if (position >= 0 && position <= length - 1) {
            // Reselecting the current page changes nothing.
            if (currentDotIndex == position) {
                return;
            }
            //设置盒子模型
            dotViews[position].setEnabled(false);
            dotViews[currentDotIndex].setEnabled(true);

            //大盒子正方形(background为圆点背景)
            dotViews[position].setPadding(dotLargePadding, dotSmallPadding, dotLargePadding, dotSmallPadding);
            // With 3 dp and 4 dp, the new dot gets 4 dp left and right and 3 dp top and bottom,
            // while the old one returns to 3 dp on every side.
            dotViews[currentDotIndex].setPadding(dotSmallPadding, dotSmallPadding, dotSmallPadding, dotSmallPadding);

            currentDotIndex = position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK setup and the translucent status bar are applied before super.onCreate and
        // before the layout is set.
        SdkInitializer.getInstance().init();
        StatusBarHelper.getInstance().setTranslucentStatusBar(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_introduce);
        findViews();
        initPager();
    }
}
