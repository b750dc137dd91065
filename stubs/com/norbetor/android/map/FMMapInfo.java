// Stand-in for the indoor map SDK's map description (com.norbetor.android): the floors (groups) of
// an opened map, group ids 1..n from the lowest floor up.
package com.norbetor.android.map;

public final class FMMapInfo {

    private final String mapId;
    private final String[] groupNames;

    FMMapInfo(String mapId, String[] groupNames) {
        this.mapId = mapId;
        this.groupNames = groupNames.clone();
    }

    public String getMapId() {
        return mapId;
    }

    public int getGroupSize() {
        return groupNames.length;
    }

    public boolean hasGroup(int groupId) {
        return groupId >= 1 && groupId <= groupNames.length;
    }

    public int[] getGroupIds() {
        int[] ids = new int[groupNames.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }

    public String getGroupName(int groupId) {
        return hasGroup(groupId) ? groupNames[groupId - 1] : null;
    }
}
