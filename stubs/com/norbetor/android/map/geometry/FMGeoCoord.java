// Stand-in for the indoor map SDK's floor coordinate (com.norbetor.android): a map coordinate on
// one floor (group).
package com.norbetor.android.map.geometry;

public class FMGeoCoord {

    private final int groupId;
    private final FMMapCoord coord;

    public FMGeoCoord(int groupId, FMMapCoord coord) {
        this.groupId = groupId;
        this.coord = coord;
    }

    public int getGroupId() {
        return groupId;
    }

    public FMMapCoord getCoord() {
        return coord;
    }

    @Override
    public String toString() {
        return groupId + ":" + coord;
    }
}
