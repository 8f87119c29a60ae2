/*
 * Base parser that turns a JSON string into an object by delegating to parse(JSONObject), which
 * subclasses override; the base version returns null.
 */
package com.sylenex.sina;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AbsDataObject implements IParseable {

    public Object parse(JSONObject jsonObject) {
        return null;
    }

    /**
     * A null or empty string and malformed JSON both yield null; parse errors are only logged.
     */
    public Object parse(String jsonString) {
        Object obj = null;

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                obj = parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }
}
