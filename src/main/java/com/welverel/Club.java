/*
 * Shows a club information screen. It downloads an XML feed from a configured URL, fills the
 * description with the first item's HTML content, and then loads that item's first image from a
 * cache folder or the network. Both downloads run as AsyncTasks, and their results are applied in
 * onPostExecute. Menu buttons and popups are handled by UI helpers, and back navigation reopens
 * the main menu.
 */
package com.welverel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Club extends Activity implements View.OnClickListener {
	/**
	 * Kept as fields so inner listeners and the UI helpers can reach the activity both as a
	 * Context and as an Activity.
	 */
	private Context cx = this;
	private Activity act = this;
	public Item itemBN;
	private Feed feed;
	public int currentimageindex = 0;
	public int delay = 5;
	public boolean firstexec = true;
	public Timer timer = null;
	public Image image = null;
	
	private TextView idDescrip;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.club);
		
		((Button)findViewById(R.id.btn_maincl_kapital)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_maincl_events)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_maincl_media)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_maincl_vip)).setOnClickListener(this);
		
		((Button)findViewById(R.id.btn_maincl_kapital)).setPressed(true);

		// ID_CLUB is passed to the kapital popup, while the vip and media popups get -1.
		UI.kapitalPopup(cx, act, UI.ID_CLUB);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, -1);
		
		descargarFeed();

		((ImageButton)findViewById(R.id.iV_Ses_BN)).setVisibility(View.GONE);

		((ImageButton)findViewById(R.id.iV_Ses_BN)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the web address held in the image title in a browser. A null image or a
				// blank title shows a toast instead.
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
	public void onBackPressed() {
		// Starts the main menu before the default back handling finishes this activity.
		startActivity(new Intent(cx, MainMenu.class));
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}

	public void descargarFeed(){
		String url = getString(R.string.Club_url);

		try{	
			// Spaces become %20 so the URL parses; for example, "club info" becomes "club%20info".
			// Any exception from starting the task is ignored.
			new TareaDescarga().execute(url.replaceAll(" ", "%20"));
		}
		catch(Exception e){			
		}
	}
		
	// ------------------------------------
	// Traer datos
	// ------------------------------------
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {
		XMLReader parser = null;
		ProgressDialog mDialog;
		@Override
		protected ResponseXML doInBackground(String... params) {
			String url = params[0];
			// The parser is built for the device language from kapitalUtil, then fetches and
			// parses the URL in a single call.
			String idioma = kapitalUtil.getIdioma(cx);
			this.parser = new XMLReader(idioma);
			return this.parser.parsear(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable. Cancelling it cancels the task, and onCancelled then
			// closes the activity.
			this.mDialog = ProgressDialog.show(Club.this,
					"", getString(R.string.Msg_Espera), true, true);

			this.mDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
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
			this.mDialog.setMessage(progreso[0]);

		}

		@Override
		protected void onPostExecute(ResponseXML result) {
			// An ERROR status shows the server text in an error dialog and leaves the screen
			// unfilled.
			if (result.getStatus().equals("ERROR")) {
				mDialog.dismiss();
				kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title), result.getTexto()).show();
			} else {
				try {
					feed = result.getFeed();

					// An empty feed leaves the layout untouched. Exceptions while drawing are
					// swallowed, and the dialog is dismissed either way.
					if(feed.getNumItems() != 0){
						pintar();
					}
				} catch (Exception e) {
				}
				mDialog.dismiss();			
				firstexec = false;
			}
		}
	}
	
	// ------------------------------------
	// Traer Imagen
	// ------------------------------------
	private class TareaDescargaFoto extends AsyncTask<String, String, ImageLoaderObject> {

		
		@Override
		protected ImageLoaderObject doInBackground(String... params) {   
			String dir = params[0];
			String url = params[1];
			// The first parameter is the cache directory and the second is the image URL, matching
			// the array built in pintar.
			return kapitalUtil.getBitmapFromFileOrUrl(new File(dir),url); 			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finish();
		}

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);


		}

		@Override
		protected void onPostExecute(ImageLoaderObject result) {
           // A null result or null bitmap leaves the placeholder image in place.
           if (result != null) {
        	   
				if (result.getBmp() != null){					
					ImageView idImagen = (ImageView)findViewById(R.id.iIV_SesDet_foto);		
					idImagen.setImageBitmap(result.getBmp());
				}				
           }				
		}	
		
	}
	
    private void pintar(){
    	// Only the first feed item is shown; onPostExecute calls this only when the feed has
    	// items.
    	Item item = feed.get(0);

		idDescrip = (TextView)findViewById(R.id.iTV_SesDet_Descrip);
		idDescrip.setText(Html.fromHtml(item.getContenido()));
		
		// The bundled placeholder is shown until the download completes. Any exception while
		// preparing the download is ignored, and the placeholder stays.
		try 
		// Descargar la image del servidor
		{
			((ImageView)findViewById(R.id.iIV_SesDet_foto)).setImageResource(R.drawable.elclub);
			File cacheDir = kapitalUtil.getDir(cx, "Club");
			String[] params = { cacheDir.getAbsolutePath(), 
						  	    item.getI_link().get(0).getUrl() };
			TareaDescargaFoto Tdescarga = new TareaDescargaFoto();
			Tdescarga.execute(params);
		}
		catch (Exception e)
		{
		}       	
    }
    

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	@Override
	public void onDestroy(){
		// The timer is cancelled only if one was created, since it starts as null.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// All section-button clicks are routed to the shared UI handler along with this activity.
		UI.onClick(cx, act, v);
	}
}
