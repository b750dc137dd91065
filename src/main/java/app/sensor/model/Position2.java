package app.sensor.model;

/**
 * A position on one floor of a building, stamped with its creation time.
 */
public class Position2 {

    public String id;

    public String buildingId;

    public int floor;

    public double x;

    public double y;

    public double accuracy;

    public double distance;

    public long timestamp = System.currentTimeMillis();
}
