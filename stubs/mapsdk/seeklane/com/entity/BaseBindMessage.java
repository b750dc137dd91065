// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): a message between native code and
// the map page, told apart by its type.
package mapsdk.seeklane.com.entity;

public class BaseBindMessage {

    private String type;

    private String value;

    public BaseBindMessage(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
