package com.dratavik.parkingwe.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratavik.parkingwe.activity.RouteGuideActivity;

/**
 * Opens the turn-by-turn guidance for the route from start to end ([lat, lng]); the extras of the bundle go along.
 */
public class NaviLauncher {

    private Activity activity;
    private double[] start, end;

    public NaviLauncher(Activity activity, double[] start, double[] end) {
        this.activity = activity;
        this.start = start;
        this.end = end;
    }

    public void startNavi(Bundle bundle) {
        Intent intent = new Intent(activity, RouteGuideActivity.class);
        intent.putExtra("start_latlng", start);
        intent.putExtra("end_latlng", end);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
