/*
 * Turns HVScrollView gestures into zoom, scroll and thumbnail updates for ReserveSeatActivity,
 * reading and writing its fields directly. onScroll grows or shrinks the map between base and
 * maximum size, and onZoomToMax jumps to maximum size around the touch point. Both zoom paths
 * change the map's layout params and then call resizeSeatViews so the seats follow.
 * onScrollPositionChanged records the scroll offset and moves the thumbnail border to match.
 */
package com.dratavik.parkingwe.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratavik.parkingwe.view.HVScrollView;

class SeatScrollListener implements HVScrollView.OnScrollListener {

    final ReserveSeatActivity activity;
    final ImageView mapImage;
    final HVScrollView scrollView;
    final RelativeLayout seatLayout;

    SeatScrollListener(ReserveSeatActivity activity, ImageView mapImage
            , HVScrollView hvScrollView, RelativeLayout childView) {
        this.activity = activity;
        this.mapImage = mapImage;
        this.scrollView = hvScrollView;
        this.seatLayout = childView;
    }

    @Override
    public void onScroll(final float scrollX, final float scrollY, float oldX, float oldY, final boolean isFirstPoint) {
        // The map's layout params are changed in place; resizeSeatViews later reads this same
        // object.
        ViewGroup.LayoutParams mapParams = mapImage.getLayoutParams();
        ViewGroup.LayoutParams borderParams = activity.borderView.getLayoutParams();

        int mapWidth = mapParams.width; // current map width
        if (mapWidth <= activity.maxWidth) {
            final int zoomRate = 5; // the speed of gesture zoom
            // The difference between oldX and oldY sets the zoom direction and speed; a positive
            // value grows the map.
            float delta = oldX - oldY;
            // Differences of 10 or less change nothing.
            if (Math.abs(delta) > 10) {
                // Example: delta 20 at width 2160 gives 20 * 5 + 2160 = 2260 px. The delta is cut
                // to an int before scaling, and the height follows the canvas ratio.
                int newWidth = (int) delta * zoomRate + mapWidth;
                int newHeight = (int) (1.0f * newWidth / activity.canvasWidth * activity.canvasHeight);

                // Width and height are clamped separately to the base and maximum sizes.
                if (newWidth < activity.baseWidth) {
                    mapParams.width = activity.baseWidth;
                } else if (newWidth > activity.maxWidth) {
                    mapParams.width = activity.maxWidth;
                } else {
                    mapParams.width = newWidth;
                }

                if (newHeight < activity.baseHeight) {
                    mapParams.height = activity.baseHeight;
                } else if (newHeight > activity.maxHeight) {
                    mapParams.height = activity.maxHeight;
                } else {
                    mapParams.height = newHeight;
                }
                //对应缩略图中白色框的宽度
                String targetWidth = "" + (int) (1.0f * scrollView.getWidth() / mapParams.width * (activity.baseWidth / 3));
                borderParams.width = Integer.valueOf(targetWidth);
                //对应缩略图中白色框的高度
                if (mapParams.height < scrollView.getHeight()) {
                    String targetHeight = String.valueOf(activity.baseHeight / 3);
                    borderParams.height = Integer.valueOf(targetHeight);
                } else {
                    String targetHeight = "" + (int) (1.0f * scrollView.getHeight() / mapParams.height * (activity.baseHeight / 3));
                    borderParams.height = Integer.valueOf(targetHeight);
                }
                activity.borderView.setLayoutParams(borderParams);

                // At full size, a further zoom-in skips both the scroll and the seat resize.
                if (mapWidth == activity.maxWidth && delta > 0) {
                    return;
                }

                if (delta > 0) {
                    // The focus is captured once per gesture, at its first point, in coordinates
                    // of the new width.
                    if (isFirstPoint) {
                        activity.scaledX = 1.0f * (activity.touchX + scrollX) / mapWidth * mapParams.width;
                        activity.scaledWidth = mapParams.width;
                    }
                    // Snaps to one of three anchors: a focus in the left third scrolls to 25% of
                    // the width, one in the right third to 75%, and anything else to the middle.
                    // Vertically the view always centres.
                    if (activity.scaledX < activity.scaledWidth / 3.0f) {
                        activity.scrollTargetX = (int) (0.25 * mapParams.width);
                    } else if (activity.scaledX > activity.scaledWidth / 1.5) {
                        activity.scrollTargetX = (int) (0.75 * mapParams.width);
                    } else {
                        activity.scrollTargetX = (mapParams.width / 2);
                    }
                    activity.scrollTargetY = (mapParams.height / 2);
                    // Subtracting half the base size puts the anchor at the centre of the
                    // viewport.
                    scrollView.scrollTo(activity.scrollTargetX - activity.baseWidth / 2
                            , activity.scrollTargetY - activity.baseHeight / 2);
                }
                // Runs for both zoom directions so the seats follow the new map size.
                activity.resizeSeatViews(mapImage, seatLayout);
            }
        }
    }//onScroll

