/*
 * Callback that receives a downloaded bitmap with its picture string and the ImageView it belongs
 * to.
 */
package com.fenvevex.cloudapps.uitl;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片下载接口
 */
public abstract interface OnImageDownload
{
  public abstract void onDownloadSucc(Bitmap bitmap,String picture,ImageView imageView);
}
