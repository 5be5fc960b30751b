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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welverel.manager.ListaEventos;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;
import com.welverel.ui.UI;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Esta actividad nos muestra la lista con todos los eventos que
 * kapital tiene actualmente, así como los detalles del evento
 **/
public class Events extends Activity implements View.OnClickListener{

	/** Tag para la depuración en esta clase **/
	private String TAG = this.getClass().getName();
	/** Máximo número de elementos a cargar en el listado **/
	private static final int NUM_MAX_ITEMS = 10;
	/** Adaptador de la lista de eventos **/
	private ListaEventos adapter;
	/** Gridview de la lista de eventos **/
	private GridView gridview;
	/** Feed con todos los elemenos a mostrar en el listado **/
	private Feed feed;
	/** Feed con los datos del robapáginas **/
	private Feed feedRP;
	/** Feed con los datos del banner **/
	private Feed feedBan;
	/** Índice de la imagen actual del banner **/
	public int currentimageindex = 0;
	/** Tiempo que debemos esperar entre cada imagen **/
	public int delay = 5;
	/** Booleano para saber si es la primera vez que se ejecuta el activity **/
	public boolean firstexec = true;
	/** item del banner **/
	public Item itemBN;
	/** Un timer para las imagenes del banner **/
	public Timer timer = null;
	/** Set in onDestroy, so that an ad download that ends later shows nothing. */
	private boolean destroyed = false;
	/** Imagen actual del Banner **/
	public Image image = null;
	private Context cx = this;
	private Activity act = this;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.events);
		/** Ponemos los listener para los eventos de los botones del layout */
		((Button) findViewById(R.id.btn_mainev_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainev_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainev_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainev_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainev_events)).setPressed(true);
		UI.kapitalPopup(cx, act, -1);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, -1);
		gridview = (GridView) findViewById(R.id.iGV_Eve_lista);
		// Hidden until a first page arrives with a full count.
		findViewById(R.id.iB_Eve_Mas).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.iV_Eve_BN)).setVisibility(View.GONE);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				Log.d(TAG, "onListItemClick()");
				Item it = feed.get(position);
				// Separator items act as a "load more" row instead of opening a detail.
				if (it.isSepara()) {
					descargarFeed();
				} else {
					Log.d(TAG, "Vamos al detalles del evento" + position);
					if (feed == null) Log.d(TAG, "Feed null");
					else Log.d(TAG, "Feed not null");
					final ProgressDialog mDialog = ProgressDialog.show(cx, "",
							cx.getString(R.string.Msg_Espera));
					new Thread() {
						public void run() {
							Intent i = new Intent(cx, EventResult.class);
							i.putExtra("com.welverel.structs.Feed", feed);
							i.putExtra("posicion",position);
							// Stores the chosen event and resets the detail's sub-index to 0
							// before EventResult starts.
							kapitalUtil.putIndexEve(cx, position);
							kapitalUtil.putIndexCaraEve(cx, 0);
							startActivityForResult(i, kapitalUtil.actEvents);
							mDialog.dismiss();
						}
					}.start();
				}
			}
		});
		findViewById(R.id.iB_Eve_Mas).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						descargarFeed();
					}
				});
		((ImageButton) findViewById(R.id.iV_Eve_BN))
		.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.i(TAG,"Clickamos en el Robapaginas");
				// The banner image's title is used as the link to open. A blank title shows a
				// toast instead.
				if((image!=null) && (!image.getTitle().trim().equals(""))){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(image.getTitle()));
					startActivity(i);
				}else{
					Toast.makeText(cx, "No existe web asociada a la publicidad", Toast.LENGTH_SHORT).show();
				}
			}
		});

		descargarFeed();
	}


	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Log.w("Event Click --> ", "Event click "+v.getId());
		UI.onClick(cx, act, v);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
	
		// A "retorno" of 1 from EventResult also closes this list.
		case kapitalUtil.actEvents:
			if(resultCode == RESULT_OK){
				int ret = data.getIntExtra("retorno", -1);
				if (ret == 1) {
					finish();
				}
			}
			break;
			
		case kapitalUtil.actRobaPaginas:
			descargarAnuncios(0);
			break;
		}
		
	}
	/**
	 * MÉTODO encargado de mostrar el robapáginas en caso de tener uno asociado
	 */
	public void shRobaPaginas() {
		Log.d(TAG, "Mostramos el robapáginas");
		if (feedRP != null) {
			Item item = feedRP.get(0);
			// Only an id_item of 1 means there is an ad to show. Any other value goes straight to
			// the banner.
			if (item.getId_item() == 1) {
				Image image = item.getI_link().get(0);
				Log.d(TAG, "Bitmap FileName:" + image.getFilename() + ".");
				// The robapáginas screen opens only when a file name is set. Otherwise its image
				// was not saved, and the banner is requested instead.
				if(!image.getFilename().equals("")){
					Intent i = new Intent(cx, Robapaginas.class);
					i.putExtra("com.fabrik.structs.Feed", feedRP);
					startActivityForResult(i, kapitalUtil.actRobaPaginas);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else {
					descargarAnuncios(0);
				}
			} else {
				descargarAnuncios(0);
			}
		} else {
			
			descargarAnuncios(0);
		}
	}

	/**
	 * Método para mostrar el banner y realizar las animaciones entre imágenes
	 */
	public void shBanner() {
		Log.d(TAG, "Vamos a mostrar el banner");
		if (feedBan != null) {
			itemBN = feedBan.get(0);
			Log.d(TAG, "ID:" + itemBN.getId_item());
			if (itemBN.getId_item() == 1) {
				((ImageButton) findViewById(R.id.iV_Eve_BN)).setVisibility(View.VISIBLE);;
				timer = new Timer();
				// tiempo × 1000 gives the Timer period in ms, so 5 becomes 5000. Timer.schedule
				// throws on a period of 0 or less.
				delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
				Log.d(TAG, "DELAY INI:" + delay);
				// Runs first at once and then every delay ms. The task only posts to the UI
				// thread, because views may be touched only there.
				timer.schedule(new TimerTask() {
					public void run() {
						((Activity) cx).runOnUiThread(mUpdateResults);
					}
				}, 0, delay);
			}
		} 
	}

	private Runnable mUpdateResults = new Runnable() {
		public void run() {
			Log.d(TAG, "I_LINK SIZE():" + itemBN.getI_link().size() + ",CURRENTINDEX():" + currentimageindex);
			// Wraps back to the first image once the index passes the end, so the images cycle.
			if (currentimageindex >= itemBN.getI_link().size()) {
				currentimageindex = 0;
			}
				Log.d(TAG, "Mostramos un banner.");
				try {
					image = itemBN.getI_link().get(currentimageindex);
					Log.d(TAG, "Image:" + image.getDir() + "," + image.getFilename());
					ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_Eve_BN);
					
					Bitmap bmp = kapitalUtil.getBitmapFromFile(image.getDir(),
							image.getFilename());
					Log.d(TAG, "Image:" + bmp);
					slidingimage.setImageBitmap(bmp);
					slidingimage.setVisibility(View.VISIBLE);
					slidingimage.setAdjustViewBounds(true);
					Animation fade_in=AnimationUtils.loadAnimation(cx, R.anim.fade_in);
					slidingimage.setAnimation(fade_in);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The index is advanced before reading the next delay. After the last image that
				// read goes past the end; the exception is swallowed and delay keeps its previous
				// value.
				currentimageindex++;
				try {
					delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
					Log.d(TAG, "DELAY ACTU:" + delay);
				} catch (IndexOutOfBoundsException e) {
				}
			
		}
	};

	/**
	 * Método para descargar las imagenes del banner, robapaginas
	 */
	public void descargarAnuncios(int tipo) {
		String url = "";
		switch (tipo) {
		case 0:
			url = String.format(getString(R.string.Banner_url),
					getString(R.string.strEventos));
			Log.i(TAG, "URL: " + getString(R.string.Banner_url) + "," + url);
			break;
		case 1:
			url = String.format(getString(R.string.RobaPag_url),
					getString(R.string.strEventos));
			Log.i(TAG, "URL: " + getString(R.string.RobaPag_url) + "," + url);
			break;
		}
		try {

			// Spaces are percent-encoded so the URL can be parsed.
			TareaDescargaBg(url.replaceAll(" ", "%20"), tipo);

		} catch (Exception e) {
			Log.e(TAG, "Excepción al descargar el anuncio "
					+ e.getMessage());
		}

	};

	/** 
	 * MÉTODO que 
	 * 1. Procede a la descarga de un número de objetos 
	 * (2. O muestra toda la información contenida en el 
	 * feed si ya no quedan mas por descargar) 
	 * */
	public void descargarFeed() {
		String url = "";
		if (feed == null) {
			url = String.format(getString(R.string.Eve_url),1, NUM_MAX_ITEMS);
		} else {
			// Requests the next page after what is already loaded. With 10 items held, it asks for
			// 11 to 20. The first call, with no feed yet, asks for 1 to 10.
			int ini = feed.getNumItems() + 1;
			int fin = feed.getNumItems() + NUM_MAX_ITEMS;
			url = String.format(getString(R.string.Eve_url), ini, fin);
		}
		Log.i(TAG, "URL: " + getString(R.string.Eve_url) + "," + url);
		try {
			new TareaDescarga().execute(url.replaceAll(" ", "%20"));
		} catch (Exception e) {
			Log.e(TAG, "onCreate " + e.getMessage());
		}
	}

	/**
	 * Método para pintar los eventos en el listado
	 */
	private void pintar() {
		adapter  = new ListaEventos(cx, feed.getLista(), this);
		gridview.setAdapter(adapter);
	}

	/**
	 * Método que se ejecuta cuando se destruye la activity
	 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		if (adapter != null) {
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearCache();
		}
		try {
			// Failures while deleting the detail cache are ignored so the rest of the cleanup
			// still runs.
			kapitalUtil.deleteCacheDir(kapitalUtil.getDir(cx, "EventosDetalle"));
		} catch (Exception e) {
		}
		kapitalUtil.deleteIndexEve(cx);
		kapitalUtil.deleteIndexCaraEve(cx);
		// Stops the banner task so it no longer posts updates after destruction.
		if (timer != null) {
			Log.d(TAG, "timer.cancel();");
			timer.cancel();
		}
		destroyed = true;
		super.onDestroy();
	}


	/**
	 * MÉTODO para descargar las imagenes del robapaginas y el banner
	 * @param url
	 * @param tipo
	 */
	public void TareaDescargaBg(final String url, final int tipo) {
		/**
		 * Handler para comunicar el hilo de descarga 
		 * con la interfaz
		 * 
		 * hRefresh será nuestro identificador de 
		 * handler
		 * */
		final Handler hRefresh = new Handler() {
		
			/**Podremos procesar varios tipos de mensajes en la recepción
			 * de un handler en función del código con el que nos hayan enviado
			 * */
			@Override
			public void handleMessage(Message msg) {
				Log.d(TAG, "MkBFSConfirmar::handleMessage()"+msg.what);
				// An error arrives as what = -1, which matches no case, so nothing is shown.
				if (destroyed)
					return;
				switch (msg.what) {
				case 0:
					shBanner();
					break;
				case 1:
					shRobaPaginas();
					break;
					
				}
				
			}
		};
		try {
			Thread hilo = new Thread() {
				public void run() {
					XMLReader parser = new XMLReader("ListaEventos", cx);
					ResponseXML resp = parser.parsear(url);
					/**Si la respuesta es de error lo
					 * enviaremos a la interfaz
					 *  en forma de mensaje
					 *   */
					if (resp.getStatus().equals("ERROR")) {
						hRefresh.sendEmptyMessage(-1);
					} else {
						switch (tipo) {
						case 0:
							// The feed is stored on the worker thread before the message is sent.
							// The handler reads it only after it arrives on the UI thread.
							feedBan = resp.getFeed();
							break;
						case 1:
							feedRP = resp.getFeed();
							break;
						}
						hRefresh.sendEmptyMessage(tipo);
					}
				};
			};
			hilo.start();
		} catch (Exception e) {
			Log.e(TAG, "MkBFJConfirmar Exception:" + e.getMessage());
		}

	}

	@Override
	public void onBackPressed() {
		// Opens MainMenu before finishing, so back always leads to the main menu.
		Intent in = new Intent(cx, MainMenu.class);
		startActivity(in);
		super.onBackPressed();
	}
	
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {

		ProgressDialog mDialog;
		XMLReader parser = null;

		protected ResponseXML doInBackground(String... params) {	
			String url = params[0];
			parser = new XMLReader(null);
			return parser.parsear(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(cx, "", getString(R.string.Msg_Espera), true,
					true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task. onCancelled then closes the
					// activity.
					TareaDescarga.this.cancel(true);

				}

			});
		}

		protected void onCancelled() {
			super.onCancelled();
			// With cancel(true), onPostExecute is not called, so this is the only path after a
			// cancel.
			finish();
		}

		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}


		@Override
		protected void onPostExecute(ResponseXML result) {
			if (result.getStatus().equals("ERROR")) {
				mDialog.dismiss();
				kapitalUtil.onCreateDialog(cx,
						getString(R.string.MsgErr_Title), result.getTexto())
						.show();
			} else {
				Feed fresult = result.getFeed();
				Log.i(TAG, " max_item= "+NUM_MAX_ITEMS +" feed size "+
						fresult.getNumItems()+ " modulo = "+(fresult.getNumItems() % NUM_MAX_ITEMS));
				// The "more" button appears only when the page count is an exact multiple of
				// NUM_MAX_ITEMS. A page of 10 shows it; a page of 7 leaves it hidden.
				if (feed == null) {
					// no hay feed de momento
					if (fresult.getNumItems() % NUM_MAX_ITEMS == 0) {
						Log.d(TAG, "Añado botón más eventos	.");
						// hay botón ver más
						findViewById(R.id.iB_Eve_Mas).setVisibility(
								View.VISIBLE);
					}
					feed = fresult;
					pintar();
				} else {
					if (fresult.getNumItems() == 0) {
						findViewById(R.id.iB_Eve_Mas).setVisibility(
								View.GONE);
					} else if (feed.getLastIdItem() == fresult.getLastIdItem()) {
						findViewById(R.id.iB_Eve_Mas).setVisibility(
								View.GONE);
					} else {
						if (fresult.getNumItems() % NUM_MAX_ITEMS == 0) {
							Log.d(TAG, "Añado botón más eventos.");
							findViewById(R.id.iB_Eve_Mas).setVisibility(
									View.VISIBLE);
						}
					}
					// Añadir posiciones
					int ind = feed.addFeedElements(fresult);
					adapter.changeContent(feed.getLista());
					gridview.setAdapter(adapter);
					// Scrolls to the index returned by addFeedElements, so the user stays near the
					// appended items.
					gridview.setSelection(ind);
				}
				mDialog.dismiss();

				mDialog.dismiss();
				// The first visit to this section, as stored by kapitalUtil, downloads the
				// robapáginas (tipo 1). Closing it returns with request 10, which then starts the
				// banner. Later visits go straight to the banner.
				if (!kapitalUtil.isSeccionAccedida(cx, getString(R.string.strEventos))) {
					descargarAnuncios(1);
					kapitalUtil.putSeccionAccedida(cx, getString(R.string.strEventos));
				} else {
					if (firstexec)
						descargarAnuncios(0);
				}
				// Cleared after the first page, so loading further pages never downloads or
				// schedules the banner again.
				firstexec = false;
			}
		}

	}
	
	public void onClickButton(View v){
		Log.e("Click -->", "A dintre Click");
		startActivity(new Intent(getApplicationContext(), EventResult.class));
		
	}

}
