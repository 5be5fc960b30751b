package com.welverel.structs;

import com.welverel.methods.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title, summary and raw JSON extras of a GCM notification.
 */
public class NotifDetalles {	
	String titulo="";
	String mensaje="";
	String extras="";
	
	public final static String GCMExtras_MainActivity="GCM_Extras_MainActivity";
	public final static String GCMExtras_MainPackage="GCM_Extras_MainPackage";
	
	
	/**
	 * @param titulo	//Titulo de la notificacion
	 * @param mensaje	//Resumen del mensaje
	 * @param extras	//Parametros extra del mensaje de GCM, en formato JSON
	 */
	public NotifDetalles(String titulo,String mensaje,String extras)
	{
		this.titulo=titulo;
		this.mensaje=mensaje;
		this.extras=extras;
	}
	
	public String toString(){
		return "titulo:"+titulo+",mensaje:"+mensaje+",extras:"+extras;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String getExtras() {
		return extras;
	}
	
	/**
	 * Obtenemos un solo parametro de los extras que vienen del string de la notificacion de GCM
	 * @param tag clave del parametro
	 * @return el valor del parametro, o null si los extras no son un JSON valido
	 */
	public String getExtraParam(String tag){
		String ret=null;
		try {
			// The extras are parsed again on every call. Invalid JSON is logged and gives null.
			JSONObject jsonobj=new JSONObject(extras);
			ret=Util.JSONParStr(jsonobj,tag);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;		
	}
}
