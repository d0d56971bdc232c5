package com.fenvevex.cloudapps.view.ui;

// 更多页面
public class PageMore {

}
