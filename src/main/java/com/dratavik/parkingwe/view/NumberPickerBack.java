/*
 * Its only addition, applyPickerColors, must be called explicitly to set light orange dividers and
 * dark grey text through the inherited setters. The constructors keep the parent's defaults.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dratavik.parkingwe.R;

/**
 * Time picker wheel with orange dividers around the selected value.
 */
public class NumberPickerBack extends TextNumberPicker {

    public NumberPickerBack(Context context) {
        super(context);
    }

    public NumberPickerBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyPickerColors() {
        setDividerColor(getResources().getColor(R.color.orange_light));
        styleText(getResources().getColor(R.color.gray_dark), 16);
    }
}
