/*
 * RecyclerView decoration that reserves a gap after each item and paints a divider into that gap.
 * getItemOffsets adds dividerSize below items in a vertical list or to their right in a horizontal
 * one, and onDraw paints bars over those gaps. What is painted depends on the constructor. It can
 * be the theme's listDivider drawable, or that drawable with a solid colour fill drawn over it.
 * With the size-only constructor nothing is painted and the gap stays blank.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Set only by the four-argument constructor; null means no colour fill.
     */
    private Paint paint;
    /**
     * Taken from the theme's listDivider; null when the size-only constructor is used.
     */
    private Drawable divider;
    private int dividerSize = 1;//分割线尺寸
    private int orientation = RecyclerView.VERTICAL;//列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL

    /**
     * Leaves orientation vertical and both divider and paint null, so only spacing is applied.
     */
    public DividerItemDecoration(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    /**
     * @param context     上下文
     * @param orientation 列表方向
     */
    public DividerItemDecoration(Context context, int orientation) {
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // dividerSize keeps its default of 1 here; only the four-argument constructor changes it.
        final TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerColor, int dividerSize) {
        // Runs the orientation check and loads the theme drawable first, so both the drawable and
        // this paint fill the same bounds, with the paint drawn last.
        this(context, orientation);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
        this.dividerSize = dividerSize;
    }

    /**
     * 设置item的偏移量即在哪里绘制分割线
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The helper names describe the line shape: a vertical list gets horizontal lines under
        // its items.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // The loop stops one short of the visible child count, so the last visible item gets no
        // line, though getItemOffsets still reserves its gap.
        final int childNum = parent.getChildCount() - 1;
        for (int i = 0; i < childNum; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child bottom of 200 with bottomMargin 8 and dividerSize 2 gives a bar
            // from y 208 to 210. In a 1080-wide list with 16 padding on each side, the bar spans x
            // 16 to 1064.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        // Unlike drawHorizontal, every visible child, the last included, gets a line on its right.
        final int childNum = parent.getChildCount();
        for (int i = 0; i < childNum; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
