/* Stand-in for Facebook's Android SDK Facebook class. There is no Facebook here: authorize() signs in at once with a new token. */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();

		void onBackPressed();
	}

	/** Lifetime of a new token, in seconds. */
	private static final long EXPIRES_IN = 60L * 24 * 3600;

	private String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public boolean isSessionValid()
	{
		return accessToken != null && System.currentTimeMillis() < accessExpires;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		// Ignores activity, permissions and activityCode and calls onComplete before returning,
		// where the SDK first shows a login activity or dialog.
		setAccessToken(appId + "|" + UUID.randomUUID().toString());
		setAccessExpires(System.currentTimeMillis() + EXPIRES_IN * 1000);

		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** authorize() starts no activity, so there is no result to handle. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}
}
