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
 * Event list adapter with two row types: separators, where isSepara is true, and events with
 * photo, title and date.
 */
public class ListaEventos extends BaseAdapter {

	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/** Contenedor de datos */
	private List<Item> datos = null;

	private String TAG="ListaEventos";

	/**
	 * These corner values and the target size are passed to ImageLoader together with the default
	 * event photo.
	 */
	private float upperLeft  = 6.0f;
	private float upperRight = 6.0f;
	private float lowerRight = 6.0f;
	private float lowerLeft  = 6.0f;
	private int endWidth=139;
	private int endHeight=32;

	/** Infalador de vistas */
	private LayoutInflater mInflater;
	private Activity act;
    public  ImageLoader imageLoader;

	public ListaEventos(Context context, List<Item> mens, Activity act ) {
		
		mInflater = LayoutInflater.from(context);
		this.act=act;
		datos = mens;

		imageLoader=new ImageLoader(context, TAG, 
				BitmapFactory.decodeResource(context.getResources(), R.drawable.eventos_foto_default),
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
		// Every row reports id 0, so ids never distinguish rows.
		return 0;
	}

	/**
	 * Holder para optimizar la lista list view
	 * 
	 */
		
	static class ViewHolder {
		ImageView iFoto;
		TextView tFecha;
		TextView tTitle;
		
	}

    static class ViewHolder2 {
		TextView tBg;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover both TYPE constants. getItemViewType returns only 0 or 1, within the range 0
		// to count minus 1 that view recycling needs.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return datos.get(position).isSepara()?TYPE_SEPARATOR:TYPE_ITEM;    
       
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		 int type = getItemViewType(position);

		 // Because the types differ, a recycled separator view always came from eventos_row_mas_bt
		 // and carries a ViewHolder2.
		 if (type == TYPE_SEPARATOR) {
	            Log.d(TAG, "TYPE_SEPARATOR:"+type);
	            ViewHolder2 holder2;
	            if (convertView == null) {
	                //On first time, inflate the view and hold references on its components in a viewHolder object.
	            	convertView = mInflater.inflate(R.layout.eventos_row_mas_bt, null);
					holder2 = new ViewHolder2();
					holder2.tBg=(TextView)convertView.findViewById(R.id.iTV_Eve_mas);
					
					/** Establecemos el viewholder en el nuevo item */
					convertView.setTag(holder2);
	                
	            } else {
	            	 /** Reuitlizamos el viewholder */
	            	holder2 = (ViewHolder2) convertView.getTag();
	            }
	            // Uses tBg's current width, which is 0 until it has been laid out.
	            convertView.setMinimumWidth(holder2.tBg.getWidth());
	        } else {
	        	 /** Si no existe ninguna vista que aprovechar creamos una nueva. */
				if (convertView == null) {
					/**
					 * Creamos un nuevo View item a partir del layout
					 * events_row.xml
					 */
					convertView = mInflater.inflate(R.layout.events_row, null);
					/** Creamos un holder para esta vista */
					
					holder = new ViewHolder();
	                holder.iFoto=(ImageView)convertView.findViewById(R.id.iIV_Eve_foto);
	                holder.tTitle=(TextView)convertView.findViewById(R.id.iTV_Eve_titulo);
	                holder.tFecha=(TextView)convertView.findViewById(R.id.iTV_Eve_fecha);
					/** Establecemos el viewholder en el nuevo item */
					convertView.setTag(holder);
				} else {
					/** Reuitlizamos el viewholder existente */
					holder = (ViewHolder) convertView.getTag();
				}
	       
	       // Rows take the width of the list's parent once it has been measured. A width of 0
	       // means not yet measured, and no minimum is set.
	       View abuelo=(View)parent.getParent();
				if(abuelo!=null){
					int width=abuelo.getMeasuredWidth();
					
					if(width>0){
		          convertView.setMinimumWidth(width);
					}
				}
			          	       
				try {
					/** Obtenemos el item de esta posicion */
					Item item = datos.get(position);
					holder.tTitle.setText(item.getTitle());
					holder.tFecha.setText(item.getDate());
					Image image=item.getIp_link();
					/** Fijamos toda la info en esta vista */
					holder.iFoto.setTag(String.valueOf(position));
					// The position string serves both as the image view's tag and as the loader
					// key.
					imageLoader.DisplayImage(String.valueOf(position),image.getUrl(), act, holder.iFoto);
				} catch (Exception e) {
					/**
					 * Si existe cualquier error, al obtener el item o al construir
					 * la vista lo registramos en el log.
					 */
					Log.e(getClass().getName(),"Exception en pos = "+position);
					// An item without an image shows the default one, not the recycled row's.
					holder.iFoto.setImageBitmap(imageLoader.foto_def);
				}
	        }
		
		
	
		return convertView;
	}
}
