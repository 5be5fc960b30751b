/*
 * Posts one tweet about a news Item passed in the launching Intent, then closes. onCreate builds
 * the message from the item and the accion extra, then takes one of two paths. If a token is
 * already stored, it sets bYaLog so that onResume posts after a delay. Otherwise it starts
 * authorization, and the listener posts once login completes. Both paths report the outcome
 * through postAsToast and then finish the activity.
 */
package com.welverel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Item;
import com.twitter.android.TwitterApp;

public class Tuitear extends Activity { 

	private TwitterApp mTwitter;
	private int accion;
	private Item item;
	/**
	 * Built once in onCreate and read by both posting paths.
	 */
	private String mensaje;
	private boolean bYaLog=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.twitter);
        
     
        // Assumes the Intent has extras and an Item parcelable. getInt returns 0 when accion is
        // absent, which selects the news tweet.
        Bundle b = getIntent().getExtras();
        this.accion = b.getInt("accion");
        item = b.getParcelable("com.welverel.structs.Item");
               
        mTwitter = new TwitterApp(this, getString(R.string.Twitter_ConsumerKey),
        		getString(R.string.Twitter_ConsumerSecret),
        		getString(R.string.Twitter_Token),
        		getString(R.string.Twitter_TokenSecret));
        
        String fecha;
        
        //Rellenamos el mensaje a twittear
        
        if (item.getDate() ==null)
        	{
        	fecha="";
        	}else{
        		fecha=item.getDate();
        			}        		
        
        // The message is the title, the date and a link made by kapitalUtil.CreateUrl, joined by
        // single spaces. For example, accion 0 with item id 42 links the article page with n=42.
        // Any other accion value leaves mensaje empty, and that empty string is still posted.
        switch (accion) {
        
        //Tweet sobre la noticia
        case 0:
        	mensaje=item.getTitle()+ " "+fecha+ " "+ kapitalUtil.CreateUrl("http://www.venue.example/a.php?n="+item.getId_item());
        	break;
        
        //Tweet sobre la imagen de la noticia
        case 1:       	
        	// Needs at least one entry in I_link.
        	mensaje=item.getTitle()+ " "+fecha+ " "+ kapitalUtil.CreateUrl( item.getI_link().get(0).getUrl() );
        	break;
        
        //Tweet sobre el vídeo de la noticia
        case 2:
        	// The video tweet links the item's Vs_link.
        	mensaje=item.getTitle()+ " "+fecha+ " "+ kapitalUtil.CreateUrl(item.getVs_link());
        	break;
        default:
        	mensaje="";
        }  
        
        Log.i(getClass().getName(), "Vamos a publicar "+mensaje);
         
        // The listener is set before authorize() so that the login callbacks reach
        // mTwLoginDialogListener.
        mTwitter.setListener(mTwLoginDialogListener);

        // With a stored token, no dialog is shown, and posting is left to onResume.
        if (mTwitter.hasAccessToken()) {
            bYaLog = true;            
        } else {
            mTwitter.authorize();
        }
        
        
                
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {    	
        super.onConfigurationChanged(newConfig);        
         }
    
	@Override
	protected void onResume() {
    	
    	// bYaLog is set only in onCreate, so this branch runs only when a token already existed.
    	// Posting waits 1000 ms, then the activity finishes whatever the result. bYaLog is cleared
    	// so that a later resume does not post the same message again.
    	if(bYaLog){
    		bYaLog = false;
    	    final Handler mHandler = new Handler();
    		mHandler.postDelayed( new Runnable() {

    	            @Override
    	            public void run() {
    	                try {
    	                    mTwitter.updateStatus(mensaje);
    	                    postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS, "");
    	                } catch (Exception e) {
    	                	// A duplicate is detected only by "duplicate" in the exception
    	                	// message, which may be null. Other failures show the failure toast.
    	                	if(String.valueOf(e.getMessage()).contains("duplicate")){
    	                		postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE, "");
    	                		} else {
    	                		postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED, "");
    	                		}    	                	
    	                    e.printStackTrace();

    	                }
    	                finish();
    	            }
    	        }, 1000); // 1 seconds
    		}
    	
    	super.onResume();
    }
    
    /**
     * postAsToast has toast text for only some pairs. CANCELLED and WARNING fall to the default
     * branch and show nothing.
     */
    private static enum MESSAGE {
        SUCCESS, DUPLICATE, FAILED, CANCELLED ,WARNING
    }

    private static enum FROM {
        TWITTER_POST, TWITTER_LOGIN
    }
    
    /**
     * Shows a long toast for the given source and outcome. value is appended only to the text for
     * a successful post.
     */
    private void postAsToast(FROM from, MESSAGE message, String value) {
        switch (from) {
        case TWITTER_POST:
            switch (message) {
            case SUCCESS:
                Toast.makeText(this, "Publicado correctamente "+value, Toast.LENGTH_LONG).show();
                break;
            case DUPLICATE:
                Toast.makeText(this, "Publicación fallida por mensaje duplicado...", Toast.LENGTH_LONG).show();
                break;
            case FAILED:
                Toast.makeText(this, "Publicación fallida", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
            break;
        case TWITTER_LOGIN:
            switch (message) {
            case SUCCESS:
                Toast.makeText(this, "Login correcto", Toast.LENGTH_LONG).show();
                break;
            case FAILED:
                Toast.makeText(this, "Login fallido", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Handles the result of authorize(). On completion it posts mensaje at once, with the same
     * duplicate check as onResume. After a login error or warning it clears the stored token so
     * that the next launch asks for authorization again. Every callback ends by finishing the
     * activity.
     */
    private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
        @Override
        public void onComplete(String value) {
        	
        	try {
                 mTwitter.updateStatus(mensaje);
                 // value from the login callback is added to the success toast.
                 postAsToast(FROM.TWITTER_POST, MESSAGE.SUCCESS, value);
             } catch (Exception e) {
           	if(String.valueOf(e.getMessage()).contains("duplicate")){
            		postAsToast(FROM.TWITTER_POST, MESSAGE.DUPLICATE, value);
            		} else {
            		postAsToast(FROM.TWITTER_POST, MESSAGE.FAILED, value);
            		}           	                	
                e.printStackTrace();
            }           

            finish();
        }

        @Override
        public void onError(String value) {
            postAsToast(FROM.TWITTER_LOGIN, MESSAGE.FAILED, value);
            Log.e("TWITTER", value);
            // Clears the token so that a later run does not skip authorization with credentials
            // that just failed.
            mTwitter.resetAccessToken();
            
            finish();
        }

		@Override
		public void onWarning(String value) {
			// A WARNING toast has no case in postAsToast, so only the log line records this
			// outcome.
			postAsToast(FROM.TWITTER_LOGIN, MESSAGE.WARNING, value);
            Log.e("TWITTER", value);
            mTwitter.resetAccessToken();
            
            finish();
			
		}

		@Override
		public void onBackPressed() {
			// Backing out of the login dialog closes the activity without posting.
			finish();
		}
    };
    
    @Override
    public void onBackPressed() {
		// Closes the screen even while a delayed post from onResume may still be pending, and logs
		// the back press.
		super.onBackPressed();
		Log.i("Twitter","onBackPressed()");
		finish();
		
		}  
    
}
