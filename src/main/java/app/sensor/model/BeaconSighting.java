package app.sensor.model;

/**
 * One iBeacon advertisement seen by the scanner.
 */
public class BeaconSighting {

    public String uuid;

    public int major;

    public int minor;

    public int rssi;

    public String address;
}
