/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): guidance events of the route guide manager.
 */
package com.baidu.navisdk.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.baidu.navisdk.adapter.struct.BNHighwayInfo;
import com.baidu.navisdk.adapter.struct.BNRoadCondition;
import com.baidu.navisdk.adapter.struct.BNaviInfo;
import com.baidu.navisdk.adapter.struct.BNaviLocation;
import com.baidu.navisdk.ui.routeguide.model.RGLineItem;

import java.util.List;

public interface IBNaviListener {

    enum DayNightMode {
        DAY, NIGHT
    }

    enum Action {
        SHOW, UPDATE, HIDE
    }

    enum MapStateMode {
        NAVI, BROWSE
    }

    void onLocationChange(BNaviLocation location);

    void onStartYawing(String flag);

    void onYawingArriveViaPoint(int index);

    void onYawingSuccess();

    void onRoadNameUpdate(String name);

    void onRoadConditionInfoUpdate(double progress, List<BNRoadCondition> items);

    void onSpeedUpdate(String speed, boolean isOverSpeed);

    void onViaListRemainInfoUpdate(Message msg);

    void onRemainInfoUpdate(int remainDistance, int remainTime);

    void onArrivedWayPoint(int index);

    void onGuideInfoUpdate(BNaviInfo naviInfo);

    void onEnlargeMapUpdate(Action action, View enlargeMap, String remainDistance, int progress, String roadName,
                            Bitmap turnIcon);

    void onLaneInfoUpdate(Action action, List<RGLineItem> laneItems);

    void onHighWayInfoUpdate(Action action, BNHighwayInfo info);

    void onFastExitWayInfoUpdate(Action action, String name, int dist, String id);

    void onNotificationShow(String msg);

    void onArriveDestination();

    void onMapStateChange(MapStateMode mapStateMode);

    void onMainSideBridgeUpdate(int type);

    void onHeavyTraffic();

    void onDayNightChanged(DayNightMode style);

    void onNaviGuideEnd();
}
