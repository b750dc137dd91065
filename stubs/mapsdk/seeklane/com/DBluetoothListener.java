// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): Bluetooth and beacon signal state
// changes (1 = on / receiving, 0 = off / none).
package mapsdk.seeklane.com;

public interface DBluetoothListener {

    void onBluetoothStatusChanged(int oldStatus, int newStatus);

    void onSignalStatusChanged(int oldStatus, int newStatus);
}
