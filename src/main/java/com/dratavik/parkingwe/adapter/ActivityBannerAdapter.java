/*
 * Supplies a ViewPager with banner pages that are all built in advance. The constructor counts the
 * banners, and initPages creates one LinearLayout holding an ImageView for each banner, or a
 * single page when there are zero or one. instantiateItem attaches the prebuilt page and calls
 * loadBanner, which starts an AvatarLoadTask for the banner image and sets a click handler that
 * opens WebActivity with the banner's detail URL. destroyItem only detaches the page, so the same
 * views are reused when the pager returns to it. getCount reports the page list size, which is one
 * even when there are no banners.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.WebActivity;
import com.dratavik.parkingwe.bean.ActivityInfoBean;
import com.dratavik.parkingwe.util.AvatarLoadTask;

import java.util.ArrayList;
import java.util.List;

public class ActivityBannerAdapter extends PagerAdapter {

	private List<ActivityInfoBean> banners;
	private List<View> pageViews;
	private Context context;
	/**
	 * Holds only the most recently started image task; each call to instantiateItem replaces it.
	 */
	private AvatarLoadTask loadTask;
	/**
	 * Banner count taken once in the constructor; the pages and this count do not follow later
	 * changes to the list.
	 */
	private int count;

	public ActivityBannerAdapter(Context context, List<ActivityInfoBean> banners) {
		super();
		this.context = context;
		this.banners = banners;
		count = banners.size();
		initPages();
	}

	private void addPage(int position) {
		LinearLayout pageLayout = new LinearLayout(context);
		ImageView image = new ImageView(context);
		image.setId(R.id.business_image);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Only a page built with argument 0 gets the rounded local image, with a 30 px corner
		// radius; initPages passes count here, so this happens only for an empty banner list.
		if(position==0){
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.mipmap.home_activity);
			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), b);
			drawable.setAntiAlias(true);
			drawable.setCornerRadius(30);
			image.setImageDrawable(drawable);
		}

		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.addView(image);

		pageViews.add(pageLayout);
	}

	private void initPages() {
		if (null == pageViews) {
			pageViews = new ArrayList<>();
		} else {
			pageViews.clear();
		}

		// With 0 or 1 banners exactly one page is built, so the pager always has at least one
		// page.
		if (1 < count) {
			for (int i = 0; i < count; i++) {
				addPage(count);
			}
		} else {
			addPage(count);
		}
	}

	private void loadBanner(final int position) {
		View v = pageViews.get(position);
		final ImageView imageView = (ImageView) v.findViewById(R.id.business_image);
		// With an empty list the single page gets no click handler and no download, because
		// banners.get(position) would fail.
		if (count != 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read from the list by position at click time; an empty string
					// means there is no detail page to open.
					if(!"".equals(banners.get(position).getActivityDetailsUrl())){
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("WebFlags", 100);
						intent.putExtra("WebParams" , banners.get(position).getActivityDetailsUrl());
						context.startActivity(intent);
					}
				}
			});
			loadTask = new AvatarLoadTask(context);
			loadTask.setImageView(imageView);
			loadTask.execute(banners.get(position).getActivityImageUrl());
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pageViews.get(position);
		container.addView(v);
		loadBanner(position);

		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
