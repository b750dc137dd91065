// Stand-in for the indoor map SDK's map data (com.norbetor.android): the maps this stand-in can open, by
// map id, as floor names from the lowest floor up. Tests may add maps with put.
package com.norbetor.android.map;

import java.util.HashMap;
import java.util.Map;

public final class FMMapStore {

    private static final Map<String, String[]> maps = new HashMap<String, String[]>();

    static {
        maps.put("1435157651639685121", new String[] { "B2", "B1", "F1", "F2", "F3" });
    }

    private FMMapStore() {
    }

    public static synchronized void put(String mapId, String... floorNames) {
        maps.put(mapId, floorNames.clone());
    }

    static synchronized String[] getFloors(String mapId) {
        return maps.get(mapId);
    }
}
