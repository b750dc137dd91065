// Stand-in for the indoor map SDK's layer access (com.norbetor.android): one location layer and one
// image layer per floor, made on first use.
package com.norbetor.android.map.layer;

import java.util.HashMap;
import java.util.Map;

public class FMLayerProxy {

    private final FMLocationLayer locationLayer = new FMLocationLayer();
    private final Map<Integer, FMImageLayer> imageLayers = new HashMap<Integer, FMImageLayer>();

    public FMLocationLayer getFMLocationLayer() {
        return locationLayer;
    }

    public FMImageLayer getFMImageLayer(int groupId) {
        FMImageLayer layer = imageLayers.get(groupId);
        if (layer == null) {
            layer = new FMImageLayer(groupId);
            imageLayers.put(groupId, layer);
        }
        return layer;
    }
}
