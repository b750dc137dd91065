/*
 * A square button labeled "3D" with an icon above its text, which mirrors whether a map is in 2D
 * or 3D view mode. Its constructors load a normal and a pressed icon from the SDK resource
 * manager. initState sets the label, colour and starting state. action, called through FMObserver,
 * keeps the selection in line with the map's current view mode. setSelected stores the state and
 * swaps the top compound drawable to match.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.utils.FMLog;

/**
 * <p>
 * 构造3D开关按钮
 */
public final class FM3DControllerButton extends FMTextButton implements FMObserver {

	private static final String TAG = "FM3DControllerButton";

	private static final String BUTTON_LABEL_3D = "3D";

	/**
	 * This field, not the View's built-in selected flag, is what isSelected reports and what
	 * action compares against.
	 */
	private boolean mSelected = false;

	private Drawable mNormalD = null;
	private Drawable mSelectedD = null;

	/*
	 * XML布局构造函数
	 */
	public FM3DControllerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A loading error is logged rather than rethrown, so the view is still constructed.
		try {
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/3d_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/3d_press.png");
		} catch (Exception e) {
			FMLog.le(TAG, e.getMessage());
		}
	}
	/**
	 * 构造函数
	 * @param context
	 */
	public FM3DControllerButton(Context context) {
		super(context);
		try {
			mNormalD = FMMapSDK.getFMResourceManager().getDrawable("pic/3d_normal.png");
			mSelectedD = FMMapSDK.getFMResourceManager().getDrawable("pic/3d_press.png");
		} catch (Exception e) {
			FMLog.le(TAG, e.getMessage());
		}
	}

	
	@Override
	public void action(byte flag, FMMap map) {
		// Only flag 0 is acted on. setSelected runs only when the stored state disagrees with the
		// map's mode, so a repeated notice with an unchanged mode does nothing.
		if (flag == 0) {
			if (map.getCurrentFMViewMode() == FMViewMode.FMVIEW_MODE_2D &&
				mSelected) {
				// 切换为2D
				setSelected(false);
			} else if (map.getCurrentFMViewMode() == FMViewMode.FMVIEW_MODE_3D &&
					!mSelected) {
				// 切换为3D
				setSelected(true);
			}
		}
	}

	/**
	 * 初始化3D开关按钮状态
	 * @param selected true:3D图标,false:2D图标
	 */
	public void initState(boolean selected) {
		setSelected(selected);
		this.setText(BUTTON_LABEL_3D);
		this.setTextColor(Color.parseColor("#666666"));
		this.setTextSize(8);
		mSelected = selected;
	}

	/**
	 * 返回当前是否是3D状态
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
		// New icons are shown only on the next setSelected call; the icon already displayed is not
		// replaced here.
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
		// The icon is a square of mSize / 2.5 pixels, truncated; for example, mSize 90 gives 36
		// px.
		d.setBounds(0, 0, (int)(mSize / 2.5), (int)(mSize / 2.5));
		/* 竖屏方式，图片上，文字在下*/
		this.setCompoundDrawables(null, d, null, null);
	}
}
