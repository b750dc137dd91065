// Stand-in for the indoor map SDK's floor switch listener (com.norbetor.android).
package com.norbetor.android.map.event;

public interface OnFMSwitchGroupListener {

    void beforeGroupChanged();

    void afterGroupChanged();
}
