/*
 * Abstract generic holder of a public item list; reads return null or zero when the list is null.
 */
package com.dratavik.parkingwe.callback;

import java.util.ArrayList;
import java.util.List;

public abstract class DataList<T> {
    public List<T> items = new ArrayList<>();


    /**
     * Out-of-range positions still throw from the list's get; only a null list is tolerated.
     */
    public T getItem(int pos) {
        return items == null ? null : items.get(pos);
    }

    public int getSize() {
        return items == null ? 0 : items.size();
    }
}
