/*
 * Loads a list of offers as XML and lets the user step through them, one offer image at a time.
 * onCreate wires up the buttons and calls descargarFeed, which asks for a range of NUM_MAX_ITEMS
 * offers and runs TareaDescarga to parse the response off the main thread. On success the parsed
 * feed becomes, or is appended to, the shared feed field, max is set to its last index and pintar
 * shows the first offer. pintar runs TareaDescargaFoto to load that offer's image from a local
 * directory or its URL. The next and previous buttons move index through 0..max with wrap-around,
 * while mUpdateResults cycles the banner images of itemBN.
 */
package com.welverel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;
import com.welverel.ui.UI;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.io.File;
import java.util.Timer;

/**
 * 
 * Clase que representa la pantalla de ofertas.
 * 
 */
public class Offer extends Activity  implements View.OnClickListener{
	
	/**
	 * Necesitario para mostrar dialogos.
	 */
	private Context cx = this;
	/**
	 * Necesitario para cerrar la actividad.
	 */
	private Activity act = this;
	/**
	 * TAG para el log.
	 */
	private String TAG = "Offer";
	
	/**
	 * Page size of each request: the first asks for items 1 to 40, and later ones continue from
	 * the count already loaded.
	 */
	private static final int NUM_MAX_ITEMS = 40;
	
	/**
	 * Null until the first successful download; later pages are appended to it.
	 */
	private Feed feed;
	/**
	 * Offer currently shown, kept within 0..max by onClick.
	 */
	private int index = 0;
	/**
	 * Stays 0 until a feed arrives, so the navigation buttons keep index at 0 and pintar returns
	 * early.
	 */
	private int max; /** Indice de la ultima oferta **/
	
	/** Elemento con las imagenes del banner **/
	public Item itemBN;
	
	/**
	 * Banner image to show on the next run; delay holds milliseconds and starts at 5 until run
	 * sets it from an image.
	 */
	public int currentimageindex=0;
	public int delay=5;
	public boolean firstexec=true;
	public Timer timer=null;
	public Image image=null;
	
	private Button nextOffer,prevOffer;
	
