/*
 * A square button labeled "多层" with an icon above its text, selected when a map shows more than
 * one display group. Its constructors load a normal and a pressed icon from the SDK resource
 * manager, logging any failure. action, called through FMObserver, recomputes the state from the
 * map's display group ids. setSelected stores the state, rewrites the label and swaps the top
 * compound drawable.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.utils.FMLog;

/**
 * <p>
 * 构造“多层显示”按钮
 */
public final class FMMultiFloorControllerButton extends FMTextButton implements FMObserver{
	
	private boolean mSelected = false;
	
	private Drawable mNormalD = null;
	private Drawable mSelectedD = null;

	/*
	 * XML布局构造函数
	 */
	public FMMultiFloorControllerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A loading error is logged rather than rethrown, so the view is still constructed.
		try {
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_press.png");
		} catch (Exception e) {
			FMLog.le(FMMultiFloorControllerButton.class.getSimpleName(), e.getMessage());
		}
		
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public FMMultiFloorControllerButton(Context context) {
		super(context);
		try {
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/multi_press.png");
		} catch (Exception e) {
			FMLog.le(FMMultiFloorControllerButton.class.getSimpleName(), e.getMessage());
		}
	}

	
	@Override
	public void action( byte flag, FMMap map) {
		// Only flag 1 is acted on; any other flag leaves the button unchanged.
		if (flag == 1) {
			// The button is selected whenever the id array length is not exactly 1. For example,
			// length 3 gives true, and length 0 also gives true.
			boolean isMulti = map.getDisplayGroupIds().length == 1 ? false : true;
			if (isMulti) {
				setSelected(true);
			}else {
				setSelected(false);
			}
		}
	}
	
	/**
	 * 初始化多层按钮状态
	 * @param selected true:多层图标,false:单层图标
	 */
	public void initState(boolean selected) {
		setSelected(selected);
		this.setTextColor(Color.parseColor("#666666"));
		this.setTextSize(8);
		mSelected = selected;
	}
	
	/**
	 * 返回当前是否是多层状态
	 * @return
	 */
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * 自定义按钮图标
	 * @param normal
	 * @param selected
	 */
	public void setDrawables(Drawable normal, Drawable selected) {
		// New icons are shown only on the next setSelected call.
		mNormalD = normal;
		mSelectedD = selected;		
	}
	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
		Drawable d;
		if (selected) {
			d = mSelectedD;
		}else {
			d = mNormalD;
		}
		// The label is set on every state change, which is why initState does not set any text
		// itself.
		setText("多层");
		// The icon side is mSize / 2.5 pixels, truncated; for example, mSize 72 gives 28 px.
		d.setBounds(0, 0, (int)(mSize / 2.5), (int)(mSize / 2.5));
		/* 竖屏方式，图片上，文字在下 */
		this.setCompoundDrawables(null, d, null, null);
	}

}
