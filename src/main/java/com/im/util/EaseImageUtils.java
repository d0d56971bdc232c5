/*
 * Maps a remote image or thumbnail URL to a local file path under the image directory from
 * PathUtil, keeping only the name after the last separator.
 */
package com.im.util;

import java.io.File;

/**
 * 图片工具类，继承自ImageUtils
 */
public class EaseImageUtils extends ImageUtils {

    public static String getImagePath(String remoteUrl) {
        // If there is no separator, lastIndexOf gives -1, so the whole URL becomes the name; for
        // example, "x/y/a.jpg" becomes "a.jpg".
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf(File.separator) + 1,
                remoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + imageName;
        return path;

    }

    public static String getThumbnailImagePath(String thumbRemoteUrl) {
        String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf(File.separator) + 1,
                thumbRemoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + thumbImageName;
        return path;
    }
}
