/*
 * Downloads a feed from a URL, parses it with XMLHandler and wraps the outcome in a ResponseXML.
 * The reader passes itself to the handler, which reads its folder and context when saving images.
 */
package com.welverel.xml;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLReader {

	/**
	 * Sets only the language filter, leaving folderName and cx null; the other constructor leaves
	 * idioma null.
	 */
	public XMLReader(String idioma) {
		super();
		this.idioma = idioma;
	}
	String idioma=null;
	String folderName;
	Context cx;

	public XMLReader(String folderName, Context cx) {
		super();
		this.folderName = folderName;
		this.cx = cx;
	}
	
	/**
	 * On success, returns "OK" with the handler's feed, which is null if no <channel> appeared.
	 * Every Exception becomes an "ERROR" result with its message and no feed. The stream is closed
	 * in finally either way.
	 */
	public ResponseXML parsear(String link) {

		ResponseXML xml;
		InputStream in = null;
		try {
			URL url = new URL(link);
		    
			URLConnection uc = url.openConnection();
			in = uc.getInputStream(); 
		    String desiredEncoding = "ISO-8859-1";

		    InputSource source = new InputSource(in);
		    // Tells the parser to read the bytes as ISO-8859-1 instead of detecting the encoding.
		    source.setEncoding(desiredEncoding);
		    Log.w("SAX-->",source.toString()); 
		    SAXParserFactory factory = SAXParserFactory.newInstance();
		    // Namespace awareness fills localName with the element name, which is what every
		    // XMLHandler check compares against.
		    factory.setNamespaceAware(true);
		    // Do not resolve external entities from the downloaded feed
		    try {
		    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (Exception ignored) {
		    }
		    
		    SAXParser parser = factory.newSAXParser();
		    
		    XMLHandler myHandler = new XMLHandler(this,idioma);
			parser.parse(source, myHandler);
			
			xml = new ResponseXML("OK", "", myHandler.getmFeed());

		} catch (IOException ioe) {
			Log.e(getClass().getName(), "IO Exception !: " + ioe.getMessage());
			ioe.printStackTrace();
			xml = new ResponseXML("ERROR", ioe.getMessage(), null);

		} catch (SAXException saxe) {
			Log.e(getClass().getName(),"SAX Exception !: " + saxe.getMessage());
			xml = new ResponseXML("ERROR", saxe.getMessage(), null);

		} catch (Exception e) {
			Log.e(getClass().getName(), "General Error " + e.getMessage());

			xml = new ResponseXML("ERROR", e.getMessage(), null);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		
		return xml;
	}

	public String getFolderName() {
		return folderName;
	}

	public Context getCx() {
		return cx;
	}
}
