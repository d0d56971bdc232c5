package com.fenvevex.cloudapps.view.layout.page;

/**
 * Split View
 */
public class SplitView extends BasePage {
}
