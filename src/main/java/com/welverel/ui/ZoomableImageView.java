/*
 * ImageView drawn through its own Matrix. Pinch gestures scale around the fingers' focus, drags
 * translate, and a single tap flips the bars and saves that choice with kapitalUtil.putBarras. The
 * screen must call the setters for context, activity, bars, feed, position and cache map before
 * shInfo, which reads them all. shInfo writes the counter into cab and shows the list's cached
 * file if there is one; otherwise it shows a default picture and downloads the image on a thread,
 * applying it only if posicion has not changed meanwhile.
 */
package com.welverel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverel.R;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;

import java.io.File;
import java.util.HashMap;

/**
 * Vista de imagen con zoom (pellizco) y arrastre. Un toque muestra u oculta las barras. En la
 * galería muestra la foto de la posición dada dentro de la página del feed.
 */
public class ZoomableImageView extends ImageView {
	private Context cx;
	private Activity act;
	private View pie, home, homeFondo;
	private TextView cab;
	/** 0 ajusta el bitmap entero a la vista; otro valor es la escala a aplicar. */
	private int defaultScale = 0;
	private Bitmap bitmap;
	/**
	 * Shared by the gestures and ajustar. ajustar resets it, so any zoom or pan is lost when the
	 * size or the bitmap changes.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector escala;
	private GestureDetector gestos;

	private Feed feed;
	private int posicion, pagAct, numItemsPag;
	private String tipoVista;
	private HashMap<String, ImageLoaderObject> hm;
	private ImageLoaderObject ilo;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		escala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Visible bars get hidden, and hidden ones get shown; with no pie set, every tap
				// shows them.
				boolean ver = pie == null || pie.getVisibility() != View.VISIBLE;
				kapitalUtil.putBarras(cx, ver);
				mostrarBarras(ver);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				matrix.postTranslate(-dx, -dy);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		escala.onTouchEvent(event);
		// Scroll and tap are skipped during a pinch, so a two-finger scale does not also pan the
		// image.
		if (!escala.isInProgress())
			gestos.onTouchEvent(event);
		// Always consumes the event so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	private void ajustar() {
		// Before layout the size is 0, so fitting waits for onSizeChanged.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		float s = defaultScale;
		if (defaultScale == 0)
			s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		matrix.setScale(s, s);
		// Centres the scaled bitmap; in the example it is 400x200, so it moves by (0, 50).
		matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
		setImageMatrix(matrix);
	}

	private void mostrarBarras(boolean ver) {
		for (View v : new View[] { home, homeFondo, cab, pie })
			if (v != null)
				v.setVisibility(ver ? View.VISIBLE : View.GONE);
	}

	public void setBitmap(Bitmap bm) {
		bitmap = bm;
		setImageBitmap(bm);
		ajustar();
	}

	/**
	 * Muestra la foto de la posición: del fichero guardado por la lista si lo hay, y si no la
	 * descarga en segundo plano mostrando mientras la foto por defecto.
	 */
	public void shInfo() {
		Item item = getItem();
		// InfoFotos counts within the loaded items; other views count across pages, so pagAct 2,
		// numItemsPag 10 and posicion 3 show 24.
		if ("InfoFotos".equalsIgnoreCase(tipoVista))
			cab.setText((posicion + 1) + "/" + feed.getNumItems());
		else
			cab.setText((pagAct * numItemsPag + posicion + 1) + "/" + feed.getMtotalElements());
		mostrarBarras(kapitalUtil.getBarras(cx));

		// The list keys its saved files by position as a string.
		ilo = hm == null ? null : hm.get(String.valueOf(posicion));
		Bitmap bm = ilo == null ? null : kapitalUtil.getBitmapFromFile(ilo.getDir(), ilo.getFilename());
		if (bm != null) {
			setBitmap(bm);
			return;
		}
		setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fotos_foto_default));
		// Only the item's first image link is used.
		final String url = item.getI_link().get(0).getUrl();
		final File dir = kapitalUtil.getDir(cx, "FotosDetalleDetalle");
		// Captured so the callback can tell whether the user moved to another photo before the
		// download ended.
		final int pos = posicion;
		// ilo is replaced at once, with the url's hashCode as its filename, so
		// getImageLoaderObject refers to this photo rather than the previous one.
		ilo = new ImageLoaderObject(url, null, dir, String.valueOf(url.hashCode()));
		new Thread() {
			public void run() {
				final ImageLoaderObject res = kapitalUtil.getBitmapFromFileOrUrl(dir, url);
				act.runOnUiThread(new Runnable() {
					public void run() {
						// Solo si seguimos en la misma foto.
						if (res != null && res.getBmp() != null && pos == posicion) {
							ilo = res;
							setBitmap(res.getBmp());
						}
					}
				});
			}
		}.start();
	}

	/** Siguiente foto de la página; tras la última vuelve a la primera. */
	public void Siguiente() {
		// With 5 items, 4 becomes 0. Like Anterior, this needs at least one item, since % 0
		// throws.
		posicion = (posicion + 1) % feed.getNumItems();
		shInfo();
	}

	/** Foto anterior de la página; antes de la primera va a la última. */
	public void Anterior() {
		// Adding getNumItems keeps the value non-negative: with 5 items, 0 becomes (0 + 5 - 1) % 5
		// = 4.
		posicion = (posicion + feed.getNumItems() - 1) % feed.getNumItems();
		shInfo();
	}

	public ImageLoaderObject getImageLoaderObject() {
		return ilo;
	}

	public Item getItem() {
		return feed.get(posicion);
	}

	public void setContext(Context cx) {
		this.cx = cx;
	}

	public void setActivity(Activity act) {
		this.act = act;
	}

	public void setPie(View pie) {
		this.pie = pie;
	}

	public void setHome(View home) {
		this.home = home;
	}

	public void setHomeFondo(View homeFondo) {
		this.homeFondo = homeFondo;
	}

	public void setCab(TextView cab) {
		this.cab = cab;
	}

	public void setDefaultScale(int defaultScale) {
		this.defaultScale = defaultScale;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setPagAct(int pagAct) {
		this.pagAct = pagAct;
	}

	public void setTipoVista(String tipoVista) {
		this.tipoVista = tipoVista;
	}

	public void setNumItemsPag(int numItemsPag) {
		this.numItemsPag = numItemsPag;
	}

	public void setHashMap(HashMap<String, ImageLoaderObject> hm) {
		this.hm = hm;
	}
}
