/*
 * Request parameters that copy each put(String, String) call into a JSON object, while adding only
 * pairs with a non-null key and value to the URL parameters.
 */
package com.sylenex.util;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RequestAESParams extends RequestParams {
	JSONObject putObj = new JSONObject();
	@Override
	public void put(String key, String value) {
		try {
			putObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

}
