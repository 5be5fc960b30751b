/*
 * Shows one photo gallery as a grid, one page of up to NUM_MAX_ITEMS photos at a time, and hands
 * the tapped photo to a full-screen activity. onCreate reads the gallery title, date and view type
 * from the intent and starts descargarFeed, whose AsyncTask parses the page XML and then either
 * builds the adapter or swaps its content. In the "InfoFotos" view there is no paging; instead,
 * after a successful load an advert is fetched on a background thread: a full-page one
 * (robapaginas) on the first visit to the section, or a banner that a Timer rotates on the UI
 * thread. onDestroy and the destroyed flag stop the image loader, the timer and any advert result
 * that arrives late.
 */
package com.welverel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welverel.manager.ListaFotosDetalle;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Actividad donde se muestra el contenido de una galeria dada.
 *
 */
public class FotosDetalle extends Activity implements View.OnClickListener{
	/**
	 * Activity context used for dialogs, toasts, animations and the intents built below, including
	 * from the background thread started on a grid click.
	 */
	private Context cx =  this;
	/** Variable que indica el TAG a mostrar por los Log **/
	private String TAG = getClass().getName();

	/** Lista de resultados de la busqueda*/
	private Feed feed;
	/**
	 * Banner advert feed, written by the background thread of TareaDescargaBg for tipo 0 and read
	 * by shBanner once the handler runs.
	 */
	private Feed feedBan;
	/**
	 * Full-page advert feed, written by TareaDescargaBg for tipo 1 and read by shRobaPaginas.
	 */
	private Feed feedRP;
	/** Adaptador de la lista */
	private ListaFotosDetalle adapter;
	/** GridView de representacion*/
	private GridView gridview;
	
	/** Control del tipo de vista*/
	private String tipo_vista = "";
	/** Paginador de links*/
	private int paginaActual = 0;
	/**
	 * Page size: it sets the item range requested in descargarFeed and the page count in the
	 * paging buttons, and it is passed to the full-screen view.
	 */
	private static final int NUM_MAX_ITEMS = 40;
	/**
	 * Gallery title from the intent; it is inserted into the page URL and forwarded to the
	 * full-screen view, which uses it as the title of a shared photo.
	 */
	private String tituloGaleria;
	private String fechaGaleria;
	
    // <-- ROBA PAGINAS ----------------------------------------------------------------------------------------------->
    /** Índice de la imagen actual del banner */
	public int currentimageindex = 0;
	/** Variable que muestra el tiempo de transición de las imágenes */
	public int delay = 5;
	/** Variable de controlar que no realice más ciclos de los necesarios */
	public boolean firstexec = true;

    /** The Timer. */
    public Timer timer = null;
    /** Set in onDestroy, so that an ad download that ends later shows nothing. */
    private boolean destroyed = false;

    /**
     * First item of the banner feed; its image list is what mUpdateResults cycles through.
     */
    public Item itemBN;

    /** Representación objeto imágen actual. */
    public Image image = null;

