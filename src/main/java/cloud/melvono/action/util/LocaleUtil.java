/*
 * Applies translated text to Android views from a static word-to-text map that is loaded lazily.
 * Loading first reads a cached JSON file named after the saved "lang" preference. If that yields
 * nothing, it asks AppAction.LoadLocale, caches the response and saves the returned language name.
 * Each Trans method changes a view only when a translation exists, so the layout's own text stays
 * otherwise. Reset empties the map, so the next lookup reloads it.
 */
package cloud.melvono.action.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cloud.melvono.action.AppAction;
import cloud.melvono.entity.CloudJsonObject;
import cloud.melvono.util.FileUtil;
import cloud.melvono.util.SystemUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocaleUtil {

    /**
     * Shared by all callers; an empty map means "not loaded", so while loading keeps failing every
     * lookup tries again.
     */
    private static Map<String, String> trans = new HashMap<String, String>();

    /*****************************************
     *              Load                     *
     ******************************************/
    public static String LoadCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String LoadLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /*****************************************
     *              Locale Operation         *
     ******************************************/
    public static String LoadLocale() {
        // The country is lower-cased and joined to the language, e.g. country "CN" and language
        // "zh" give "cn_zh".
        return LoadCountry().toLowerCase() + "_" + LoadLanguage();
    }

    /*****************************************
     *              Translate                *
     ******************************************/
    public static void Reset() {
        trans.clear();
    }

    public static void TransTextView(Activity context, int rid, String word) {
        // The view with this id must be a TextView, or the cast throws.
        TextView label = (TextView) context.findViewById(rid);
        String value = TransWord(context,word);
        if(value!=null){
            label.setText(value);
        }
    }

    public static void TransTextView(Activity context, TextView label, String word) {
        String value = TransWord(context,word);
        if(value!=null){
            label.setText(value);
        }
    }
    public static void TransEditViewHint(Activity context, int rid, String word) {
        EditText label = (EditText) context.findViewById(rid);
        String value = TransWord(context,word);
        if(value!=null){
            label.setHint(value);
        }
    }
    public static void TransEditViewHint(Activity context, EditText label, String word) {
        String value = TransWord(context,word);
        if(value!=null){
            label.setHint(value);
        }
    }

    public static void TransButton(Activity context, int rid, String word) {
        Button btn = (Button) context.findViewById(rid);
        String value = TransWord(context,word);
        if(value!=null){
            btn.setText(value);
        }
    }
    public static void TransButton(Activity context, Button btn, String word) {
        String value = TransWord(context,word);
        if(value!=null){
            btn.setText(value);
        }
    }
    public static void TransCheckBox(Activity context, int rid, String word) {
        CheckBox btn = (CheckBox) context.findViewById(rid);
        String value = TransWord(context,word);
        if(value!=null){
            btn.setText(value);
        }
    }

    /**
     * Always returns def; context and word are not used.
     */
    public static String TransWord(Context context, String word, String def) {
        return def;
    }

    /**
     * Loads only while the map is empty, and returns null for an unknown word so callers keep the
     * current text.
     */
    private static String TransWord(Context context, String word) {
        if (trans.size() == 0) {
            LoadLocale(context);
        }
        return trans.get(word);
    }

    public static void LoadLocale(Context context) {
        CloudJsonObject result = null;
        SharedPreferences userpwd = context.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
        // When no language is saved the default "null" string is used, so the file looked for is
        // "null.json".
        String lang = userpwd.getString("lang", "null");
        if (lang != null) {
            String filename = SystemUtil.BaseDir() + "/locale/" + lang + ".json";
            String text = FileUtil.ReadFromTextFile(filename);
            // A missing or empty file leaves result null, which leads to the request below.
            if (text != null && !text.equals("")) {
                result = CloudJsonObject.Parse(text);
            }
        }
        if (result == null) {
            String lc = lang;
            String cc = LocaleUtil.LoadCountry();
            result = AppAction.LoadLocale(context, lc, cc);
            // Only id 200 is accepted; any other id returns without filling the map. The language
            // name from the response is used both for the file and for the preference, so the next
            // load can read the cache.
            if (result.getInt("id") == 200) {
                lang = result.getJSONObject("params").getString("lang");
                String filename = SystemUtil.BaseDir() + "/locale/" + lang + ".json";
                // The whole response is saved, so the cached file has the same "params" shape that
                // the copy loop below reads.
                FileUtil.SaveToTextFile(filename, result.toString());
                userpwd.edit().putString("lang", lang).commit();
            } else {
                return;
            }
        }
        if (result != null) {
            // Each key under "params" is copied into the map, and a repeated key overwrites the
            // earlier value.
            CloudJsonObject params = result.getJSONObject("params");
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = params.getString(key);
                trans.put(key, value);
            }
        }
    }

}
