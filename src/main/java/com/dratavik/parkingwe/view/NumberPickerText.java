/*
 * Its only addition, applyPickerTextStyle, must be called explicitly to set light grey dividers
 * and larger dark grey text through the inherited setters. The constructors keep the parent's
 * defaults.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dratavik.parkingwe.R;

/**
 * Time picker wheel with larger value text and plain grey dividers.
 */
public class NumberPickerText extends TextNumberPicker {

    public NumberPickerText(Context context) {
        super(context);
    }

    public NumberPickerText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyPickerTextStyle() {
        setDividerColor(getResources().getColor(R.color.gray_light));
        styleText(getResources().getColor(R.color.gray_dark), 18);
    }
}
