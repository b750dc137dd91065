// Stand-in for the indoor map SDK's route analyser (com.norbetor.android): without the map's
// walkable network, a route is the straight line between two points on the same floor.
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMGeoCoord;

public class FMNaviAnalyser {

    /** Start and end closer than this (metres) give ROUTE_FAILURE_TOO_CLOSE. */
    static final double MIN_ROUTE_LENGTH = 1.0d;

    public enum FMNaviModule {
        MODULE_SHORTEST,
        MODULE_BEST
    }

    public static final class FMRouteCalcuResult {

        public static final int ROUTE_SUCCESS = 1;
        public static final int ROUTE_FAILURE_NO_START = 2;
        public static final int ROUTE_FAILURE_NO_END = 3;
        public static final int ROUTE_FAILURE_CROSS_GROUP = 4;
        public static final int ROUTE_FAILURE_TOO_CLOSE = 5;

        private FMRouteCalcuResult() {
        }

        public static String getErrorMsg(int code) {
            switch (code) {
                case ROUTE_SUCCESS:
                    return "路径计算成功";
                case ROUTE_FAILURE_NO_START:
                    return "未设置起点";
                case ROUTE_FAILURE_NO_END:
                    return "未设置终点";
                case ROUTE_FAILURE_CROSS_GROUP:
                    return "起点与终点不在同一楼层";
                case ROUTE_FAILURE_TOO_CLOSE:
                    return "起点与终点距离过近";
                default:
                    return "路径计算失败";
            }
        }
    }

    public int analyzeNavi(FMGeoCoord start, FMGeoCoord end, FMNaviModule module) {
        if (start == null || start.getCoord() == null) {
            return FMRouteCalcuResult.ROUTE_FAILURE_NO_START;
        }
        if (end == null || end.getCoord() == null) {
            return FMRouteCalcuResult.ROUTE_FAILURE_NO_END;
        }
        if (start.getGroupId() != end.getGroupId()) {
            return FMRouteCalcuResult.ROUTE_FAILURE_CROSS_GROUP;
        }
        if (start.getCoord().distance(end.getCoord()) < MIN_ROUTE_LENGTH) {
            return FMRouteCalcuResult.ROUTE_FAILURE_TOO_CLOSE;
        }
        return FMRouteCalcuResult.ROUTE_SUCCESS;
    }
}
