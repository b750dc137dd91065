/*
 * Scrolls one child freely in both directions and clamps every scroll position to the child's
 * extent. onInterceptTouchEvent takes the touch stream from children once a finger passes the
 * touch slop, a second finger lands, or a fling is still running. onTouchEvent then drags with
 * scrollBy, flings through the OverScroller that computeScroll advances each frame, and turns
 * two-finger span changes into pinch steps for the listener. The two handlers share lastX, lastY,
 * dragging and pinching.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its single child both ways. A one-finger drag or fling scrolls; a two-finger pinch and
 * a double tap are passed to the OnScrollListener, which resizes the content itself.
 */
public class HVScrollView extends FrameLayout {

    /** Span change in pixels a pinch must make before it is reported again. */
    private static final int PINCH_STEP = 10;

    /**
     * Only flings run through it; computeScroll copies its position into scrollTo on each frame.
     */
    private OverScroller scroller;
    private GestureDetector gestureDetector;
    private VelocityTracker velocityTracker;
    private OnScrollListener listener;
    /**
     * These three values come from ViewConfiguration, so they scale with screen density.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Last finger position, written by both touch handlers. Each drag step scrolls by the
     * difference from this position.
     */
    private float lastX, lastY;
    private boolean dragging;
    private boolean pinching;
    /**
     * True from the start of a pinch until its first reported step, and passed to the listener as
     * isFirstPoint.
     */
    private boolean firstPinchPoint;
    /**
     * Holds the span at the last reported step, not at the last event, so small changes add up:
     * from 200, moves to 205 and 209 report nothing, 211 is reported and becomes the new base.
     */
    private float pinchSpan;

    public HVScrollView(Context context) {
        this(context, null);
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onZoomToMax(e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /** The child takes its own size, or as much as its content needs, in both directions. */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // The parent specs are ignored. An explicit size in the child's layout params is used
        // exactly, while MATCH_PARENT or WRAP_CONTENT become unspecified, so the child measures to
        // its content and may be larger than this view.
        child.measure(unbounded(child.getLayoutParams().width), unbounded(child.getLayoutParams().height));
    }

    private static int unbounded(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures its children through this method, so routing it to measureChild
        // makes the unbounded rule apply. Margins are not counted.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    private int maxScrollX() {
        // The scroll range is how far the child overhangs this view: a 1500 px child in a 1080 px
        // view allows 420, and a smaller child allows 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private int maxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and fling steps also pass through here, so every position stays in range: with
        // a range of 420, scrollTo(500, -20) lands at (420, 0).
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // The listener hears every position change, whether it comes from a drag, a fling or a
            // direct scrollTo.
            listener.onScrollPositionChanged(l, t);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling has ended. Until then, each frame
        // scrolls and schedules the next call.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A down during a fling takes the stream at once, so onTouchEvent can stop the
                // fling instead of a child receiving the tap.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger always takes the stream, so the pinch reaches onTouchEvent.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Passing the slop on either axis starts the drag. Resetting the position here
                // keeps the first scroll from jumping by the slop distance.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this returns true, the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here so double taps count on the seats as well as on the map.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Putting a finger down stops a running fling where it is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the current pinch
                // running.
                if (ev.getPointerCount() == 2) {
                    pinching = true;
                    firstPinchPoint = true;
                    pinchSpan = span(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Also starts a pinch when two pointers appear in a move event with no handled
                // pointer-down before it.
                if (!pinching && ev.getPointerCount() >= 2) {
                    pinching = true;
                    firstPinchPoint = true;
                    pinchSpan = span(ev);
                } else if (pinching && ev.getPointerCount() >= 2) {
                    float newSpan = span(ev);
                    if (Math.abs(newSpan - pinchSpan) > PINCH_STEP) {
                        if (listener != null) {
                            // The focus is the midpoint of the first two pointers.
                            listener.onScroll((ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2,
                                    newSpan, pinchSpan, firstPinchPoint);
                        }
                        firstPinchPoint = false;
                        pinchSpan = newSpan;
                    }
                } else if (!pinching) {
                    float x = ev.getX();
                    float y = ev.getY();
                    // Content follows the finger: moving it 30 px right lowers scrollX by 30.
                    // Fractions are truncated on each step.
                    scrollBy((int) (lastX - x), (int) (lastY - y));
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger being lifted, so a count of 2 means
                // one finger remains. The pinch ends and dragging continues from the remaining
                // finger without a jump. With three fingers down, lifting one keeps the pinch
                // going.
                if (ev.getPointerCount() <= 2) {
                    pinching = false;
                    int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                    lastX = ev.getX(remaining);
                    lastY = ev.getY(remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!pinching) {
                    // Velocity is measured in pixels per second and capped at the maximum. It is
                    // negated for the fling because scrolling runs opposite to the finger, and the
                    // fling is bounded by the scroll range.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always returning true keeps every later event of the gesture coming to this view.
        return true;
    }

    private static float span(MotionEvent ev) {
        // Distance between the first two pointers: fingers at (0, 0) and (30, 40) give 50.
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public interface OnScrollListener {
        /**
         * A pinch step: the focus point in view coordinates, the new and the previous finger
         * span, and whether this is the first step of the gesture.
         */
        void onScroll(float focusX, float focusY, float newSpan, float oldSpan, boolean isFirstPoint);

        void onScrollPositionChanged(int x, int y);

        /** A double tap at this point in view coordinates. */
        void onZoomToMax(float x, float y);
    }
}
