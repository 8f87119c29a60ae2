/*
 * Subclasses the loopj async HTTP client to rework post parameters before sending; both post
 * variants add a "t" field that holds the current time in milliseconds.
 */
package com.sylenex.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAsyncHttpClient extends AsyncHttpClient {

	@Override
	public RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {

		RequestParams paramsAes = new RequestParams();

		
		// Parses the string form of the params, so "a=1&b=2" gives {a:1, b:2}. A value that
		// contains '=' keeps only its first part. A pair with no '=' throws, the catch below
		// handles it, and the loop stops before "t" is added.
		String[] paramsString=params.toString().split("&");
		JSONObject obj=new JSONObject();
		try {
			for(int i=0;i<paramsString.length;i++){
				String[] temp=paramsString[i].split("=");
				obj.put(temp[0], temp[1]);
			}
			obj.put("t", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		return super.post(url, paramsAes, responseHandler);
	}
	
	public RequestHandle post(String url, JSONObject params,
			ResponseHandlerInterface responseHandler) {

		RequestParams paramsAes=new RequestParams();
		try {
			params.put("t", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.post(url, paramsAes, responseHandler);
	}

}
