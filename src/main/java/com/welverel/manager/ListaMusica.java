package com.welverel.manager;

import android.app.ListActivity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welverel.R;
import com.welverel.structs.Item;

import java.util.List;

/**
 * Text-only adapter showing each item's title.
 */
public class ListaMusica extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/** Contenedor de datos */
	private List<Item> datos = null;

	private String TAG="ListaMusica";

	/** Infalador de vistas */
	private LayoutInflater mInflater;
	private ListActivity act;
	private Context context;

	public ListaMusica(Context context, List<Item> mens, ListActivity act) {
		mInflater = LayoutInflater.from(context);
		this.act=act;
		datos = mens;
		this.context=context;
	}

	/**
	 * Advierte que los datos han cambiado.
	 * 
	 * @param mens
	 *            informacion con la que hacer los cambios.
	 */
	public void changeContent(List<Item> mens) {
		this.datos = mens;
	}

	@Override
	public int getCount() {
		return datos.size();
	}

	@Override
	public Item getItem(int position) {
		return datos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holder para optimizar la lista list view
	 * 
	 */
		
	static class ViewHolder {
		
		TextView tTitle;
		
	}

  
	@Override
	public int getViewTypeCount() {
		// Two view types are declared, but both are built from musica_row, so any recycled view
		// carries a ViewHolder.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return datos.get(position).isSepara()?TYPE_SEPARATOR:TYPE_ITEM;      
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		Log.d(TAG,"Posici\u00f3n de la vista"+position);

        /** Si no existe ninguna vista que aprovechar creamos una nueva. */
		if (convertView == null) {
          /**
          * Creamos un nuevo View item a partir del layout
          * musica_row.xml
          */
            convertView = mInflater.inflate(R.layout.musica_row, null);
            /** Creamos un holder para esta vista */
            holder = new ViewHolder();
            holder.tTitle=(TextView)convertView.findViewById(R.id.iTV_Music_titulo);
            /** Establecemos el viewholder en el nuevo item */
            convertView.setTag(holder);
		} else {
            /** Reuitlizamos el viewholder existente */
            holder = (ViewHolder) convertView.getTag();
		}

		// Rows take the measured width of the list's parent; a width of 0 means not yet measured
		// and is skipped.
		View abuelo=(View)parent.getParent();
		if(abuelo!=null){
			int width=abuelo.getMeasuredWidth();
			if(width>0) convertView.setMinimumWidth(width);
		}
		// Minimum row height of 30 pixels, applied to every row.
		convertView.setMinimumHeight(30);
		// Only the title is set. A failure is logged with its position, and a recycled row keeps
		// its old title.
		try {
          /** Obtenemos el item de esta posicion */
          Item item = datos.get(position);

          /** Fijamos toda la info en esta vista */

          holder.tTitle.setText(item.getTitle());
		} catch (Exception e) {
          /**
          * Si existe cualquier error, al obtener el item o al construir
          * la vista lo registramos en el log.
          */
			Log.e(getClass().getName(),"Exception en pos = "+position);
		}
		return convertView;
	}
}
