/*
 * Holds a user's notification registration data and converts it to and from one '|'-separated
 * string. toString writes idUsuario, userKey, modelo, version and libreria in the order the
 * one-string constructor reads them; terminal is fixed and left out.
 */
package com.welverel.structs;

public class NotifUsuario {
	private String idUsuario="";
	private String terminal="ANDROID";
	private String userKey="";
	private String modelo="";
	private String version="";
	private String libreria="";
	
	public NotifUsuario(String sUsuario)
	{
		// The limit of 5 keeps any extra '|' in the last part, so "a|b|c|d|e|f" gives libreria
		// "e|f". The input needs at least four '|', or parts[4] does not exist.
		String parts[]=sUsuario.split("[|]", 5);
		idUsuario=parts[0];
		userKey=parts[1];
		modelo=parts[2];
		version=parts[3];
		libreria=parts[4];				
	}
	
	public NotifUsuario(String idUsuario,String userKey,String modelo,String version,String libreria)
	{
		this.idUsuario=idUsuario;
		this.userKey=userKey;
		this.modelo=modelo;
		this.version=version;
		this.libreria=libreria;
	}
	
	public String toString()
	{
		String ret=idUsuario+"|"+userKey+"|"+modelo+"|"+version+"|"+libreria;
		return ret;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getUserKey() {
		return userKey;
	}

	public String getModelo() {
		return modelo;
	}

	public String getLibreria() {
		return libreria;
	}

	public String getVersion() {
		return version;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;		
	}	
}
