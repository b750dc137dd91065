/*
 * Adds nothing to SideBar except its two constructors. LetterTouchListener is a city-list name for
 * SideBar's letter listener, and it declares no extra methods.
 */
package com.dratavik.parkingwe.logic.citylist;

import android.content.Context;
import android.util.AttributeSet;

import com.dratavik.parkingwe.view.SideBar;

/**
 * The A–Z index beside the city list.
 */
public class LetterListView extends SideBar {

    public LetterListView(Context context) {
        super(context);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LetterTouchListener extends SideBar.OnTouchingLetterChangedListener {
    }
}
