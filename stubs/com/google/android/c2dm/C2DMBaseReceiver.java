/* Stand-in for the C2DM push client library's C2DMBaseReceiver: the service that receives registration answers and pushed messages. */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService
{
	public C2DMBaseReceiver(String senderId)
	{
		super(senderId);
	}

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context, String registrationId);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (C2DMessaging.REGISTRATION.equals(intent.getAction()))
		{
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");

			if (registrationId != null)
			{
				C2DMessaging.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			}
			else if (unregistered != null)
			{
				C2DMessaging.setRegistrationId(this, "");
				onUnregistered(this, unregistered);
			}
			else if (error != null)
			{
				// Each error, SERVICE_NOT_AVAILABLE included, is only reported; the library's
				// receiver also schedules a registration retry with backoff for that error.
				onError(this, error);
			}
		}
		else if (C2DMessaging.RECEIVE.equals(intent.getAction()))
		{
			onMessage(this, intent);
		}
	}
}
