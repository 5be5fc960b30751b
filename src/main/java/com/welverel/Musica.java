/*
 * Music list screen. It sets up the header like the other screens, with the media popup given
 * UI.ID_MUSIC, then downloads the feed at the MedMusica_url resource in an AsyncTask. A cancelable
 * wait dialog shows meanwhile, and cancelling it cancels the task and closes the screen. On
 * success the parsed Feed is kept and listed through ListaMusica; on an ERROR status a dialog
 * shows the response text instead.
 */
package com.welverel;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.welverel.manager.ListaMusica;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.ui.UI;
import com.welverel.xml.ResponseXML;
import com.welverel.xml.XMLReader;

/**
 * Lista de pistas de música. Al pulsar una se abre su enlace.
 */
public class Musica extends ListActivity implements View.OnClickListener {
	private Context cx = this;
	private ListActivity act = this;
	/**
	 * Null until the download succeeds. Row taps index into it by position, so it must be the same
	 * Feed the adapter was built from.
	 */
	private Feed feed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.musica);

		((Button) findViewById(R.id.btn_mainmu_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainmu_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainmu_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainmu_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainmu_media)).setPressed(true);

		UI.kapitalPopup(cx, act, -1);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, UI.ID_MUSIC);

		new TareaDescarga().execute(getString(R.string.MedMusica_url));
	}

	@Override
	public void onClick(View v) {
		UI.onClick(cx, act, v);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feed.get(position).getV_link())));
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(cx, MainMenu.class));
		super.onBackPressed();
	}

	private class TareaDescarga extends AsyncTask<String, String, ResponseXML> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; the last true passed to show makes
		 * it cancelable with the back key.
		 */
		ProgressDialog mDialog;

		@Override
		protected ResponseXML doInBackground(String... params) {
			// params[0] is the single url passed to execute in onCreate.
			return new XMLReader(null).parsear(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(cx, "", getString(R.string.Msg_Espera), true, true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Al cancelar la espera se cancela la descarga y se cierra la pantalla.
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The dialog is already gone because its cancel started this, so only the screen is
			// closed.
			finish();
		}

		@Override
		protected void onPostExecute(ResponseXML result) {
			mDialog.dismiss();
			// Only the exact status string ERROR counts as failure; any other value is treated as
			// success.
			if (result.getStatus().equals("ERROR")) {
				kapitalUtil.onCreateDialog(cx, getString(R.string.MsgErr_Title), result.getTexto()).show();
			} else {
				feed = result.getFeed();
				setListAdapter(new ListaMusica(cx, feed.getLista(), act));
			}
		}
	}
}
