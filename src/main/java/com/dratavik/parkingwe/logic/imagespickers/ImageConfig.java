/*
 * Image-picker options produced by a fluent Builder. Callers chain setters on the Builder, may
 * attach a grid of picked images to a parent view, and then call build(), whose constructor copies
 * every option and creates the save directory. The picker activity reads these options, and the
 * adapter stored as the callback receives the final selection.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageConfig {
    private boolean showCamera;
    private int maxCount;
    private boolean multiSelect;
    /**
     * The list is shared by reference with the Builder and with whoever passed it to
     * setSelectedPaths, which stores it without copying. Paths the picker adds therefore also
     * appear in the caller's list.
     */
    private ArrayList<String> selectedPaths;
    private boolean crop;
    private int aspectX,aspectY,outputX,outputY;
    private String savePath;
    private int requestCode;
    private int titleBarColor,titleTextColor;
    private int buttonColor,statusColor;
    private boolean showPreview;
    /**
     * The picker activity hands the final selection and the image loader to this adapter when it
     * returns a result.
     */
    private ImageGridAdapter callback;
    private ImageLoader imageLoader;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public ImageGridAdapter getCallback() {
        return callback;
    }

    public String getSavePath() {
        return savePath;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getStatusColor() {
        return statusColor;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public boolean isCrop() {
        return crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * This constructor is reachable only through Builder.build(). Copying the fields means later
     * Builder changes do not alter this instance, although the selected-paths list object is still
     * shared. Creating the save directory here makes every build() touch the file system.
     */
    private ImageConfig(Builder builder){
        this.maxCount = builder.maxCount;
        this.multiSelect = builder.multiSelect;
        this.imageLoader = builder.imageLoader;
        this.showCamera = builder.showCamera;
        this.selectedPaths = builder.selectedPaths;
        this.savePath = builder.savePath;
        this.crop=builder.crop;
        this.aspectX= builder.aspectX;
        this.aspectY=builder.aspectY;
        this.outputX=builder.outputX;
        this.outputY=builder.outputY;
        this.requestCode = builder.requestCode;
        this.titleBarColor = builder.titleBarColor;
        this.titleTextColor = builder.titleTextColor;
        this.buttonColor = builder.buttonColor;
        this.statusColor = builder.statusColor;
        this.showPreview = builder.showPreview;
        this.callback = builder.callback;
        ImageFileUtils.createSaveDirectory(savePath);
    }

    /**
     * These defaults apply to every option that is not set: camera shown, up to 9 images, single
     * selection, no cropping, a 1:1 crop box with 500 by 500 output, request code 1002, opaque
     * black title bar and status colors with white text and buttons, and preview on.
     */
    public static class Builder implements Serializable {
        private boolean showCamera = true;
        private int maxCount = 9;
        private boolean multiSelect = false;
        private boolean crop = false;
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 500;
        private int outputY = 500;
        private int requestCode = 1002;
        private String savePath = "/temp/pictures";
        private int titleBarColor=0xFF000000,titleTextColor=0xFFFFFFFF;
        private int buttonColor=0xFFFFFFFF,statusColor=0xFF000000;
        private ImageGridAdapter callback;
        private ImageLoader imageLoader;
        private ArrayList<String> selectedPaths = new ArrayList<>();
        private boolean showPreview = true;

        public Builder(ImageLoader imageLoader){
            this.imageLoader = imageLoader;
        }

        public Builder multiSelect() {
            this.multiSelect = true;
            return this;
        }

        public Builder setStatusColor(int color) {
            this.statusColor = color;
            return this;
        }

        public Builder setTitleBarColor(int color) {
            this.titleBarColor = color;
            return this;
        }

        public Builder setButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            this.titleTextColor = color;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder showCamera() {
            this.showCamera = true;
            return this;
        }

        /**
         * 图片的最大选择数量
         */
        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * 默认选择集
         */
        public Builder setSelectedPaths(ArrayList<String> selected) {
            this.selectedPaths = selected;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * @description 在父布局中创建或复用显示图片的网格
         */
        public Builder setupGridView(final ViewGroup parent, int columnNum, final boolean simpleStyle, View propertyView) {
            // A new grid is built only when the parent is empty. Otherwise the first child is
            // taken to be an earlier GridViewForScrollView and its adapter is reused, so repeated
            // calls on the same parent do not stack grids.
            if (parent.getChildCount() == 0) {
                final GridViewForScrollView gridView = new GridViewForScrollView(parent.getContext());
                gridView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The simple style uses 10 dp gaps between cells and the other style uses 15 dp,
                // each converted to pixels.
                if (simpleStyle) {
                    gridView.setHorizontalSpacing(ImageUtils.dpToPx(parent.getContext(), 10));
                    gridView.setVerticalSpacing(ImageUtils.dpToPx(parent.getContext(), 10));
                } else {
                    gridView.setHorizontalSpacing(ImageUtils.dpToPx(parent.getContext(), 15));
                    gridView.setVerticalSpacing(ImageUtils.dpToPx(parent.getContext(), 15));
                }
                gridView.setNumColumns(columnNum);
                // Columns stretch to share the leftover width, so the cells fill the row.
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                // Storing the adapter in the builder's callback field makes a later build() hand
                // it to the picker as its result callback.
                callback = new ImageGridAdapter(parent, simpleStyle, propertyView,
                        new ImageGridAdapter.OnSelectionChangedListener() {
                            @Override
                            public void onSelectionChanged(int selectionCount) {
                                // Each selection change builds a new ImageConfig from this
                                // builder, which runs the save-directory creation again, and
                                // points that config's paths at the builder's list.
                                ImageConfig.Builder.this.build().selectedPaths = selectedPaths;
                                // While the adapter reports four or fewer items, the grid is
                                // forced to four columns whatever columnNum was. For example, with
                                // columnNum 3 and two images it switches to 4 columns.
                                if (callback.getCount() <= 4) {
                                    gridView.setNumColumns(4);
                                }
                            }
                        });
                gridView.setAdapter(callback);
                parent.addView(gridView);
            } else {
                final GridViewForScrollView gridView = (GridViewForScrollView) parent.getChildAt(0);
                // The reused grid still takes the new column count, and the builder picks up the
                // grid's existing adapter as its callback.
                gridView.setNumColumns(columnNum);
                callback = (ImageGridAdapter) gridView.getAdapter();
            }
            return this;
        }

    }

}
