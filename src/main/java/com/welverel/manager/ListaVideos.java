/*
 * Adapts a list of video items to ListView rows. The constructor builds an ImageLoader that caches
 * under a folder named by TAG and shows a default photo until a download finishes. getView
 * inflates a row for each position, using a larger featured layout for position 0, then hands the
 * photo to the loader keyed by the position string and sets title and date. changeContent swaps
 * the backing list for later calls.
 */
package com.welverel.manager;

import android.app.ListActivity;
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

public class ListaVideos extends BaseAdapter {
	
	  private List<Item> datos = null;
	  private static final int TYPE_ITEM = 0;
	  private static final int TYPE_SEPARATOR = 1;
	  private String TAG = "ListaVideos";
	  
	  private LayoutInflater mInflater;
	  public ImageLoader imageLoader;
	  
	  
	  private ListActivity act;
	private Context context;
	
	  public ListaVideos(Context context,List<Item> mens,ListActivity  act) {
		  mInflater = LayoutInflater.from(context);
		  this.act = act;
		  datos = mens;
		  this.context= context;
		  imageLoader = new ImageLoader(context, TAG,
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.noticias_foto_default));
	  }
	
	  /**
	   * Only the reference changes; notifyDataSetChanged is not called here, so the ListView shows
	   * the new items only once that is called.
	   */
	  public void changeContent(List<Item> mens) {
		  datos = mens;
	  }
	  
	static class ViewHolder {
		ImageView iFoto;
		TextView tTitle;
		TextView tFecha;
	}
	
	public int getCount() {
		// Needs a non-null list from the constructor or changeContent.
		return this.datos.size();
	}

	public Item getItem(int position) {
		return datos.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Rows flagged by isSepara report type 1 and others type 0, matching the two types
		// declared above; getView picks its layout by position, not by this type.
		if (datos.get(position).isSepara()) {
			return TYPE_SEPARATOR;
	    }
	    else {
	    	return TYPE_ITEM;
	    }
	}

	public View getView (int position, View convertView, ViewGroup parent) {
		Log.d(TAG,"Posición de la vista"+position);
		ViewHolder holder = null;
		
		if (position==0){
			// Si es lo primero de la lista, entonces lo presentamos como destacados
			Log.d(TAG,"Es el primer vídeo de la lista. Lo mostramos como destacado");
			// convertView is replaced on every call, so no row view is reused between positions.
			convertView = mInflater.inflate(R.layout.videos_row_destacado, null);
			// Creamos el holder de la vista
			holder = new ViewHolder();
			holder.iFoto = (ImageView) convertView.findViewById(R.id.iIV_Vid_fotoDest);
			holder.tTitle = (TextView) convertView.findViewById(R.id.iTV_Vid_tituloDest);
			holder.tFecha = (TextView) convertView.findViewById(R.id.iTV_Vid_fechaDest);
			convertView.setTag(holder);
		} else {
			convertView = mInflater.inflate(R.layout.videos_row, null);
			// Creamos el holder de la vista
			holder = new ViewHolder();
			holder.iFoto = (ImageView) convertView.findViewById(R.id.iIV_Vid_foto);
			holder.tTitle = (TextView) convertView.findViewById(R.id.iTV_Vid_titulo);
			holder.tFecha = (TextView) convertView.findViewById(R.id.iTV_Vid_fecha);
			convertView.setTag(holder);
		}
		
		final View abuelo = (View) parent.getParent();

		// Para que ocupe todo el ancho del contenedor de la lista, si ya se ha medido.
		if (abuelo != null){
			int width = abuelo.getMeasuredWidth();
			if (width > 0){
				convertView.setMinimumWidth(width);
			}
		}
		
		convertView.setMinimumHeight(30); 
		
		try {
			Item obj = datos.get(position);
			Image ip = obj.getIp_link();
			
			// The tag is set to the same position string the loader uses as its key, so the loader
			// thread only posts a finished bitmap to this view while the tag still matches.
			holder.iFoto.setTag(String.valueOf(position));
			this.imageLoader.DisplayImage(String.valueOf(position), ip.getUrl(), act,holder.iFoto);			
			holder.tTitle.setText(obj.getTitle());
			holder.tFecha.setText(obj.getDate());
			
		} catch (final Exception e) {
			// Any failure, such as a missing item or image link, is logged and the row is returned
			// showing whatever its layout has by default.
			Log.e(getClass().getName(), "Exception en pos = " + position);
		}
				
		
		return convertView;
	}
	
}
