/* Stand-in for a Twitter client helper. There is no Twitter here: authorize() signs in at once, and posted statuses are kept in preferences. */
package com.twitter.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TwitterApp
{
	public interface TwDialogListener
	{
		void onComplete(String value);

		void onError(String value);

		void onWarning(String value);

		void onBackPressed();
	}

	private static final String PREFERENCES = "twitter_stand_in";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_STATUSES = "statuses";

	private SharedPreferences prefs;
	private String token;
	private TwDialogListener listener;

	public TwitterApp(Activity act, String consumerKey, String consumerSecret, String token, String tokenSecret)
	{
		// consumerKey, consumerSecret and tokenSecret are ignored, where a Twitter OAuth client
		// signs its requests with them.
		prefs = act.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		this.token = token;
	}

	public void setListener(TwDialogListener listener)
	{
		this.listener = listener;
	}

	public boolean hasAccessToken()
	{
		return !isEmpty(token) || !isEmpty(prefs.getString(KEY_TOKEN, null));
	}

	public void authorize()
	{
		String newToken = UUID.randomUUID().toString();
		prefs.edit().putString(KEY_TOKEN, newToken).commit();
		if (listener != null)
			listener.onComplete("user_" + newToken.substring(0, 8));
	}

	public void updateStatus(String status) throws Exception
	{
		if (!hasAccessToken())
			throw new Exception("Not authorized");
		if (status == null || status.trim().length() == 0)
			throw new Exception("Status is empty");

		// Length is not checked and nothing is sent, while Twitter rejects over-long statuses.
		Set<String> posted = new HashSet<String>(prefs.getStringSet(KEY_STATUSES, new HashSet<String>()));
		if (posted.contains(status))
			throw new Exception("Status is a duplicate");
		posted.add(status);
		prefs.edit().putStringSet(KEY_STATUSES, posted).commit();
	}

	public void resetAccessToken()
	{
		token = null;
		prefs.edit().remove(KEY_TOKEN).commit();
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
