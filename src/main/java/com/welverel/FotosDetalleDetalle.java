/*
 * Shows the photos of a gallery page full screen and lets the user step through them, run a
 * slideshow and share the current photo. onCreate passes the feed, the cached bitmaps, the page
 * data and the tapped position to ZoomableImageView, which does the paging; the position comes
 * from kapitalUtil, where FotosDetalle stored it. The buttons here only call the view's Anterior
 * and Siguiente. A Timer drives the slideshow by posting Siguiente to the UI thread, and onDestroy
 * cancels that timer and deletes the stored position.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;
import com.welverel.ui.ZoomableImageView;
import com.util.CustomMenu;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Actividad que muestra las imagenes en pantalla completa.
 *
 */
public class FotosDetalleDetalle extends Activity{
	 private String TAG = "FotosDetalleDetalle";
	 private Activity act;
	 private Context cx =  this;
	 private ZoomableImageView idImagen;
	 /**
	  * 1 while the slideshow runs and 0 when it is stopped; the starting value comes from the
	  * "play" extra.
	  */
	 private int play = 0;
	 /**
	  * Slideshow step in seconds; the first delay and the period are both this value times 1000,
	  * so 3000 ms.
	  */
	 private int segundos_play = 3;
	 private Timer myTimer;
		private String tituloGaleria = "";
		private String fechaGaleria = "";
	 
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.fotos_detalle_detalle);
		act = this;
		Bundle b = getIntent().getExtras();
		Feed feed = b.getParcelable("com.welverel.structs.Feed");
		int posicion = kapitalUtil.getIndex(cx);
		// The grid's bitmap cache, handed to the image view together with the feed.
		HashMap<String,ImageLoaderObject> hm = (HashMap<String,ImageLoaderObject>) b.get("HMBitmap");
		int paginaActual = b.getInt("paginaActual");
		int num_items_pag = b.getInt("num_max_items");
		play = b.getInt("play");
		String tipo_vista = b.getString("tipo_vista"); 
		tituloGaleria = b.getString("titulo");
		fechaGaleria = b.getString("fecha");
		
		idImagen = (ZoomableImageView) this.findViewById(R.id.iIV_FotDetDet_foto);
		idImagen.setContext(cx);
		idImagen.setActivity(this);
		idImagen.setFeed(feed);
		idImagen.setPosicion(posicion);
		idImagen.setPagAct(paginaActual);
		idImagen.setTipoVista(tipo_vista);
		idImagen.setNumItemsPag(num_items_pag);
		idImagen.setHashMap(hm);
		idImagen.setHome(findViewById(R.id.fb_med_foros_detalle_home));
		idImagen.setHomeFondo(findViewById(R.id.ll_fondo_cab));
		idImagen.setCab((TextView) findViewById(R.id.iTV_FotDetDet_num));
		idImagen.setPie(findViewById(R.id.iFL_FotDetDet));
		idImagen.shInfo();
		
		
		 findViewById(R.id.iB_FotDetDet_atras).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 idImagen.Anterior();
			 }
		 });
		 
		 findViewById(R.id.iB_FotDetDet_siguiente).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 idImagen.Siguiente();
			 }
		 });
		   
		 final Button bt = (Button) findViewById(R.id.iB_FotDetDet_play);
		 // With play set to 1 the slideshow starts at once, and its first step comes after 3 s.
		 if (play == 1) {
				myTimer = new Timer();
				myTimer.schedule(new TimerTask() {          
						@Override
						public void run() {
							TimerMethod();       
						}
				}, segundos_play*1000, segundos_play*1000);        
				bt.setBackgroundResource(R.drawable.fotos_pause);
		} else {
			bt.setBackgroundResource(R.drawable.play);
		}
		 bt.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if (play == 0) {
					 bt.setBackgroundResource(R.drawable.fotos_pause);
					 play = 1;
					 // A new Timer is created on each start, because a cancelled java.util.Timer
					 // cannot schedule tasks again.
					 myTimer = new Timer();
					 myTimer.schedule(new TimerTask() {          
								@Override
								public void run() {
									TimerMethod();       
								}
					 }, segundos_play*1000, segundos_play*1000);        
					
				 } else {
					 bt.setBackgroundResource(R.drawable.play);
					 play = 0;
					 if (myTimer != null)
						 myTimer.cancel();
				 }
			 }
		 });
		 
		 findViewById(R.id.iB_FotDetDet_enviar).setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View v) {
				 
				 ImageLoaderObject ilo = idImagen.getImageLoaderObject();
				 ilo.setBmp(null);
				 Item i = idImagen.getItem();
					// The item takes the gallery title when that title is not blank, and always
					// takes the gallery date, before the share popup opens.
					if (tituloGaleria!=null && !tituloGaleria.trim().equals("")) {
						i.setTitle(tituloGaleria);
					}
					i.setDate(fechaGaleria);
				 kapitalUtil.popUpEnvio(act, i, ilo,TAG);
				 }
		 });
		 
		 findViewById(R.id.btn_fdd_exit).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 finish();
			 }
		 });
		 
	}
	 
	 
	 @Override
	    public void onBackPressed() {
	        CustomMenu.hide();
	        super.onBackPressed();
		}
	 

	 
	 /**
	 * On activity result.
	 *
	 * @see Activity#onActivityResult(int, int, Intent)
	 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onActivityResult()");
			switch (requestCode) {
			// Result of the share flow: its "text_data" is shown as a toast, and any exception,
			// such as one caused by no data being returned, is ignored.
			case kapitalUtil.actFacebook: { //Ir a enviar
				try {
					Bundle b = data.getExtras();
					String title = b.getString("title_data");
					String text = b.getString("text_data");
					Log.w(TAG,"Finalizada la actividad. "+title+","+text);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					break;
				} catch (Exception e) {
				}
			}
				
			}
		}

	 @Override 
	 public void onDestroy() {
		 Log.i(TAG, "onDestroy()");
		 if (myTimer != null)
			 myTimer.cancel();
		 // Removes the position that FotosDetalle stored for this screen.
		 kapitalUtil.deleteIndex(cx);
		 super.onDestroy();
	 }
	 
	 private void TimerMethod()
	 {
	     //This method is called directly by the timer
	     //and runs in the same thread as the timer.

	     //We call the method that will work with the UI
	     //through the runOnUiThread method.
	     this.runOnUiThread(Timer_Tick);
	 }


	 /**
	  * One slideshow step, which moves the image view to its next photo.
	  */
	 private Runnable Timer_Tick = new Runnable() {
	     public void run() {
	    	 idImagen.Siguiente();
	     }
	 };
	 
	 
}
