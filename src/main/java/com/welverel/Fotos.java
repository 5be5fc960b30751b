/*
 * Shows a paged grid of photo galleries read from an XML feed, with a rotating ad banner and a
 * full-page ad. onCreate asks for the first page through descargarFeed. TareaDescarga parses it in
 * the background, and onPostExecute either stores it or appends it, then toggles the "more"
 * button. After a page loads, it asks for the full-page ad the first time the section is ever
 * visited, and otherwise asks for the banner only on the first load. TareaDescargaBg parses ads on
 * a worker thread and hands them to a UI-thread Handler, which calls shBanner or shRobaPaginas.
 * The banner rotates through a Timer that posts mUpdateResults, sharing currentimageindex, delay
 * and image with it.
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

import com.welverel.manager.ListaFotos;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.util.Timer;
import java.util.TimerTask;

public class Fotos extends Activity {

	/**
	 * Page size. Each request asks for this many items, so the first range is 1..20, and a page
	 * whose count is a multiple of it shows the "more" button.
	 */
	private static final int NUM_MAX_ITEMS = 20;
	private Context cx = this;
	private String TAG = "Fotos";
	private ListaFotos adapter;
	/**
	 * feed accumulates all loaded gallery items. feedBan and feedRP hold the latest banner and
	 * full-page ad feeds, written on the download thread and read by shBanner and shRobaPaginas on
	 * the UI thread.
	 */
	private Feed feed, feedBan, feedRP;
	private GridView gridview;
	public Item itemBN;
	/**
	 * Position in the banner's image list of the next image to show. mUpdateResults wraps it back
	 * to 0 once it passes the end.
	 */
	public int currentimageindex = 0;
	/**
	 * Banner interval in milliseconds, the feed's tiempo value times 1000. The initial 5 is
	 * replaced in shBanner before the timer uses it.
	 */
	public int delay = 5;
	/**
	 * True until the first successful page load, so the banner is requested from onPostExecute at
	 * most once per activity instance.
	 */
	public boolean firstexec = true;
	public Timer timer = null;
	/** Set in onDestroy, so that an ad download that ends later shows nothing. */
	private boolean destroyed = false;
	/**
	 * Banner image currently on screen. The click listener opens its title as a URL.
	 */
	public Image image = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fotos);

		// The clicked position indexes feed directly, so grid order must match feed.getLista().
		gridview = (GridView) findViewById(R.id.iGV_Eve_lista);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d(TAG, "onListItemClick()");
				final Item it = feed.get(position);
				Log.d(TAG, "Vamos al detalles de la galeria" + position);
				// The wait dialog is dismissed by the worker thread right after it calls
				// startActivityForResult.
				final ProgressDialog mDialog = ProgressDialog.show(cx, "", cx.getString(R.string.Msg_Espera));
				new Thread() {
					public void run() {
						Intent i = new Intent(cx, FotosDetalle.class);
						i.putExtra("titulo", it.getTitle());
						i.putExtra("tipo_vista", "Fotos");
						i.putExtra("fecha", it.getDate());
						// Start the activity
						startActivityForResult(i, kapitalUtil.actFotos);
						mDialog.dismiss();
					}
				}.start();
			}
		});
		// The "more" button and banner start hidden; only a download result makes them visible.
		descargarFeed();
		((ImageButton) findViewById(R.id.iV_Fot_BN)).setVisibility(View.GONE);
		findViewById(R.id.iB_Fotos_Mas).setVisibility(View.GONE);
		// OnClick View...
		findViewById(R.id.iB_Fotos_Mas).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				descargarFeed();
			}
		});

		((ImageButton) findViewById(R.id.iV_Fot_BN)).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i(TAG, "Clickamos en el Robapaginas");
				// image is null until the first banner tick. A null image or a blank title shows a
				// toast instead of opening a viewer.
				if (image != null && !image.getTitle().trim().equals("")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(image.getTitle()));
					startActivity(i);
				} else {
					Toast.makeText(cx, "No existe web asociada a la publicidad", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the full-page ad always moves on to the banner. Coming back from the
		// gallery detail with retorno 1 closes this screen too; any other value, or a missing
		// extra (-1), keeps it open.
		switch (requestCode) {
		case kapitalUtil.actRobaPaginas:
			descargarAnuncios(0);
			break;
		case kapitalUtil.actFotos: // retorno del detalle de la galería
			if (resultCode == RESULT_OK) {
				int ret = data.getIntExtra("retorno", -1);
				if (ret == 1) {
					finish();
				}
			}
			break;
		}
	}

	/*******************************************************************************************************************/
	/*										**VISUALIZACION**											*/
	/*******************************************************************************************************************/
	public void shRobaPaginas() {
		// The full-page ad opens only when the feed's first item has id 1 and its first image has
		// a saved filename. Every other case, including no feed at all, falls back to requesting
		// the banner.
		Log.d(TAG, "Mostramos el robapáginas");
		if (feedRP != null) {
			Item item = feedRP.get(0);

			if (item.getId_item() == 1) {
				Image image = item.getI_link().get(0);
				Log.d(TAG, "Bitmap FileName:" + image.getFilename() + ".");
				if (!image.getFilename().equals("")) {
					Intent i = new Intent(cx, Robapaginas.class);
					i.putExtra("com.fabrik.structs.Feed", feedRP);
					startActivityForResult(i, kapitalUtil.actRobaPaginas);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else {
					// The image was not saved: the banner is requested instead.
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
	 * When the first banner item has id 1, this makes the banner visible and schedules
	 * mUpdateResults on the UI thread at once and then every delay milliseconds. The Timer is kept
	 * in a field so onDestroy can cancel it.
	 */
	public void shBanner() {
		Log.d(TAG, "Vamos a mostrar el banner");
		if (feedBan != null) {
			itemBN = feedBan.get(0);
			Log.d(TAG, "ID:" + itemBN.getId_item());
			if (itemBN.getId_item() == 1) {
				((ImageButton) findViewById(R.id.iV_Fot_BN)).setVisibility(View.VISIBLE);
				timer = new Timer();
				// The period comes from the image at currentimageindex; for example, tiempo 4
				// gives 4000 ms.
				delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
				Log.d(TAG, "DELAY INI:" + delay);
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
	 * Builds the next range. The first call asks for 1..20; with 20 items already loaded it asks
	 * for 21..40. Spaces are encoded as %20 before TareaDescarga starts.
	 */
	public void descargarFeed() {
		String url;
		if (feed == null) {
			url = String.format(getString(R.string.MedFotos_listgal_url), 1, NUM_MAX_ITEMS);
		} else {
			url = String.format(getString(R.string.MedFotos_listgal_url), feed.getNumItems() + 1, feed.getNumItems() + NUM_MAX_ITEMS);
		}
		// Cargamos el primer elemento del feed.
		try {
			url = url.replaceAll(" ", "%20");
			new TareaDescarga().execute(new String[] { url });
		} catch (Exception e) {
			Log.e(TAG, "onCreate " + e.getMessage());
		}
	}

	/**
	 * tipo 0 builds the banner URL and tipo 1 the full-page ad URL, both formatted with the
	 * section name. Any other tipo leaves url empty. The same tipo later decides which feed field
	 * receives the result.
	 */
	public void descargarAnuncios(int tipo) {
		String url = "";
		switch (tipo) {
		case 0:
			url = String.format(getString(R.string.Banner_url), getString(R.string.strMediaFotos));
			Log.i(TAG, "URL: " + getString(R.string.Banner_url) + "," + url);
			break;
		case 1:
			url = String.format(getString(R.string.RobaPag_url), getString(R.string.strMediaFotos));
			Log.i(TAG, "URL: " + getString(R.string.RobaPag_url) + "," + url);
			break;

		}
		try {
			url = url.replaceAll(" ", "%20");
			TareaDescargaBg(url, tipo);
		} catch (Exception e) {
			Log.e(TAG, "Excepción al descargar el anuncio " + e.getMessage());
		}
	}

	/**
	 * Creates a fresh adapter over the whole list. It is used only for the first page; later pages
	 * reuse the adapter through changeContent.
	 */
	private void pintar() {
		
		adapter = new ListaFotos(cx, feed.getLista(), this);
		gridview.setAdapter(adapter);
	}

	/*******************************************************************************************************************/
	/*										**METODOS PROPIOS**											*/
	/*******************************************************************************************************************/

	private Runnable mUpdateResults = new Runnable() {
		// Each tick wraps the index, loads the bitmap saved under the image's dir and filename,
		// shows it with a fade-in, then advances the index and reads the next image's time into
		// delay. With 3 images, the tick at index 2 finds no image 3, so the delay lookup throws
		// and is ignored, and the next tick wraps to 0.
		public void run() {

			Log.d(TAG, "I_LINK SIZE():" + itemBN.getI_link().size() + ",CURRENTINDEX():" + currentimageindex);
			if (currentimageindex >= itemBN.getI_link().size()) {
				currentimageindex = 0;
			}
			Log.d(TAG, "Mostramos un banner.");

			try {
				image = itemBN.getI_link().get(currentimageindex);
				Log.d(TAG, "Image:" + image.getDir() + "," + image.getFilename());
				ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_Fot_BN);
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
			// The index advances even when loading the image failed, so one bad image does not
			// stop the rotation.
			currentimageindex++;
			try {
				delay = itemBN.getI_link().get(currentimageindex).getTiempo() * 1000;
				Log.d(TAG, "DELAY ACTU:" + delay);
			} catch (IndexOutOfBoundsException e) {
			}
		}
	};

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		// rehacer el contenido cuando volvamos
		if (adapter != null) {
			// Redraws the grid cells when the user returns, for example from the gallery detail.
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Stops the adapter's image loader thread and empties its cache.
		if (adapter != null) {
			// paramos al manejador de cargas asíncrona
			adapter.imageLoader.stopThread();
			adapter.imageLoader.clearCache();
		}
		if (timer != null) {
			Log.d(TAG, "timer.cancel();");
			timer.cancel();
		}
		destroyed = true;
		super.onDestroy();
	}

	/****************** CLASES PRIVADAS PARA DESCARGAR LA INFORMACION DEL FEED *******************************************/

	/** Descarga de los anuncios en segundo plano **/
	public void TareaDescargaBg(final String url, final int tipo) {
		// The Handler is created on the calling thread, so handleMessage runs there. what 0 shows
		// the banner and 1 the full-page ad; -1, sent on a parse error, matches no case and does
		// nothing.
		final Handler hRefresh = new Handler() {
			public void handleMessage(Message msg) {
				Log.d(TAG, "MkBFSConfirmar::handleMessage()" + msg.what);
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
			// The feed field is assigned on this thread before the message is sent, so the handler
			// reads the newly parsed feed.
			new Thread() {
				public void run() {
					XMLReader parser = new XMLReader("ListaFotos", cx);
					ResponseXML resp = parser.parsear(url);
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
		}
		catch (Exception e) {
			Log.e(TAG, "MkBFJConfirmar Exception:" + e.getMessage());
		}
	}

	/**
	 * Downloads and parses one gallery page behind a progress dialog. Cancelling that dialog
	 * cancels the task, and onCancelled then closes the activity.
	 */
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {
		ProgressDialog mDialog;
		XMLReader parser = null;

		@Override
		protected ResponseXML doInBackground(String... params) {
			String url = params[0];
			parser = new XMLReader(null);
			return parser.parsear(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(cx, "", getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					// Cancelamos la operacion
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}

		@Override
		protected void onPostExecute(ResponseXML result) {
			// Para cada item del array resultado añadimos una fila en la vista.
			if (result.getStatus().equals("ERROR")) {
				// Nos indica alguna excepción
				mDialog.dismiss();
				// On error, only the message dialog is shown; no ad download is started.
				kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title), result.getTexto()).show();
			} else {
				// Añadimos los nuevos elementos del feed.
				try {
					Feed fresult = result.getFeed();
					Log.i(TAG, " max_item= " + NUM_MAX_ITEMS + " feed size " + fresult.getNumItems() + " modulo = " + (fresult.getNumItems() % NUM_MAX_ITEMS));

					// The first page becomes feed. The button appears when the count is a multiple
					// of 20, so 20 items show it and 13 hide it; 0 items also give remainder 0.
					if (feed == null) {
						// El feed tiene 20 elementos como máximo, significa
						// que podremos pedir más y se muestra el botón.
						if ((fresult.getNumItems() % NUM_MAX_ITEMS) == 0) {
							Log.d(TAG, "Añado botón más noticias\t.");
							findViewById(R.id.iB_Fotos_Mas).setVisibility(View.VISIBLE);
						}
						feed = fresult;
						pintar();
					} else {
						// For later pages, an empty result hides the button. If the result's last
						// id matches the feed's, the end has been reached, so the trailing "more"
						// item is removed. Otherwise a full page shows the button. The new items
						// are then appended and the grid jumps to the index returned by
						// addFeedElements.
						if (fresult.getNumItems() == 0) {
							findViewById(R.id.iB_Fotos_Mas).setVisibility(View.GONE);
						} else {
							// Si el último elemento de mi feed coincide con el
							// último de
							// result quiere decir que he llegado al final.
							if (feed.getLastIdItem() == fresult.getLastIdItem()) {
								// Borramos el botón más noticias.
								feed.deleteLastItemButton();
								findViewById(R.id.iB_Fotos_Mas).setVisibility(View.GONE);
							} else if ((fresult.getNumItems() % NUM_MAX_ITEMS) == 0) {
								Log.d(TAG, "Añado botón más noticias.");
								findViewById(R.id.iB_Fotos_Mas).setVisibility(View.VISIBLE);
							}
						}

						// Añado al feed los nuevos elementos.
						int ind = feed.addFeedElements(fresult);
						// Actualizo el adapter y los ImageLoad de las imágenes.
						adapter.changeContent(feed.getLista());
						// Setting the adapter again rebinds the grid to the updated list before
						// the selection jump.
						gridview.setAdapter(adapter);
						// Refrescamos la visualización.
						gridview.setSelection(ind);
					}
				} catch (Exception e) {
				}
				// The dialog is dismissed even when processing threw and the exception was
				// swallowed.
				mDialog.dismiss();
				// The first ever visit to the section, tracked by a stored flag, requests the
				// full-page ad and records the visit. Later visits request the banner only on this
				// activity's first load. The full-page ad path itself falls back to the banner.
				if (kapitalUtil.isSeccionAccedida(cx, getString(R.string.strMediaFotos)) == false) {
					descargarAnuncios(1);
					kapitalUtil.putSeccionAccedida(cx, getString(R.string.strMediaFotos));
				} else if (firstexec) {
					descargarAnuncios(0);
				}
				firstexec = false;
			}
		}

	}
}
