/*
 * Shows the VIP screen as an invitation form or as downloaded information, picked by the intent's
 * "type" extra. In information mode a background task fetches and renders the feed, then loads
 * ads: the first visit to the club section downloads and opens a robapáginas page whose return
 * starts the banner, and later visits go straight to the banner. Ad downloads run on a plain
 * thread that stores the feed in a field and messages a handler, which shows the ad unless the
 * activity is destroyed. The send button mails the form's contents.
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
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;
import com.welverel.ui.UI;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class Vip extends Activity implements View.OnClickListener {

	private EditText mail, info, name;
	private Button send;
	private Context cx = this;
	private Activity act = this;
	private Feed feed, feedRP, feedBan;
	/** The information feed's download, whose wait dialog is closed in onDestroy. */
	private TareaDescarga tarea;
	/**
	 * Static, so it is shared by every instance; onCreate sets it before vipPopup reads it.
	 */
	private static int current;// 0 invitacion, 1 con info
	private ViewSwitcher switcher;
	private TextView idTitle;

	/**
	 * Index of the next banner image that mUpdateResults shows; it wraps to 0 past the last image.
	 */
	public int currentimageindex = 0;
	public int delay = 5;
	public boolean firstexec = true;
	public Timer timer = null;
	/** Set in onDestroy, so that an ad download that ends later shows nothing. */
	private boolean destroyed = false;
	public Item itemBN;
	public Image image = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.vip);
		mail = ((EditText) findViewById(R.id.ed_vip_email));
		info = ((EditText) findViewById(R.id.ed_vip_info));
		name = ((EditText) findViewById(R.id.ed_vip_name));

		send = (Button) findViewById(R.id.btn_vip_send);
		send.setOnClickListener(this);
		switcher = ((ViewSwitcher) findViewById(R.id.swt_vip));
		idTitle = ((TextView) findViewById(R.id.txt_vip_info));

		Intent in = this.getIntent();
		Bundle b = in.getExtras();
		// A missing or non-numeric extra throws here; any value other than 0 selects information
		// mode.
		int type = Integer.valueOf(b.getString("type"));
		if (type == 0) { // invitar
			current = 0;
			// Moves the switcher to its next child, the invitation form; no download starts in
			// this mode.
			switcher.showNext();			
		} else {
			current = 1;
			descargarFeed();
		}

		((Button) findViewById(R.id.btn_mainvip_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvip_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvip_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvip_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainvip_vip)).setPressed(true);

		UI.kapitalPopup(cx, act, -1);
		// The popup is given ID_VIPVIP in invitation mode and ID_VIPINFO in information mode.
		UI.vipPopup(cx, act, current == 0 ? UI.ID_VIPVIP : UI.ID_VIPINFO);
		UI.mediaPopup(cx, act, -1);
	}

	@Override
	public void onBackPressed() {
		// Opens MainMenu before this screen finishes.
		Intent i = new Intent(cx, MainMenu.class);
		startActivity(i);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// A wait dialog still shown would outlive the screen; closed now, the dismiss in
		// onPostExecute does nothing.
		if (tarea != null && tarea.mDialog != null) {
			tarea.mDialog.dismiss();
		}

		destroyed = true;
		super.onDestroy();
	}

	private void pintar() {
		Item item = feed.get(0);
		try {
			// The content goes to UTF-8 bytes and back with the default charset, then
			// Html.fromHtml renders its markup; only the first item is shown, and the caller
			// checks the feed is not empty.
			String textVip = new String(item.getContenido().getBytes("UTF-8"));
			idTitle.setText(Html.fromHtml(textVip));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the return from robapáginas starts the banner download, whatever the result code.
		if (requestCode == kapitalUtil.actRobaPaginas)
			descargarAnuncios(0);
	}

	public void descargarFeed(){
		
			String url = getString(R.string.CVip_url);
				
			try{
				tarea = new TareaDescarga();
				// Spaces become %20; an exception here is swallowed, so no dialog or download
				// happens.
				tarea.execute(url.replaceAll(" ", "%20"));
			}catch (Exception e) {	
			}		
	}
	/**
	 * Opens Robapaginas with request code 10, but only when the first item has id 1 and its first
	 * image has a non-empty file name. An empty file name (the image was not saved) loads the
	 * banner instead.
	 */
	public void shRobaPaginas() {
		if(feedRP==null) return;
		// Only the first item is checked; an id other than 1 opens nothing and loads no banner.
		Item item =feedRP.get(0);
		if(item.getId_item()==1){
			Image i = item.getI_link().get(0);
			if(!i.getFilename().equals(""))
			{
				Intent i1 = new Intent(cx,Robapaginas.class);
				i1.putExtra("com.fabrik.structs.Feed", feedRP);
				startActivityForResult(i1, kapitalUtil.actRobaPaginas);
				} else {
					descargarAnuncios(0);
				}
				
			}
		}

	public void shBanner() {
		// Any exception, such as an empty image list, silently leaves the banner hidden.
		try{
		if(feedBan==null) return;
		itemBN = feedBan.get(0);
		
		// Only an item with id 1 shows the banner.
		if(itemBN.getId_item()==1){
			ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_Vip_BN);
			slidingimage.setVisibility(View.VISIBLE);
			
			timer = new Timer();
			// The image time is in seconds, so a time of 4 gives a 4000 ms period; the first tick
			// runs at once.
			delay = itemBN.getI_link().get(currentimageindex).getTiempo()*1000;
			
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					((Activity)cx).runOnUiThread(mUpdateResults);
				}

			}, 0, delay);
		}
		}catch (Exception e1){
			
		}
		
		}
	public void descargarAnuncios(int tipo) {
		String url = "";
		// Type 0 is the banner, 1 the robapáginas; any other value leaves the URL empty.
		switch (tipo) {
		case 0:
			url = String.format(getString(R.string.Banner_url), getString(R.string.strClub));
			break;
		case 1:
			url = String.format(getString(R.string.RobaPag_url), getString(R.string.strClub));
			break;
		}

		try {
			TareaDescargaBg(url.replaceAll(" ", "%20"), tipo);
		} catch (Exception e) {
		}
	}

	public void TareaDescargaBg(final String url, final int tipo) {
		/** Manejador para mostrar los anuncios en el hilo principal */
		final Handler hRefresh = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Mostramos el anuncio descargado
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
			new Thread() {
				public void run() {
					XMLReader parser = new XMLReader("ListaClub", cx);
					ResponseXML resp = parser.parsear(url);
					if (resp.getStatus().equals("ERROR")) {
						// -1 matches no case in the handler, so a failed download shows nothing.
						hRefresh.sendEmptyMessage(-1);
					} else {
						switch (tipo) {
						case 0:
							// The feed field is written on this thread before the message is sent,
							// and the handler reads it afterwards.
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
		}
	}

	/**
	 * Downloads the information feed behind a cancelable wait dialog; cancelling finishes the
	 * activity.
	 */
	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {

		ProgressDialog mDialog;
		XMLReader parser = null;

		@Override
		protected ResponseXML doInBackground(String... params) {
			String url = params[0];
			// The parser is built with the device language from kapitalUtil.
			String idioma = kapitalUtil.getIdioma(cx);
			parser = new XMLReader(idioma);

			return parser.parsear(url);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mDialog = ProgressDialog.show(Vip.this, "",
					getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Vip.this.finish();
		}

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			mDialog.setMessage(progreso[0]);
		}

		@Override
		protected void onPostExecute(ResponseXML result) {

			// On error the dialog closes and an error message shows, and no ads are downloaded.
			if (result.getStatus().equals("ERROR")) {
				mDialog.dismiss();
				kapitalUtil.onCreateDialog(cx,
						getString(R.string.MsgErr_Title), result.getTexto())
						.show();
			} else {
				try {
					feed = result.getFeed();
					// An empty feed leaves the text unchanged; exceptions are swallowed so the
					// dialog below still closes.
					if (feed.getNumItems() != 0) {

						pintar();
					}
				} catch (Exception e) {

				}
				mDialog.dismiss();
				// The first visit to the club section downloads the robapáginas (tipo 1), whose
				// closing starts the banner; later visits go straight to the banner.
				if (kapitalUtil.isSeccionAccedida(cx,
						getString(R.string.strClub)) == false) {
					descargarAnuncios(1);
					kapitalUtil.putSeccionAccedida(cx,
							getString(R.string.strClub));
				} else {
					descargarAnuncios(0);
				}
				firstexec = false;
			}
		}
	}	

	private void EnviarCorreo(String EmailTo,String subject,String strHtml){
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] recipients = {EmailTo};
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, Html.fromHtml(strHtml)  );
		
		// The chooser lets the user pick a mail app; the body is sent as HTML-rendered text.
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}
	@Override
	public void onClick(View v) {
		// UI.onClick handles the section buttons; only the send button is handled here.
		UI.onClick(cx, act, v);
		
		switch (v.getId()) {
		case R.id.btn_vip_send:
			// An empty message blocks sending; name and email may be empty.
			if(info.getText().length()<1 ){
				UI.MyAlertDialog(cx, null, "Error", getString(R.string.error_info));
				break;
			}
			// Builds HTML with the name and email in bold, the message, and the footer text.
			String body = "";
			body += "Nombre:<b>" + name.getText() + "</b><br>";
			body += "Email:<b>" + mail.getText() + "</b><br><br>";
			body += info.getText() + "<br><br>";
			body += getString(R.string.Email_pie_info);
			
			EnviarCorreo(getString(R.string.CInfo_vip_email),getString(R.string.CInfo_subject), body);
			break;
		}
	}

	/**
	 * Runs on the UI thread at each timer tick, showing the images in turn: with 3 images the
	 * index goes 0, 1, 2, then wraps to 0.
	 */
	private Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (currentimageindex >= itemBN.getI_link().size()) {
				currentimageindex = 0;
			}
			try {
				image = itemBN.getI_link().get(currentimageindex);
				ImageButton slidingimage = (ImageButton) findViewById(R.id.iV_Vip_BN);

				// The bitmap is read from the saved file; a failure is logged and the index still
				// advances.
				Bitmap bmp = kapitalUtil.getBitmapFromFile(image.getDir(), image.getFilename());
				slidingimage.setImageBitmap(bmp);
				slidingimage.setVisibility(View.VISIBLE);
				slidingimage.setAdjustViewBounds(true);
				Animation fade_in = AnimationUtils.loadAnimation(cx,R.anim.fade_in);
				slidingimage.setAnimation(fade_in);

			} catch (Exception e) {
				e.printStackTrace();

			}
			currentimageindex++;

			try{
			// After the last image the index equals the size, so the lookup throws and delay keeps
			// its previous value.
			delay = itemBN.getI_link().get(currentimageindex).getTiempo()*1000;
			}catch(IndexOutOfBoundsException ex){
				
			}
		}
	};
}
