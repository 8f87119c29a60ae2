/*
 * Contract for building an object from JSON, given either as text or as a parsed JSONObject.
 */
package com.sylenex.sina;

import org.json.JSONObject;

public interface IParseable {

    Object parse(String jsonString);

    Object parse(JSONObject jsonObj);

}
