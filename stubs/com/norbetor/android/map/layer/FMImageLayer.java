// Stand-in for the indoor map SDK's picture marker layer of one floor (com.norbetor.android).
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMImageMarker;

import java.util.ArrayList;
import java.util.List;

public class FMImageLayer {

    private final int groupId;
    private final List<FMImageMarker> markers = new ArrayList<FMImageMarker>();

    FMImageLayer(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void addMarker(FMImageMarker marker) {
        markers.add(marker);
    }

    public List<FMImageMarker> getMarkers() {
        return markers;
    }
}
