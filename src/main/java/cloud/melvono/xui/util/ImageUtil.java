package cloud.melvono.xui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cloud.melvono.api.service.BaseLocation;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Photo helpers: compress a picture into the temp folder, stamp a watermark onto a photo
 */
public class ImageUtil {

    /**
     * 压缩图片，保存到临时目录，返回新文件路径
     */
    public static String comp(Bitmap image) {
        // With no source path, the output file is named by the current time in milliseconds.
        return comp(null, image);
    }

    public static String comp(String path, Bitmap image) {
        if (image == null) return null;
        // 最长边不超过1280像素
        float scale = Math.min(1f, 1280f / Math.max(image.getWidth(), image.getHeight()));
        // Example: a 2560x1920 image gives scale 0.5 and a 1280x960 copy. Scale is never above 1,
        // so smaller images are used as they are.
        Bitmap bitmap = scale < 1f ? Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true) : image;
        // 质量压缩到200K以内
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down 90, 80 … 30. If the image is still over 200K at 30, that result is
        // saved anyway.
        while (baos.size() > 200 * 1024 && quality > 30) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        String dir = SystemUtil.BaseDir() + "temp/";
        SystemUtil.checkFile(dir);
        // Output is temp/comp_<name>. An existing file with the same name is overwritten. A
        // missing .jpg is appended, so photo.png becomes comp_photo.png.jpg.
        String name = path != null ? new File(path).getName() : System.currentTimeMillis() + ".jpg";
        if (!name.toLowerCase().endsWith(".jpg")) name += ".jpg";
        File file = new File(dir, "comp_" + name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            baos.writeTo(out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on a write failure as well as on a null image.
            return null;
        }
        return file.getPath();
    }

    /**
     * 在照片上加水印：拍照时间、最后定位的地址，再加上给出的各行文字
     */
    public static void AddWaterMark(Activity activity, File file, List<String> markList) {
        List<String> lines = new ArrayList<String>();
        // Line order: time, then the last address when known, then markList. markList must not be
        // null.
        lines.add(ConvertUtil.DataToString(new Date(), "yyyy-MM-dd HH:mm"));
        BaseLocation location = BaseLocation.LastLocation();
        if (location != null && location.getAddress() != null) lines.add(location.getAddress());
        lines.addAll(markList);
        Bitmap src = BitmapFactory.decodeFile(file.getPath());
        if (src == null) return;
        // The bitmap from decodeFile is immutable, so a mutable ARGB_8888 copy is needed for the
        // Canvas.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        // Text size follows the width, with at least 16px: a 1920-wide photo gets 64px text.
        paint.setTextSize(Math.max(16, bitmap.getWidth() / 30));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Each line steps 1.2 text sizes, and the block starts high enough to end at the bottom: 3
        // lines of 64px start about 230px above the bottom edge.
        float y = bitmap.getHeight() - paint.getTextSize() * 1.2f * lines.size();
        for (String line : lines) {
            canvas.drawText(line, paint.getTextSize() / 2, y, paint);
            y += paint.getTextSize() * 1.2f;
        }
        try {
            // The source file is overwritten in place. Errors are only printed; the caller gets no
            // signal.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
