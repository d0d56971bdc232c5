/*
 * JSONObject subclass that swallows JSONException so callers never handle it. Parse failures yield
 * an error object, and missing keys yield null, 0 or false defaults. Nested objects and arrays are
 * read back as strings and re-parsed into these wrapper types, so each read returns a new
 * instance.
 */
package com.fenvevex.cloudapps.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudJsonObject extends JSONObject implements Serializable {
    public CloudJsonObject() {
        super();
    }
    private CloudJsonObject(String json) throws JSONException {
        super(json);
    }
    /**
     * Malformed text yields JsonError(501) rather than null, so a non-null result does not prove
     * the text was valid.
     */
    public static CloudJsonObject Parse(String json){
        CloudJsonObject object = null;
        try {
            object = new CloudJsonObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            object = CloudJsonObject.JsonError(501);
        }
        return object;
    }
    /**
     * Builds {"id": code, "remark": WebUtil.getErrorString(code)}, with the code stored as a
     * string. Returns null only if the built text fails to parse.
     */
    public static CloudJsonObject JsonError(Integer code) {
        CloudJsonObject object = null;
        try {
            object = new CloudJsonObject(String.format("{\"id\":\"%s\", \"remark\":\"%s\"}", code, WebUtil.getErrorString(code)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    @Override
    public JSONObject put(String name, Object value){
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public JSONObject put(String name, int value) {
        JSONObject object = null;
        try {
            object = super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    @Override
    public String getString(String name) {
        String value = null;
        if (super.has(name)) {
            try {
                value = super.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * A missing or non-numeric value gives 0. getInteger below lets the caller choose the default,
     * but only for a missing key.
     */
    public int getInt(String name) {
        int value = 0;
        if (super.has(name)) {
            try {
                value = super.getInt(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    public Integer getInteger(String name, Integer v) {
        if (super.has(name)) {
           return getInt(name);
        }
        else
            return v;
    }
    public boolean getBoolean(String name) {
        boolean value = false;
        if (super.has(name)) {
            try {
                value = super.getBoolean(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * The nested value is read as a string and parsed into a new object, so changing the result
     * does not change this object.
     */
    public CloudJsonObject getJSONObject(String name) {
        CloudJsonObject value = null;
        if (super.has(name)) {
            try {
                value = CloudJsonObject.Parse(super.getString(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * Array counterpart of getJSONObject. CloudJsonArray.Parse returns null for malformed text.
     */
    public CloudJsonArray getJSONArray(String name) {
        CloudJsonArray value = null;
        if (super.has(name)) {
            try {
                value = CloudJsonArray.Parse(super.getString(name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
