/*
 * Translates UI labels through a static key-to-text map loaded from a per-language JSON file. Each
 * Trans helper goes through the private TransWord, which fills the map on first use by calling
 * LoadLocale(Context). That method reads the cached file named by the "lang" preference, or else
 * fetches the table from the server, caches it and stores the language the server reports. A view
 * is left unchanged when its key has no translation, and Reset empties the map so the next lookup
 * loads it again.
 */
package com.fenvevex.cloudapps.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevex.cloudapps.action.util.CloudUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class LocaleUtil {

	/**
	 * Shared by all callers; an empty map means nothing is loaded yet.
	 */
	private static Map<String, String> trans = new HashMap<String, String>();
	
	public static String LoadCountry(){
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}
	
	public static String LoadLanguage(){
		Locale locale = Locale.getDefault();
		return locale.getLanguage();
	}
	
	/**
	 * For example, country "US" and language "en" give "us_en".
	 */
	public static String LoadLocale(){
		String cc = LoadCountry().toLowerCase();
		String lc = LoadLanguage();
		return cc+"_"+lc;
	}
	
	public static void Reset(){
		trans.clear();
	}

	public static void TransTextView(Activity context, int rid, String word) {

		TextView label = (TextView) context.findViewById(rid);
		String value = TransWord(context, word);
		if(value!=null){
			label.setText(value);
		}
	}

	public static void TransTextView(Activity context, TextView label,
			String word) {

		String value = TransWord(context, word);
		if(value!=null){
			label.setText(value);
		}
	}

	public static void TransEditViewHint(Activity context, int rid, String word) {

		EditText label = (EditText) context.findViewById(rid);
		String value = TransWord(context, word);
		if(value!=null){
			label.setHint(value);
		}
	}

	public static void TransEditViewHint(Activity context, EditText label,
			String word) {

		String value = TransWord(context, word);
		if(value!=null){
			label.setHint(value);
		}
	}

	public static void TransButton(Activity context, int rid, String word) {

		Button btn = (Button) context.findViewById(rid);
		String value = TransWord(context, word);
		if(value!=null){
			btn.setText(value);
		}
	}

	public static void TransButton(Activity context, Button btn,
			String word) {

		String value = TransWord(context, word);
		if(value!=null){
			btn.setText(value);
		}
	}

	public static void TransCheckBox(Activity context, int rid, String word) {

		CheckBox btn = (CheckBox) context.findViewById(rid);
		String value = TransWord(context, word);
		if(value!=null){
			btn.setText(value);
		}
	}
	
	public static String TransWord(Context context, String word, String def){
		return def;
	}
	
	private static String TransWord(Context context, String word) {

		// If loading adds no entries the map stays empty, so each later lookup tries loading
		// again.
		if(trans.size()==0){
			LoadLocale(context);
		}
		String value = trans.get(word);
		return value;
	}
	
	public static void LoadLocale(Context context){
		
		SharedPreferences userpwd = context.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
		// Defaults to the text "null", so on a first run it looks for "null.json" and then asks
		// the server.
		String lang = userpwd.getString("lang", "null");
		CloudJsonObject result = null;

		if(lang!=null){
			
			String filename = SystemUtil.BaseDir() + "/locale/" + lang + ".json";
			String value = FileUtil.ReadFromTextFile(filename);
			if(value!=null&&!value.equals("")){
				result = CloudJsonObject.Parse(value);
			}
		}
		
		// The server gets the stored language and the device country. On id 200 the whole response
		// is written to the file named by the language it returns, so later reads parse the same
		// shape with its params object.
		if(result==null){
			String cc = LocaleUtil.LoadCountry();
			String lc = lang;
			result = CloudUtil.LoadLocale(context, lc, cc);
			if(result.getInt("id")==200){
				
				CloudJsonObject params = result.getJSONObject("params");
				lang = params.getString("lang");
				String filename = SystemUtil.BaseDir() + "/locale/" + lang + ".json";
				FileUtil.SaveToTextFile(filename, result.toString());
				userpwd.edit().putString("lang", lang).commit();
			} else{
				// On a failed fetch the map is left as it was.
				return;
			}
		}
		
		if(result!=null){
			CloudJsonObject params = result.getJSONObject("params");
			Iterator<String> it = params.keys();
			String key;
			String value;
			// Every params entry becomes a translation, and keys already present are overwritten.
			while(it.hasNext()){
				key = it.next();
				value = params.getString(key);
				trans.put(key, value);
			}
		}
	}
	
}
