/*
 * Entry screen that registers the device for push messages and lets the user pick English or
 * Spanish before opening MainMenu. It also opens the venue's YouTube, Facebook and Twitter pages
 * in an external viewer and sends a typed email address to a subscription URL. Every button is
 * wired to this activity, so all taps go through the single onClick, which switches on the view
 * id.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.c2dm.C2DMessaging;
import com.welverel.methods.Prefs;
import com.welverel.methods.kapitalUtil;
import com.welverel.ui.UI;

public class Splash extends  Activity implements View.OnClickListener  {


	Button english;
	Button spanish;
    Button subscribe;
    Button twitter;
    Button youtube;
    Button facebook;
    Button clearEd;
    EditText subscribeEd;


	/**
	 * The activity itself, kept as a Context for the calls below that need one.
	 */
	Context cx = this;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        subscribeEd=(EditText)findViewById(R.id.editText1);
        // mutate() gives this view its own copy of the background drawable, so setting alpha to 0
        // hides only this field's background and not other views that share the same drawable.
        subscribeEd.getBackground().mutate().setAlpha(0);

        //Asignamos los botones con sus listeners
        english = (Button) findViewById(R.id.btn_splash_english);
        english.setOnClickListener(this);
        spanish= (Button) findViewById(R.id.btn_splash_spanish);
        spanish.setOnClickListener(this);
        subscribe=(Button) findViewById(R.id.btn_splash_send);
        subscribe.setOnClickListener(this);
        twitter=(Button) findViewById(R.id.btn_splash_twit);
        twitter.setOnClickListener(this);
        youtube=(Button) findViewById(R.id.btn_splash_youtube);
        youtube.setOnClickListener(this);
        facebook=(Button) findViewById(R.id.btn_splash_face);
        facebook.setOnClickListener(this);
        clearEd=(Button) findViewById(R.id.btn_splash_clear);
        clearEd.setOnClickListener(this);

        //Nos registramos en el servidor para recibir las push
        Log.d("Splash","Nos registramos en la plaforma GCM.");
		// Registration is requested on every onCreate, using the sender id from Prefs. Nothing in
		// this class waits for or checks the result.
		C2DMessaging.register(cx,
		          Prefs.GCM_SENDER);
        
    }
	
	@Override
    public void onBackPressed() {
       //No dejamos que se vuelva atras: the task goes to the background and this screen stays.
		 moveTaskToBack(true); 
    }
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_splash_english:
				// The two language buttons differ only in the code passed to
				// kapitalUtil.CambiarIdioma before MainMenu is started.
				kapitalUtil.CambiarIdioma(cx,"EN");
				intent = new Intent(getApplicationContext(), MainMenu.class);
				startActivity(intent);
				break;
			case R.id.btn_splash_spanish:
				kapitalUtil.CambiarIdioma(cx,"ES");
				intent = new Intent(getApplicationContext(), MainMenu.class);
				startActivity(intent);
				break;
			case R.id.btn_splash_youtube:
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/user/examplevenue/videos")));
				break;
			case R.id.btn_splash_face:
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/examplevenue")));
				break;
			case R.id.btn_splash_twit:
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/#!/examplevenue")));
				break;
			case R.id.btn_splash_clear:
				// Hides the soft keyboard first, then empties the field.
				InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(subscribeEd.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				subscribeEd.setText("");
				break;
			case R.id.btn_splash_send:
				String mail =subscribeEd.getText().toString();
				if(mail!=null && mail.length()>=1 && UI.ValidateEmail(mail)){ //TODO quitar las restricciones tan duras
					String url = getString(R.string.Suscribe_url)+mail;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i); 
				}else{
					// The dialog is given a null second argument, the title "Error" and the
					// localized error_email text.
					UI.MyAlertDialog(cx,null,"Error",getString(R.string.error_email));
				}
				break;
			default:
				break;
		}		
	}
}
