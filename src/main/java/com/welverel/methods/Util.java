package com.welverel.methods;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.welverel.R;
import com.welverel.structs.NotifDetalles;
import com.welverel.structs.NotifUsuario;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Util {
	/**
	 * Returns the body with line breaks removed, since readLine() strips them. Returns null on any
	 * network error. The HTTP status is not checked.
	 */
	public static String executeHttpGet(String url) {
		String s = null;
		BufferedReader reader = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			s = sb.toString();
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			Log.e("Util", "ClientProtocolException:" + cpe.getMessage());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			Log.e("Util", "IOException:" + ioe.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}

	/**
	 * Obtiene el valor contenido entre un tag de inicio y un tag final
	 * 
	 * @param HTTPReply
	 *            Un string con el xml completo
	 * @param Init
	 *            El tag de inicio
	 * @param End
	 *            El tag de final
	 * @return el valor del contenido
	 */
	public static String getXMLTagValue(String HTTPReply, String Init,
			String End) {

		int posInit = HTTPReply.indexOf(Init);
		if (posInit == -1)
			return null;

		posInit = posInit + Init.length();
		// End is searched from the start of the reply, not after Init. Example: "<a>x</a>" with
		// "<a>" and "</a>" gives posInit 0+3=3 and posEnd 4, so the result is "x". An empty value,
		// or End before Init, gives null.
		final int posEnd = HTTPReply.indexOf(End);
		if (posEnd == -1)
			return null;

		if (posInit < posEnd)
			return HTTPReply.substring(posInit, posEnd);

		return null;
	}

	/**
	 * Recupera un String de un JSONObject
	 * 
	 * @param jsonobj
	 *            el json del que se obtendra
	 * @param par
	 *            el parametro de tipo string que se necesita obtener
	 * @return el valor del parametro
	 */
	public static String JSONParStr(JSONObject jsonobj, String par) {
		// Null when the key is missing or cannot be read as a string.
		String str = null;
		try {
			str = jsonobj.getString(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Recupera un int de un JSONObject
	 * 
	 * @param jsonobj
	 *            el json del que se obtendra
	 * @param par
	 *            el parametro de tipo string que se necesita obtener
	 * @return el valor del parametro
	 */
	public static int JSONParInt(JSONObject jsonobj, String par) {
		// 0 when the key is missing, so a missing key and a real 0 look the same.
		int i = 0;
		try {
			i = jsonobj.getInt(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Recupera un double/long de un JSONObject
	 * 
	 * @param jsonobj
	 *            el json del que se obtendra
	 * @param par
	 *            el parametro de tipo string que se necesita obtener
	 * @return el valor del parametro
	 */
	public static double JSONParLong(JSONObject jsonobj, String par) {
		// Read with getDouble. 0 when the key is missing or not a number.
		double l = 0;
		try {
			l = jsonobj.getDouble(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public static Intent getLaunchIntent(Context context, NotifDetalles notificacion){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity from a context that is not an activity, such
		// as a receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		String main_package = notificacion.getExtraParam(NotifDetalles.GCMExtras_MainPackage);
		
		if ( main_package==null){
			main_package = Prefs.GCM_Extras_DefaultPackage;
		}
		
		String main_activity = notificacion.getExtraParam(NotifDetalles.GCMExtras_MainActivity);
		
		if (main_activity==null){
			main_activity = Prefs.GCM_Extras_DefaultActivity;
		}
		Log.i("FabrikUtil" ,"getLaunchIntent():"+main_package+"."+main_activity);
		// With both extras missing this gives "com.welverel.Splash". setClassName(context,
		// ...) resolves the class in this app's package.
		String nextIntent = new StringBuilder(main_package).append(".").append(main_activity).toString();
		intent.setClassName(context, nextIntent);
		intent.putExtra("notif_mensaje", notificacion.getMensaje());
		intent.putExtra("notif_titulo", notificacion.getTitulo());
		return intent;		
	}
	
	
	public static void generateNotification(Context context, String msg, String title, Intent intent){
		Log.i("FabrikUtil" ,"generateNotification()::"+intent);
		int icon = R.drawable.status_icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, title, when);
		// Request code 0 with FLAG_UPDATE_CURRENT makes notifications for the same activity share
		// one PendingIntent, so tapping any of them delivers the latest extras. It is not one-shot,
		// so the first tap does not use it up for the others.
		notification.setLatestEventInfo(context, title, msg, 
			PendingIntent.getActivity(context, 0, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT));

		// Remove the notification on click
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Show it as an ongoing event
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		SharedPreferences settings = Prefs.get(context);
		// IDs cycle from 0 to 31. After 31 comes 0, so the 33rd notification replaces the first if
		// it is still shown.
		int notificatonID = settings.getInt("notificationID", 0);
		NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificatonID, notification);			
		
		SharedPreferences.Editor editor = settings.edit();
		// max # of notifications to keep in status bar (then they start being overwritten)
		editor.putInt("notificationID", (notificatonID + 1) % 32);
		editor.commit();
	}
	
	
	
	public static void playNotificationSound(Context context) {
		Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Either value may be null when no default notification sound is available. Then nothing
		// plays.
		if (ringtoneUri != null) {
			Ringtone rt = RingtoneManager.getRingtone(context, ringtoneUri);
			if (rt != null) {
				rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
				rt.play();
			}
		}
	}
	/**
	 * Stored as notuser.toString() and rebuilt in getUserGCM by new NotifUsuario(String), so the
	 * two must round-trip.
	 */
	public static void putUserGCM(Context cx, NotifUsuario notuser){
		SharedPreferences pref = cx.getSharedPreferences("REGISTERTOCMS", Context.MODE_PRIVATE);		
		SharedPreferences.Editor edit = pref.edit();
		edit.remove("NotifUsuario");
		edit.putString("NotifUsuario", notuser.toString());
		edit.commit();
		Log.i("FabrikUtil::putUserGCM()" ,"NotifUsuario:"+notuser.toString());		
	}
	
	/**
	 * Null when nothing has been stored yet.
	 */
	public static NotifUsuario getUserGCM(Context cx){
		String ret = cx.getSharedPreferences("REGISTERTOCMS", Context.MODE_PRIVATE).getString("NotifUsuario", null);
		if (ret != null) {
			return new NotifUsuario(ret);
		}
		return null;
	}
}
