/*
 * Stand-in for the Baidu navigation SDK (com.baidu.navisdk): user actions on the guidance page.
 */
package com.baidu.navisdk.adapter;

public interface IBNaviViewListener {

    enum Action {
        ContinueNavi, OpenSetting
    }

    void onNaviBackClick();

    void onNaviTurnClick();

    void onMapClicked(double x, double y);

    void onMapMoved();

    void onRefreshBtnClick();

    void onFloatViewClicked();

    void onFullViewButtonClick(boolean isWindowMode);

    void onBottomBarClick(Action action);

    void onNaviSettingClick();

    void onFullViewWindowClick(boolean isWindowMode);

    void onMainInfoPanCLick();

    void onZoomLevelChange(int level);
}
