// Stand-in for the indoor map SDK's map coordinate (com.norbetor.android): x and y in map metres.
package com.norbetor.android.map.geometry;

public class FMMapCoord {

    public double x;

    public double y;

    public FMMapCoord(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double distance(FMMapCoord other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
