/*
 * Carries an image's source url, its decoded Bitmap, and the directory and file name that go with
 * it, with accessors for each. Parcelling keeps only the url, the filename and the directory path,
 * so an object rebuilt through CREATOR has a null bmp and a dir made from that path.
 */
package com.welverel.structs;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;

public class ImageLoaderObject implements Parcelable {	
	String url;
	Bitmap bmp;
	File dir;
	String filename;
	
	public ImageLoaderObject(String url,Bitmap bmp,File dir,String filename){
		this.url=url;
		this.bmp=bmp;
		this.dir=dir;
		this.filename=filename;
	}
	
	public ImageLoaderObject(Parcel in) {
		readFromParcel(in);
	}
	
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public File getDir() {
		return dir;
	}
	public void setDir(File dir) {
		this.dir = dir;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
		
	@Override
	public int describeContents() {
		return 0x02;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.d("ImageLoaderObject","writeToParcel()");
		dest.writeString(url);
		dest.writeString(filename);
		// dir must be non-null here, since its absolute path is written; readFromParcel reads the
		// three strings back in this same order.
		dest.writeString(dir.getAbsolutePath());
	}
	
	private void readFromParcel(Parcel in) {
		Log.d("ImageLoaderObject","readFromParcel()");
		url=in.readString();
		filename=in.readString();
		dir=new File(in.readString());
    }
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ImageLoaderObject createFromParcel(Parcel in) 
        {
            return new ImageLoaderObject(in);
        }
	
        public ImageLoaderObject[] newArray(int size) 
        {
            return new ImageLoaderObject[size];
        }
    };



}
