/*
 * Group of car brand entries: a group name and a list of ListBean items, each with a name and a
 * logo.
 */
package com.dratavik.parkingwe.bean;

import java.util.List;

public class CarBrandChildListBean {
    private String name;
    /**
     * Null until setList is called; the list is stored and returned as given.
     */
    private List<ListBean> list;

    /**
     * Static nested type, so items can be created without an outer instance.
     */
    public static class ListBean {
        private String name;
        private String logo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
