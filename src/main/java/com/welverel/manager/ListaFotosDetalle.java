package com.welverel.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welverel.R;
import com.welverel.methods.ImageLoader;
import com.welverel.structs.Item;

import java.util.List;

/**
 * Shows one image per row, taken from the first entry of each item's I_link list. Only one view
 * type is used.
 */
public class ListaFotosDetalle extends BaseAdapter {

	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/** Contenedor de datos */
	private List<Item> datos = null;

	private String TAG="ListaFotosDetalle";

	/** Infalador de vistas */
	private LayoutInflater mInflater;
	private Activity act;
    public  ImageLoader imageLoader;

	public ListaFotosDetalle(Context context, List<Item> mens, Activity act) {
	
		mInflater = LayoutInflater.from(context);
		this.act=act;
		datos = mens;
	
		// The loader gets only the default bitmap, with no corner values or target size.
		imageLoader=new ImageLoader(context, TAG, 
				BitmapFactory.decodeResource(context.getResources(), R.drawable.fotos_foto_default));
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
		ImageView iFoto;
		
	}

	/**
	 * Crea la vista de la fila indicada, reutilizando la vista recibida
	 * cuando existe.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"Vista:"+position+","+getCount());
		ViewHolder holder;
	
		// The item is read outside the try, so an out-of-range position throws out of getView
		// instead of being logged.
		Item item = datos.get(position);
		Log.d(TAG,"Datos del \u00cdtem:"+position+","+item.toString());
		 /** Si no existe ninguna vista que aprovechar creamos una nueva. */
		if (convertView == null) {
		  /**
		   * Creamos un nuevo View item a partir del layout
		   * singlefoto.xml
		   */
			convertView = mInflater.inflate(R.layout.singlefoto, null);
			/** Creamos un holder para esta vista */
			holder = new ViewHolder();
		  holder.iFoto=(ImageView)convertView.findViewById(R.id.iIV_SingleFoto);
		  /** Establecemos el viewholder en el nuevo item */
			convertView.setTag(holder);
		} else {
		 /** Reuitlizamos el viewholder existente */
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {
			/** Fijamos toda la info en esta vista */
			holder.iFoto.setTag(String.valueOf(position));
			// An empty I_link list throws here, and the catch below handles it.
			String strUrl=item.getI_link().get(0).getUrl();
			Log.w("URL Lista Fotos -->", strUrl.replaceAll(" ", ""));
			// Spaces are stripped from the URL. The position string is both the tag and the loader
			// key.
			imageLoader.DisplayImage(String.valueOf(position),strUrl.replaceAll(" ", ""), act, holder.iFoto);
			
		} catch (Exception e) {
			/**
			 * Si existe cualquier error, al obtener el item o al construir
			 * la vista lo registramos en el log.
			 */
		Log.e(getClass().getName(),"Exception en pos = "+position);
		Log.e(getClass().getName(),e.getMessage());
		}
		
		return convertView;
	}
}
