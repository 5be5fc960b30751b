package com.welverel.structs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Esta clase maneja la información de un mensaje de Kapital El objetivo es que
 * el código escrito en otro lado solo maneje elementos de esta clase y de el
 * como obtener otros datos necesarios, implicitamente sus tablas.
 */
public class Item implements Parcelable {
	/**
	 * Shared by all items. setDate_rss stores pubDate as text in this dd-MM-yyyy pattern, so
	 * replacing it through setFORMATTER changes every date stored afterwards.
	 */
	static SimpleDateFormat FORMATTER = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Stays -1 until an id is assigned.
	 */
	private int id_item=-1;
	private String type;
	private String title="";
	private String subtitle="";
	private String phone="";
	private String pubDate;
	private Image ip_link;
	private List<String> contenido=new ArrayList<String>();
	private String idioma;
	
	private String v_link;
	private String vs_link;
	private List<Image> i_link=new ArrayList<Image>();

	/**
	 * True only for the separator (button) entry that Feed leaves out of its counts.
	 */
	private boolean separa;

	/**
	 * Crea un objeto de tipo mensaje
	 */
	public Item() 
	{
		title = "";
		separa=false;		
	}

	
	/**
	 * Crea un objeto de tipo mensaje apartir de un Parcel
	 * Este es un objeto en formato pre-serializado.
	 * 
	 * @param p, Objeto serializado
	 */
	public Item(Parcel p) 
	{
		readFromParcel(p);
	}

	/**
	 * Crea un objeto de tipo mensaje
	 * 
	 * @param separa, indica si el mensaje es el elemento separador (boton)
	 */
	public Item(boolean separa) 
	{	
		// The other fields keep their declared initial values, such as an empty title and empty
		// lists.
		this.separa=separa;
	}
	
	//#####################FUNCIONES ADICIONALES#####################
	/**
	 * Funcion para debug de un mensaje. 
	 *  
	 * @return todo el contenido de este objeto en forma de cadena
	 */
	public String toString()
	{
		String debug = id_item+"|"+title+"|"+subtitle+"|"+pubDate+"|"+ip_link+"|"+contenido+"|"+separa+"|"+i_link;
		return debug;
	}

	public void setType(String t)
	{
		type = t;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Esta función se encarga de descargar el contenido de una imagen (la cual hara las veces de icono)
	 *  
	 * @param uri, dirección url de la imagen
	 * @return la informacion de la imagen en bytes
	 */
	public byte[] loadImage(String uri)
	{
		// Returns null when uri is null, the URL is malformed or any I/O fails. Bytes are read one
		// at a time into a buffer that grows as needed.
		byte[] ret = null;

		if (uri != null)
		{
			URL url;
			InputStream is = null;
			try
			{
				url = new URL(uri);
				URLConnection ucon = url.openConnection();
				is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 128);
				ByteArrayBuffer baf = new ByteArrayBuffer(128);
				//TODO: modificar para que el contenido en bytes lea de a mas de uno.
				int current = 0;
				while ((current = bis.read()) != -1)
				{
					baf.append((byte) current);
				}
				ret = baf.toByteArray();

			}
			catch (MalformedURLException e)
			{
				Log.i("Message", "MalformedURLException = " + e.getMessage() + " url = [" + uri + "]");
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Log.i("Message", "IOException =" + e.getMessage());
				e.printStackTrace();
			}
			finally{
			    try {
			    	if(is!=null)
			    		is.close();
			    } 
			    catch (IOException e) 
			    {
			        e.printStackTrace();
			    }
			}
		}
		return ret;
	}


	//#####################TITLE, CONTENT, PHONE Y DATE#####################
	/**
	 * Esta función pasa obtiene el titulo del mensaje.
	 * 
	 * @return El titulo del mensaje
	 */
	public String getTitle()
	{
		// Never returns null.
		return title==null?"":title;
	}

