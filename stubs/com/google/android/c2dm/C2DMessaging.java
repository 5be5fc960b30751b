/* Stand-in for the C2DM push client library's C2DMessaging. There is no push service here: register() draws a new id and hands it to the app's C2DM service as the push service would. */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class C2DMessaging
{
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "c2dm_stand_in";
	private static final String KEY_ID = "registration_id";

	public static void register(Context context, String senderId)
	{
		// Ignores senderId and starts this package's first service declaring REGISTRATION, where
		// the library asks the push service and gets the answer by broadcast.
		Intent query = new Intent(REGISTRATION);
		query.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
		if (services == null || services.isEmpty())
		{
			Log.w("C2DMessaging", "No service declared for " + REGISTRATION);
			return;
		}

		Intent answer = new Intent(REGISTRATION);
		answer.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
		answer.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(answer);
	}

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId)
	{
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_ID, registrationId).commit();
	}
}
