/*
 * JSONArray subclass whose parse and element access swallow JSONException. Parse returns null for
 * null or malformed text.
 */
package com.fenvevex.cloudapps.util;

import org.json.JSONArray;
import org.json.JSONException;

public class CloudJsonArray extends JSONArray {
    public CloudJsonArray() {
        super();
    }
    private CloudJsonArray(String json) throws JSONException {
        super(json);
    }
    public static CloudJsonArray Parse(String json){
        CloudJsonArray object = null;
        try {
            if (json != null) {
                object = new CloudJsonArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Reads the element as a string and re-parses it into a new CloudJsonObject, so edits to the
     * result do not change this array; bad JSON gives the 501 error object.
     */
    public CloudJsonObject getJSONObject(int index)   {
        CloudJsonObject object = null;
        try {
            object = CloudJsonObject.Parse(super.getString(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
