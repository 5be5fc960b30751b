/*
 * Both handlers log the exception with its stack trace under the "Facebook" tag and do nothing
 * else, so a failed request shows no message; the state object is ignored.
 */
package com.welverel.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * Default handlers: errors are logged. Subclasses supply onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    public void onFacebookError(FacebookError e, final Object state) {
        Log.e("Facebook", "Facebook error", e);
    }

    public void onIOException(IOException e, final Object state) {
        Log.e("Facebook", "Request failed", e);
    }

}
