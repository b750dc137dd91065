// Stand-in for the indoor map SDK's layer of "you are here" markers (com.norbetor.android).
package com.norbetor.android.map.layer;

import com.norbetor.android.map.marker.FMLocationMarker;

import java.util.ArrayList;
import java.util.List;

public class FMLocationLayer {

    private final List<FMLocationMarker> markers = new ArrayList<FMLocationMarker>();

    FMLocationLayer() {
    }

    public void addMarker(FMLocationMarker marker) {
        markers.add(marker);
    }

    public List<FMLocationMarker> getMarkers() {
        return markers;
    }
}
