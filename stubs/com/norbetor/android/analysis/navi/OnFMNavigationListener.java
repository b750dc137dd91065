// Stand-in for the indoor map SDK's navigation listener (com.norbetor.android).
package com.norbetor.android.analysis.navi;

public interface OnFMNavigationListener {

    void onWalking(FMNavigationInfo info);

    void onComplete();

    void onCrossGroupId(int fromGroupId, int toGroupId);
}
