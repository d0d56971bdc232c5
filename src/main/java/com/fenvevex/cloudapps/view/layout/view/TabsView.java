package com.fenvevex.cloudapps.view.layout.view;

/**
 * 分页布局
 *
 */
public class TabsView {

}
