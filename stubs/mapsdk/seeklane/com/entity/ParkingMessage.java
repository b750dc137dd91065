// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the "parking" message to the map page.
package mapsdk.seeklane.com.entity;

public class ParkingMessage extends BaseBindMessage {

    public ParkingMessage(String value) {
        super("parking", value);
    }
}
