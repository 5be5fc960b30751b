/* Stand-in for Facebook's Android SDK AsyncFacebookRunner: answers graph requests on a worker thread, computed from the request. */
package com.facebook.android;

import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb)
	{
		this.fb = fb;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state)
	{
		new Thread() {
			@Override
			public void run() {
				// Never calls onIOException, which the SDK calls on a network failure; every
				// answer, error JSON included, goes to onComplete, and only POSTs to me/feed or
				// me/photos succeed.
				listener.onComplete(answer(graphPath, params == null ? new Bundle() : params, httpMethod), state);
			}
		}.start();
	}

	private String answer(String graphPath, Bundle params, String httpMethod)
	{
		if (!fb.isSessionValid())
			return error("An active access token is required");
		if (!"POST".equalsIgnoreCase(httpMethod))
			return error("Only POST is supported, not " + httpMethod);

		if ("me/feed".equals(graphPath))
		{
			if (isEmpty(params.getString("message")) && isEmpty(params.getString("link")))
				return error("A post needs a message or a link");
		}
		else if ("me/photos".equals(graphPath))
		{
			if (params.getByteArray("picture") == null)
				return error("A photo upload needs picture bytes");
		}
		else
		{
			return error("Unknown path " + graphPath);
		}
		return "{\"id\":" + JSONObject.quote(UUID.randomUUID().toString()) + "}";
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	private static String error(String message)
	{
		return "{\"error\":{\"message\":" + JSONObject.quote(message) + "}}";
	}
}
