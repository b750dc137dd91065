/*
 * Scrolls the listener's view to the activity's scrollTargetX and scrollTargetY as they are when
 * it runs, not when it is posted; onZoomToMax posts it so the scroll follows layout of the resized
 * map.
 */
package com.dratavik.parkingwe.activity;

class ScrollToTargetTask implements Runnable {

    private final SeatScrollListener scrollListener;

    ScrollToTargetTask(SeatScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        this.scrollListener.scrollView.scrollTo(this.scrollListener.activity.scrollTargetX, this.scrollListener.activity.scrollTargetY);
    }
}
