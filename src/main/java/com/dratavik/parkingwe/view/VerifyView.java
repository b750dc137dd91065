/*
 * Each onDraw picks every position and colour anew. So refresh, or any other redraw, yields a
 * fresh random picture of the same characters. Noise lines are drawn first, then the characters
 * over them. setCheckNum only stores the array, so the caller should call refresh afterwards to
 * show it.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dratavik.parkingwe.util.RandomUtils;

/**
 * Draws an image code: the given characters at jittered heights over a few noise lines.
 * refresh() draws the layout anew.
 */
public class VerifyView extends View {

    /**
     * Noise lines drawn on every frame.
     */
    private static final int LINE_COUNT = 4;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One entry is drawn per cell; null or empty draws only the noise lines.
     */
    private String[] checkNum;

    public VerifyView(Context context) {
        this(context, null);
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(26 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setFakeBoldText(true);
        linePaint.setStrokeWidth(1.5f * density);
        setBackgroundColor(Color.rgb(238, 238, 238));
    }

    public void setCheckNum(String[] checkNum) {
        this.checkNum = checkNum;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Preferred size is 120 by 45dp, and the parent's spec may override it.
        setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
                resolveSize((int) (45 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < LINE_COUNT; i++) {
            // Index 0 is used as x and index 1 as y.
            int[] start = RandomUtils.randomPair(height, width);
            int[] end = RandomUtils.randomPair(height, width);
            linePaint.setColor(randomColor());
            canvas.drawLine(start[0], start[1], end[0], end[1], linePaint);
        }
        if (checkNum == null || checkNum.length == 0) {
            return;
        }
        // Splits the width into length+1 cells and starts each character half a cell in, leaving
        // room on the right. Example: width 360 and 4 characters give cells of 72 and x at 36,
        // 108, 180 and 252.
        float cell = width / (float) (checkNum.length + 1);
        float bottom = height - textPaint.descent();
        for (int i = 0; i < checkNum.length; i++) {
            textPaint.setColor(randomColor());
            // Capped at height minus descent, so the lowest part of a glyph stays inside the view.
            float baseline = Math.min(RandomUtils.randomAtLeast30(height), bottom);
            canvas.drawText(checkNum[i], cell * (i + 0.5f), baseline, textPaint);
        }
    }

    private static int randomColor() {
        // Each channel stays below 160, so lines and text never fade into the light grey
        // background.
        return Color.rgb((int) (Math.random() * 160), (int) (Math.random() * 160), (int) (Math.random() * 160));
    }
}
