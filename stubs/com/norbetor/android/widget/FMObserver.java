// Stand-in for the indoor map SDK's widget observer (com.norbetor.android): components added to the
// map view are told of map changes (flag 0 view mode, flag 1 displayed floors).
package com.norbetor.android.widget;

import com.norbetor.android.map.FMMap;

public interface FMObserver {

    void action(byte flag, FMMap map);
}
