/*
 * Reads a saved Facebook session back into a Facebook object, or wipes it, using one private
 * preferences file under the key names below.
 */
package com.welverel.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry time in the app's preferences.
 */
public class SessionStore {

    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String KEY = "facebook-session";

    public static void restore(Facebook session, Context context) {
        SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(savedSession.getString(TOKEN, null));
        // With nothing saved, the token is null and the expiry is 0.
        session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
    }

    public static void clear(Context context) {
        // commit writes synchronously and removes both keys at once.
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }

}
