/*
 * Callback for layout completion and for measured head, foot and first sizes plus a location.
 */
package com.fenvevex.cloudapps.view.other;

public interface SizeCallBack {
	public void onGlobalLayout();

	public void getViewSize(int head, int foot, int first, int[] location);
}
