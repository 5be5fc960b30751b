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
import android.widget.TextView;

import com.welverel.R;
import com.welverel.methods.ImageLoader;
import com.welverel.structs.Image;
import com.welverel.structs.Item;

import java.util.List;

/**
 * Photo list adapter. It declares two view types, but every row is built from fotos_row.
 */
public class ListaFotos extends BaseAdapter {

	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/** Contenedor de datos */
	private List<Item> datos = null;

	private String TAG="ListaFotos";
    private float upperLeft  = 8.0f;
    private float upperRight = 8.0f;
    private float lowerRight = 8.0f;
    private float lowerLeft  = 8.0f;
    private int endWidth;
    private int endHeight;
	/** Infalador de vistas */
	private LayoutInflater mInflater;
	private Activity act;
    public  ImageLoader imageLoader;

	public ListaFotos(Context context, List<Item> mens, Activity act) {
	
		mInflater = LayoutInflater.from(context);
		this.act=act;
		datos = mens;
		// Target size passed to ImageLoader along with the 8.0 corner values and the default
		// photo.
		endWidth=123;
		endHeight=54;	
		imageLoader=new ImageLoader(context, TAG, 
				BitmapFactory.decodeResource(context.getResources(), R.drawable.fotos_foto_default),
				upperLeft,upperRight,lowerRight,lowerLeft,endWidth,endHeight);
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
		TextView tFecha, tTitulo;
		
	}

    static class ViewHolder2 {
		TextView tBg;
	}
	@Override
	public int getViewTypeCount() {
		// Two types are reported from isSepara, yet getView builds the same row for both, so any
		// recycled view carries a ViewHolder.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return datos.get(position).isSepara()?TYPE_SEPARATOR:TYPE_ITEM;      
	}

	/**
	 * Crea la vista de la fila indicada, reutilizando la vista recibida
	 * cuando existe.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
	        	 /** Si no existe ninguna vista que aprovechar creamos una nueva. */
				if (convertView == null) {
					/**
					 * Creamos un nuevo View item a partir del layout
					 * fotos_row.xml
					 */
					convertView = mInflater.inflate(R.layout.fotos_row, null);
					/** Creamos un holder para esta vista */
					holder = new ViewHolder();
	                holder.iFoto=(ImageView)convertView.findViewById(R.id.iIV_Fot_foto);
	                holder.tFecha=(TextView)convertView.findViewById(R.id.iTV_Vid_fecha);
	                holder.tTitulo=(TextView)convertView.findViewById(R.id.txt_titulo);
					/** Establecemos el viewholder en el nuevo item */
					convertView.setTag(holder);
				} else {
					/** Reuitlizamos el viewholder existente */
					holder = (ViewHolder) convertView.getTag();
				}

		        // Rows take the measured width of the list's parent; 0 means not yet measured and
		        // is skipped.
		        View abuelo=(View)parent.getParent();
				
				if(abuelo!=null){
					int width=abuelo.getMeasuredWidth();
					if(width>0) convertView.setMinimumWidth(width);
				}


				// Minimum row height of 50 pixels, applied to every row.
				convertView.setMinimumHeight(50);
				
				try {
					/** Obtenemos el item de esta posicion */
					Item item = datos.get(position);
					holder.tFecha.setText(item.getDate());
					holder.tTitulo.setText(item.getTitle());
					Image image=item.getIp_link();
					/** Fijamos toda la info en esta vista */
					holder.iFoto.setTag(String.valueOf(position));
					// All spaces are removed from the URL, not percent-encoded, both in the log
					// and in the load.
					Log.w("URL Lista Fotos -->", (image.getUrl()).replaceAll(" ", ""));
					imageLoader.DisplayImage(String.valueOf(position),(image.getUrl()).replaceAll(" ", ""), act, holder.iFoto);
				} catch (Exception e) {
					/**
					 * Si existe cualquier error, al obtener el item o al construir
					 * la vista lo registramos en el log.
					 */
					Log.e(getClass().getName(),"Exception en pos = "+position);
					// An item without an image shows the default one, not the recycled row's.
					holder.iFoto.setImageBitmap(imageLoader.foto_def);
				}
		return convertView;
	}
}
