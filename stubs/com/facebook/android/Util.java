/* Stand-in for Facebook's Android SDK Util: parses a graph answer. */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		// The SDK's parseJson also handles bare true, false and error_code answers.
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		return json;
	}
}
