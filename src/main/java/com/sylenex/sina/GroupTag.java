/*
 * Holds one group tag read from a JSON object; parse returns null for a null object and an empty
 * tag when the key is missing.
 */
package com.sylenex.sina;

import org.json.JSONObject;

public class GroupTag {
    
    

    public String tag;
    

    public static GroupTag parse(JSONObject jsonObject) {  
        if (null == jsonObject) {  
            return null;  
        }  
        GroupTag groupTag = new GroupTag();  
        groupTag.tag = jsonObject.optString("tag");  
        return groupTag;  
    }  
}
