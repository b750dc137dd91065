/*
 * Draws 26 letters in equal horizontal bands. The touch position maps to a band index by
 * proportion, and the index is clamped to the letter range. touchedIndex is the state shared
 * between onTouchEvent and onDraw. The touch handler sets it, and onDraw paints that letter in a
 * highlight colour. The listener and tip view hear about a letter only when the finger enters a
 * new band. Lifting or cancelling clears the highlight and hides the tip.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

/**
 * Vertical A–Z index. Touching or sliding over it reports the letter under the finger and shows
 * it in the tip TextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * Order matters: a letter's index is its band from the top.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no finger down; no letter is highlighted then.
     */
    private int touchedIndex = -1;
    private TextView tipView;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView tipView) {
        this.tipView = tipView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred width is 24dp, and the parent's measure spec may override it.
        int width = resolveSize((int) (24 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        // Gives each letter 1.5 times the text height. Example: 12sp at scaledDensity 2 gives 24px
        // text, so 36px per letter and 936px in total.
        int height = resolveSize((int) (paint.getTextSize() * 1.5f * LETTERS.length), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == touchedIndex ? R.color.orange_light : R.color.gray_dark));
            // Centres the glyph in its band: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline down to the visual middle.
            float baseline = cellHeight * i + cellHeight / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps Y to a band by proportion. Example: height 936, y 500 gives 500/936*26 = 13.9, so
        // index 13, "N".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps drags above or below the view to A or Z.
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 makes the next touch on the same letter report again.
                touchedIndex = -1;
                if (tipView != null) {
                    tipView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Listener and tip fire only when the band changes, not on every move event within
                // it.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (tipView != null) {
                        tipView.setText(LETTERS[index]);
                        tipView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the whole gesture, including moves and the up, coming to
        // this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
