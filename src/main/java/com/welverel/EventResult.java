package com.welverel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;
import com.welverel.ui.ZoomableImageView;
import com.util.CustomMenu;

import java.io.File;
import java.util.List;

/**
 * Shows one item of a Feed at a time, with two image faces (indexes 0 and 1 of the item's image
 * list) that the user can switch between.
 */
public class EventResult extends Activity  {

	private String TAG = "EventosDetalle";
	private Feed feed;
	private Item item;
	private List<Image> li;
	private int posicion;
	private ZoomableImageView idImagen;
	/**
	 * Index in li of the face to draw next. It flips between 0 and 1 after each display.
	 */
	private int shNextfoto = 0;
	private Context cx = this;
	private Activity act = this;

	@Override
	public void onBackPressed() {
		// Hide the custom menu before the activity leaves, so it does not stay on screen.
		CustomMenu.hide();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_result);
		
		// Recogemos datos
		feed = getIntent().getExtras().getParcelable("com.welverel.structs.Feed");

		idImagen = (ZoomableImageView) findViewById(R.id.iIV_EveDet_foto);
		idImagen.setContext(cx);
		idImagen.setActivity(this);
		
		// Restore the saved position and face so that recreating the screen shows the same item.
		posicion = kapitalUtil.getIndexEve(cx);

		// Recogemos la cara de la imagen que se muestra.
		shNextfoto = kapitalUtil.getIndexCaraEve(cx);
		shInfo();


		// Invertir IMAGEN 1º por defecto.
		findViewById(R.id.iB_EveDet_co).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Try memory first, then the file cache. The file name is the URL's hashCode as a
				// decimal string, which may be negative, e.g. "-1204". A missing image entry gets
				// the default.
				if (li.get(shNextfoto) == null || li.get(shNextfoto).getBitmap() == null) {
					//usamos los ficheros.
					Image ima = li.get(shNextfoto);
					Log.d(TAG,"Num. imágenes: "+posicion+" ->"+ li.size()+", NombreL:" + (ima == null ? null : String.valueOf(ima.getUrl().hashCode())));

					// Leemos de caché
					Bitmap bm = ima == null ? null : kapitalUtil.getBitmapFromFile(kapitalUtil.getDir(cx, TAG), String.valueOf(ima.getUrl().hashCode()));
					if (bm != null) {
						ima.setBitmap(bm);
						li.set(shNextfoto, ima);
						idImagen.setPie(findViewById(R.id.iFL_EveDet));
						idImagen.setDefaultScale(0);
						idImagen.setBitmap((bm));
					}else {
						// Si no hay bitmap, usamos la imagen por defecto.
						Bitmap def = BitmapFactory.decodeResource(getResources(), R.drawable.eventos_fondo);
						idImagen.setDefaultScale(0);
						idImagen.setBitmap(def);
					}
				} else {
					idImagen.setPie(findViewById(R.id.iFL_EveDet));
					idImagen.setDefaultScale(0);
					idImagen.setBitmap((li.get(shNextfoto).getBitmap()));
				}

