package cloud.melvono.xui.util;

import android.graphics.Bitmap;

/**
 * 把Bitmap交给ZXing识别（ZXing自带的RGB亮度源，取Bitmap的像素）
 */
public class RGBLuminanceSource extends com.google.zxing.RGBLuminanceSource {

    public RGBLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight(), pixels(bitmap));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
