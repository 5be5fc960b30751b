/*
 * shows a full-screen ad image from the Feed passed in the launching Intent, then closes itself
 * after a delay. onCreate reads the first link image of the feed's first item, loads it from a
 * file into the button and schedules finish() after that image's time value. If anything in the
 * load fails, the activity finishes at once. Tapping the image opens its title as a web address,
 * or shows a toast when the title is blank.
 */
package com.welverel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;

public class Robapaginas extends  Activity {
	
	private Context cx = this;
	private String TAG = "Robapaginas";
	
	/**
	 * set in onCreate and read later by the click listener, so it is kept as a field.
	 */
	private Image image=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "onCreate()");
            // this must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE); 
            setContentView(R.layout.robapaginas);
          
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            
   
            // cojo las variable que me han pasado
            Bundle bundle = this.getIntent().getExtras();
			// obtenemos el objeto rss
			Feed my_feed = bundle.getParcelable("com.fabrik.structs.Feed");
			// obtener el item 1
			Item item = my_feed.get(0);
			// obtenemos la imagen del primer enlace
			image = item.getI_link().get(0);		

			try {
				// cargamos imagen
				Bitmap myBitmap_1 =  kapitalUtil.getBitmapFromFile(image.getDir(), image.getFilename());
				((ImageButton) findViewById(R.id.iV_RobaPaginas)).setImageBitmap(myBitmap_1);
				
				// created on the main thread, so the delayed finish() runs on the UI thread; the
				// delay turns seconds into milliseconds, e.g. a time of 5 gives 5000 ms.
				Handler handler=new Handler();
				
				// se cierra pasados los segundos indicados en la imagen
				handler.postDelayed(  new Runnable() {

					@Override
					public void run() {
						finish();
						
					}
					
				},image.getTiempo()*1000);
				
			} catch (Exception e) {
				// no muestro la imagen
				finish();
			}	
			
			
			
			((ImageButton) findViewById(R.id.iV_RobaPaginas)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Log.i(TAG, "Clickamos en el Robapaginas");
					
					// the title holds the link, and a whitespace-only title counts as no link.
					if (image!=null && !image.getTitle().trim().equals("")){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(image.getTitle()));
						startActivity(intent);
					} else{
						Toast.makeText(cx,"No existe web asociada a la publicidad", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
    }
	@Override
	protected void onResume() {
		
		// the fade is applied again each time the activity returns to the foreground.
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		super.onResume();
	}
  
}
