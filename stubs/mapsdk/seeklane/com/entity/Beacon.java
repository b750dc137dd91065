// Stand-in for the seeklane indoor map SDK (mapsdk.seeklane.com): one iBeacon sighting posted on the
// EventBus; the same beacon (uuid, major, minor) is equal whatever its signal.
package mapsdk.seeklane.com.entity;

public class Beacon {

    private final String uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int txPower;

    public Beacon(String uuid, int major, int minor, int rssi, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Beacon)) {
            return false;
        }
        Beacon other = (Beacon) o;
        return major == other.major && minor == other.minor
                && (uuid == null ? other.uuid == null : uuid.equalsIgnoreCase(other.uuid));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (uuid == null ? 0 : uuid.toUpperCase().hashCode()) + major) + minor;
    }
}
