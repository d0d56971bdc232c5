/*
 * Plain pair of a title and an int icon value, as public fields.
 */
package com.fenvevex.cloudapps.bean;

public class HomeGrid {

    public String title;
    public int icon;
}
