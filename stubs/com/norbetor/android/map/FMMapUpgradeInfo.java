// Stand-in for the indoor map SDK's map upgrade notice (com.norbetor.android): this stand-in's maps
// never offer an upgrade, so none is ever made.
package com.norbetor.android.map;

public final class FMMapUpgradeInfo {

    private FMMapUpgradeInfo() {
    }
}
