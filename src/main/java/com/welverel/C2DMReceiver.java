/*
 * Receives push-messaging callbacks and keeps a remote notification server in step with this
 * device's registration. On registration it signs the device up when no user is stored, or sends
 * an update when the stored key differs from the new registration ID. On unregistration it asks
 * the server to remove the user. Each request is a GET built from a string-resource template; the
 * XML status is read through Util, and the stored NotifUsuario is rewritten only on success.
 * Incoming messages become a system notification with sound.
 */
package com.welverel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.welverel.methods.Prefs;
import com.welverel.methods.Util;
import com.welverel.structs.NotifDetalles;
import com.welverel.structs.NotifUsuario;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class C2DMReceiver extends C2DMBaseReceiver
{
	public static final String TAG = "C2DMReceiver";

	public C2DMReceiver()
	{
		// The string passed to the base constructor is the sender ID the base receiver registers
		// with.
		super("YOUR_SENDER_ID");
	}

	@Override
	public void onRegistered( Context context, String registrationId )
	{
		Log.w(TAG, "onRegistered():: NEW registrationId:" + registrationId + ", OLD registrationId:" + C2DMessaging.getRegistrationId(context) );
		try
		{
			//REALIZAR ALTA O UPDATE
			String url_alta = context.getString(R.string.URL_Registro_Notificaciones_Alta);
			String url_update = context.getString(R.string.URL_Registro_Notificaciones_Update);
			//rellenar datos de alta/update
			NotifUsuario notifUsuario = Util.getUserGCM(context);
			// With no stored user this is a first sign-up. If the stored key already equals
			// registrationId, both branches are skipped and no request is sent.
			if ( notifUsuario == null )
			{
				//presenta sin anteriores datos de usuario, alta
				String PhoneModel = Build.BRAND + " " + Build.MODEL;
				// Brand, model, release and display build strings describe the device to the
				// server.
				String AndroidVersion = Build.VERSION.RELEASE + " " + Build.DISPLAY;
				String libreria = "GCM";
				try 
				{
					// Each value is URL-encoded before filling the template's placeholders in this
					// order: app id, app name, registration ID, platform, model, version, library.
					url_alta = String.format(url_alta, URLEncoder.encode(Prefs.APPID,"UTF-8"), URLEncoder.encode(Prefs.APPNAME,"UTF-8"), 
                            URLEncoder.encode(registrationId,"UTF-8"),URLEncoder.encode("ANDROID","UTF-8"),URLEncoder.encode(PhoneModel,"UTF-8"),URLEncoder.encode(AndroidVersion,"UTF-8"),URLEncoder.encode(libreria,"UTF-8") );
				} 
				catch (UnsupportedEncodingException e1) 
				{
					e1.printStackTrace();
					// If the encoding is unsupported, the raw values are used so a request is
					// still attempted.
					url_alta = String.format(url_alta, Prefs.APPID, Prefs.APPNAME, registrationId,"ANDROID",PhoneModel,AndroidVersion,libreria);
				}
				//lanzar servicio
				Log.i(TAG,"Request:" + url_alta);
				String response = Util.executeHttpGet(url_alta);
				Log.i(TAG,"Response:" + response);
				if(response != null)
				{
					String status = Util.getXMLTagValue(response, "<status>", "</status>"); //"OK" o "ERROR";
					String code = Util.getXMLTagValue(response, "<code>", "</code>"); 
					String id_usuario = Util.getXMLTagValue(response, "<id_usuario>", "</id_usuario>");
					Log.i(TAG,"Response: status:" + status  + " ,code:" + code + " ,id_usuario:" + id_usuario);
					// The user ID from the reply is stored with the new key on OK, and also when
					// the code is E200002. Any other reply stores nothing, so the next
					// registration attempts sign-up again.
					if(status!=null && status.equals("OK") )
					{
						//guardar usuario notificación alta
						Util.putUserGCM(context, new NotifUsuario(id_usuario, registrationId, PhoneModel, AndroidVersion, libreria) );
					}
					else if(status!=null && code!=null && code.equalsIgnoreCase("E200002") )
					{
						//actualiza
						Util.putUserGCM(context, new NotifUsuario(id_usuario, registrationId, PhoneModel, AndroidVersion, libreria) );
					}
				}
			}
			else if ( !notifUsuario.getUserKey().equals(registrationId) )
			{
				//es update
				Log.i(TAG,"notifUsuario:" + notifUsuario.toString());
				try 
				{
					// The update template takes app id, app name, the stored user ID, the new
					// registration ID and the platform, in that order.
					url_update = String.format(url_update, URLEncoder.encode(Prefs.APPID,"UTF-8"), URLEncoder.encode(Prefs.APPNAME,"UTF-8"), 
                            URLEncoder.encode(notifUsuario.getIdUsuario(),"UTF-8"), URLEncoder.encode(registrationId,"UTF-8"),URLEncoder.encode("ANDROID","UTF-8") );
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
					url_update = String.format(url_update, Prefs.APPID, Prefs.APPNAME, notifUsuario.getIdUsuario(), registrationId, "ANDROID");
				}
				//lanzar servicio
				Log.i(TAG,"Request:" + url_update);
				String response = Util.executeHttpGet(url_update);
				Log.i(TAG,"Response:" + response);
				if(response != null)
				{
					String status = Util.getXMLTagValue(response, "<status>", "</status>"); //"OK" o "ERROR";
					// The stored key is replaced only after an OK reply. A failed update keeps the
					// old key, and the mismatch triggers another update on the next registration.
					if(status!=null && status.equals("OK") )
					{
						//guardar usuario notificación update
						notifUsuario.setUserKey(registrationId);
						Util.putUserGCM(context, notifUsuario);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is only printed, including a network error or an unexpected reply; the
			// callback never rethrows.
			e.printStackTrace();
		}
	}

	@Override
	public void onUnregistered(final Context context, final String registrationId )
	{
		Log.w(TAG, "onUnregistered:"+registrationId );
		try
		{
			//REALIZAR BAJA
			String url_baja = context.getString(R.string.URL_Registro_Notificaciones_Baja);
			NotifUsuario notifUsuario = Util.getUserGCM(context);
			// Without a stored user there is no server ID to remove, so nothing is sent.
			if ( notifUsuario != null )
			{
				//es baja
				try {
					url_baja = String.format(url_baja, URLEncoder.encode(Prefs.APPID,"UTF-8"), URLEncoder.encode(Prefs.APPNAME,"UTF-8"), 
                            URLEncoder.encode(notifUsuario.getIdUsuario(),"UTF-8") );
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					url_baja = String.format(url_baja, Prefs.APPID, Prefs.APPNAME, notifUsuario.getIdUsuario());
				}
				//lanzar servicio
				Log.i(TAG,"Request:" + url_baja);
				String response = Util.executeHttpGet(url_baja);
				Log.i(TAG,"Response:" + response);
				if(response != null)
				{
					String status = Util.getXMLTagValue(response, "<status>", "</status>"); //"OK" o "ERROR";
					// On OK the user record is kept, but its key is set to empty. The next
					// registration ID will then differ from it, which routes that registration to
					// the update branch.
					if(status!=null && status.equals("OK") )
					{
						//guardar usuario notificación al salir
						notifUsuario.setUserKey("");
						Util.putUserGCM(context, notifUsuario);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Context context, String errorId )
	{
		Log.w(TAG, "onError:"+errorId );
	}

	@Override
	protected void onMessage(final Context context, Intent intent )
	{
		try
		{
			Log.w( TAG, "onMessage()" );
			Bundle extras = intent.getExtras();
			Log.w( TAG, "notif all 1=" + extras.toString() );
			Log.w( TAG, "notif all 2=" + extras.keySet() );
			Log.w( TAG, "notif message : " + intent.getDataString() );
			//NOTIFICACION
			String mensaje = intent.getStringExtra(Prefs.GCMMessage_Tag);
			// Message, title and extra are read from the intent fields named by the Prefs tags.
			String titulo = intent.getStringExtra(Prefs.GCMTitle_Tag);
			String extra = intent.getStringExtra(Prefs.GCMExtra_Tag);
			NotifDetalles notificacion = new NotifDetalles(titulo, mensaje, extra);
			Log.w(TAG, "notif message -- all : "+notificacion.toString() );
			Intent launchIntent = Util.getLaunchIntent(context, notificacion);
			// The notification shows the message text under the app name and opens the intent Util
			// builds from the full notification details.
			Util.generateNotification(context, notificacion.getMensaje(),context.getString(R.string.app_name), launchIntent);
			Util.playNotificationSound(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
