/*
 * Signs request URLs with an MD5 key built from the query string, a timestamp and credentials
 * stored in the "userpwd" shared preferences. The deprecated overload appends the signature fields
 * and the app version to the URL text and returns the new URL. The other overload writes the same
 * fields, without the version, into a caller-supplied parameter map and returns nothing. Both
 * leave URLs ending in ".png?" or ".jpg?" unsigned.
 */
package cloud.melvono.api.net;

import android.content.Context;
import android.content.SharedPreferences;

import cloud.melvono.api.app.BaseApplication;
import cloud.melvono.util.ConvertUtil;
import cloud.melvono.util.MD5;
import cloud.melvono.util.SystemUtil;

import java.util.Date;
import java.util.Map;

public class SecurityUtil {

    /**获取安全URL*/
    @Deprecated
    public static String getSafeUrl(Context context, String url)
    {
        if (url == null) return url;
        // Image URLs that end with a bare "?" are returned as they are, with no signature fields.
        if (url.endsWith(".png?") || url.endsWith(".jpg?")) return url;

        String params = "";
        // Only the text after the first "?" is hashed; a URL without one gets "?" appended so the
        // fields follow it. For example, "a.do?x=1" hashes "x=1" and becomes
        // "a.do?x=1&_userid=...", while "a.do" hashes "" and becomes "a.do?&_userid=...".
        if (url.contains("?")) params = url.substring(url.indexOf("?") + 1); else url +="?";

        SharedPreferences share = context.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        String keygen = share.getString("keygen", "");
        String userpass = share.getString("userpass", "");
        String userid = share.getString("userid", "");
        String time = ConvertUtil.DataToString(new Date(), "yyyyMMddHHmmss");
        String lb = share.getString("lb", "");
        String ver = SystemUtil.GetAppVersion(context);

        // The timestamp sits at both ends of the hashed text, so the key can only be recomputed
        // with the same _time value that is sent beside it.
        String key = time + params + "20150803V2" + keygen + userpass + time;
        url += String.format("&_userid=%s&_time=%s&_key=%s&lb=%s&version=%s", userid, time, MD5.MD32(key),lb, ver);
        return url;
    }

    /**获取安全URL*/
    public static void getSafeUrl(String url, Map<String, String> params)
    {
        // With a null URL or a null map, nothing is added.
        if(url !=null && params != null){
            if (url.endsWith(".png?") || url.endsWith(".jpg?")) return;
            String paramStr = "";
            // Appending "?" changes only the local copy of the URL; the caller sees only what is
            // put into the map.
            if (url.contains("?")) paramStr = url.substring(url.indexOf("?") + 1); else url +="?";
            // Reads the preferences through the application-wide context, because no context is
            // passed in.
            SharedPreferences share = BaseApplication.self.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
            String keygen = share.getString("keygen", "");
            String userpass = share.getString("userpass", "");
            String userid = share.getString("userid", "");
            String time = ConvertUtil.DataToString(new Date(), "yyyyMMddHHmmss");
            String lb = share.getString("lb", "");
            String key = time + paramStr + "20150803V2" + keygen + userpass + time;
            params.put("_userid", userid);
            params.put("_time", time);
            params.put("_key", MD5.MD32(key));
            params.put("lb", lb);
        }
    }

}
