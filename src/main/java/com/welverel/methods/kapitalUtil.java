package com.welverel.methods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.AvoidXfermode;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import com.welverel.Facebook;
import com.welverel.R;
import com.welverel.Tuitear;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;
import com.util.CustomMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;

public class kapitalUtil {

	/**
	 * Each of these names a SharedPreferences file, not a key. PREF_INDEX is shared by the photo
	 * index and the scroll bar flag.
	 */
	private static String PREF_IDIOMA = "IDIOMA";
	
	private static String PREF_INDEX = "FOTOINDEX";
	private static String PREF_INDEX_EVE = "EVEINDEX";
	private static String PREF_INDEX_CARAEVE = "EVECARAINDEX";
	
	/**
	 * These are request codes for startActivityForResult. Each must stay distinct so that the
	 * result handler can tell where a result came from. actFacebook and actTwitter are used by the
	 * share methods below.
	 */
	public static final int actRobaPaginas =	10;
	public static final int actRepVideo = 		31;
	public static final int actMusic = 			32;
	public static final int actFotos = 			40;
	public static final int actNews = 			50;
	public static final int actEvents = 		70;
	public static final int actSesions = 		80;
	public static final int actFacebook =		62;
	public static final int actTwitter =		63;

	/**
	 * Metodo que genera un dialogo.
	 * @param cx, the context
	 * @param title, el titulo
	 * @param msg, el texto
	 * @return Dialog
	 */
	public static Dialog onCreateDialog(Context cx, String title, String msg) {
		// The caller must show() the returned dialog. The OK button only dismisses it.
		return new AlertDialog.Builder(cx)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			}
		}).create();
		}
	
	
	/**
	 * It is necessary to handle the correct generation of the image. For this purpose
	 * it is necessary to argument the various parameters.
	 * 
	 * @param cx: the context
	 * @param bitmap: the bitmap
	 * @param upperLeft: corner radius
	 * @param upperRight: corner radius
	 * @param lowerRight: corner radius
	 * @param lowerLeft: corner radius
	 * @param endWidth: end width
	 * @param endHeight: end height
	 * @return Rounded corners {@link Bitmap}
	 */
	public static Bitmap getRoundedCornerBitmap(Context cx, Bitmap bitmap, float upperLeft, float upperRight, float lowerRight, float lowerLeft, int endWidth, int endHeight) {
		// endWidth, endHeight and the radii are taken in density-independent units and turned into
		// pixels. Example: endWidth 100 at density 1.5 gives 150 px, and a radius of 10 becomes 15
		// px.
		float densityMultiplier = cx.getResources().getDisplayMetrics().density;        

		// Scale de bitmap using the DisplayMetrics density
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(endWidth*densityMultiplier), Math.round(endHeight*densityMultiplier), true);
		
		// Stablish of created bitmap
        Bitmap output = Bitmap.createBitmap(Math.round(endWidth*densityMultiplier), Math.round(endHeight*densityMultiplier), Bitmap.Config.ARGB_8888);
		                  
        // Preparación del canvas
        Canvas canvas = new Canvas(output);
        // w and h equal the scaled source size, so the source bitmap and the output share one size
        // and the same Rect can serve as both source and destination.
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        
        // Scale the corner radii using the density
        upperLeft*=densityMultiplier;
        upperRight*=densityMultiplier;
        lowerRight*=densityMultiplier;
        lowerLeft*=densityMultiplier;

        // Creates the four round corners in white
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // This colour must match the opColor 0xFFFFFFFF given to AvoidXfermode. Changing one
        // without the other breaks the mask.
        paint.setColor(0xFFFFFFFF);
        
        // First a transparent bitmap
        canvas.drawARGB(0, 0, 0, 0);
        
        // Now the four corners
        canvas.drawCircle(upperLeft, upperLeft, upperLeft, paint);
        // Each circle sits one radius in from both edges it touches. Example: radius 15 on a 150
        // px wide canvas puts the upper right centre at (135, 15).
        canvas.drawCircle(w-upperRight, upperRight, upperRight, paint);
        canvas.drawCircle(w-lowerRight, h-lowerRight, lowerRight, paint);
        canvas.drawCircle(lowerLeft, h-lowerLeft, lowerLeft, paint);
        
        // We draw the rectangles
        RectF rectT = new RectF(upperLeft,   0,     w-upperRight,   h/2);
        RectF rectR = new RectF(w/2,         upperRight,   w,           h-lowerRight);
        RectF rectB = new RectF(lowerLeft,   h/2,   w-lowerRight,   h);
        RectF rectL = new RectF(0,           upperLeft, w/2, h-lowerLeft);
                
        // Together with the circles, the four rectangles fill the rounded shape. The top and
        // bottom halves are inset by the corner radii along x, and the left and right halves along
        // y. The mask must be complete before the Xfermode is set on this shared paint, because
        // after that drawing lands only on white pixels.
        canvas.drawRect(rectT, paint);
        canvas.drawRect(rectR, paint);
        canvas.drawRect(rectB, paint);
        canvas.drawRect(rectL, paint);

        // The whole output area
        Rect tl = new Rect(0,0,w,h);

        // Only draw over the white rounded mask
        paint.setXfermode(new AvoidXfermode(0xFFFFFFFF, 255, AvoidXfermode.Mode.TARGET));

        // The input image is drawn on the mask
        canvas.drawBitmap(bitmap, tl, tl, paint);
		
		// Return of bitmap ready
		return output;
	}
	
	
	/**
	 * Method used to copy an input stream into an output stream.
	 * @param is: input stream
	 * @param os: output stream
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
         // Each pass reads up to 1024 bytes, and a read of -1 marks the end of the stream. Neither
         // stream is closed here; the caller owns both. A failed read or write is passed on, so
         // the caller does not take a partial copy for a whole one.
         final int buffer_size=1024;
         byte[] bytes=new byte[buffer_size];
         for (;;)
         {
          int count=is.read(bytes, 0, buffer_size);
          if(count==-1)
              break;
          os.write(bytes, 0, count);
         }
    }

	
	/*************************************************************************/
	/*************************		IDIOMA		       *****************/
	/*************************************************************************/
	
	/**
	 * This method saves the language.
	 * @param cx
	 * @param idioma
	 */
	private static void putIdioma(Context cx, String idioma){
		SharedPreferences pref = cx.getSharedPreferences(PREF_IDIOMA, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("idioma");
		edit.putString("idioma",idioma);
		edit.commit();
		Log.i("KapitalUtil::putIdioma", "[idioma="+idioma);
	}
	
	/**
	 * This other method gets it if it exists, otherwise it returns the default language.
	 * @param cx
	 * @return String
	 */
	public static String getIdioma(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_IDIOMA, cx.MODE_PRIVATE);
		// Returns "ES" until a language has been saved. CambiarIdioma stores locale.getLanguage(),
		// which java.util.Locale lowercases, so after a change the value comes back as "es".
		String ret = pref.getString("idioma", "ES");
		return ret;		
	}
	
	/**
	 * With this method, will change the language of the whole application.
	 * @param cx
	 * @param idioma
	 */
	public static void CambiarIdioma(Context cx, String idioma) {
	  Configuration conf = new Configuration();  
	  	  
	  Log.w("kapitalUtil", "Estamos en "+Locale.getDefault().getLanguage());
	  
	  Locale locale = new Locale(idioma);
	  // setDefault changes the default Locale for the whole process, not only for this Context.
	  Locale.setDefault(locale);
	  conf.locale = locale;
	  cx.getResources().updateConfiguration(conf, cx.getResources().getDisplayMetrics());

	  String slanguage = locale.getLanguage();
	  Log.w("kapitalUtil", "Pasamos a "+slanguage);
	  
	  // The saved value is the lowercased language code, so "ES" is saved as "es".
	  putIdioma(cx, slanguage);
	}
		
	
	/*************************************************************************/
	/*************************		INDEX		       *****************/
	/*************************************************************************/
	
	/**
	 * This method stores the index.
	 * @param cx
	 * @param index
	 */
	public static void putIndex(Context cx, int index){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("index");
	    edit.putInt("index",index);
		edit.commit();
		Log.i("KapitalUtil::putIndex", "[index="+index);
	}

	/**
	 * And this method obtiene the index.
	 * @param cx
	 */
	public static int getIndex(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX, cx.MODE_PRIVATE);
		// Returns 0 when nothing has been stored or after deleteIndex.
		int ret = pref.getInt("index", 0);
		return ret;
	}
	
	public static void deleteIndex(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX, cx.MODE_PRIVATE);
		// Removes only "index". The "barras" flag in the same file stays.
		pref.edit().remove("index").commit();
	}
	
	/*************************************************************************/
	/*************************		INDEX Eventos      *****************/
	/*************************************************************************/
	
	/**
	 * This method stores the index of the event.
	 * @param cx
	 * @param index
	 */
	public static void putIndexEve(Context cx, int index){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_EVE, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("indexEve");
	    edit.putInt("indexEve",index);
		edit.commit();
		Log.i("KapitalUtil::putIndex", "[indexEve="+index);
	}

	/**
	 * And this method obtiene the index of the event.
	 * @param cx
	 */
	public static int getIndexEve(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_EVE, cx.MODE_PRIVATE);
		int ret = pref.getInt("indexEve", 0);
		return ret;
	}
	
	public static void deleteIndexEve(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_EVE, cx.MODE_PRIVATE);
		pref.edit().remove("indexEve").commit();
	}
	
	/*************************************************************************/
	/*************************		INDEX Carateristicas Eventos      *****************/
	/*************************************************************************/
	
	/**
	 * This method stores the index of the event.
	 * @param cx
	 * @param index
	 */
	public static void putIndexCaraEve(Context cx, int index){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_CARAEVE, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("indexCaraEve");
	    edit.putInt("indexCaraEve",index);
		edit.commit();
		Log.i("KapitalUtil::putIndex", "[indexCaraEve="+index);
	}

	/**
	 * And this method obtiene the index of the event.
	 * @param cx
	 */
	public static int getIndexCaraEve(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_CARAEVE, cx.MODE_PRIVATE);
		int ret = pref.getInt("indexCaraEve", 0);
		return ret;
	}
	
	public static void deleteIndexCaraEve(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX_CARAEVE, cx.MODE_PRIVATE);
		pref.edit().remove("indexCaraEve").commit();
	}
	
	/*************************************************************************/
	/*************************		Barras Scrol      *****************/
	/*************************************************************************/
	
	/**
	 * This method stores whether the scroll bars are shown.
	 * @param cx
	 * @param val
	 */
	public static void putBarras(Context cx, boolean val){
		// Uses the same file as the photo index, under its own key "barras".
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("barras");
	    edit.putBoolean("barras",val);
		edit.commit();
		Log.i("KapitalUtil::put", "barras="+val);
	}

	/**
	 * And this method obtains whether the scroll bars are shown.
	 * @param cx
	 */
	public static boolean getBarras(Context cx){
		SharedPreferences pref = cx.getSharedPreferences(PREF_INDEX, cx.MODE_PRIVATE);
		// Defaults to true, so the bars show until false has been stored.
		boolean ret = pref.getBoolean("barras", true);
		return ret;
	}

	
	/*************************************************************************/
	/*************************		Noticias      *****************/
	/*************************************************************************/
	
	/**
	 * This method saves the id of a news that has not been read yet.
	 * @param cx
	 * @param index
	 * @param tipo
	 * @return void
	 */
	public static void putNoticia(Context cx, int index, String tipo){
		String PREF_NOTICIA = "NOTICIASNOLEIDAS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_NOTICIA, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("item"+index);
	    // The key is "item" followed by the index, so index 7 gives "item7". The stored value is
	    // tipo, and the presence of the key alone marks the news as unread.
	    edit.putString("item"+index, tipo);
		edit.commit();
		Log.i("KapitalUtil::putNoticia", "[item"+index+"]=NO");
	}

	/**
	 * This method obtains the id of the not-read news, if it is marked as read, the method
	 * returns a null;
	 * @param cx
	 * @param index
	 * @return String
	 */
	public static String getNoticia(Context cx, int index){
		String PREF_NOTICIA = "NOTICIASNOLEIDAS";
		
		SharedPreferences pref = cx.getSharedPreferences(PREF_NOTICIA, cx.MODE_PRIVATE);
		// Builds the same key as putNoticia, for example "item7" for index 7.
		String clave = String.format("item%d", index);
		// null means there is no entry: the news was read or was never stored.
		String ret = pref.getString(clave, null);
		
		return ret;
	}
	
	/**
	 * This method marks the news as read, the id is passed to the news.
	 * @param cx
	 * @param index
	 */
	public static void deleteNoticia(Context cx, int index){
		String PREF_NOTICIA = "NOTICIASNOLEIDAS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_NOTICIA, cx.MODE_PRIVATE);
		String clave = String.format("item%d", index);
		SharedPreferences.Editor edit = pref.edit();
		edit.remove(clave);
		edit.commit();
	}
	
	/*************************************************************************/
	/*************************		Registrar CMS	       *****************/
	/*************************************************************************/
	
	/**
	 * This method notes that the service is already registered.
	 * @param cx
	 */
	public static void putKeyRegistered(Context cx){
		String PREF_REGISTERTOCMS = "REGISTERTOCMS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_REGISTERTOCMS, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove("UserKey");
		edit.putString("UserKey","1");
		edit.commit();
		Log.i("KapitalUtil::putKeyRegistered()", "Hemos llamado al registro del CMS correctamente.");
	}
	
	/**
	 * It is verified if the service is already registered.
	 * @param cx
	 * @return boolean
	 */
	public static boolean isKeyRegistered(Context cx){
		boolean ret = false;
		
		String PREF_REGISTERTOCMS = "REGISTERTOCMS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_REGISTERTOCMS, cx.MODE_PRIVATE);
		String val = pref.getString("UserKey", null);
		// Only presence counts. The stored "1" is never compared.
		if(val!=null)ret = true;
		
		return ret;
	}
	
	/**
	 * This method marks the access from a certain section.
	 */
	public static void putSeccionAccedida(Context cx, String seccion){
		String PREF_SECCIONACCESS = "SECCIONACCESS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_SECCIONACCESS, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    // The section name itself is the key in the SECCIONACCESS file.
	    edit.remove(seccion);
		edit.putString(seccion,"1");
		edit.commit();
		Log.i("KapitalUtil::putSeccionAccedida()", "He accedido por primera vez a: "+seccion);
	}
	
	/**
	 * The marking is checked from a certain access section.
	 * 
	 * @param seccion
	 * @return boolean
	 */
	public static boolean isSeccionAccedida(Context cx, String seccion){
		boolean ret = false;
		String PREF_SECCIONACCESS = "SECCIONACCESS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_SECCIONACCESS, cx.MODE_PRIVATE);
		String val = pref.getString(seccion, null);
		if(val!=null)ret = true;		
		return ret;
	}
	
	/**
	 * This method deletes the access.
	 * 
	 * @param seccion
	 */
	public static void deleteSeccionAccedida(Context cx, String seccion){
		String PREF_SECCIONACCESS = "SECCIONACCESS";
		SharedPreferences pref = cx.getSharedPreferences(PREF_SECCIONACCESS, cx.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    edit.remove(seccion);
		edit.commit();
	}
	
	/**
	 * This method eliminates all access between all of them.
	 * 
	 * @param secciones
	 */
	public static void deleteAllSeccionAccedida(Context cx, String[] secciones){
		// Each removal commits on its own. A null array throws before anything is removed.
		for(int i=0; i< secciones.length; i++){
			deleteSeccionAccedida(cx, secciones[i]);
		}
	}
	
	/*************************************************************************/
	/*************************		Cache		       *****************/
	/*************************************************************************/
	/**
	 * This method obtains the file.
	 * If the number of images is constant, this method works 
	 * its problems is that if images with the same name 
	 * of the cached images are used this one may show the old image
	 * 
	 * @param cacheDir
	 * @param filename
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromFile(File cacheDir, String filename){
		
		Bitmap ret = null;
		
		File f = new File(cacheDir, filename);
		ret = decodeFile(f);
		
		return ret;
	}
	
	/**
	 * This method get the file of url
	 * If the number of images is constant, this method works 
	 * its problems is that if images with the same name 
	 * of the cached images are used this one may show the old image
	 * 
	 * @param url
	 * @return ImageLoaderObject
	 */
	public static ImageLoaderObject getBitmapFromUrlAndSaveFile(File cacheDir, String url, int requiredSize){
		
		Log.d("KapitalUtil::getBitmapFromUrlAndSaveFile()", " ");
		ImageLoaderObject ret = null;
		
		// The cache file name is the decimal url.hashCode(), which may be negative, such as
		// "-1234". URLs with equal hash codes share one file, and the later download overwrites
		// the earlier one. The download always happens, even when the file already exists.
		String filename=String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		try {
			
			Log.d("KapitalUtil::getBitmapFromUrlAndSaveFile()", "Descargamos la imagen::" + url);
			
			try (InputStream is = new URL(url).openStream();
					OutputStream os = new FileOutputStream(f)) {
				CopyStream(is, os);
			}
			
			// The bitmap is decoded from the saved file, not from the stream, so the cached copy
			// and the returned bitmap come from the same bytes. A requiredSize of 0 or less gives
			// full size.
			Bitmap bitmap = decodeFile(f, requiredSize);
			
			ret = new ImageLoaderObject(url, bitmap, cacheDir, filename);
			
		} catch (Exception ex){
			ex.printStackTrace();
			// A partial download is not left in the cache.
			f.delete();
		}
		
		// Returns null on any failure.
		return ret;
	}
	
	/**
	 * This method saves the image in the cache.
	 * 
	 * @param cacheDir
	 * @param url
	 * @param bmp
	 * @return
	 */
	public static ImageLoaderObject getSaveBitmapOnFile(File cacheDir, String url, Bitmap bmp){
		ImageLoaderObject ret = null;
		
		String filename=String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		try {
			
			OutputStream os = new FileOutputStream(f);
			
			// 100 is the highest JPEG quality. The file is always JPEG whatever the source format
			// was, and JPEG keeps no alpha channel.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
			
			ret = new ImageLoaderObject(url, bmp, cacheDir, filename);
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * This method obtiene the file.
	 * 
	 * @param url
	 * @return ImageLoaderObject
	 */
	public static ImageLoaderObject getBitmapFromFileOrUrl(File cacheDir, String url){
		ImageLoaderObject ret = null;
		Bitmap bitmap = null;
		
		String filename=String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		Log.d("KapitalUtil", "ImageLoaderObject:: Obtenemos la imagen de fichero.");
		// The cache is checked first. A missing or undecodable file gives null and falls through
		// to a download. This path never downsamples.
		Bitmap b = decodeFile(f);
		if(b!=null){
			ret = new ImageLoaderObject(url, b, cacheDir, filename);
		}else{
			
			Log.d("KapitalUtil", "ImageLoaderObject:: Obtenemos la imagen de web.");
			try {
				
				try (InputStream is = new URL(url).openStream();
						OutputStream os = new FileOutputStream(f)) {
					CopyStream(is, os);
				}
				
				bitmap = decodeFile(f);
				
				ret = new ImageLoaderObject(url, bitmap, cacheDir, filename);
				
			} catch (Exception ex){
				ex.printStackTrace();
				// A partial download is not left in the cache.
				f.delete();
			}
			
		}
		
		return ret;
	}
	
	/**
	 * This method gets the folder where the images will be cached.
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static File getDir(Context context, String name){
		File cacheDir;
		// When external storage is mounted, the folder is app_name + "_" + name at the storage
		// root. Example: name "fotos" gives "<app_name>_fotos". Otherwise it is the folder name
		// inside the internal cache dir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "_" + name);
		else
			cacheDir = new File(context.getCacheDir(), name);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		
		return cacheDir;
	}
	
	/**
	 * This method deletes the contents of the cache folder.
	 * @param cacheDir
	 */
	public static void deleteCacheDir(File cacheDir){
		// listFiles returns null when cacheDir is not an existing directory, and the loop then
		// throws. Only direct children are removed, and File.delete fails on a subfolder that is
		// not empty.
		File[] files = cacheDir.listFiles();
		for(File f:files)f.delete();
	}
	
	/**
	 * decode a File
	 * This method is used to decode a file without scaling it down.
	 * 
	 * @param f: File to be decoded
	 * @return Bitmap
	 */
	public static Bitmap decodeFile(File f){
		
		return decodeFile(f, -1);		
	}

	/**
	 * decode a File
	 * This method is used to decode a file taking into account the
	 * required scale factor
	 *  
	 * @param f: File to be decoded
	 * @param REQUIRED_SIZE: scale factor required
	 * @return Bitmap
	 */
	public static Bitmap decodeFile(File f, int REQUIRED_SIZE){
		
		Bitmap bitmap = null;
		
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the header to fill outWidth and outHeight. No pixels are
            // allocated, and decodeStream returns null here by design.
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in,null,o);
            }
           
            //Find the correct scale value. It should be the power of 2.
            int scale=1;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            
			// The halving stops as soon as either side would fall below REQUIRED_SIZE, so both
			// decoded sides stay at or above it. Example: a 1000x800 image with REQUIRED_SIZE 100
			// halves to 500x400, then 250x200, then 125x100, and stops because 62 < 100, giving
			// scale 8. A value of 0 or less skips the loop and decodes at full size.
			if (REQUIRED_SIZE > 0) {
				
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE
							|| height_tmp / 2 < REQUIRED_SIZE)
						break;
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				
			}           
            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize keeps one pixel in every scale in each direction, so scale 8 gives
            // about one sixty-fourth of the pixels. The file is opened again because the first
            // stream has already been read.
            o2.inSampleSize=scale;
            try (FileInputStream in = new FileInputStream(f)) {
                bitmap = BitmapFactory.decodeStream(in, null, o2);
            }
            
        } catch (IOException e) {
        }

        // A missing or unreadable file gives null. A file that is not a decodable image also
        // gives null, because decodeStream returns null for it.
        return bitmap;

     }
	
	/*************************************************************************/
	/*************************		Share		       *****************/
	/*************************************************************************/
	
	/**
	 * Metodo que genera y controla el menu de envio.
	 * @param cx, the context
	 * @param item
	 * @param ilo
	 * @param tag
	 * @return void
	 */
    public static void popUpEnvio(final Activity cx, final Item item, final ImageLoaderObject ilo, final String tag){
    	
        // The keys are the selection values handled below. 0 to 2 pick a channel and 3 closes the
        // menu.
        HashMap<Integer, String> menuItems = new HashMap<Integer,String>();
        menuItems.put(0, "E-mail");
        menuItems.put(1, "FaceBook");
        menuItems.put(2, "Twitter");
        menuItems.put(3, cx.getString(R.string.popup_close));

        CustomMenu.show(cx, menuItems, new CustomMenu.OnMenuItemSelectedListener() {
        	
            public void MenuItemSelectedEvent(Integer selection) {
            	
            	Intent i = new Intent();

            	switch(selection){
            	
            		case 0:
            			Log.d("KapitalUtil::popUpEnvio", "ClickButtonEmail");
            			// Tags compare case-insensitively. An unknown tag leaves the menu open for
            			// choices 0 to 2.
            			if(tag.equalsIgnoreCase("NoticiasDetalle")){
            				NoticiasDetalleEmail(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("EventosDetalle")){
            				EventosDetalleEmail(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("FotosDetalleDetalle")){
            				FotosDetalleEmail(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("Videos")){
            				VideosEmail(cx, item);
            				CustomMenu.hide();
            			}
            			
            			break;
            
            		case 1:
            			if(tag.equalsIgnoreCase("NoticiasDetalle")){
            				NoticiasDetalleFacebook(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("EventosDetalle")){
            				EventosDetalleFacebook(cx, item, ilo);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("FotosDetalleDetalle")){
            				FotosDetalleFacebook(cx, item, ilo);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("Videos")){
            				VideosFacebook(cx, item);
            				CustomMenu.hide();
            			}

            			break;
            			
            		case 2:
            			if(tag.equalsIgnoreCase("NoticiasDetalle")){
            				NoticiasDetalleTwitter(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("EventosDetalle")){
            				EventosDetalleTwitter(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("FotosDetalleDetalle")){
            				FotosDetalleTwitter(cx, item);
            				CustomMenu.hide();
            			}else if(tag.equalsIgnoreCase("Videos")){
            				VideosTwitter(cx, item);
            				CustomMenu.hide();
            			}
            			break;
            			
            		case 3:
            			CustomMenu.hide();
            			break;
            		
            	}
            }
        });
    
    }
	
    
    /*************************   EMAIL *************************/
    
    /**
     * This method is used to send an email with the details of 
     * the information of the news, this includes the photo if it has
     * attached. 
     * 
     * @param cx
     * @param item
     * @return void
     */
    public static void NoticiasDetalleEmail(final Context cx, final Item item){
    	
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				String body = "";
				final String subject = cx.getString(R.string.Email_asunto);
				final String pie = cx.getString(R.string.Email_pie);
				final String dir_tienda = cx.getString(R.string.Email_dir_tienda);
				
				body += "<html><body bgcolor=\"#FFFFFF\">";
				body += "<div>";
				body += item.getSubtitle()+"<br><br>";
				// Only the first image link is used. A missing list or element is skipped and the
				// body goes on without it.
				try{
					body += item.getI_link().get(0).getUrl() + "<br><br>";
				}catch(Exception ex){}
				body += item.getContenido() + "<br><br>";
				body += pie + "<br>";
				body += dir_tienda;
				body += "</div>";
				body += "</body></html>";
				
				Log.d("KapitalUtil::NoticiasDetalleEmail", "Body del email:" + body + ",Titulo:" + item.getTitle());
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, "");
				i.putExtra(Intent.EXTRA_SUBJECT, subject + " " + item.getTitle());
				// The body is built as HTML and turned into styled text by Html.fromHtml, while
				// the type stays text/plain.
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

				cx.startActivity(Intent.createChooser(i, "Seleccione la aplicación de email."));
				
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void EventosDetalleEmail(final Context cx, final Item item){
    	
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				String body = "";
				final String subject = cx.getString(R.string.Email_asunto);
				final String pie = cx.getString(R.string.Email_pie);
				final String dir_tienda = cx.getString(R.string.Email_dir_tienda);
				
				body += "<html><body bgcolor=\"#FFFFFF\">";
				body += "<div><br><br>";
				try{
					body += item.getI_link().get(0).getUrl() + "<br><br>";
				}catch(Exception ex){}
				// The event mail includes up to two images, at indexes 0 and 1. Each one that is
				// missing is skipped on its own.
				try{
					body += item.getI_link().get(1).getUrl() + "<br><br>";
				}catch(Exception ex){}
				body += "<br><br>";
				body += pie + "<br>";
				body += dir_tienda;
				body += "</div>";
				body += "</body></html>";
				
				Log.d("KapitalUtil::EventosDetalleEmail", "Body del email:" + body + ",Titulo:" + item.getTitle());
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, "");
				// Unlike the news mail, the subject puts the item date before the title.
				i.putExtra(Intent.EXTRA_SUBJECT, subject + " " + item.getDate() + " " + item.getTitle());
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

				cx.startActivity(Intent.createChooser(i, "Seleccione la aplicación de email."));
				
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void FotosDetalleEmail(final Context cx, final Item item){
    	
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				String body = "";
				final String subject = cx.getString(R.string.Email_asunto);
				final String pie = cx.getString(R.string.Email_pie);
				final String dir_tienda = cx.getString(R.string.Email_dir_tienda);
				
				body += "<html><body bgcolor=\"#FFFFFF\">";
				body += "<div><br><br>";
				try{
					body += item.getI_link().get(0).getUrl() + "<br><br>";
				}catch(Exception ex){}
				body += "<br><br>";
				body += pie + "<br>";
				body += dir_tienda;
				body += "</div>";
				body += "</body></html>";
				
				Log.d("KapitalUtil::FotosDetalleEmail", "Body del email:" + body + ",Titulo:" + item.getTitle());
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, "");
				i.putExtra(Intent.EXTRA_SUBJECT, subject + " " + item.getDate() + " " + item.getTitle());
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

				cx.startActivity(Intent.createChooser(i, "Seleccione la aplicación de email."));
				
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void VideosEmail(final Context cx, final Item item){
    	
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				String body = "";
				final String subject = cx.getString(R.string.Email_asunto);
				final String pie = cx.getString(R.string.Email_pie);
				final String dir_tienda = cx.getString(R.string.Email_dir_tienda);
				
				body += "<html><body bgcolor=\"#FFFFFF\">";
				body += "<div><br><br>";
				try{
					body += item.getV_link() + "<br><br>";
				}catch(Exception ex){}
				body += "<br><br>";
				body += pie + "<br>";
				body += dir_tienda;
				body += "</div>";
				body += "</body></html>";
				
				Log.d("KapitalUtil::VideosDetalleEmail", "Body del email:" + body + ",Titulo:" + item.getTitle());
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, "");
				i.putExtra(Intent.EXTRA_SUBJECT, subject + " " + item.getDate() + " " + item.getTitle());
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

				cx.startActivity(Intent.createChooser(i, "Seleccione la aplicación de email."));
				
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    /***********************************************************************/
    /*************************		Facebook   *****************************/
    /***********************************************************************/

    /**
     * Method used to send the news through Facebook.
     * 
     * @param cx
     * @param item
     * @return void
     */
    public static void NoticiasDetalleFacebook(final Context cx, final Item item){
		
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				// cx must be an Activity. The cast below throws ClassCastException otherwise.
				Intent i = new Intent(cx, Facebook.class);
	    		// "accion" tells the Facebook activity what to share: 0 for news, 1 for events and
	    		// photos (which also carry ilo), 2 for videos. The result comes back with request
	    		// code actFacebook.
	    		i.putExtra("accion", 0);
	    		i.putExtra("com.welverel.structs.Item", item);
	    		((Activity) cx).startActivityForResult(i, kapitalUtil.actFacebook);
	    		
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void EventosDetalleFacebook(final Context cx, final Item item, final ImageLoaderObject ilo){
		
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				Intent i = new Intent(cx, Facebook.class);
	    		i.putExtra("accion", 1);
	    		i.putExtra("com.welverel.structs.Item", item);
	    		i.putExtra("com.welverel.structs.ImageLoaderObject", ilo);
	    		((Activity) cx).startActivityForResult(i, kapitalUtil.actFacebook);
	    		
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void FotosDetalleFacebook(final Context cx, final Item item, final ImageLoaderObject ilo){
		
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				Intent i = new Intent(cx, Facebook.class);
	    		i.putExtra("accion", 1);
	    		i.putExtra("com.welverel.structs.Item", item);
	    		i.putExtra("com.welverel.structs.ImageLoaderObject", ilo);
	    		((Activity) cx).startActivityForResult(i, kapitalUtil.actFacebook);
	    		
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    public static void VideosFacebook(final Context cx, final Item item){
		
    	final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		Thread hiloConexion = new Thread() {
			public void run() {

				Intent i = new Intent(cx, Facebook.class);
	    		i.putExtra("accion", 2);
	    		i.putExtra("com.welverel.structs.Item", item);
	    		((Activity) cx).startActivityForResult(i, kapitalUtil.actFacebook);
	    		
				mDialog.dismiss();				
			}// run
		};// hiloConexion
		
		hiloConexion.start();
		
    }
    
    /***********************************************************************/
    /*************************		Twitter   *****************************/
    /***********************************************************************/
    
    public static void NoticiasDetalleTwitter(Context cx, Item item){
		
    	Intent i = new Intent(cx, Tuitear.class);
		// Same accion codes as for Facebook: 0 for news, 1 for events and photos, 2 for videos.
		// The result comes back with request code actTwitter.
		i.putExtra("accion", 0);
		i.putExtra("com.welverel.structs.Item", item);
		((Activity) cx).startActivityForResult(i, kapitalUtil.actTwitter);
    	
    }
    
    public static void EventosDetalleTwitter(Context cx, Item item){
		
    	Intent i = new Intent(cx, Tuitear.class);
		i.putExtra("accion", 1);
		i.putExtra("com.welverel.structs.Item", item);
		((Activity) cx).startActivityForResult(i, kapitalUtil.actTwitter);
    	
    }
    
    public static void FotosDetalleTwitter(Context cx, Item item){
		
    	Intent i = new Intent(cx, Tuitear.class);
		i.putExtra("accion", 1);
		i.putExtra("com.welverel.structs.Item", item);
		((Activity) cx).startActivityForResult(i, kapitalUtil.actTwitter);
    	
    }
    
    public static void VideosTwitter(Context cx, Item item){
		
    	Intent i = new Intent(cx, Tuitear.class);
		i.putExtra("accion", 2);
		i.putExtra("com.welverel.structs.Item", item);
		((Activity) cx).startActivityForResult(i, kapitalUtil.actTwitter);
    	
    }
    
    /**
     * This method creates a short tinyUrl URL for the given link.
     * 
     * @param textToBeShorted, texto para transformar.
     * @return String, url corta.
     */

	public static String CreateUrl(String textToBeShorted) {
    	String tinyUrl = "";
    	
		try {

			HttpClient httpclient = new DefaultHttpClient();

			String apiUrl = "http://tinyurl.com/api-create.php?url=%s";
			// The text is URL-encoded before it goes into the query, so characters such as & and ?
			// in the link stay inside the url parameter. The one-argument encode uses the platform
			// default charset.
			String URI = String.format(apiUrl, URLEncoder.encode(textToBeShorted));
			
		    HttpGet httpget = new HttpGet(URI);
		    HttpResponse response = httpclient.execute(httpget); 
		    HttpEntity entity = response.getEntity();
		    InputStream instream = entity.getContent();

		    try {
	            StatusLine sl = response.getStatusLine();
	            int sc = sl.getStatusCode();

	            if (sc != 200)
	            {
	                throw new IOException(String.format("unexpected response: %d", sc));
	            }

	            BufferedReader rd = new BufferedReader(new InputStreamReader(instream, "utf-8"));

	            // Only the first response line is read, and it is taken as the short URL.
	            tinyUrl = rd.readLine();

	            if (tinyUrl == null)
	            {
	                throw new IOException("empty response");
	            }

	            System.out.println("Created Url-" + tinyUrl);
	        }
			
	        finally {
	            instream.close();
	        }		    
		}		
		catch(IOException e) {
	        // Failure returns the literal "ERROR", never null, so callers must check for this
	        // string. ClientProtocolException is an IOException, so it also ends up here.
	        tinyUrl = "ERROR"; //Return error
	        System.out.println("tiny url error=" + e);     
		}    	
    	
    	return tinyUrl;
    }
    
    
	/**
	 * Performs an HTTP GET request.
	 * @param url - url to hit.
	 * @return results page as string.
	 */
	public static String executeHttpGet(String url) {

		String result = null;
		BufferedReader reader = null;
		
		try {
		
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
	
			reader = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));
			String line = null;
	
	        	StringBuffer buffer = new StringBuffer("");
		
			// readLine drops line breaks, so the lines are joined with no separator: "a\nb"
			// becomes "ab".
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
			result = buffer.toString();
		}
		catch (ClientProtocolException e) {
		e.printStackTrace();
		Log.e("Util", "ClientProtocolException:"+e.getMessage());	
		}
		catch (IOException e) {
		e.printStackTrace();
		Log.e("Util", "IOException:"+e.getMessage());	
		}		
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}			
		}	


		// Returns null when the request failed.
		return result;
	}
	
	
	/**
	 * Performs an HTTPS GET request and returns the first line of the response.
	 * @param url - url to https connection.
	 * @return first line of the response.
	 */
	@SuppressWarnings("deprecation")
	public static String executeHttpsGet(String url) {
		
		URL serverAddress;
		String responseLine = null; 
		HttpsURLConnection conn = null;
		BufferedReader rd;
		
		try {
			serverAddress = new URL(url);
		    conn = (HttpsURLConnection)serverAddress.openConnection();
		    conn.setDoOutput(false);

		    conn.setUseCaches(false);
		    conn.setRequestMethod("GET");
		    
		    rd  = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    
		    // The loop exits after the first line. responseLine holds that line, or null when the
		    // body is empty or the request failed.
		    while ((responseLine = rd.readLine()) != null) {
				break;
			}
		
		}
		catch (ClientProtocolException e) {
		e.printStackTrace();
		Log.e("Util", "ClientProtocolException:"+e.getMessage());	
		}
		catch (IOException e) {
		e.printStackTrace();
		Log.e("Util", "IOException:"+e.getMessage());	
		}
		catch (Exception e){
			e.printStackTrace();
			Log.e("Util", "Exception:"+e.getMessage());	
		}
		finally	{
			if (conn != null)
			{
				// Runs on success and on failure alike, and releases the connection.
				conn.disconnect();
			}
			
		}		

		return responseLine; 
	}
	
	/**
	 * Every check is passed unchanged to BrowserCompatHostnameVerifier. The void forms throw
	 * SSLException on a mismatch, while the boolean form returns false.
	 */
	public static class CustomizedHostnameVerifier implements X509HostnameVerifier {
		
		private final X509HostnameVerifier delegate = new BrowserCompatHostnameVerifier();
		
		@Override 
		public boolean verify(String hostname, SSLSession session) { 
		// Checks the host name against the server certificate
		       return delegate.verify(hostname, session); 
		}
		@Override
		public void verify(String host, SSLSocket ssl) throws IOException {
			delegate.verify(host, ssl);
		}
		@Override
		public void verify(String host, X509Certificate cert)
				throws SSLException {
			delegate.verify(host, cert);
		}
		@Override
		public void verify(String host, String[] cns, String[] subjectAlts)
				throws SSLException {
			delegate.verify(host, cns, subjectAlts);
		}		

	}
	
}
