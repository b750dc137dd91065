// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): scanner command on the EventBus
// (9 = scanning started, 10 = stopped).
package mapsdk.seeklane.com.entity;

public class OperatingController {

    public static final int SCAN_STARTED = 9;
    public static final int SCAN_STOPPED = 10;

    public final int value;

    public OperatingController(int value) {
        this.value = value;
    }
}
