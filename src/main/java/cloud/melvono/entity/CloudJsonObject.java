/*
 * JSONObject whose readers return defaults instead of throwing: null for strings and nested
 * values, 0 for numbers and false for flags. Nested objects and arrays are read by turning the
 * stored value into text and parsing it again, so they come back as CloudJsonObject and
 * CloudJsonArray copies. JsonResult builds small reply objects holding an "id" code and a
 * "remark". Java serialization passes through JSON text in writeObject and readObject.
 */
package cloud.melvono.entity;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudJsonObject JSON对象类
 */
public class CloudJsonObject extends JSONObject implements Serializable {

	public CloudJsonObject() {
		super();
	}

	private CloudJsonObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * The pairs are held by JSONObject, which is not serializable, so they are written as JSON text
	 * and put back from it.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(toString());
	}

	/**
	 * Deserialization runs JSONObject's no-argument constructor, then copies each key from the
	 * parsed text. super.put is used so that a bad value raises JSONException, which is rethrown
	 * as InvalidObjectException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			JSONObject json = new JSONObject((String) in.readObject());
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				super.put(key, json.get(key));
			}
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	public static CloudJsonObject Parse(String json) {
		CloudJsonObject object = null;
		try {
			if(json != null){
				object = new CloudJsonObject(json);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			object = CloudJsonObject.JsonError();
		}

		return object;
	}
	

	public static CloudJsonObject JsonError() {

		return JsonResult(403, "网络数据读取失败");
	}
	


	public static CloudJsonObject JsonResult(int result) {

		return JsonResult(result, "操作成功");
	}

	public static CloudJsonObject JsonResult(int result, String remark) {
		CloudJsonObject object = null;
		try {
			// The code is stored as a string, so JsonResult(200) yields {"id":"200",...};
			// getInt("id") still reads it because JSONObject converts numeric strings. A remark
			// containing a double quote makes the text invalid JSON, and null is returned.
			object = new CloudJsonObject(String.format(
					"{\"id\":\"%s\", \"remark\":\"%s\"}", result, remark));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public JSONObject put(String name, int value) {
		JSONObject object=null;
		try {
			object= super.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	@Override
	public String getString(String name){
		
		String result=null;
		if(super.has(name)){
			try {
				result = super.getString(name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}
	
	@Override
	public int getInt(String name){
		int result=0;
		if(super.has(name)){
			try {
				result = super.getInt(name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}

	public Integer getInteger(String name,Integer defvalue) {

			// A key that is present but not numeric gives 0 here rather than defvalue, because
			// getInt falls back to 0.
			return  super.has(name) ?Integer.valueOf(getInt(name)):defvalue;
	}
	
	@Override
	public boolean getBoolean(String name){
		boolean result=false;
		if(super.has(name)){
			try {
				result = super.getBoolean(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}
	
	@Override
	public CloudJsonObject getJSONObject(String name){
		CloudJsonObject result=null;
		if(super.has(name)){
			try {
				// The stored value is read as text and parsed again, so changes to the returned
				// object do not reach this one. A value that is not object text gives the 403
				// error object from Parse.
				result = CloudJsonObject.Parse(super.getString(name));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}
	@Override
	public CloudJsonArray getJSONArray(String name){
		CloudJsonArray result=null;
		if(super.has(name)){
			try {
				result = CloudJsonArray.Parse(super.getString(name));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}

	@Override
	public JSONObject put(String name, Object value) {
		try {
			super.put(name,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
