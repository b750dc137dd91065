// Stand-in for the indoor map SDK's navigation (com.norbetor.android): holds start, end, options
// and listener, analyses the route with FMNaviAnalyser and draws it on the map.
package com.norbetor.android.analysis.navi;

import android.content.Context;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMGeoCoord;

import java.util.ArrayList;
import java.util.List;

public class FMNavigation {

    protected final FMMap map;
    protected FMNaviOption naviOption = new FMNaviOption();
    protected OnFMNavigationListener listener;
    protected FMGeoCoord startPoint;
    protected FMGeoCoord endPoint;
    protected FMPointOption startOption;
    protected FMLineOption lineOption = new FMLineOption();
    protected String language;
    /** The analysed route, null until analyseRoute succeeds. */
    protected List<FMGeoCoord> route;
    protected boolean running;
    protected boolean released;
    private boolean drawn;

    public FMNavigation(FMMap map) {
        this.map = map;
    }

    public void setNaviLanguage(Context context, String language) {
        this.language = language;
    }

    public void setNaviOption(FMNaviOption option) {
        if (option != null) {
            this.naviOption = option;
        }
    }

    public void setOnNavigationListener(OnFMNavigationListener listener) {
        this.listener = listener;
    }

    public void setStartPoint(FMGeoCoord startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(FMGeoCoord endPoint) {
        this.endPoint = endPoint;
    }

    public void setStartOption(FMPointOption option) {
        this.startOption = option;
    }

    public void setLineOption(FMLineOption option) {
        if (option != null) {
            this.lineOption = option;
        }
    }

    /** Returns an FMNaviAnalyser.FMRouteCalcuResult code, ROUTE_SUCCESS (1) when a route was found. */
    public int analyseRoute(FMNaviAnalyser.FMNaviModule module) {
        route = null;
        int code = new FMNaviAnalyser().analyzeNavi(startPoint, endPoint, module);
        if (code == FMNaviAnalyser.FMRouteCalcuResult.ROUTE_SUCCESS) {
            route = new ArrayList<FMGeoCoord>();
            route.add(startPoint);
            route.add(endPoint);
        }
        return code;
    }

    /** Length of the analysed route in metres, 0 without one. */
    public double getSceneRouteLength() {
        if (route == null) {
            return 0;
        }
        return startPoint.getCoord().distance(endPoint.getCoord());
    }

    public void drawNaviLine() {
        if (route != null && map != null) {
            map.setRouteLine(route, lineOption.getLineWidth());
            drawn = true;
        }
    }

    public void stop() {
        running = false;
    }

    public void clear() {
        if (drawn && map != null) {
            map.setRouteLine(null, 0);
            drawn = false;
        }
    }

    public void release() {
        running = false;
        released = true;
        listener = null;
        route = null;
    }

    public boolean isRunning() {
        return running;
    }
}
