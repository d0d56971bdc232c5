package com.fenvevex.cloudapps.view.widget.picker;

/**
 * Declares an empty class with no fields or methods.
 */
public class MediaPicker {
}
