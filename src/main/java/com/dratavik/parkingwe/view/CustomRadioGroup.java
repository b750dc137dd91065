/*
 * Gives single-choice behaviour to radio buttons nested in any layout inside this LinearLayout.
 * Each added child is searched recursively, and its radio buttons get one shared listener. When a
 * button becomes checked, that listener walks the whole tree unchecking the others, then reports
 * the checked button's id to the CheckedIdListener.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * LinearLayout that treats every RadioButton below it, at any depth, as one group: checking one
 * unchecks the others.
 */
public class CustomRadioGroup extends LinearLayout {

    /**
     * Set while uncheckOthers runs, so the check changes it causes do not start another pass.
     */
    private boolean updating = false;
    private CheckedIdListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecking events are ignored, so only the newly checked button drives a pass and
            // the listener hears one id per choice.
            if (updating || !isChecked) {
                return;
            }
            updating = true;
            uncheckOthers(CustomRadioGroup.this, button);
            updating = false;
            if (listener != null) {
                listener.onCheckedIdChanged(CustomRadioGroup.this, button.getId());
            }
        }
    };

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Inflation and the other addView overloads reach this overload, so buttons declared in
        // XML get bound. Only buttons inside the child at this moment are bound.
        super.addView(child, index, params);
        bindButtons(child);
    }

    public void setOnCheckedChangeListener(CheckedIdListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        // findViewById also searches nested layouts. An id that is missing or not a radio button
        // does nothing. Checking a button goes through the shared listener, so the others are
        // cleared and the listener is told.
        View view = findViewById(id);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindButtons(group.getChildAt(i));
            }
        }
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton) {
            // The checked button is recognised by reference, not by id.
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }

    public interface CheckedIdListener {
        void onCheckedIdChanged(CustomRadioGroup group, int checkedId);
    }
}
