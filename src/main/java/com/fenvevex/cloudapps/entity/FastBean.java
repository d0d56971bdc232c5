/*
 * Holds a public list of entries, each carrying a title, icon, url and id.
 */
package com.fenvevex.cloudapps.entity;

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
