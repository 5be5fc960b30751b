/*
 * Builds three icon-only popup menus and routes taps on header buttons either to one of them or to
 * another screen. Each popup method creates a new QuickAction, adds its items and stores it in a
 * static field, replacing any earlier one. Its listener keeps the Context, Activity and origin
 * code from that call. onClick then shows the stored popup that matches the tapped button, so the
 * matching popup method must have run first or the field is still null. The origin code lets a
 * screen suppress the entry that would reopen itself.
 */
package com.welverel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welverel.Club;
import com.welverel.Events;
import com.welverel.Fotos;
import com.welverel.FotosDetalle;
import com.welverel.Info;
import com.welverel.Musica;
import com.welverel.Offer;
import com.welverel.R;
import com.welverel.Videos;
import com.welverel.Vip;
import com.popup.ActionItem;
import com.popup.QuickAction;

public class UI {
    /**
     * Each field holds the popup built by the latest call to its builder method and is shared by
     * all callers because it is static.
     */
    private static QuickAction quickActionKapital;
    private static QuickAction quickActionVip;
    private static QuickAction quickActionMedia;
    
    /**
     * Origin codes for vipPopup; they overlap numerically with the sets below, so each set only
     * has meaning inside its own popup method.
     */
    public static final int ID_VIPINFO=1;
    public static final int ID_VIPVIP=2;
    
    /**
     * Kapital origin codes; ID_FOTO is also the foto item's action id, but no branch compares it
     * against origen.
     */
    public static final int ID_INFO=1;
	public static final int ID_CLUB=2;
	public static final int ID_OFERTA=3;
	public static final int ID_FOTO=4;
	
