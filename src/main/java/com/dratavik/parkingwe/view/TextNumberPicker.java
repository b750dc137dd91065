/*
 * Restyles the picker's value text in two places. addView catches the EditText the NumberPicker
 * adds for its current value and gives it the default grey at 16sp. styleText and setDividerColor
 * let subclasses change colours later. They use the public setters on API 29 and up, and reach the
 * picker's private fields by reflection below that.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dratavik.parkingwe.R;

import java.lang.reflect.Field;

/**
 * NumberPicker whose values are drawn in the app's dark grey at 16sp; the time pickers build on
 * it.
 */
public class TextNumberPicker extends NumberPicker {

    public TextNumberPicker(Context context) {
        super(context);
    }

    public TextNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is added before it is styled, so the parent's own setup of the field still
        // runs.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).setTextColor(getResources().getColor(R.color.gray_dark));
            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    /** Colours and sizes the value text, both the selected value and the wheel around it. */
    protected void styleText(int color, float sizeSp) {
        // Converted once to pixels so the field and the wheel paint get the same size. Example:
        // 16sp at scaledDensity 2 is 32px.
        float sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, getResources().getDisplayMetrics());
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setTextColor(color);
                ((EditText) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
            }
        }
        // API 29 added public setTextColor and setTextSize; setTextSize takes pixels, hence
        // sizePx.
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(color);
            setTextSize(sizePx);
        } else {
            // Older versions have no setter, so the wheel's private paint is changed directly. If
            // the field is missing, the error is printed and the wheel keeps its default look.
            try {
                Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                field.setAccessible(true);
                ((Paint) field.get(this)).setColor(color);
                ((Paint) field.get(this)).setTextSize(sizePx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    protected void setDividerColor(int color) {
        try {
            // Replaces the private divider drawable with a plain colour. If reflection fails, the
            // old divider stays.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, new ColorDrawable(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }
}
