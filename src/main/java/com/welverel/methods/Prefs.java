/*
 * Holds app-wide constants and the one private preferences file shared across the app.
 */
package com.welverel.methods;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	public static final String APPNAME = "Kapital";
	public static final String APPID="19";
	//-----------------------------
	//-----GCM Parameters
	/*
	 * Sender ID = Proyect NUMBER
	 */
	public static final String GCM_SENDER = "YOUR_GCM_SENDER_ID";	
	public static final String GCMExtra_Tag = "extra.";
	public static final String GCMMessage_Tag = "data.";
	public static final String GCMTitle_Tag = "title.";
	/**
	 * Fallback package and activity that Util.getLaunchIntent joins into the launch class name
	 * when a notification carries no extras for them.
	 */
	public static final String GCM_Extras_DefaultPackage = "com.welverel";
	public static final String GCM_Extras_DefaultActivity = "Splash";
	
	

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences("Kapital CTP_PREFS", Context.MODE_PRIVATE);
	}
}
