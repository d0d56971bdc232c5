package cloud.melvono.xui.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写结果：依次取 ws[].cw[0].w 拼成文字
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            // Only the first candidate cw[0] of each word is used. Any parse error stops the loop
            // and returns the text gathered so far, which may be empty.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
