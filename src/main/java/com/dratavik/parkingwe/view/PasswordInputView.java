package com.dratavik.parkingwe.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dratavik.parkingwe.util.RandomUtils;

/**
 * Single-line field for the image code; it takes as many characters as the code has.
 */
public class PasswordInputView extends EditText {

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setSingleLine();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(RandomUtils.CODE_LENGTH)});
    }
}