				// Store the face just shown and point shNextfoto at the other one. For example,
				// after showing face 1 the stored value is 1 and the next tap shows face 0.
				if(shNextfoto==1) {
					kapitalUtil.putIndexCaraEve(cx, 1);
					shNextfoto = 0;
				} else {
					kapitalUtil.putIndexCaraEve(cx, 0);
					shNextfoto = 1;
				}
			}
		});

		// Botón Paso Anterior
		findViewById(R.id.iB_EveDet_atras).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 0, so the position never goes below the first item.
				if (posicion!=0) {
					Log.d(TAG,"Siguiente posición (Botón Atrás): " + posicion);
					posicion = posicion - 1;

					// Guardamos la posición.
					kapitalUtil.putIndexEve(cx, posicion);
					shInfo();
				}
			}
		});

		// Botón Siguiente paso
		findViewById(R.id.iB_EveDet_siguiente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps posicion at most getNumItems()-1. With 5 items, the last reachable
				// position is 4.
				if (feed.getNumItems() - 1 > posicion) {
					Log.d(TAG,"Siguiente posición (Botón Siguiente): "+posicion);
					posicion = posicion+1;
					// Guardamos la posición.
					kapitalUtil.putIndexEve(cx, posicion);
					shInfo();
				}
			}
		});

		// Cerramos la actividad y volvemos atrás.
		findViewById(R.id.iB_EveDet_cerrar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.iB_EveDet_enviar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Primero pasamos a ficheros, luego liberamos la memoria.
				Item i = feed.get(posicion);
				// Enviamos fichero
				ImageLoaderObject ilo=null;
				// Write the first image to the cache while it is still in memory, then drop both
				// bitmaps to free memory. Any failure is swallowed, so popUpEnvio still runs, with
				// ilo possibly null.
				try {
					Image ima1 = i.getI_link().get(0);

					// Ponemos en caché
					File cacheDir = kapitalUtil.getDir(cx, TAG);
					if (ima1.getBitmap() != null)
						ilo = kapitalUtil.getSaveBitmapOnFile(cacheDir, i.getI_link().get(0).getUrl(), ima1.getBitmap());
					ima1.setBitmap(null);
					// No ponemos nada porque usaremos una imagen genérica.
					i.setI_link(ima1, 0);

					// Liberamos la memoria
					Image ima2 = i.getI_link().get(1);
					ima2.setBitmap(null);
					i.setI_link(ima2, 1);
				}catch (Exception e) {
				}
				kapitalUtil.popUpEnvio(act, i, ilo, TAG);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult()");
		switch (requestCode) {
			// The toast shows text_data from the result. If there is no data or extras, the
			// exception ends the case without a toast.
			case kapitalUtil.actFacebook:
				try {
					Bundle b = data.getExtras();
					String title = b.getString("title_data");
					String text = b.getString("text_data");
					Log.w(TAG,"Finalizada la actividad. " + title + "," + text);

					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}catch (Exception e) { break; }
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the current face of the item at posicion. It uses memory, then the file cache, and
	 * only starts a download when both are empty.
	 */
	public void shInfo(){

		Log.i(TAG, "Feed:" + feed);
		Log.i(TAG, "Feed Items Size:" + feed.getNumItems());
		Log.i(TAG, "Feed Posicion:" + posicion);
		Log.i(TAG, "Feed Real Posicion:" + posicion);

		item = feed.get(posicion);
		Log.d(TAG, "Item info:" + posicion + "->" + item.toString());
		li = item.getI_link();
		Log.d(TAG, "Num. imágenes: " + posicion + " ->" + li.size()+", shNExtfoto:"+shNextfoto);

		// Miramos si tenemos imagen.
		if (li.get(shNextfoto) != null && li.get(shNextfoto).getBitmap() == null)  {

			Log.d(TAG,"Miramos si está en fichero Num. imágenes: "+posicion+" ->"+ li.size()+", shNExtfoto:"+shNextfoto);
			//usamos los ficheros.
			Image ima = li.get(shNextfoto);
			Log.d(TAG,"Num. imágenes: "+posicion+" ->"+ li.size()+", NombreL:" + String.valueOf(ima.getUrl().hashCode()));

			// Leemos de caché
			Bitmap bm = kapitalUtil.getBitmapFromFile(kapitalUtil.getDir(cx, TAG), String.valueOf(ima.getUrl().hashCode()));
			if (bm != null) {
				ima.setBitmap(bm);
				li.set(shNextfoto, ima);
				idImagen.setPie(findViewById(R.id.iFL_EveDet));
				idImagen.setDefaultScale(0);
				idImagen.setBitmap(bm);
				// As after a download, store the face shown and point at the other one.
				kapitalUtil.putIndexCaraEve(cx, shNextfoto);
				shNextfoto = 1 - shNextfoto;
			}else {
				new TareaDescarga().execute((String)null);
			}
		} else {

			Log.d(TAG,"Sólo mostramos Num. imágenes: "+posicion+" ->"+ li.size()+", shNExtfoto:"+shNextfoto);
			// Miramos si tenemos imagen. A missing image entry also gets the default.
			if (li.get(shNextfoto) == null || li.get(shNextfoto).getBitmap()==null) {
				// Si no hay bitmap, usamos la imagen por defecto.
				Bitmap def = BitmapFactory.decodeResource(getResources(), R.drawable.eventos_fondo);
				idImagen.setDefaultScale(0);
				idImagen.setBitmap(def);
			} else {
				idImagen.setPie(findViewById(R.id.iFL_EveDet));
				idImagen.setDefaultScale(0);
				idImagen.setBitmap(li.get(shNextfoto).getBitmap());
			}
			// As in the other branches, store the face shown and point at the other one.
			kapitalUtil.putIndexCaraEve(cx, shNextfoto);
			shNextfoto = 1 - shNextfoto;
		}
	}
	/**
	 * Loads missing bitmaps for every http image of the current item, then writes the list back
	 * into the item and feed at posicion.
	 */
	private class  TareaDescarga extends AsyncTask<String, String, String> {
		ProgressDialog mDialog;

		@Override
		protected String doInBackground(String... params) {

			// Buscamos en ficheros, si está.
			//Recorremos el artículo. Si existe, ponemos todo en el caché.

			for(int z=0;z<li.size();z++) {
				Image ima = li.get(z);
				// Solo si no tiene bitmap y la URL es http (a missing entry is skipped).
				if (ima != null && ima.getBitmap()==null) {
					if (ima.getUrl()!=null) {
						if(ima.getUrl().trim().startsWith("http")) {
							// Ponemos en caché
							ImageLoaderObject bm = kapitalUtil.getBitmapFromFileOrUrl(kapitalUtil.getDir(cx, TAG), ima.getUrl());
							Log.d(TAG,"Bitmap: "+z+","+bm );
							try {
								// getBmp on a null result throws. The exception is swallowed, so
								// the bitmap stays null and onPostExecute draws the default image.
								ima.setBitmap(bm.getBmp());
							}catch (Exception e) {
							}
						}
					}

				}
				li.set(z, ima);
			}

			// Miramos y volvemos a setearlo
			item.setI_link(li);
			feed.set(item, posicion);

			return "";
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(cx, "", getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait dialog cancels the task, and onCancelled then closes the
					// activity.
					TareaDescarga.this.cancel(true);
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
		protected void onPostExecute(String result) {

			// Miramos si tenemos imagen.
			if (li.get(shNextfoto).getBitmap()==null) {
				// Si no hay bitmap, usamos la imagen por defecto.
				Bitmap def = BitmapFactory.decodeResource(getResources(), R.drawable.eventos_fondo);
				idImagen.setDefaultScale(0);
				idImagen.setBitmap(def);
			} else {
				idImagen.setPie(findViewById(R.id.iFL_EveDet));
				idImagen.setDefaultScale(0);
				idImagen.setBitmap(li.get(shNextfoto).getBitmap());
			}

			if(shNextfoto==1) {
				kapitalUtil.putIndexCaraEve(cx, 1);
				shNextfoto = 0;
			} else {
				kapitalUtil.putIndexCaraEve(cx, 0);
				shNextfoto = 1;
			}
			mDialog.dismiss();

		}

    }

}