    /**
     * Muestra la siguiente imagen del banner y actualiza el tiempo de transición.
     */
	private Runnable mUpdateResults = new Runnable() {
	    	@Override
	        public void run() {
	    		Log.d(TAG, "I_LINK SIZE():"+itemBN.getI_link().size()+",CURRENTINDEX():"+currentimageindex);
            	// Wraps back to the first image after the last one, because the increment below
            	// leaves the index one past the end.
            	if (currentimageindex >= itemBN.getI_link().size()) {
            		currentimageindex = 0;
            	}
            	Log.d(TAG, "Mostramos un banner.");
            	// Any failure while loading or showing this image is only printed, so the index
            	// still advances and the next tick tries the next image.
            	try {
            		image = itemBN.getI_link().get(currentimageindex);
            		Log.d(TAG, "Image:"+image.getDir()+","+image.getFilename());
	           		ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_FotosDet_BN);
	           		Bitmap bmp = kapitalUtil.getBitmapFromFile(image.getDir(),image.getFilename());
	           		Log.d(TAG, "Image:"+bmp);
	    			slidingimage.setImageBitmap(bmp);
	                slidingimage.setVisibility(View.VISIBLE);
	                slidingimage.setAdjustViewBounds(true);
	                Animation fade_in = AnimationUtils.loadAnimation(cx, R.anim.fade_in);
	                slidingimage.setAnimation(fade_in);
            	} catch (Exception e) {
					e.printStackTrace();
				}
            	currentimageindex++;
            	try {
	            	// Reads the display time, in seconds, of the image that comes next. With 3
	            	// images, after index 2 is shown the index becomes 3, get(3) throws and is
	            	// ignored, so delay keeps its last value and the next tick wraps to 0.
	            	delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
	            	Log.d(TAG, "DELAY ACTU:"+delay);
            	} catch (IndexOutOfBoundsException e) {
				}
	    	}
    };
    // <-- FIN ROBA PAGINAS -----------------------------------------------------------------------------------------> 		
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fotos_detalle);
		
		// The launching intent must carry extras, because b is used without a null check.
		Bundle b = getIntent().getExtras();
		tituloGaleria = b.getString("titulo");
		fechaGaleria = b.getString("fecha");
		// Must not be null, because equalsIgnoreCase is called on it below; "InfoFotos" selects
		// the unpaged view with adverts, and any other value selects the paged gallery.
		tipo_vista = b.getString("tipo_vista"); //Forma de vista
		
		gridview = (GridView) findViewById(R.id.iGV_FotosDet_lista);
		// The first page is requested before the listeners are set; its result arrives later on
		// the UI thread through TareaDescarga.
		descargarFeed();
		if (!tipo_vista.equalsIgnoreCase("InfoFotos")) {
			findViewById(R.id.iB_FotosDet_atras).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// feed is null until the first page arrives, so the count is 0 until then.
					int numTotalElementos = feed == null ? 0 : feed.getMtotalElements();
					// With no page loaded yet there are no pages. Rounds up so a partial last page
					// still counts, e.g. 85 elements at 40 per page gives (85 + 39) / 40 = 3 pages.
					int numPaginas = (numTotalElementos + NUM_MAX_ITEMS - 1) / NUM_MAX_ITEMS;
					Log.d(TAG, "(Botón Atrás): Número total de elementos:" + numTotalElementos + ", Número de páginas:" + numPaginas);
					// Page 0 is the first page, so going back stops there.
					if (paginaActual != 0) {
						paginaActual = paginaActual - 1;
			    		Log.d(TAG,"(Botón Atrás): La siguiente página es:" + paginaActual);
						descargarFeed();
					}
				}
			});
			findViewById(R.id.iB_FotosDet_siguiente).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int numTotalElementos = feed == null ? 0 : feed.getMtotalElements();
					// Same page count as the back button. With 85 elements (3 pages), pressing
					// next on page 2 tests 3 < 3, so nothing is loaded.
					int numPaginas = (numTotalElementos + NUM_MAX_ITEMS - 1) / NUM_MAX_ITEMS;
					Log.d(TAG, "(Botón Atrás): Número total de elementos:" + numTotalElementos + ", Número de páginas:" + numPaginas);
					if ((paginaActual + 1) < numPaginas) {
						paginaActual = paginaActual + 1;
						Log.d(TAG,"(Botón Siguiente): La siguiente página es:" + paginaActual);
						descargarFeed();
					}
				}
			});
			
		} else {
			// In the InfoFotos view the paging bar is hidden; the banner button stays hidden until
			// shBanner shows it.
			findViewById(R.id.iFL_FotosDet_barraPag).setVisibility(View.GONE);
			((ImageButton) findViewById(R.id.iV_FotosDet_BN)).setVisibility(View.GONE);
    		((ImageButton) findViewById(R.id.iV_FotosDet_BN)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Log.i(TAG, "Clickamos en el Robapaginas");
    				// The advert image's title holds the web address to open; a blank title, or a
    				// null image because no banner has been shown yet, gives a toast instead.
    				if ((image != null) && !image.getTitle().trim().equals("")) {
    	    			Intent i1 = new Intent(Intent.ACTION_VIEW);
    	    			i1.setData(Uri.parse(image.getTitle()));
    	    			startActivity(i1);
    				} else {
    					Toast.makeText(cx, "No existe web asociada a la publicidad", Toast.LENGTH_SHORT).show();
    				}
    			}
    		});
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        		Log.d(TAG,"onListItemClick()");
				Log.d(TAG, "Vamos a ver la foto en pantalla completa"+position);
				// The adapter's bitmap cache is handed to the full-screen view together with the
				// feed.
				final HashMap<String,ImageLoaderObject> hm = adapter.imageLoader.getCache();
       			final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
       			// The intent is built and started on a separate thread while a wait dialog is
       			// shown.
       			new Thread() {            		
            		public void run(){
                		Intent i = new Intent(cx, FotosDetalleDetalle.class);
                	    i.putExtra("com.welverel.structs.Feed", feed);
                	    i.putExtra("HMBitmap", hm);
            			i.putExtra("paginaActual", paginaActual);
            			i.putExtra("play", 0);
            			i.putExtra("num_max_items", NUM_MAX_ITEMS);
                	    i.putExtra("tipo_vista", tipo_vista);
                	    i.putExtra("titulo", tituloGaleria);
                	    i.putExtra("fecha", fechaGaleria);
                	    // The tapped position is stored through kapitalUtil rather than as an
                	    // extra; FotosDetalleDetalle reads it with getIndex and deletes it in its
                	    // onDestroy.
                	    kapitalUtil.putIndex(cx, position);
        				kapitalUtil.putBarras(cx, true);
                		// The result comes back to onActivityResult under actFotos.
                		startActivityForResult(i, kapitalUtil.actFotos);
                		mDialog.dismiss();
            		}
        		}.start();
        	}
        });
	}

	@Override
    public void onBackPressed() {
        // Back opens the main menu, then the default handling finishes this activity.
        startActivity(new Intent(cx, MainMenu.class));
        super.onBackPressed();
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// When the full-page advert activity returns, the banner is requested, so the two adverts
		// are shown one after the other.
		case kapitalUtil.actRobaPaginas:{
			descargarAnuncios(0);
			break;		
		}
		case kapitalUtil.actFotos: {
			if (resultCode == Activity.RESULT_OK)  {
    		    //Hay que desapilar... --> cerramos actividad
    			int ret = data.getIntExtra("retorno", -1);
        		if (ret == 1) {
        			Intent r = new Intent();
        			r.putExtra("retorno", 1);
        			setResult(Activity.RESULT_OK,r);
					Log.i(getClass().getName(),"onOptionsItemSelected: retorno a 1, para desapilar + finalizar");
        			finish();
        		}
    		}
		}
		
		}
	}
	
	
    /**
     * Sh robapaginas.
     */
    public void shRobaPaginas() {
	    Log.d(TAG, "Mostramos el robapáginas");
    	// The full-page advert is shown only if the feed exists, its first item has id 1 and that
    	// item's first image was saved (non-empty file name); each other case requests the banner
    	// instead.
    	if (this.feedRP != null) {
	    	Item i = feedRP.get(0);
	    	if(i.getId_item()==1){
	           Image image = i.getI_link().get(0);
	           Log.d(TAG, "Bitmap FileName:"+image.getFilename()+".");
	           if ( !image.getFilename().equals("")) { //Si ha cargado la imagen
	        	   Intent i1 = new Intent(cx, Robapaginas.class);
	        	   // The receiving activity must read the feed under this same key.
	        	   i1.putExtra("com.fabrik.structs.Feed", feedRP);
	        	   // Its return calls descargarAnuncios(0) in onActivityResult.
	        	   startActivityForResult(i1, kapitalUtil.actRobaPaginas);
	        	   overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	           } else {
	        	   // The image was not saved: the banner is requested instead.
	        	   descargarAnuncios(0);
	           }
	    	} else {
	    		descargarAnuncios(0);
	    	}
    	} else
    		descargarAnuncios(0);
    }
    
    
    /**
     * Sh banner.
     */
    public void shBanner() {
 
        Log.d(TAG,"Vamos a mostrar el banner");

		if (feedBan != null) {
	    	// Only the first item of the banner feed is used, and an id of 1 turns the banner on.
	    	this.itemBN = feedBan.get(0);
	    	Log.d(TAG, "ID:"+itemBN.getId_item());
	    	if(itemBN.getId_item()==1){
                ((ImageButton)findViewById(R.id.iV_FotosDet_BN)).setVisibility(View.VISIBLE);
                // The timer is kept in a field so that onDestroy can cancel it.
                timer = new Timer();
  	 	        // The period is the current image's time in seconds times 1000, so a time of 5
  	 	        // gives 5000 ms; the first run happens at once.
  	 	        delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
  	 	        Log.d(TAG, "DELAY INI:"+delay);
  	 	        timer.schedule(new TimerTask() {
	  	 	     @Override
	  	 	     public void run() {
	  	 	    	 ((Activity) cx).runOnUiThread(mUpdateResults);
	  	 	     }
  	 	        }, 0, delay);
	    	}
		}
	}
	
    /**
     * Descargar anuncios.
     *
     * @param tipo Tipo de anuncio a mostrar
     */
	public void descargarAnuncios(final int tipo) {
		String url = "";
		// tipo 0 builds the banner URL and tipo 1 the full-page advert URL, each filled with a
		// section name: the club section for InfoFotos and the photo section otherwise.
		switch (tipo) {
			case 0:
				if (tipo_vista.trim().equalsIgnoreCase("InfoFotos"))
					url = String.format(getString(R.string.Banner_url), getString(R.string.strClub));
				else
					url = String.format(getString(R.string.Banner_url), getString(R.string.strMediaFotos));
				Log.i(TAG, "URL: " + getString(R.string.Banner_url) + "," + url);
				break;
		
			case 1:
				if (tipo_vista.trim().equalsIgnoreCase("InfoFotos"))
					url = String.format(getString(R.string.RobaPag_url), getString(R.string.strClub));
				else
					url = String.format(getString(R.string.RobaPag_url), getString(R.string.strMediaFotos));
				Log.i(TAG, "URL: " + getString(R.string.RobaPag_url) + "," + url);
				break;
		
			default:
				break;
		}
		try{
			// Spaces are encoded as %20; the download then runs on its own thread and reports back
			// by tipo.
			TareaDescargaBg(url.replaceAll(" ", "%20"),tipo);
		}catch (Exception e){
			Log.e(TAG, "Excepción al descargar el anuncio " + e.getMessage());
		}
	}
	
	/**
     * Descarga el feed de la página actual de la galería.
     */
	public void descargarFeed() {
		String url;
		Log.d(TAG,"Página Actual::descargarFeed():"+paginaActual);
		if (!tipo_vista.equalsIgnoreCase("InfoFotos")){
			// Page p requests items 1 + 40p to 40 + 40p, so page 0 asks for 1 to 40 and page 2 for
			// 81 to 120.
			if (feed == null)
				url = String.format(getString(R.string.MedFotos_gal_url),tituloGaleria, 1+paginaActual*NUM_MAX_ITEMS,NUM_MAX_ITEMS+paginaActual*NUM_MAX_ITEMS);
			else
				url = String.format(getString(R.string.MedFotos_gal_url),tituloGaleria, 1+paginaActual*NUM_MAX_ITEMS,NUM_MAX_ITEMS+paginaActual*NUM_MAX_ITEMS);
		} else {
			// The InfoFotos view loads one fixed URL with no item range.
			url = getString(R.string.CFotos_url);
		}
		
		try{
			new TareaDescarga().execute(url.replaceAll(" ", "%20"));
		} catch (Exception e){
			Log.e(TAG, "onCreate "+e.getMessage());
		}
	}
	
	/**
     * Pintar la información en pantalla
     */
    private void pintar(){
		// Called only for the first page; later pages reuse this adapter.
		adapter = new ListaFotosDetalle(cx, feed.getLista(),this);
		gridview.setAdapter(adapter);
	}

	
	/**
	 * On destroy.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override 
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// adapter is still null if no page has loaded yet.
		if (adapter != null) {
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearCache();
		}
		if(timer!=null){
       	 	Log.d(TAG, "timer.cancel();");
			timer.cancel();
		}
		destroyed = true;
		super.onDestroy();	
	}
	
	/* Implementaciones especificas para esta actitividad */

    /**
     * Inicia una tarea en background para descargar el contenido del XML
     * de un anuncio y rellenar el Feed correspondiente; avisa al manejador
     * con el tipo descargado o con -1 en caso de error.
     *
     * @param url the url
     * @param tipo the tipo
     */
	public void TareaDescargaBg(final String url, final int tipo) {

		Log.w("URL2-->",url);

		// Manejador
		final Handler hRefresh = new Handler() {
				@Override
			  public void handleMessage(Message msg) {

                    Log.d(TAG, "MkBFSConfirmar::handleMessage()" + msg.what);
                    if (destroyed)
                    	return;
                    // 0 shows the banner and 1 the full-page advert; the -1 sent on error falls to
                    // default and does nothing.
                    switch (msg.what) {
                        case 0:
                            shBanner();
                            break;
                        case 1:
                            shRobaPaginas();
                            break;
                        default:
                            break;
                    }
		        }
		};

		try {
			Log.w("URL2-->",url);
			new Thread() {
				 public void run(){
					 XMLReader parser = new XMLReader("ListaFotosDetalle",cx);
					 ResponseXML resp = parser.parsear(url);
					 // On success the feed is stored in the field for its tipo before the message
					 // is sent, so the handler reads it after it has been set.
					 if (resp.getStatus().equals("ERROR")) {
						 hRefresh.sendEmptyMessage(-1);
					 } else {
				    	 switch (tipo) {
				    	 case 0:
				    		 feedBan = resp.getFeed();
				    		 break;
				    	 case 1:
				    		 feedRP = resp.getFeed();
				    		 break;
				    	 }
				    	 hRefresh.sendEmptyMessage(tipo);
					 }
	             }
			}.start();

		} catch (Exception e) {
			Log.e(TAG, "MkBFJConfirmar Exception:" + e.getMessage());
		}
    }

