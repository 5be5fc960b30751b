/*
 * Parcelable record of one picture: id, title, url, display time and where it was saved. It is
 * built from raw values or from an ImageLoaderObject, whose dir and filename it copies. It crosses
 * intents field by field, but the bitmap is never written to the parcel, so a copy read back has
 * none and must reload it from the file or the url.
 */
package com.welverel.structs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Imagen de un item: su url, su titulo (en la publicidad, la web asociada), el tiempo en segundos
 * que se muestra y, si se ha guardado, la carpeta y el fichero. El bitmap solo se guarda en memoria.
 */
public class Image implements Parcelable {
	private String id;
	private String title;
	private String url;
	private File dir;
	/** Vacio mientras no se haya guardado la imagen en fichero. */
	private String filename = "";
	/**
	 * Zero unless set through a constructor that takes it.
	 */
	private int tiempo;
	private Bitmap bitmap;

	public Image(String id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}

	public Image(String id, String title, String url, int tiempo) {
		this(id, title, url);
		this.tiempo = tiempo;
	}

	public Image(String id, String title, ImageLoaderObject ilo, int tiempo) {
		this(id, title, ilo.getUrl(), tiempo);
		this.dir = ilo.getDir();
		this.filename = ilo.getFilename();
	}

	public Image(Parcel in) {
		id = in.readString();
		title = in.readString();
		url = in.readString();
		// dir travels as its absolute path, and null stays null, so an image that was never saved
		// still has no folder after the trip.
		String path = in.readString();
		dir = path == null ? null : new File(path);
		filename = in.readString();
		tiempo = in.readInt();
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public File getDir() {
		return dir;
	}

	public String getFilename() {
		return filename;
	}

	public int getTiempo() {
		return tiempo;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// El orden debe coincidir con el del constructor Image(Parcel).
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(dir == null ? null : dir.getAbsolutePath());
		dest.writeString(filename);
		dest.writeInt(tiempo);
	}

	/**
	 * Raw Creator type; createFromParcel only delegates to the Parcel constructor, so the field
	 * order is kept in one place.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
