/*
 * Holds a list of entries, each with a title, icon, url and numeric id.
 */
package com.fenvevex.cloudapps.bean;

import java.util.List;

public class FastBean {
    public List<Bean> list;

    public class Bean {
        public String title;
        public String icon;
        public String url;
        public int id;
    }
}
