/*
 * Static helpers for chat views: an external-storage check, building a text message for an
 * expression, and filling an avatar slot. setUserAvatar shows either a colored letter circle in
 * the TextView or a circular image loaded by Glide into the ImageView, and hides the other view.
 */
package cloud.melvono.chat.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.melvono.action.chat.MessageEntity;

import com.bumptech.glide.Glide;

import java.io.File;

public class EaseCommonUtils
{
    private static final String TAG = "CommonUtils";

    /**
     * check if sdcard exist
     */
    public static boolean isSdcardExist()
    {
        // True only when the external storage state equals MEDIA_MOUNTED, meaning it is mounted
        // with read and write access.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static MessageEntity createExpressionMessage(String expressioName, String identityCode)
    {
        // The message text is the name in square brackets, so "smile" gives "[smile]".
        return MessageEntity.createTxtSendMessage("[" + expressioName + "]");
    }

    /**
     * Four background colors for letter avatars; a user id selects one by id % 4.
     */
    private static int[] color = new int[]{Color.parseColor("#38adff"), Color.parseColor("#538aaa"), Color.parseColor("#b5887b"), Color.parseColor("#f9b871")};

    public static void setUserAvatar(Context mContext, String url, ImageView iv, int def, TextView textView, String defaultLv, String userId)
    {
        //加载头像
        if (TextUtils.isEmpty(url))
        {
            // With no url, the ImageView is hidden and the TextView shows defaultLv in white at
            // size 14 on a colored circle.
            iv.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(userId))
            {
                // No user id falls back to the first color.
                new CircularTextviewBg().setCircularShape(textView, defaultLv, 14, Color.WHITE, color[0]);
            }
            else
            {
                // userId must be decimal digits. For example, "1234" gives 1234 % 4 = 2, so
                // color[2] is used.
                int colorId = Integer.parseInt(userId);

                new CircularTextviewBg().setCircularShape(textView, defaultLv, 14, Color.WHITE, color[colorId % 4]);
            }
        }
        else
        {
            // A throwaway TextView is used only to ask Linkify whether url contains a web address;
            // it is never shown.
            TextView tv_URL = new TextView(mContext);
            tv_URL.setText(url);
            boolean flag = Linkify.addLinks(tv_URL, Linkify.WEB_URLS); //满足网络连接，返回为true 否则为false

            // A web address is loaded from the network, and any other url is read as a local file
            // path. In both cases the resource def, cropped to a circle, is the placeholder and
            // error image, and GlideCircleTransform rounds the loaded bitmap.
            if (flag == true)
            {
                textView.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(url)
                        .placeholder(new BitmapDrawable(BitmapToCirculImgUtils.toCircularHead(BitmapFactory.decodeResource(mContext.getResources(), def)))).bitmapTransform(new GlideCircleTransform(mContext))
                        .error(new BitmapDrawable(BitmapToCirculImgUtils.toCircularHead(BitmapFactory.decodeResource(mContext.getResources(), def)))).bitmapTransform(new GlideCircleTransform(mContext))
                        .into(iv);
            }
            else
            {
                //本地照片
                Glide.with(mContext)
                        .load(new File(url))
                        .placeholder(new BitmapDrawable(BitmapToCirculImgUtils.toCircularHead(BitmapFactory.decodeResource(mContext.getResources(), def)))).bitmapTransform(new GlideCircleTransform(mContext))
                        .error(new BitmapDrawable(BitmapToCirculImgUtils.toCircularHead(BitmapFactory.decodeResource(mContext.getResources(), def)))).bitmapTransform(new GlideCircleTransform(mContext))
                        .into(iv);
            }
        }
    }
}
