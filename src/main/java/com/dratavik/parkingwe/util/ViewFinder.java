/*
 * Caches child views by id in a SparseArray kept as the base view's tag, so repeat lookups skip
 * findViewById; the tag must be unused or already such a cache, or the cast fails.
 */
package com.dratavik.parkingwe.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T findViewCached(View baseView, int id) {
        SparseArray<View> cacheView = (SparseArray<View>) baseView.getTag();
        if (cacheView == null) {
            cacheView = new SparseArray<View>();
            baseView.setTag(cacheView);
        }
        View viewChild = cacheView.get(id);
        if (viewChild == null) {
            viewChild = baseView.findViewById(id);
            cacheView.put(id, viewChild);
        }
        return (T) viewChild;
    }
}
