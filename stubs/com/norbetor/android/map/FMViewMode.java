// Stand-in for the indoor map SDK's view modes (com.norbetor.android).
package com.norbetor.android.map;

public enum FMViewMode {
    FMVIEW_MODE_2D,
    FMVIEW_MODE_3D
}
