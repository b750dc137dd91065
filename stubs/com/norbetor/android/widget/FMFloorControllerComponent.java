// Stand-in for the indoor map SDK's floor switcher (com.norbetor.android): a real view with a
// single/multi floor toggle and one row per floor (top floor first), at most maxItemCount rows
// visible; taps go to the listener.
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbetor.android.map.FMMapInfo;

import java.util.ArrayList;
import java.util.List;

public class FMFloorControllerComponent extends LinearLayout {

    public enum FMFloorMode {
        SINGLE,
        MULTI
    }

    public static class FloorData {

        private final int groupId;
        private final String floorName;

        FloorData(int groupId, String floorName) {
            this.groupId = groupId;
            this.floorName = floorName;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getFloorName() {
            return floorName;
        }
    }

    public interface OnFMFloorControllerComponentListener {

        boolean onItemSelected(int groupId, String floorName);

        void onSwitchFloorMode(View view, FMFloorMode mode);
    }

    private final List<FloorData> floors = new ArrayList<FloorData>();
    private final List<TextView> rows = new ArrayList<TextView>();
    private final TextView modeButton;
    private final ScrollView scrollView;
    private final LinearLayout rowLayout;
    private final int itemSize;
    private OnFMFloorControllerComponentListener listener;
    private FMFloorMode floorMode = FMFloorMode.SINGLE;
    private int maxItemCount = 5;
    private int selectedPosition = -1;

    public FMFloorControllerComponent(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        itemSize = (int) (36 * context.getResources().getDisplayMetrics().density);

        modeButton = new TextView(context);
        modeButton.setGravity(Gravity.CENTER);
        modeButton.setTextColor(Color.parseColor("#666666"));
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                floorMode = floorMode == FMFloorMode.SINGLE ? FMFloorMode.MULTI : FMFloorMode.SINGLE;
                updateModeButton();
                if (listener != null) {
                    listener.onSwitchFloorMode(FMFloorControllerComponent.this, floorMode);
                }
            }
        });
        addView(modeButton, new LayoutParams(itemSize, itemSize));

        scrollView = new ScrollView(context);
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(VERTICAL);
        scrollView.addView(rowLayout);
        addView(scrollView, new LayoutParams(itemSize, 0));
        updateModeButton();
    }

    public void setMaxItemCount(int count) {
        maxItemCount = Math.max(1, count);
        updateHeight();
    }

    public void setOnFMFloorControllerComponentListener(OnFMFloorControllerComponentListener listener) {
        this.listener = listener;
    }

    public void setFloorMode(FMFloorMode mode) {
        floorMode = mode;
        updateModeButton();
    }

    public FMFloorMode getFloorMode() {
        return floorMode;
    }

    /** One row per floor of the map, highest group first; the focused group is selected. */
    public void setFloorDataFromFMMapInfo(FMMapInfo info, int focusGroupId) {
        floors.clear();
        rows.clear();
        rowLayout.removeAllViews();
        if (info == null) {
            updateHeight();
            return;
        }
        int[] groupIds = info.getGroupIds();
        for (int i = groupIds.length - 1; i >= 0; i--) {
            final FloorData floor = new FloorData(groupIds[i], info.getGroupName(groupIds[i]));
            final int position = floors.size();
            floors.add(floor);
            TextView row = new TextView(getContext());
            row.setText(floor.getFloorName());
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null || listener.onItemSelected(floor.getGroupId(), floor.getFloorName())) {
                        setSelected(position);
                    }
                }
            });
            rows.add(row);
            rowLayout.addView(row, new LayoutParams(itemSize, itemSize));
        }
        int selected = -1;
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getGroupId() == focusGroupId) {
                selected = i;
            }
        }
        updateHeight();
        setSelected(selected);
    }

    public void setSelected(int position) {
        selectedPosition = position;
        for (int i = 0; i < rows.size(); i++) {
            boolean selected = i == position;
            rows.get(i).setSelected(selected);
            rows.get(i).setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
            rows.get(i).setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public FloorData getFloorData(int position) {
        return floors.get(position);
    }

    public int getFloorCount() {
        return floors.size();
    }

    private void updateModeButton() {
        modeButton.setText(floorMode == FMFloorMode.SINGLE ? "单层" : "多层");
    }

    private void updateHeight() {
        LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
        params.height = itemSize * Math.min(maxItemCount, floors.size());
        scrollView.setLayoutParams(params);
    }
}
