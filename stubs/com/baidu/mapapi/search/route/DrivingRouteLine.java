/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search): one driving route, here the straight line from start
 * to end, with its length (metres) and duration (seconds at 30 km/h).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class DrivingRouteLine {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;
    private final int duration;

    DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
        this.duration = duration;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
