/*
 * Declares an empty class with no fields or methods.
 */
package com.fenvevex.cloudapps.view.layout.view;

public class GroupListView{

}