	/**
	 * Muestra la siguiente imagen del banner y calcula el retardo hasta la proxima.
	 */
	private Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "I_LINK SIZE():" + itemBN.getI_link().size() + ",CURRENTINDEX():" + currentimageindex);
			// Wraps past the end back to the first image; with 3 images, index 3 becomes 0.
			if (currentimageindex >= itemBN.getI_link().size()) {
				currentimageindex = 0;
			}
			Log.d(TAG, "Mostramos un banner.");
			// A failure to load or show one image is only logged, so the index still advances
			// below.
			try {
				image = itemBN.getI_link().get(currentimageindex);
				Log.d(TAG, "Image:" + image.getDir() + "," + image.getFilename());
				ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_Vid_BN);
				Bitmap bmp = kapitalUtil.getBitmapFromFile(image.getDir(), image.getFilename());
				Log.d(TAG, "Image:" + bmp);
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
				// getTiempo is taken as seconds, so 4 gives 4000 ms; if the next index is past the
				// end, get throws and delay keeps its previous value until the wrap on the next
				// run.
				delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
				Log.d(TAG, "DELAY ACTU:" + delay);
			} catch (IndexOutOfBoundsException e) {
				// No hay siguiente imagen: se mantiene el retardo actual
			}
		}
	};
	
	/**
	 * Clase TareaDescarga ASINCRONA !!!!(HEREDA DE ASYNCTASK)
	 */
	
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {

		/**
		 * Dialogo en el que se muestra informacion al usuario.
		 */
		ProgressDialog mDialog = null;

		/**
		 * Objeto que va a parsear el XML.
		 */
		XMLReader parser = null;

		@Override
		protected ResponseXML doInBackground(String... params) {
			// The parser returns a ResponseXML whose status onPostExecute checks for "ERROR".
			String url = params[0];
			parser = new XMLReader(null);
			return parser.parsear(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog can be cancelled, which cancels the task, and onCancelled then closes the
			// whole activity.
			mDialog = ProgressDialog.show(Offer.this, "", getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TareaDescarga.this.cancel(true);
				}
			});
		}
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	        Offer.this.finish();
	    }

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}
		
		@Override
		protected void onPostExecute(ResponseXML result) {
			
			// On an error status the server text is shown and the feed is left unchanged.
			if ((result.getStatus()).equals("ERROR")) {
				mDialog.dismiss();
				kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title),result.getTexto()).show();
			} else {
				Log.e("XML --> ", result.getFeed().toString());
				
				try {
					Feed fresult= result.getFeed();	
					Log.i(TAG," max_item= "+NUM_MAX_ITEMS + " feed size " + fresult.getNumItems()+ " modulo = "+fresult.getNumItems() % NUM_MAX_ITEMS);					
					// A null feed means this is the first page; otherwise the new items are added
					// to those already loaded.
					if (feed==null) {
						feed= fresult;
						Log.e("FEED1 -->", feed.getLista().toString());
					} else {
						feed.addFeedElements(fresult);
						Log.e("FEED2 -->", feed.getLista().toString());
					}
					
					// With 40 items loaded, max is 39.
					max = feed.getNumItems() - 1; //indice de la ultima oferta
					
					// After every download, including appended pages, the first offer is shown
					// again.
					pintar(feed, 0);
					
				} catch (Exception e) {
					// As for an ERROR result, the user is told that the offers could not be shown.
					kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title), e.getMessage()).show();
				}
				
				// Dismissed both after success and after an exception shown in the dialog above.
				mDialog.dismiss();
				firstexec=false;
			}
			
		}
	}
	
	private class TareaDescargaFoto extends AsyncTask<String, String, ImageLoaderObject> {

		/**
		 * Dialogo en el que se muestra informacion al usuario.
		 */
		ProgressDialog mDialog = null;
	
		
		@Override
		protected ImageLoaderObject doInBackground(String... params) {
			// Parameters are expected in the order directory, then image URL, as pintar passes
			// them.
			String dir = params[0];
			String url = params[1];
			File parentf = new File(dir);
			return kapitalUtil.getBitmapFromFileOrUrl(parentf, url);
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			mDialog = ProgressDialog.show(Offer.this, "", getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					TareaDescargaFoto.this.cancel(true);
				}
			});
		}
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	        Offer.this.finish();
	    }

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}
		
		@Override
		protected void onPostExecute(ImageLoaderObject result) {
			mDialog.dismiss();
			// If no bitmap could be obtained, the image already on screen stays.
			if (result != null && result.getBmp() != null) {
				ImageView idImagen = (ImageView) findViewById(R.id.img_offer);
				idImagen.setImageBitmap(result.getBmp());
			}
		
		}
	}
	
	
	/**
	 * Metodo que se llama cuando se crea la pantalla.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offer);
		
		((Button) findViewById(R.id.btn_mainof_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainof_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainof_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainof_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainof_kapital)).setPressed(true);
		
		UI.kapitalPopup(cx, act, UI.ID_OFERTA);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, -1);
		
		nextOffer = (Button) findViewById(R.id.btn_offer_next);  
		nextOffer.setOnClickListener(this);
		prevOffer = (Button) findViewById(R.id.btn_offer_pervious);  
		prevOffer.setOnClickListener(this);
		
		descargarFeed();
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the main menu before this activity finishes.
		startActivity(new Intent(cx, MainMenu.class));
		super.onBackPressed();
	}
	
	/**
	 * Metodo que realiza la carga del XML (asincrona).
	 */
	
	
	public void descargarFeed() {
			
		String url = "";
		if (feed==null) {
		// First page: items 1 to NUM_MAX_ITEMS.
		url = String.format(getString(R.string.offer_url), 1 , NUM_MAX_ITEMS);
		} else {
			// Next page starts after the items already loaded: with 40 loaded the range is 41 to
			// 80.
			url = String.format(getString(R.string.offer_url),  feed.getNumItems() + 1, feed.getNumItems() + NUM_MAX_ITEMS);
		}
		Log.i(TAG,"URL: "+getString(R.string.offer_url)+","+url);
		
		try {
			
			TareaDescarga t = new TareaDescarga();
			
			// Spaces are encoded as %20 because the URL string goes straight to the parser.
			t.execute(url.replaceAll(" ", "%20"));

		} catch (Exception e) {
			Log.e(TAG, "onCreate " + e.getMessage());
		}

	}
    /*** Descarga y muestra la imagen de la oferta indicada **/
	public void pintar(Feed feed, int index) {
		// Nothing is loaded after a failed or empty download, so there is no offer to show.
		if (feed == null || feed.getNumItems() == 0)
			return;
		
		File file = kapitalUtil.getDir(cx, "Offer");
		String parent = file.getAbsolutePath();
		// Only the first image link of the chosen offer is shown.
		String url= feed.get(index).getI_link().get(0).getUrl();
		
		TareaDescargaFoto t = new TareaDescargaFoto();
		String params[] = { parent, url };
		t.execute(params);
		
	}
	
	
	public void onClick(View v) {
		// Shared menu buttons are handled by UI.onClick, and the switch below reacts only to offer
		// navigation.
		UI.onClick(cx, act, v);
		switch (v.getId()) {
		case R.id.btn_offer_next: 
			// Advances, or wraps to the first offer at the end: with max 39, index 39 becomes 0.
			if (index < max) 
			{
				index++;
				Log.d("INDEX -->", Integer.toString(index));
				pintar(feed, index);
			}
			else if (index == max){
				index = 0;
				Log.d("INDEX -->", Integer.toString(index));
				pintar(feed, index);
		}
			
			break;
		case R.id.btn_offer_pervious: 
			// Goes back, or wraps from the first offer to the last one at max.
			if (index != 0) 
			{
				index--;
				Log.d("INDEX -->", Integer.toString(index));
				pintar(feed, index);
			}
			else if (index == 0){
				index = max;
				Log.d("INDEX -->", Integer.toString(index));
				pintar(feed, index);
		}
			
			break;
			
		default:
			break;
		}
	}
}
