/*
 * Shows the venue's map, phone and e-mail buttons under the same header buttons and popups as the
 * other screens. Every click goes to UI.onClick first. The three contact buttons then each build
 * an intent from string resources: a view of the map address, a dialer with the number filled in,
 * or a plain-text send picked through a chooser.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welverel.ui.UI;

/**
 * Información del local: mapa, teléfono y correo.
 */
public class Info extends Activity implements View.OnClickListener {
	private Context cx = this;
	private Activity act = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		((Button) findViewById(R.id.btn_mainin_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainin_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainin_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainin_vip)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_mainin_kapital)).setPressed(true);

		// Only the header popup is given a screen id here, UI.ID_INFO; the other two popups get
		// -1.
		UI.kapitalPopup(cx, act, UI.ID_INFO);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, -1);

		findViewById(R.id.iB_Info_mapa).setOnClickListener(this);
		findViewById(R.id.iB_Info_tel).setOnClickListener(this);
		findViewById(R.id.iB_Info_email).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// MainMenu is started before finishing, so back lands on the main menu whatever screen
		// came before.
		startActivity(new Intent(cx, MainMenu.class));
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		UI.onClick(cx, act, v);

		switch (v.getId()) {
		case R.id.iB_Info_mapa:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.CInfo_mapa))));
			break;
		case R.id.iB_Info_tel:
			// ACTION_DIAL only fills in the number, and the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.CInfo_tel))));
			break;
		case R.id.iB_Info_email:
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.CInfo_email) });
			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.CInfo_subject));
			// The chooser asks for the mail app each time; its title is fixed text rather than a
			// resource.
			startActivity(Intent.createChooser(email, "Email:"));
			break;
		}
	}
}
