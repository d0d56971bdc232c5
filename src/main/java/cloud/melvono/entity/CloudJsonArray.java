/*
 * JSONArray whose parsing and element reads return null instead of throwing, with elements read
 * back as CloudJsonObject.
 */
package cloud.melvono.entity;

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
			if(json != null){
				object = new CloudJsonArray(json);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object;
	}

	@Override
	public CloudJsonObject getJSONObject(int position){
		CloudJsonObject object =null;
		try {
			// The element is turned into text and parsed again, so the result is a separate copy;
			// an index out of range yields null.
			object =	CloudJsonObject.Parse(super.getString(position));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
}
