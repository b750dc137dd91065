// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): Bluetooth switched (1 = on).
package mapsdk.seeklane.com.entity;

public class BeaconStatus {

    public final int oldStatus;

    public final int newStatus;

    public BeaconStatus(int oldStatus, int newStatus) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }
}
