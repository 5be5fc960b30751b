/*
 * Keeps what a news list adapter is built from: the constructor stores the item list, the
 * activity, the context and an inflater made from that context. getCount returns 0, so a ListView
 * bound to this adapter draws no rows and never asks getView, getItem or getItemId for any
 * position.
 */
package com.welverel.manager;

import android.app.ListActivity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverel.methods.ImageLoader;
import com.welverel.structs.Item;

import java.util.List;

public class ListaNoticias extends BaseAdapter {
	
	  private List<Item> datos = null;
	  private static final int TYPE_ITEM = 0;
	  private static final int TYPE_SEPARATOR = 1;
	  private String TAG = "ListaNoticias";
	  
	  private LayoutInflater mInflater;
	  public ImageLoader imageLoader;
	  
	  
	  private float upperLeft = 10, upperRight = 10, lowerRight = 10,
				lowerLeft = 10;
	  private int endWidth = 60, endHeight = 60;
	  
	  private ListActivity act;
	private Context context;
	
	  public ListaNoticias(Context context,List<Item> mens,ListActivity  act) {
		  mInflater = LayoutInflater.from(context);
		  this.act = act;
		  // The caller's list is stored by reference, so later changes to that list are seen here
		  // without copying.
		  datos = mens;
		  this.context= context;
		 
	  }
	 
	  
	static class ViewHolder {
		ImageView iFoto;
		ImageView iFotoMarco;
		ImageView iEstado;
		TextView tTitle;
		TextView tDescrip;
		TextView tFecha;
	}
	
	static class ViewHolder2 {
		TextView tBg;
	}


	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
