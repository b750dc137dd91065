// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): beacon signal came or went
// (1 = beacons received since the scan started, 0 = none).
package mapsdk.seeklane.com.entity;

public class SignalStatus {

    public final int oldStatus;

    public final int newStatus;

    public SignalStatus(int oldStatus, int newStatus) {
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }
}
