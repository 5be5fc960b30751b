/*
 * Shows a paged list of videos, plays a chosen one through an app that handles a vnd.youtube: URI
 * or else by viewing its link, and shows ads around the list. onCreate calls descargarFeed, whose
 * TareaDescarga parses one page off the UI thread; its onPostExecute either keeps the first page
 * in feed or appends a later page, and sets whether the "more" button shows. It then requests ads
 * through TareaDescargaBg: a full-page ad (tipo 1) on the first visit to the section, otherwise a
 * banner (tipo 0). A worker thread stores the parsed ad feed in feedRP or feedBan, then messages a
 * Handler that calls shRobaPaginas or shBanner on the UI thread. shBanner starts a Timer that runs
 * mUpdateResults to rotate banner images through the shared currentimageindex, itemBN, image and
 * delay fields.
 */
package com.welverel;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welverel.manager.ListaVideos;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;
import com.welverel.ui.UI;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Videos extends ListActivity implements View.OnClickListener{
	private String TAG = "Videos";
	/**
	 * The same instance as act; the banner timer task casts it to Activity to reach runOnUiThread.
	 */
	private Context cx = this;
	
	private ListActivity act;
	private ListaVideos adapter;
	/**
	 * Null until the first page arrives, then grows with every later page; descargarFeed and
	 * onPostExecute test it for null to tell a first load from a "more" load.
	 */
	private Feed feed;
	/**
	 * Page size: each request asks for this many items, and a page whose count is a multiple of it
	 * suggests more items may follow.
	 */
	private static final int NUM_MAX_ITEMS = 10;
	/**
	 * Remembers the tapped row so onActivityResult can pass that item to popUpEnvio after the
	 * video.
	 */
	private int posicionActual = 0;
	
	
	// Variables para el banner publicitario
	public int currentimageindex = 0;
	/**
	 * First item of the banner feed; its I_link images are the ones rotated.
	 */
	public Item itemBN;
	/**
	 * Milliseconds; shBanner uses the value it sets here as the timer period.
	 */
	public int delay = 5;
	/**
	 * Stays true until the first successful list load, so only that load requests a banner on a
	 * revisited section.
	 */
	public boolean firstexec =  true;
	/**
	 * Created in shBanner and cancelled there before a new one is made, and in onDestroy.
	 */
	public Timer timer = null;
	/** Set in onDestroy, so that an ad download that ends later shows nothing. */
	private boolean destroyed = false;
	/**
	 * The banner image on screen; the banner click handler opens its title as a web address.
	 */
	public Image image = null;
	// Feed publicidad
	private Feed feedBan, feedRP;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videos);
        act = this;		 
        
		((Button) findViewById(R.id.btn_mainvi_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvi_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvi_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvi_vip)).setOnClickListener(this);

		((Button) findViewById(R.id.btn_mainvi_media)).setPressed(true);
		UI.kapitalPopup(cx, act, -1);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, UI.ID_VIDEO);
		
		// The result reaches onPostExecute only after onCreate returns, so the GONE calls below
		// run before it may make the "more" button visible.
		descargarFeed();
        
		((ImageButton) findViewById(R.id.iV_Vid_BN)).setVisibility(View.GONE);
		findViewById(R.id.iB_Vid_Mas).setVisibility(View.GONE);
		
		// Requests the next page; descargarFeed derives the item range from the size of the stored
		// feed.
		findViewById(R.id.iB_Vid_Mas).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				descargarFeed();
			}
		});
		
		 ((ImageButton) findViewById(R.id.iV_Vid_BN)).setOnClickListener( new View.OnClickListener( ) {

		   	 public void onClick(View v) {
		   		Log.i(TAG, "Clickamos en el Robapaginas");
		   		// A null image or a blank title gives a toast instead of opening a browser.
		   		if (image != null && !(image.getTitle().trim().equals("")) ) {
		   			Intent i1 = new Intent(Intent.ACTION_VIEW);
		   			i1.setData(Uri.parse(image.getTitle()));
		   			startActivity(i1);
		   		} else {
		   			Toast.makeText(cx, "No existe web asociada a la publicidad", Toast.LENGTH_SHORT).show();
		   		}
		   	 }
		 });
    }

	@Override
	public void onClick(View v) {
		// The four section buttons are handled by UI.onClick.
		UI.onClick(cx, act, v);		 
	}
	
	
	/**
	 * Runs on the UI thread on every timer tick: wraps the index to 0 once it passes the last
	 * image, shows and fades in the image at the index, then advances the index and reads the next
	 * image's tiempo. With 3 images and index 2, the third is shown, the index becomes 3, get(3)
	 * throws and delay is kept; the next tick resets to 0.
	 */
	private Runnable mUpdateResults = new Runnable() {
	    public void run() {		    	
	    	Log.d(TAG, "I_LINK SIZE():" + itemBN.getI_link().size() + ",CURRENTINDEX():" + currentimageindex);
	    	if (currentimageindex >= itemBN.getI_link().size()){
		    	currentimageindex = 0;	    			    		
	    	}
	    	
	    	Log.d(TAG, "Mostramos un banner.");
	    	// Any failure loading the bitmap is only logged, and the index still advances so the
	    	// next tick tries the next image.
	    	try{
	    		image = itemBN.getI_link().get(currentimageindex);
	    		Log.d(TAG, "Image:" + image.getDir() + "," + image.getFilename());
	    		ImageButton slidingimage = ((ImageButton)findViewById(R.id.iV_Vid_BN));
	    		Bitmap bmp = kapitalUtil.getBitmapFromFile(image.getDir(), image.getFilename() );
	    		Log.d(TAG, "Image:" + bmp);
	    		slidingimage.setImageBitmap(bmp);
	    		
	    		slidingimage.setVisibility(View.VISIBLE);
	    		slidingimage.setAdjustViewBounds(true);

	    		Animation fade_in = AnimationUtils.loadAnimation(cx, R.anim.fade_in);	    		
	    		slidingimage.setAnimation(fade_in);
				
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	// Incrementamos el index mas uno
	    	currentimageindex++;	  
	    	try{
	    		// tiempo is in seconds, so 4 gives 4000 ms.
	    		delay  = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
	    		Log.d(TAG, "DELAY ACTU:" + delay);
	    	}catch(IndexOutOfBoundsException e){
	    		
	    	}
	   }
	};
	
	/**
	 * Método para descargar el Archivo de Items.
	 */
	public void descargarFeed(){
		String url;
		// The resource is formatted with the first and last item numbers: 1 and 10 at first, then
		// 11 and 20 once the feed holds 10 items.
		if (feed == null){
			url = String.format(getString(R.string.MedVideos_url), 1, NUM_MAX_ITEMS);
		}else{
			url = String.format(getString(R.string.MedVideos_url), 
					feed.getNumItems() + 1, 
					feed.getNumItems() + NUM_MAX_ITEMS);
		}		
        Log.i(TAG, "URL: " + getString(R.string.MedVideos_url) + "," + url);
        try {	        
        	// Failures to start the task are only logged; parse errors come back as an ERROR
        	// response in onPostExecute.
        	new TareaDescarga().execute(url);	
    	} catch (Exception e) {
    		Log.e(TAG, "onCreate " + e.getMessage());
    	} 
	}	
	
	private void pintar(){
		// Used only for the first page; later pages go to the existing adapter through
		// changeContent.
		adapter = new ListaVideos(cx, feed.getLista(), this);
    	setListAdapter(adapter);
	}
	
	public void onResume(){
		Log.i(TAG, "onResume()");
		// The adapter is null until the first page has loaded.
		if(adapter != null ){
			adapter.notifyDataSetChanged();
		}		
		super.onResume();
	}
	
    public void onDestroy() { 
		Log.i(TAG, "onDestroy()");
		// Paramos el thread nuestro y lo limpiamos de memoria.
		 if(adapter != null ){
			 // Stops the adapter's image loader thread and clears its cache before the activity
			 // goes.
			 adapter.imageLoader.stopThread();			
			// Limpiamos la caché de imágenes.
			adapter.imageLoader.clearCache();
		 }	
		 
		if(timer!=null){
			Log.d(TAG, "timer.cancel();");
			timer.cancel();
		}
		
		// The ad Handler checks this flag, so a download finishing after destroy updates nothing.
		destroyed = true;
		super.onDestroy();
	}
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.d(TAG, "onListItemClick()");
		this.posicionActual = position;
		final Item it = feed.get(position);	
		Log.d(TAG, "Vamos reproducir el vídeo " + position + "," + it.getV_link() + " , " + it.getVs_link());	
		// The cache value is not kept.
		adapter.imageLoader.getCache();
		
		// Covers the worker thread that parses the link; that thread dismisses it on success and
		// on failure.
		final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
		new Thread() {
			public void run() {
				try {
					Uri iUri = Uri.parse(it.getVs_link());
					// The video id is read from the link's "v" query parameter.
					String videoId = iUri.getQueryParameter("v");
					Log.d(TAG, videoId);
					// Runs on the worker thread; any exception becomes a toast posted to the UI
					// thread.
					startVideo(videoId, iUri);
				} catch (Exception e) {
					// El Toast debe mostrarse en el hilo de la interfaz
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(cx, "No se puede reproducir el vídeo", Toast.LENGTH_LONG).show();
						}
					});
				}
				mDialog.dismiss();
			}
		}.start();
	}
	
	/**
	 * Asks the package manager whether any activity takes a vnd.youtube: URI; if none does, the
	 * item's original link is viewed instead. Both paths use request code actRepVideo, so
	 * onActivityResult handles them alike.
	 */
	private void startVideo(String videoID , Uri iUri) {
		// Intentamos, si no lo conseguimos nos vamos el browser para ver el vídeo		
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoID));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(i,    
		        PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() == 0) {
		    // default youtube app not present or doesn't conform to
		    // the standard we know.
			Log.d(TAG, "default youtube app not present or doesn't conform to the standard we know.use our own activity");
			startActivityForResult(new Intent(Intent.ACTION_VIEW, iUri), kapitalUtil.actRepVideo);
		} else {
			Log.d(TAG, "Abrimos la APP de youtube.");	
			startActivityForResult(i,kapitalUtil.actRepVideo);
		}
	}
	
	/**
	 * After a video, the send popup for the item at posicionActual is shown and no ad follows. A
	 * Facebook result with extras shows its text and returns; actRobaPaginas, or a Facebook result
	 * whose extras fail, falls through to the banner download; any other code returns.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult()");
		switch (requestCode) {
		case kapitalUtil.actRobaPaginas: //Se llama desde el Robapaginas
			break;
		case kapitalUtil.actRepVideo: // Se ha visto el vídeo.Vamos con el formulario
			new Thread(){
				public void run(){						
					try {
						// The one-second wait runs on a worker thread so the UI thread stays free;
						// the popup is then posted back to it.
						sleep(1000);	
						act.runOnUiThread(new Runnable() {
							public void run() {
								kapitalUtil.popUpEnvio(act, feed.get(posicionActual), null, TAG);
							}		
						});
					} catch (Exception e) {
			        	Log.e("tag", e.getMessage());
			        }
				}			
			}.start();
			return;
		case kapitalUtil.actFacebook: // Se Finaliza la actividad
			try{
				// Null data or missing extras throw here, and the catch lets control reach the
				// banner download.
				Bundle b = data.getExtras();
				String title = b.getString("title_data");
				String text = b.getString("text_data"); 
				Log.w(TAG, "Finalizada la actividad. " + title + "," + text);					
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				return;
			}catch(Exception e){
				// Si falla, lanzamos el banner
			}
			break;
		default:
			return;
		}
		// Descargamos el Banner publicitario
		descargarAnuncios(0);
	}
	
	/**
	 * If there is no feed, or id_item is not 1, or the image has an empty filename (it was not
	 * saved), the banner is loaded instead.
	 */
	public void shRobaPaginas() {
		Log.d(TAG, "Mostramos el robapáginas");
		// The full-page ad returns as actRobaPaginas, and onActivityResult then loads the banner.
		if (this.feedRP != null) {
			Item item = this.feedRP.get(0);
			if (item.getId_item() == 1 ) {
				// Only the first image of the first item is checked.
				Image image = item.getI_link().get(0);
				Log.d(TAG, "Bitmap FileName:" + image.getFilename() + ".");
				if (!image.getFilename().equals("")){
					// Lanzamos el robapaginas
					Intent i = new Intent(cx, Robapaginas.class);
					i.putExtra("com.fabrik.structs.Feed", this.feedRP);
		    		startActivityForResult(i, kapitalUtil.actRobaPaginas);		    		
				} else {
					descargarAnuncios(0);
				}				
			} else {
				// No hay anuncio
				// Descargamos el Banner
				descargarAnuncios(0);  
			}
		} else {
			// No hay anuncio
			// Descargamos el Banner
			descargarAnuncios(0);  
		}
	}
	
	
	public void shBanner(){
		Log.d(TAG, "Vamos a mostrar el banner");
		// Nothing happens without a banner feed or when its first item's id is not 1, and the
		// banner then stays hidden.
		if (this.feedBan != null ) {
			itemBN = feedBan.get(0);
			Log.d(TAG, "ID:" + itemBN.getId_item());
			if (itemBN.getId_item() == 1 ) {
				((ImageButton) findViewById(R.id.iV_Vid_BN)).setVisibility(View.VISIBLE);
				// Cancelling the old timer first keeps a single rotation running.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				delay  = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
        		Log.d(TAG, "DELAY INI:" + delay);
        		TimerTask timerTask = new TimerTask(){
        			public void run() {
            			((Activity) cx).runOnUiThread(mUpdateResults);
            		}
            	};
            	// Fires at once, then every delay ms on the timer thread, so the task posts
            	// mUpdateResults to the UI thread.
            	timer.schedule(timerTask, 0, delay);
            }
		}
	}
	
    /**
	 * Método para descargar los anuncios. 
	 */   
    public void descargarAnuncios(int tipo) {
		String url = "";
		// Type 1 selects the full-page ad URL and 0 the banner URL; any other type leaves the URL
		// empty.
		switch(tipo){
		case 1:
			url = String.format(getString(R.string.RobaPag_url), getString(R.string.strMediaVideos));
	        Log.i(TAG, "URL: " + getString(R.string.RobaPag_url) + "," + url);
	        break;
		case 0:
			url = String.format(getString(R.string.Banner_url), getString(R.string.strMediaVideos));
	        Log.i(TAG, "URL: " + getString(R.string.Banner_url) + "," + url);
			break;
		}	
        try {
	        // Spaces are encoded as %20 before the request.
	        TareaDescargaBg(url.replaceAll(" ", "%20"), tipo);	
    	} catch (Exception e) {
    		Log.e(TAG, "Excepción al descargar el anuncio " + e.getMessage());
    	}	
	}
    
	public void TareaDescargaBg(final String url, final int tipo){
		// Built on the calling UI thread, so handleMessage runs there; message what is the ad
		// type, and -1 for an ERROR response matches no case.
		final Handler hRefresh = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "MkBFSConfirmar::handleMessage()" + msg.what);
					if (destroyed)
						return;
					switch(msg.what){
					case 1:
						shRobaPaginas();
						break;
					case 0:
						shBanner();						
						break;
				}
			}
		};
		
		try{		
			new Thread(){
				public void run(){	
					XMLReader parser = new XMLReader("ListaVideos", cx);
					ResponseXML resp = parser.parsear(url);
					if (resp.getStatus().equals("ERROR")) {
						hRefresh.sendEmptyMessage(-1);
					}else {
						//Rellenamos el feed para el banner.
						switch(tipo){
							case 1:
								// The feed is stored before the message is sent, so the handler
								// reads the new value.
								feedRP = resp.getFeed();
								break;
							case 0:
								feedBan = resp.getFeed();
								break;
						}
						
						hRefresh.sendEmptyMessage(tipo);
					}
				}            	
	        }.start();
		}catch(Exception e){
			Log.e(TAG, "MkBFJConfirmar Exception:" + e.getMessage());
		}	
	} 
    
	@Override
	public void onBackPressed() {
		// Opens MainMenu and then lets the default back handling finish this screen.
		startActivity(new Intent(cx, MainMenu.class));
		super.onBackPressed();
	}
	
	/*********** TAREA CONTRA EL SERVIDOR ************/
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {
	    ProgressDialog mDialog;
	    XMLReader parser = null;
	    
		@Override
		protected ResponseXML doInBackground(String... params) {
			String url = params[0];
			parser = new XMLReader(null);
			// Parseamos
			return parser.parsear(url);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(cx, "", 
					getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, and onCancelled finishes the
					// activity, even during a "more" load.
					cancel(true);
				}
			});
		}
		
		protected void onCancelled() {		 
			super.onCancelled(); 
			finish();
		}
		
		protected void onProgressUpdate(String...progreso ) {
			super.onProgressUpdate(progreso);	
			mDialog.setMessage(progreso[0]); 
		}
		
		@Override
		protected void onPostExecute(ResponseXML result) {
			// Comprobamos el resultado
			if (result.getStatus().equals("ERROR")) { // Es un error
				mDialog.dismiss(); // Asegurarse de cerrar antes el progress 
				kapitalUtil.onCreateDialog(cx, 
						getString(R.string.MsgErr_Title), 
						result.getTexto()).show();			
			} else {	
				try {
	            	Feed fresult = result.getFeed();
	            	Log.i(TAG, " max_item= " + NUM_MAX_ITEMS +  " feed size " +  fresult.getNumItems() + " modulo = " + fresult.getNumItems() % NUM_MAX_ITEMS);
	            	
	            	
	            	if (feed == null ) {// Valor para saber si es la primera vez que entro
            			// Comprobar si debo mostrar o no el botón de ver más (not on an empty list)
	            		if ( fresult.getNumItems() != 0 && fresult.getNumItems() % NUM_MAX_ITEMS == 0 ){
	            			Log.d(TAG, "Añado botón más vídeo.");
	            			findViewById(R.id.iB_Vid_Mas).setVisibility(View.VISIBLE);  
            			}
						// Guardamos el feed para rellenar         		
	            		feed = fresult;
						pintar();
	            	} else {
	            		// Comprobar que el número de elementos no sea igual a 0 que no entre. Si es igual,salimos y borramos el boton;	
            			if ( fresult.getNumItems() == 0 ) {
	  		            	findViewById(R.id.iB_Vid_Mas).setVisibility(View.GONE);
            			} else { //Validamos que el feed descargado no tenga como ultimo item los almacenados.
            				if ( feed.getLastIdItem() == fresult.getLastIdItem() ) {
            					findViewById(R.id.iB_Vid_Mas).setVisibility(View.GONE);
            				} else {
	            				// Comprobar si debo mostrar o no el botón de ver más
		            			if ( fresult.getNumItems() % NUM_MAX_ITEMS == 0 ){
		            				Log.d(TAG, "Añado botón más noticias.");
		    		            	findViewById(R.id.iB_Vid_Mas).setVisibility(View.VISIBLE);
	            				} else {
	            					// A short page is the last one.
	            					findViewById(R.id.iB_Vid_Mas).setVisibility(View.GONE);
	            				}
            				}
            			}
						// Añadimos la lista al feed
	            		int ind = feed.addFeedElements(fresult);
	            		adapter.changeContent(feed.getLista());
	            		act.getListView().setSelection(ind);
					    adapter.notifyDataSetChanged();
	            	}
	            	
            	} catch (Exception e) {
	            	// As for an ERROR result, the user is told that the list could not be shown.
	            	kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title), e.getMessage()).show();
	        	}
				// Reached after both a successful merge and a caught exception.
				mDialog.dismiss();
				
				// Descargamos la publicidad solo si no hemos accedido antes 
				if (!kapitalUtil.isSeccionAccedida(cx, getString(R.string.strMediaVideos))) {
					descargarAnuncios(1);
					kapitalUtil.putSeccionAccedida(cx, getString(R.string.strMediaVideos));
					
				} else{
					// sino vamos invocando al banner
					if (firstexec) {descargarAnuncios(0);} 
				}
				
				// Later "more" loads therefore request no ads.
				firstexec = false;			
			}			
		}
	}

}
