/*
 * Draws LENGTH bordered boxes in a row and fills them from a string buffer that callers change
 * through addCode, deleteLast and clear. Each change triggers a redraw. onMeasure asks for square
 * 45 dp boxes, but onDraw divides whatever width it gets into equal boxes. Each entered position
 * shows a dot or, in plain-code mode, its character. The finish listener fires when an addCode
 * call brings the buffer to exactly LENGTH.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dratavik.parkingwe.R;

/**
 * Six boxes filled by an on-screen keypad. Entries show as dots, or as the digits themselves in
 * plain-code mode; the listener gets the whole entry once the last box is filled.
 */
public class PasswordView extends View {

    /**
     * Sets the number of boxes drawn, the measured width and the length that completes the entry.
     */
    private static final int LENGTH = 6;

    private final StringBuilder code = new StringBuilder();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private boolean plainCode = false;
    private OnFinishListener finishListener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The border is one density-independent pixel wide. The text size of 20 uses
        // scaledDensity, so it follows the user's font scale.
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(getResources().getColor(R.color.gray_light));
        textPaint.setColor(getResources().getColor(R.color.gray_dark));
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public void setPlainCode(boolean plainCode) {
        this.plainCode = plainCode;
        invalidate();
    }

    /** Adds one character; ignored once all boxes are filled. */
    public void addCode(String c) {
        if (code.length() >= LENGTH) {
            return;
        }
        code.append(c);
        invalidate();
        // Further adds are ignored at full length, so the listener fires once per fill. After
        // deleteLast and another add, it fires again with the new entry.
        if (code.length() == LENGTH && finishListener != null) {
            finishListener.onFinish(code.toString());
        }
    }

    public void deleteLast() {
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            invalidate();
        }
    }

    public void clear() {
        // Clearing does not notify the finish listener.
        code.setLength(0);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2, a box is 90 px, so the desired width is 540 px plus padding. resolveSize
        // keeps this within an AT_MOST limit and gives way to an EXACTLY spec.
        int boxSize = (int) (45 * getResources().getDisplayMetrics().density);
        int width = resolveSize(boxSize * LENGTH + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(boxSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Boxes stretch to the actual width, so they stay square only when the view gets the size
        // it asked for.
        float boxWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) LENGTH;
        float boxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Insetting by half the stroke keeps each border inside its slot: with a 2 px stroke and
        // 90 px slots, the first box spans x from 1 to 89.
        float half = borderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < LENGTH; i++) {
            box.set(left + i * boxWidth + half, top + half, left + (i + 1) * boxWidth - half, top + boxHeight - half);
            canvas.drawRect(box, borderPaint);
            if (i < code.length()) {
                if (plainCode) {
                    Paint.FontMetrics metrics = textPaint.getFontMetrics();
                    // Ascent is negative, so subtracting half of ascent plus descent puts the
                    // glyph's vertical middle on the box centre.
                    canvas.drawText(code.substring(i, i + 1), box.centerX(),
                            box.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
                } else {
                    // The dot radius is an eighth of the box height, which is 11.25 px for a 90 px
                    // box. It is drawn with the text paint's default fill style.
                    canvas.drawCircle(box.centerX(), box.centerY(), boxHeight / 8, textPaint);
                }
            }
        }
    }

    public interface OnFinishListener {
        void onFinish(String code);
    }
}
