/*
 * Fetches a URL's JSON through JSONParser, using getJSONHttpURLConnection on API level 9 or above
 * and getJSONHttpClient below that. IO and JSON errors propagate to the caller.
 */
package com.dorrono.json;

import android.os.Build;

import com.dorrono.utility.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJSONObject {
	

	public static JSONObject getJSONObject(String url )
	  	    throws IOException, JSONException {
		JSONParser jsonParser = new JSONParser();
		
		JSONObject jsonObject;
		// Getting JSON from URL
		if (Build.VERSION.SDK_INT > 8) {
		 jsonObject = jsonParser.getJSONHttpURLConnection(url);
		}else{
		 jsonObject = jsonParser.getJSONHttpClient(url);
		}

		 return jsonObject;
	}

}
