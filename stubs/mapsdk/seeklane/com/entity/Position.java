// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): a navigation target for the map
// page (x, y on scene z, with descriptions).
package mapsdk.seeklane.com.entity;

public class Position {

    private final float x;
    private final float y;
    private final int z;
    private final String startPlace;
    private final String destination;

    public Position(float x, float y, int z, String startPlace, String destination) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.startPlace = startPlace;
        this.destination = destination;
    }
}
