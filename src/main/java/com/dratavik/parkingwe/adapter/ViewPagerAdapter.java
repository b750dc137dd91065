/*
 * Serves a fixed list of prebuilt Views as ViewPager pages. A page is added to the container when
 * the pager asks for it and removed when the pager discards it.
 */
package com.dratavik.parkingwe.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> pages = null;

	public ViewPagerAdapter(List<View> pages) {

		super();
		this.pages = pages;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Removes the same View instance that instantiateItem added, so each page View can be
		// added again later.
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {

		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Returns the View itself as the page key, which isViewFromObject then matches by
		// identity.
		container.addView(pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == arg1;
	}

}
