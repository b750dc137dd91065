// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): the "etcpMessage" message to the map page.
package mapsdk.seeklane.com.entity;

public class EtcpMessage extends BaseBindMessage {

    public EtcpMessage(String value) {
        super("etcpMessage", value);
    }
}
