package com.dratavik.parkingwe.logic.citylist;

/**
 * A city from the bundled table. The sort key is its pinyin with the syllables separated by
 * spaces, e.g. "bei jing".
 */
public class CityBean implements CityItem {

    private String name;
    private String nameSort;

    public CityBean(String name, String nameSort) {
        this.name = name;
        this.nameSort = nameSort;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameSort() {
        return nameSort;
    }

    /** The name followed by the pinyin without spaces, e.g. "北京市beijing". */
    public String getSearchText() {
        return name + nameSort.replace(" ", "");
    }

    /** The upper-case initials of the syllables, e.g. "BJ". */
    public String getSearchCode() {
        StringBuilder code = new StringBuilder();
        for (String syllable : nameSort.trim().split(" +")) {
            if (syllable.length() > 0) {
                code.append(Character.toUpperCase(syllable.charAt(0)));
            }
        }
        return code.toString();
    }
}
