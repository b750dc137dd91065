package com.dratavik.parkingwe.logic.citylist;

/**
 * A row of the city list: the name shown and the pinyin key the list is sorted and indexed by.
 */
public interface CityItem {
    String getName();

    String getNameSort();
}
