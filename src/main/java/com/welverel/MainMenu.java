/*
 * Main menu: the four header buttons report to this activity, and the three header popups are
 * built with -1 as their screen id. Every click is passed to UI.onClick without this class
 * handling any id itself.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.welverel.ui.UI;

/**
 * Menú principal: los cuatro botones de cabecera, que abren sus popups o los eventos.
 */
public class MainMenu extends Activity implements View.OnClickListener {
	private Context cx = this;
	private Activity act = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_menu);

		((Button) findViewById(R.id.btn_main_kapital)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_main_media)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_main_events)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_main_vip)).setOnClickListener(this);

		// No header button is set pressed here, unlike the other screens.
		UI.kapitalPopup(cx, act, -1);
		UI.vipPopup(cx, act, -1);
		UI.mediaPopup(cx, act, -1);
	}

	@Override
	public void onClick(View v) {
		UI.onClick(cx, act, v);
	}
}
