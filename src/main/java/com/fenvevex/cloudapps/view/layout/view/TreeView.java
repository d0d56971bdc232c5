package com.fenvevex.cloudapps.view.layout.view;

/**
 *
 * 树形布局
 *
 */
public class TreeView {

}