    @Override
    public void onScrollPositionChanged(int x, int y) {
        // Saved for the zoom paths, which use it as the current scroll offset.
        activity.touchX = x;
        activity.touchY = y;
        ViewGroup.LayoutParams mapParams = mapImage.getLayoutParams();
        // Places the border at the scroll offset's share of the map size, at thumbnail scale; e.g.
        // x 1080 on a 2160 px map puts it at 180.
        activity.borderView.setX(1.0f * x / mapParams.width * (activity.baseWidth / 3));
        activity.borderView.setY(1.0f * y / mapParams.height * (activity.baseHeight / 3));

        if (View.GONE == activity.thumbnailView.getVisibility()) {
            activity.thumbnailView.setVisibility(View.VISIBLE);
            activity.borderView.setVisibility(View.VISIBLE);
            activity.handler.postDelayed(activity.hideThumbnailTask, 2000);
        }
    }//onScrollPositionChanged

    @Override
    public void onZoomToMax(float dx, float dy) {
        ViewGroup.LayoutParams mapParams = mapImage.getLayoutParams();
        ViewGroup.LayoutParams borderParams = activity.borderView.getLayoutParams();

        // Does nothing once the map is at full size.
        if (mapParams.width < activity.maxWidth) {
            // Maps the touch point onto the full-size map and subtracts half the base size to
            // centre it, e.g. (540 + 0) / 1080 * 6720 - 540 = 2820.
            activity.scrollTargetX = (int) (1.0f * (activity.touchX + dx) / mapParams.width * (activity.maxWidth) - activity.baseWidth / 2);
            activity.scrollTargetY = (int) (1.0f * (activity.touchY + dy) / mapParams.height * (activity.maxHeight) - activity.baseHeight / 2);
            mapParams.width = activity.maxWidth;  //position map to the same center point
            mapParams.height = activity.maxHeight;

            borderParams.width = (int) (1.0f * scrollView.getWidth() / activity.maxWidth * (activity.baseWidth / 3));
            borderParams.height = (int) (1.0f * scrollView.getHeight() / activity.maxHeight * (activity.baseHeight / 3));
            activity.borderView.setLayoutParams(borderParams);

            mapImage.setLayoutParams(mapParams);
            activity.resizeSeatViews(mapImage, seatLayout);

            // Posted so the scroll runs after the new sizes are laid out.
            scrollView.post(new ScrollToTargetTask(this));

            if (View.GONE == activity.thumbnailView.getVisibility()) {
                // Before a hidden thumbnail is shown, the border is placed where the pending
                // scroll will end.
                activity.borderView.setX(1.0f * activity.scrollTargetX / activity.maxWidth * (activity.baseWidth / 3));
                activity.borderView.setY(1.0f * activity.scrollTargetY / activity.maxHeight * (activity.baseHeight / 3));
                activity.borderView.setVisibility(View.VISIBLE);
                activity.thumbnailView.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(activity.hideThumbnailTask, 2000);
            }
        }
    }//onZoomToMax
}
