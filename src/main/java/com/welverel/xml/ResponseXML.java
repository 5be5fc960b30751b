/*
 * Holds the outcome of one feed parse: a status, a message text and the parsed Feed, all set by
 * the constructor and read through getters.
 */
package com.welverel.xml;

import com.welverel.structs.Feed;


public class ResponseXML {

	String estado;

	String texto;

	Feed feed;
	
	public ResponseXML(String status, String text, Feed feed){
		estado = status;
		texto = text;
		this.feed = feed;
	}
	
	public String getStatus(){
		return estado;
	}
	
	public String getTexto(){
		return texto;
	}
	
	public Feed getFeed(){
		return feed;
	}
}
