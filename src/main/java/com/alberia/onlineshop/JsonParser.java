/*
 * Fetches a URL's body with HttpUtils and parses it into a JSONObject, logging the error and
 * returning null when the text is not valid JSON.
 */
package com.alberia.onlineshop;

import android.util.Log;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonParser {

	static InputStream inputStream = null;
	/**
	 * Static, so the latest parse result is shared by every instance; parse always overwrites it
	 * before returning it.
	 */
	static JSONObject jsonResult = null;  //json object creation
	static String responseText = ""; 	//string object creation
	static JSONArray jsonArray = null; //json array object creation

	public JsonParser() {
	}

	public JSONObject parse(String url) { // getting JSON from url
					HttpUtils httpUtils = new HttpUtils();
					String fetchedData = httpUtils.fetchUrlContent(url); //data fetch from server

					// try parse the string to a JSON object
					try {
						jsonResult = new JSONObject(fetchedData);
					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString()); //error e- exception handling
						jsonResult = null; // no stale result from an earlier parse
					}

					// return JSON object
					return jsonResult;	//return json object
			}
}
