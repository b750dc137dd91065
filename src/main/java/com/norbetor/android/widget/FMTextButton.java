/*
 * A TextView base for square map buttons whose icon and text are drawn as one centred group. init
 * centres the text, installs a pressed and normal background from SDK assets, converts the default
 * size from dp to pixels, and writes that size into the layout params. onMeasure always reports
 * mSize by mSize, whatever the parent asks. Before each draw, onDraw shifts the canvas so the
 * first non-null compound drawable and the text sit in the middle.
 */
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetor.android.FMDevice;
import com.norbetor.android.FMMapSDK;

/**
 * <p>
 * 自定义文字按钮基类
 */
public class FMTextButton extends TextView {

	/**
	 * The value is in dp only until init converts it; after that it holds pixels. Subclasses size
	 * their icons as mSize / 2.5.
	 */
	protected int mSize = 36; // default 36dp

	public FMTextButton(Context context) {
		super(context);
		init(context);
	}

	public FMTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FMTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		// If an asset is missing, the exception is swallowed and the TextView keeps its default
		// background.
		try {
			Drawable normal = FMMapSDK.getFMResourceManager().getDrawable("pic/button_bg.9.png");
			Drawable pressed = FMMapSDK.getFMResourceManager().getDrawable("pic/button_press_bg.9.png");
			setBackgroundDrawable(newSelector(context, normal, pressed, pressed,
				normal));
		} catch (Exception e) { }
		
		// This conversion must come before updateSize, or the layout params would get the raw dp
		// value.
		mSize = (int) FMDevice.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSize);
		// The padding is minus one density unit (for example, density 2.0 gives -2 px), which
		// pulls the icon and the text together.
		setCompoundDrawablePadding((int)(-1 * FMDevice.getDeviceDensity()));
		updateSize();
	}

	private static StateListDrawable newSelector(Context context, Drawable idle,
			Drawable pressed, Drawable focused, Drawable unable) {
		// A StateListDrawable uses the first state set that the view's states satisfy, so the more
		// specific sets must come first. The empty set at the end catches every remaining case.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, idle);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		bg.addState(new int[] {}, idle);
		return bg;
	}
	
	/**
	 * 平移画布，使图片与按钮文字整体居中
	 * @param canvas
	 * @param d
	 */
	private void onCenterDraw(Canvas canvas, Drawable d, int gravity) {
		// The size of the icon-plus-text block is measured along one axis, and the canvas is
		// shifted by half the leftover space. For example, with TOP, getHeight 90 and a block
		// height of 60, the shift is dy = 15.
		float dx = 0, dy = 0, width = 0, height = 0;
		int padding = getCompoundDrawablePadding();
		switch (gravity) {
		case Gravity.LEFT:
			width = (int)(mSize / 2.5) + getPaint().measureText(getText().toString())
					+ padding + getPaddingLeft() + getPaddingRight();
			dx = (getWidth() - width) / 2;
			canvas.translate(dx, 0);
			break;
		case Gravity.RIGHT:
			width = (int)(mSize / 2.5) + getPaint().measureText(getText().toString())
					+ padding + getPaddingLeft() + getPaddingRight();
			// RIGHT and BOTTOM shift in the negative direction because preDraw's gravity pins the
			// content to that edge.
			dx = - (getWidth() - width) / 2;
			canvas.translate(dx, 0);
			break;
		case Gravity.TOP:
			Paint.FontMetrics fm = getPaint().getFontMetrics();  
			height = (int)(mSize / 2.5) + fm.descent - fm.ascent  
					+ padding + getPaddingTop() + getPaddingBottom();
			dy = (getHeight() - height) / 2;
			canvas.translate(0, dy);
			break;
		case Gravity.BOTTOM:
			Paint.FontMetrics fm2 = getPaint().getFontMetrics();  
			height = (int)(mSize / 2.5) + fm2.descent - fm2.ascent  
					+ padding + getPaddingTop() + getPaddingBottom();
			dy = - (getHeight() - height) / 2;
			canvas.translate(0, dy);
			break;
		default:
			break;
		}
	}

	private void preDraw(Canvas canvas) {
		// Sides are checked in the order left, top, right, bottom, and only the first non-null
		// drawable decides the gravity and the shift.
		Drawable[] dArr = getCompoundDrawables();
		if (dArr == null) {
			return;
		}
		if (dArr[0] != null) {
			this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			onCenterDraw(canvas, dArr[0], Gravity.LEFT);
		}else if (dArr[1] != null) {
			this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			onCenterDraw(canvas, dArr[1], Gravity.TOP);
		}else if (dArr[2] != null) {
			this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			onCenterDraw(canvas, dArr[2], Gravity.RIGHT);
		}else if (dArr[3] != null) {
			this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			onCenterDraw(canvas, dArr[3], Gravity.BOTTOM);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The translation must happen before super.onDraw so that TextView draws its content
		// already moved.
		preDraw(canvas);
		super.onDraw(canvas);
	}
	
	public int getSize(){
		return mSize;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always a square of mSize pixels.
		setMeasuredDimension(mSize, mSize);
	}
	
	/**
	 * 设置按钮大小，单位为像素
	 * @param size
	 */
	public void setSize(int size) {
		// The size is taken as pixels with no conversion.
		mSize = size;
		updateSize();
	}
	
	/**
	 * 设置按钮大小
	 * @param unit 见 {@link TypedValue#COMPLEX_UNIT_DIP}
	 * @param size
	 */
	public void setSize(int unit, int size) {
		// The size is converted from the given unit by FMDevice.applyDimension before it is
		// stored.
		mSize = (int) FMDevice.applyDimension(unit, size);
		updateSize();
	}
	
	private void updateSize() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		// Before any params exist, new ones are created. Otherwise the existing params are edited
		// in place, and requestLayout is what makes that change take effect.
		if (params == null) {
			params = new ViewGroup.LayoutParams(mSize, mSize);
			this.setLayoutParams(params);
		}else {
			params.width = mSize;
			params.height = mSize;
		}
		this.requestLayout();
	}
	
}
