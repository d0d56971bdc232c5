/*
 * Callback that receives a downloaded bitmap with its image name and target view.
 */
package com.fenvevex.cloudapps.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	public void onDownloadSucc(Bitmap bitmap, String imagename, ImageView v);
}
