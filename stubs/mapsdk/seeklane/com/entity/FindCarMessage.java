// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the "findCar" message to the map page.
package mapsdk.seeklane.com.entity;

public class FindCarMessage extends BaseBindMessage {

    public FindCarMessage(String value) {
        super("findCar", value);
    }
}
