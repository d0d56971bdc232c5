package cloud.melvono.chat.util;

import java.io.File;

public class EaseImageUtils extends ImageUtils
{
    /**
     * get image path
     *
     * @param remoteUrl
     * @return local path of the image
     */
    public static String getImagePath(String remoteUrl)
    {
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf(File.separator) + 1, remoteUrl.length());
        return PathUtil.getInstance().getImagePath() + imageName;
    }

    /**
     * get thumbnail image path
     *
     * @param thumbRemoteUrl
     * @return local path of the thumbnail
     */
    public static String getThumbnailImagePath(String thumbRemoteUrl)
    {
        // Thumbnails use the same image directory as full images.
        String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf(File.separator) + 1, thumbRemoteUrl.length());
        return PathUtil.getInstance().getImagePath() + thumbImageName;
    }
}
