/*
 * Publishes one item to the signed-in user's Facebook account as a text post, a photo upload or a
 * video link, then returns a title and message to the calling activity with result code 62 and
 * closes. onCreate reads the action number and item from the launching intent, restores any saved
 * session, and either runs the action at once or starts authorization. After a successful login,
 * SampleAuthListener calls executeAccion. The request listeners and the login failure path all
 * report through hRefresh, which turns a message code into the returned text.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Window;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.welverel.facebook.BaseRequestListener;
import com.welverel.facebook.SessionEvents;
import com.welverel.facebook.SessionStore;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends Activity
{
	private Context cx = this;
	private String TAG = "Facebook";

	private Item item;
	private ImageLoaderObject ilo;
	/**
	 * Chooses the branch in executeAccion: 0 posts text, 1 uploads a photo, 2 posts a video link,
	 * and any other value sends nothing. Bundle.getInt returns 0 when the key is absent, so a
	 * missing extra means a text post.
	 */
	private int accion;

	private static final String[] PERMISSIONS = new String[] {	"publish_stream", "publish_actions", "publish_checkins",
																"read_stream", "offline_access" };

	private com.facebook.android.Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private SampleAuthListener sampleAuthListener = null;
    private SampleLogoutListener sampleLogoutListener = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook);

		Bundle b = this.getIntent().getExtras();

		accion = b.getInt("accion");

			item = b.getParcelable("com.welverel.structs.Item");
			ilo = b.getParcelable("com.welverel.structs.ImageLoaderObject");

		if (this.getString(R.string.Facebook_AppId) == null)
		{
			Intent data = new Intent();
			data.putExtra("title_data", "Atención");
			data.putExtra("text_data", "No se ha configurado el identificador de la aplicación.");

			this.setResult(62, data);
			finish();
		}

		// The application id string resource must be set up before the session can be restored or
		// authorized.
		mFacebook = new com.facebook.android.Facebook(this.getString(R.string.Facebook_AppId));
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		// The stored session is restored before isSessionValid is checked, so a saved token skips
		// the login dialog.
		SessionStore.restore(mFacebook, this);
		sampleAuthListener = new SampleAuthListener();
		sampleLogoutListener = new SampleLogoutListener();
		// Both listeners are registered before authorize runs, so the login outcome can reach
		// executeAccion. onDestroy removes them again.
		SessionEvents.addAuthListener(sampleAuthListener);
		SessionEvents.addLogoutListener(sampleLogoutListener);

	    if (mFacebook.isSessionValid())
	    {
			Log.d(TAG, "La sesión actual es válidad");
			executeAccion();
	    }
	    else
		{
			// In this SDK a negative activity code makes authorize use its dialog-based login. The
			// result comes back through onActivityResult and authorizeCallback, then through
			// LoginDialogListener.
			mFacebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
	    }
	}

	/**
	 * Runs from onCreate when the session is already valid, or from onAuthSucceed after login.
	 */
	public void executeAccion()
	{
		switch (accion)
		{
			case 0:
				sendPostMessage();
				break;

			case 1:
				// The photo may have to be downloaded, which must not run on the UI thread.
				new Thread() {
					public void run() {
						sendPhoto();
					}
				}.start();
				break;

			case 2:
				sendPostVideo();
				break;
		}
	}

	/**
	 * The link and caption are both the item URL built from its id. The description is the item's
	 * HTML content reduced to plain text by Html.fromHtml.
	 */
	public void sendPostMessage()
	{
		Bundle params = new Bundle();

		params.putString("message", item.getTitle());
		params.putString("name", item.getSubtitle());
		params.putString("link", "http://www.newsportal.example/a.php?n="+item.getId_item());
		params.putString("caption", "http://www.newsportal.example/a.php?n="+item.getId_item());
		params.putString("description", Html.fromHtml(item.getContenido()).toString());
		params.putString("picture", item.getIp_link().getUrl());

		// The outcome arrives in WallPostRequestListener, which sends 1 on success and -1 on
		// failure.
		mAsyncRunner.request("me/feed", params, "POST", new WallPostRequestListener(), null);
	}

	public void sendPostVideo()
	{
		Bundle params = new Bundle();

		params.putString("message", item.getTitle());
		params.putString("link", item.getVs_link());

		mAsyncRunner.request("me/feed", params, "POST", new WallPostRequestListener(), null);
	}

	/**
	 * Chooses the image source in this order: the file named by ilo, then the first image link's
	 * in-memory bitmap, then a download from that link's URL. The file and downloaded images are
	 * compressed as JPEG at quality 40, and the in-memory bitmap at quality 100.
	 */
	public void sendPhoto()
	{
		Bundle params = new Bundle();

		// This log reads element 0 of the image link list, so the item needs at least one image
		// link even when ilo is set.
		Log.d(TAG, "Subimos una foto a facebook." + ilo + "," + item.getI_link().get(0).getBitmap() + "," + item.getI_link().get(0).getUrl());
 
		try
		{
			if (ilo != null)
			{
				Log.d(TAG, "Tenemos la imagen guardada en fichero");

				Bitmap bi = kapitalUtil.getBitmapFromFile(ilo.getDir(), ilo.getFilename());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				bi.compress(Bitmap.CompressFormat.JPEG, 40, baos); 

				byte[] data = baos.toByteArray();

				params.putByteArray("picture", data);
			}
			else if (item.getI_link().get(0).getBitmap() != null)
			{
				Log.d(TAG, "Tenemos la imagen guardada en Bitmap");

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				item.getI_link().get(0).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos); 

				byte[] data = baos.toByteArray();

				params.putByteArray("picture", data);
			}
			else
			{
				Log.d(TAG, "Descargamos la imagen de url");
		        URL uploadFileUrl = null;
		        try
		        {
		            uploadFileUrl = new URL(item.getI_link().get(0).getUrl());
				}
				catch (MalformedURLException e)
		        {
					e.printStackTrace();
					// Handled below like any other failure to read the image.
					throw e;
				}
		        
		        // Download path. The stream is decoded straight into a Bitmap, and the connection
		        // is closed only after decoding finishes.
		        HttpURLConnection conn = (HttpURLConnection) uploadFileUrl.openConnection();		        
		      
	          	conn.setDoInput(true);
	          	conn.connect();
	          	conn.getContentLength();

				Bitmap bi = BitmapFactory.decodeStream(conn.getInputStream());
				conn.disconnect();

				Log.d(TAG, "bi:" +bi);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				bi.compress(Bitmap.CompressFormat.JPEG, 40, baos); 

				byte[] data = baos.toByteArray();

				params.putByteArray("picture", data);
			}

			// The message is the trimmed title, a space, then the trimmed date. Any exception
			// here, such as a null title or date, leaves the message out without stopping the
			// upload.
			try
			{
				params.putString("message", item.getTitle().trim() +" "+ item.getDate().trim());
			}
			catch(Exception e){}
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		// SampleUploadListener sends 2 on success and -2 on failure.
		mAsyncRunner.request("me/photos", params, "POST", new SampleUploadListener(), null);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes the login activity's result to the SDK so the pending authorization can finish
		// and call LoginDialogListener.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Log.d(TAG, "onDestroy()");

		// Unregistering stops this finished activity from receiving later login or logout events.
		if (sampleAuthListener != null)
			SessionEvents.removeAuthListener(sampleAuthListener);

		if (sampleLogoutListener != null)
			SessionEvents.removeLogoutListener(sampleLogoutListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		Log.i(TAG,"onBackPressed()");
		finish();
	}

	/**
	 * Handles the response to text and video posts. It runs off the UI thread, so it reports only
	 * through hRefresh.
	 */
	public class WallPostRequestListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			Log.d("Facebook-Example", "Got response: " + response);

			try {
				JSONObject json = Util.parseJson(response);
				Log.d(TAG, json.toString());
				// Reading "id" is the success check. A response without one throws JSONException,
				// which is reported as a failed post.
				json.getString("id");

				hRefresh.sendEmptyMessage(1);
			} 
			catch (JSONException e) 
			{
				Log.w(TAG, "JSON Error in response");
				hRefresh.sendEmptyMessage(-1);
			} 
			catch (FacebookError e) 
			{
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				hRefresh.sendEmptyMessage(-1);
			}
		}
	}	

	public class SampleUploadListener extends BaseRequestListener {

		public void onComplete(final String response, final Object state) {
			try 
			{
				Log.d(TAG, "Response: " + response.toString());
				JSONObject json = Util.parseJson(response);
				// As with wall posts, a missing "id" counts as a JSON error and a failed upload.
				json.getString("id");
				hRefresh.sendEmptyMessage(2);
 			} 
			catch (JSONException e)
			{
				Log.w(TAG, "JSON Error in response");
				hRefresh.sendEmptyMessage(-2);
			} 
			catch (final FacebookError e) 
			{
				Log.w(TAG, "Facebook Error: " + e.getMessage());
				hRefresh.sendEmptyMessage(-2);
			}
		}
	}	

	// Returns the outcome to the caller with result code 62 and closes the activity
	final Handler hRefresh = new Handler()
	{
		// hRefresh is created while the activity is constructed, so messages sent from listener
		// threads are handled on the main thread. Codes: -3 login failed, -2 photo failed, -1 wall
		// post failed, 1 post published, 2 photo published. Any other code returns an intent with
		// no extras. Each case ends the activity.
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "MkBFSConfirmar::handleMessage()" + msg.what);
			Intent data = new Intent();

			switch (msg.what)
			{
			case -3:
				data.putExtra("title_data", "Atención");
				data.putExtra("text_data", "El usuario o password es incorrecto.");
				break;

			case -2:
				data.putExtra("title_data", "Error");
				data.putExtra("text_data", "No se ha podido subir la foto.");
				break;

			case -1:
				data.putExtra("title_data", "Error");
				data.putExtra("text_data", "No se ha podido publicar en su muro.");
				break;

			case 1:
				data.putExtra("title_data", "Atención");
				data.putExtra("text_data", "Se ha publicado su contenido con éxito.");
				break;

			case 2:
				data.putExtra("title_data", "Atención");
				data.putExtra("text_data", "Se ha publicado su foto con éxito.");
				break;
			}

			setResult(62, data);
			finish();
		}
	};

	// Facebook interface

	private final class LoginDialogListener implements com.facebook.android.Facebook.DialogListener
	{
	    /**
	     * Turns the dialog outcome into SessionEvents calls. Success reaches
	     * SampleAuthListener.onAuthSucceed, while an error or cancel reaches onAuthFail and
	     * returns code -3.
	     */
	    public void onComplete(Bundle values)
	    {
	        SessionEvents.onLoginSuccess();
	    }

	    public void onFacebookError(FacebookError error)
	    {
	        SessionEvents.onLoginError(error.getMessage());
	    }

	    public void onError(DialogError error)
		{
	        SessionEvents.onLoginError(error.getMessage());
	    }

	    /**
	     * Cancelling counts as a login error, so the caller gets the wrong user or password
	     * message.
	     */
	    public void onCancel()
		{
	        SessionEvents.onLoginError("Action Canceled");
	    }

		@Override
		public void onBackPressed() {
			finish();
		}
	}

    /**
     * Resumes the requested action once login succeeds. A failed login ends the activity through
     * hRefresh with code -3.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() 
        {
            Log.d(TAG, "You have logged in! ");
            executeAccion();
        }

        public void onAuthFail(String error)
        {
            Log.d(TAG, "Login Failed: " + error);
            hRefresh.sendEmptyMessage(-3);
        }
    }

    public class SampleLogoutListener implements SessionEvents.LogoutListener
    {
        public void onLogoutBegin()
        {
            Log.d(TAG, "Logging out...");
        }
        
        /**
         * Clears the saved session, so the next launch has to log in again.
         */
        public void onLogoutFinish()
        {
            Log.d(TAG, "You have logged out! ");
            SessionStore.clear(cx);
        }
    }
}