	/**
	 * Media origin codes; they are also given as action ids, but the listener chooses its branch
	 * by position, not by actionId.
	 */
	public static final int ID_PHOTO=1;
	public static final int ID_VIDEO=2;
	public static final int ID_MUSIC=3;
	
    
    /**
     * Photo, video and music sit at positions 0, 1 and 2, following the addActionItem order. A tap
     * opens the matching screen unless that screen's code equals origen: with origen ID_VIDEO,
     * position 1 does nothing, while positions 0 and 2 open Fotos and Musica.
     */
    public static void mediaPopup(final Context cx,final Activity act,final int origen){
        ActionItem mPhoto = new ActionItem(ID_PHOTO, "", cx
                .getResources().getDrawable(R.drawable.media_photo));
        ActionItem mVideo = new ActionItem(ID_VIDEO, "", cx
                .getResources().getDrawable(R.drawable.media_video));
        ActionItem mMusic  = new ActionItem(ID_MUSIC, "", cx
                .getResources().getDrawable(R.drawable.media_music));        
        
        quickActionMedia = new QuickAction(cx, 1);

        quickActionMedia.addActionItem(mPhoto);
        quickActionMedia.addActionItem(mVideo);
        quickActionMedia.addActionItem(mMusic);
        
        quickActionMedia
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                            int actionId) {
                        // Any position other than 1 or 2 falls to the last branch, so position 0
                        // opens Fotos.
                        if (pos == 1) {
                        	if(origen!=ID_VIDEO){
                        		act.startActivity(new Intent(cx, Videos.class)); 
                        	}
                        } else if (pos == 2) {
                        	if(origen!=ID_MUSIC){
                        		act.startActivity(new Intent(cx, Musica.class));
                        	}
                        } else {
                        	if(origen!=ID_PHOTO){
                        		act.startActivity(new Intent(cx, Fotos.class));
                        	}                          
                        }                        
                    }
                });
    }
    
    
    
    /**
     * Both entries open Vip and differ only in the "type" extra. vInfo sits at index 0 and vip at
     * index 1, by the order of addActionItem. Vip passes ID_VIPINFO in its information mode (type
     * "1") and ID_VIPVIP in its invitation mode (type "0").
     */
    public static void vipPopup(final Context cx,final Activity act,final int origen){
        ActionItem vip = new ActionItem(ID_VIPVIP, "", cx
                .getResources().getDrawable(R.drawable.vip));

        ActionItem vInfo  = new ActionItem(ID_VIPINFO, "", cx
                .getResources().getDrawable(R.drawable.vip_info));
        quickActionVip = new QuickAction(cx, 1);
        
        quickActionVip.addActionItem(vInfo);
        quickActionVip.addActionItem(vip);

        quickActionVip
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                            int actionId) {
                        // Index 1 is the vip item, added second. It sends type "0", the
                        // invitation, and index 0, the info item, sends "1".
                        if (pos == 1) {
                        	if(origen!=ID_VIPVIP){
                        		Intent vip = new Intent(cx, Vip.class);
                        		vip.putExtra("type", "0");
                        		act.startActivity(vip);
                        	}
                        } else {
                        	if(origen!=ID_VIPINFO){
                        		Intent vip = new Intent(cx, Vip.class);
                        		vip.putExtra("type", "1");
                        		act.startActivity(vip);                	
                        	}                                                 
                        }                        
                    }
                });
    }
    
    
    
    /**
     * Info, club, oferta and foto sit at positions 0 to 3. Positions 0 to 2 skip the screen named
     * by origen, so origen ID_CLUB makes position 1 a no-op. Position 3 has no origin check and
     * always opens FotosDetalle.
     */
    public static void kapitalPopup(final Context cx,final Activity act,final int origen){
    	
        ActionItem info = new ActionItem(ID_INFO, "", cx
                .getResources().getDrawable(R.drawable.kapital_info));
        
        ActionItem club = new ActionItem(ID_CLUB, "", cx
                .getResources().getDrawable(R.drawable.kapital_club));
        
        ActionItem oferta  = new ActionItem(ID_OFERTA, "", cx
                .getResources().getDrawable(R.drawable.kapital_oferta));
        
        ActionItem foto  = new ActionItem(ID_FOTO, "", cx
                .getResources().getDrawable(R.drawable.kapital_foto));
        
        quickActionKapital = new QuickAction(cx, 1);
        
        quickActionKapital.addActionItem(info);
        quickActionKapital.addActionItem(club);
        quickActionKapital.addActionItem(oferta);
        quickActionKapital.addActionItem(foto);
        
        
       quickActionKapital
               .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                   @Override
                   public void onItemClick(QuickAction source, int pos,
                           int actionId) {
                       if (pos == 0) {
                    	   if(origen!=ID_INFO){
                    		   act.startActivity(new Intent(cx, Info.class));   
                    	   }
                       } else if (pos == 1) {
                    	   if(origen!=ID_CLUB){
                    		   act.startActivity(new Intent(cx, Club.class));    
                    	   }
                       } else if (pos == 2) {
                    	   if(origen!=ID_OFERTA){
                               act.startActivity(new Intent(cx, Offer.class));
                    	   }
                       } else {
                    	   // Opens FotosDetalle in its "InfoFotos" view with empty titulo and
                    	   // fecha extras; this branch also catches any position outside 0 to 2.
                    	   Intent i=new Intent(cx, FotosDetalle.class);
               			   i.putExtra("titulo", "");
               			   i.putExtra("tipo_vista", "InfoFotos");
               			   i.putExtra("fecha", "");
               			   act.startActivity(i);    
                       }                     	                       
                   }
               });
   }
    
    
    /**
     * Dispatches on the view id. Each group of ids (eight for kapital, media and vip, seven for
     * events) shares one target. Ids outside every group reach default and only get logged.
     */
    public static void onClick(Context cx,Activity act, View v){
    	Log.w("Event Click --> ", "Event click "+v.getId());
        switch (v.getId()) {
        case R.id.btn_mainin_kapital:
        case R.id.btn_maincl_kapital:
        case R.id.btn_mainof_kapital:
        case R.id.btn_mainvip_kapital:
        case R.id.btn_mainmu_kapital: 
        case R.id.btn_mainvi_kapital:
        case R.id.btn_mainev_kapital:
        case R.id.btn_main_kapital:
               // Throws NullPointerException if kapitalPopup has not been called yet, since the
               // field starts null; the media and vip cases have the same precondition.
               quickActionKapital.show(v);
               quickActionKapital.setAnimStyle(3);
               break;
               
        case R.id.btn_mainin_media:
        case R.id.btn_maincl_media:
        case R.id.btn_mainof_media:
        case R.id.btn_mainvip_media:
        case R.id.btn_mainmu_media: 
        case R.id.btn_mainvi_media:
        case R.id.btn_mainev_media:
        case R.id.btn_main_media:
               quickActionMedia.show(v);
               quickActionMedia.setAnimStyle(3);
               break;

        case R.id.btn_mainin_vip:
        case R.id.btn_maincl_vip:
        case R.id.btn_mainof_vip:
        case R.id.btn_mainvip_vip:
        case R.id.btn_mainmu_vip: 
        case R.id.btn_mainvi_vip:
        case R.id.btn_mainev_vip:
        case R.id.btn_main_vip:
               quickActionVip.show(v);
               quickActionVip.setAnimStyle(3);
               break;
               
        case R.id.btn_mainin_events:
        case R.id.btn_maincl_events:
        case R.id.btn_mainof_events:
        case R.id.btn_mainvip_events:
        case R.id.btn_mainmu_events: 
        case R.id.btn_mainvi_events:
        case R.id.btn_main_events:
        	Log.e("TEST", "Into Events");
               // Events opens directly, without a popup and without any origin check.
               act.startActivity(new Intent(cx, Events.class));
               break;               
        default:
               break;
        }
    }
    
    /**
     * Shows a titled message with a single OK button. Pressing OK finishes the given activity;
     * with a null activity, the press only dismisses the dialog.
     */
    public static void MyAlertDialog(final Context cx,final Activity activity,String titulo,String mensaje){
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        	builder.setTitle(titulo);
    	    builder.setMessage(mensaje);
    	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
                	if(activity!=null){
                		activity.finish();                		
                	} 
    	      }
    	    });
    	    // Any exception from show is caught and dropped, so the caller gets no sign that the
    	    // dialog was not displayed.
    	    try{
    	    builder.show();
    	    }catch(Exception ex){
    	    	
    	  }
    	    
    }
    
    public static boolean ValidateEmail(String email){
		 String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	     return email.matches(EMAIL_PATTERN);
	}
}