	/**
	 * Esta función pasa definir el titulo al mensaje.
	 * 
	 * @param title El titulo del mensaje
	 */
	public void setTitle(String title)
	{
		// Trims surrounding whitespace. A null title throws NullPointerException.
		this.title = title.trim();
	}
	/**
	 * Esta función obtiene el contenido primer contenido del mensaje
	 * 
	 * @return el contenido del mensaje como un texto plano
	 */
	public String getContenido()
	{
		String ret = "";
		// Any failure, including an empty list, yields an empty string.
		try{
		ret=contenido.get(0);
	}catch(Exception e){}
		return ret;
	}
	
	public String getContenido(int position)
	{
		String ret = "";
		try{
		// A position outside the list gives an empty string rather than an exception.
		ret=contenido.get(position);
	}catch(Exception e){}
		return ret;
	}

	/**
	 * Obtiene la fecha del mensaje
	 * 
	 * @return la fecha del mensaje como un texto plano
	 */
	public String getDate()
	{
		return pubDate;
	}
	
	/**
	 * Obtiene la fecha del mensaje en el formato deseado
	 * 
	 * @param idioma el idioma del mensaje (ISO 639-1)
	 * @param formato el formato deseado
	 * @return la fecha del mensaje como un texto plano
	 */
	public String getDateFrm(String idioma,int formato)
	{
		// pubDate is text in the FORMATTER pattern, so it is parsed back to a date first.
		try {
			return DateFormat.getDateInstance (formato, new Locale(idioma)).format(FORMATTER.parse(pubDate));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getDateFrm2(String idioma,String format)
	{
		Locale locale = new Locale(idioma);
		DateFormat formatter = new SimpleDateFormat(format, locale);
		
		try {
			return formatter.format(FORMATTER.parse(pubDate));
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public void setDate_rss(String date,String idioma)
	{		
		// Day and month names are parsed in the idioma locale. The full-text pattern is tried
		// first and the long-name pattern second. DateFormat.parse(String) does not need to
		// consume the whole text, so a trailing zone such as " GMT" is ignored.
		SimpleDateFormat FORMATTER_XML1 = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss",new Locale(idioma));
		try {
			this.pubDate = FORMATTER.format(FORMATTER_XML1.parse(date.trim()));
		} catch (ParseException e) {
			SimpleDateFormat FORMATTER_XML2 = new SimpleDateFormat("EEEE, MMMM dd,yyyy", new Locale(idioma));
			try {
				this.pubDate = FORMATTER.format(FORMATTER_XML2.parse(date.trim()));
			} catch (Exception e1) {
				// If both patterns fail, the error surfaces as an unchecked RuntimeException.
				throw new RuntimeException(e1);
			}			
		}
	}
	
	/**
	 * Define la fecha del mensaje.
	 * 
	 * @param date el formato de la fecha del mensaje
	 */
	public void setDate(String date)
	{
		this.pubDate = date;
	}

	//#####################FUNCIONES ESPECIALES#####################
	
	public int compareTo(Item another) {
	     //descending order, by the dates that the FORMATTER text stands for
	     try {
	    	 return another==null?1:FORMATTER.parse(another.pubDate).compareTo(FORMATTER.parse(pubDate));
	     } catch (ParseException e) {
	    	 throw new RuntimeException(e);
	     }
    }
	
	
	public static SimpleDateFormat getFORMATTER() {
		return FORMATTER;
	}

	public static void setFORMATTER(SimpleDateFormat formatter) {
		FORMATTER = formatter;
	}



	public int getId_item() {
		return id_item;
	}


	public void setId_item(int id_item) {
		this.id_item = id_item;
	}

	public String getSubtitle() {
		return subtitle;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public Image getIp_link() {
		return ip_link;
	}


	public void setIp_link(Image ip_link) {
		this.ip_link = ip_link;
	}


	public String getV_link() {
		return v_link;
	}


	public void setV_link(String v_link) {
		this.v_link = v_link;
	}


	public String getVs_link() {
		return vs_link;
	}


	public void setVs_link(String vs_link) {
		this.vs_link = vs_link;
	}

	public List<Image> getI_link() {
		return i_link;
	}


	public void setI_link(List<Image> i_link) {
		this.i_link = i_link;
	}

	
	public void addI_link(Image image){
		Log.i("Item","iLink"+i_link);
		i_link.add(image);
	}
	
	public void setI_link(Image image,int position){
		Log.i("Item","iLink"+i_link);
		// position must already exist in i_link.
		i_link.set(position,image);
	}

	public void addContenido(String cont){
		contenido.add(cont);
	}

	public boolean isSepara() {
		return separa;
	}


	public void setSepara(boolean separa) {
		this.separa = separa;
	}
	
	
	public Bitmap getBitmapFromUrl(String uri)
	{
		// Returns null if the download fails. BitmapFactory also yields null when the bytes are
		// not a decodable image.
		byte[] img=getByteArrayFromUrl(uri);
		return img==null?null:toBitmap(img);
	}
	
	public byte[] getByteArrayFromUrl(String uri)
	{
		// Same download as loadImage, and the stream is closed in finally whether or not reading
		// succeeds.
		byte[] ret = null;

		if (uri != null)
		{
			InputStream is = null;
			try
			{
				Log.d("Item", "Descargamos de "+uri);
				URL url = new URL(uri);
				URLConnection ucon = url.openConnection();
				is = ucon.getInputStream();				
				BufferedInputStream bis = new BufferedInputStream(is, 128);
				ByteArrayBuffer baf = new ByteArrayBuffer(128);
				{
					int current = 0;
					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}
				}				
				Log.d("Item", "Fin de la descarga de "+uri);
				ret = baf.toByteArray();

			}
			catch (MalformedURLException e)
			{
				Log.i("Message", "MalformedURLException = " + e.getMessage() + " url = [" + uri + "]");
				e.printStackTrace();
			}
			catch (IOException e)
			{
				Log.i("Message", "IOException =" + e.getMessage());
				e.printStackTrace();
			}
			finally{				
			    try {
			        // Close the inputstream
			    	if(is!=null)
			    		is.close();
			    } 
			    catch (IOException e) 
			    {
			        e.printStackTrace();
			    }				
			}
		}
		return ret;
	}
	

	public Bitmap toBitmap(byte[] img)
	{
		Bitmap theImage = null;

		if (img != null) {
			try {
				ByteArrayInputStream imageStream = new ByteArrayInputStream(img);
				theImage = BitmapFactory.decodeStream(imageStream);
			} catch (Exception e) {
				Log.i("Message::getIcon", "IOException =" + e.getMessage());
				e.printStackTrace();
			}
		}
		return theImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIdioma(String idioma) {
		this.idioma=idioma;
	}
	
	public String getIdioma()
	{
		return idioma;
	}


	//******************Parcelable methods********************
	
	@Override
	public int describeContents() {
		return 0x0C;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match readFromParcel exactly. idioma is not written, so it is null
		// after unparceling.
		dest.writeInt(id_item);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(pubDate);
		dest.writeParcelable(ip_link,flags);		
		dest.writeList(contenido);		
		dest.writeString(type);
		dest.writeString(v_link);
		dest.writeString(vs_link);		
		dest.writeList(i_link);
		// Written as the text "true" or "false" and restored with Boolean.valueOf.
		dest.writeString(String.valueOf(separa));
		dest.writeString(phone);
	}
	
	private void readFromParcel(Parcel in) 
	{		
		id_item=in.readInt();
		title=in.readString();
		subtitle=in.readString();
		pubDate=in.readString();
		ip_link=in.readParcelable(Image.class.getClassLoader());
		// Elements come back as whatever the Parcel stored, here the String entries written by
		// writeList.
		contenido=in.readArrayList(String.class.getClassLoader());		
		type=in.readString();
		v_link=in.readString();
		vs_link=in.readString();		
		i_link=in.readArrayList(Image.class.getClassLoader());
		separa=Boolean.valueOf(in.readString());
		phone=in.readString();
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		public Item createFromParcel(Parcel in) {
			return new Item(in);
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}
	};	

}
