package com.fenvevex.cloudapps.view.layout.page;

/**
 * Map View
 */
public class MapView extends BasePage {
}