/* TAREA DE DESCARGA */
	/**
	 * Tarea que descarga el XML de forma asíncrona.
	 */
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {

		/** Dialogo de progreso de la descarga*/
		ProgressDialog mDialog;

		@Override
		protected ResponseXML doInBackground(String... params) {
			String url = params[0];
			Log.w("URL3-->",url);

			parser = new XMLReader(null);

			//Obtenemos el feed
			return parser.parsear(url);
		}

		protected void onPreExecute (){
			super.onPreExecute();
			// The dialog is cancelable: cancelling it cancels the task, and onCancelled then
			// finishes the whole activity.
			mDialog = ProgressDialog.show(cx, "",getString(R.string.Msg_Espera),true,true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					TareaDescarga.this.cancel(true);
				}
			});
		}

		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		protected void onProgressUpdate(String... progreso){
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}

		protected void onPostExecute(ResponseXML result) {
			// On error the dialog is dismissed and the server's text is shown; feed and adapter
			// keep their previous content.
			if (result.getStatus().equals("ERROR")) {
				mDialog.dismiss();
				kapitalUtil.onCreateDialog(cx,getString(R.string.MsgErr_Title),result.getTexto()).show();
			} else {
				Feed fresult = result.getFeed();
				Log.i(TAG," max_item= "+NUM_MAX_ITEMS+" feed size "+ fresult.getNumItems() +" modulo = " +fresult.getNumItems()%NUM_MAX_ITEMS);
				// The first successful result creates the adapter; each later page replaces its
				// content after clearing its image cache.
				if (feed == null) { //Primera vez
					feed = fresult;
					pintar();
				} else { //Otra paginación
					feed = fresult;
					if (adapter != null)
						adapter.imageLoader.clearCache();
					adapter.changeContent(feed.getLista());
					adapter.notifyDataSetChanged();
				}
				
				mDialog.dismiss();
				
				
				// Adverts appear only in the InfoFotos view. On the first access to the club
				// section the full-page advert is requested and the section is marked, so later
				// loads skip it; otherwise the banner comes only with this activity's first
				// download, because firstexec is then cleared.
				if (tipo_vista.trim().equalsIgnoreCase("InfoFotos")) {
					if (!kapitalUtil.isSeccionAccedida(cx,getString(R.string.strClub))) {
						descargarAnuncios(1);
						kapitalUtil.putSeccionAccedida(cx,getString(R.string.strClub));
					} else if (firstexec){
						descargarAnuncios(0);
					}
					//Solo la primera descarga
					firstexec = false;
				}
			}
		}
		
		/** Clases de parseo */
		XMLReader parser = null;
	}
	/* FIN DE LAS TAREAS DE DESCARGA*/

	@Override
	public void onClick(View v) {
		// Only logs the view id; the views in this activity have their own listeners.
		Log.v("Event Click --> ", "Event click " + v.getId());

	}

}
