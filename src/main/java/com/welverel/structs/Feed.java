/*
 * Holds one feed's channel metadata and its ordered list of Item entries, where the final entry
 * may be a separator item flagged by isSepara. getNumItems, getLastIdItem and deleteLastItemButton
 * each check that last entry, so the separator is not counted, not used as an id, or is removed
 * before more items arrive. addFeedElements merges a later page into this feed: it overwrites the
 * metadata, drops the trailing separator, then appends every incoming item. The Parcelable methods
 * write and read the fields in one fixed order so a Feed can move between Android components.
 */
package com.welverel.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Feed implements Parcelable {
	private String mCateroria;
	 
	/**
	 * getLista, getmMensajes, setListItems and setmMensajes pass this list by reference, so
	 * changes a caller makes to it show up here.
	 */
	private List<Item> mMensajes;
	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mLanguage;
	private String mLastBuildDate;
	private String mCopyright;
	private int mTotalElements;
	
	public Feed(){
		mMensajes=new ArrayList<Item>();
	}
	public Feed(Parcel in){
		readFromParcel(in);
	}
	
	public void add(Item item){
		mMensajes.add(item);
	}
	
	public Item get(int pos){
		return mMensajes.get(pos);
	}
	public void set(Item item,int posicion){
		mMensajes.set(posicion,item);
	}
	
	public int getNumItems(){
		int size=0;
		// An empty list gives 0; otherwise a trailing separator is not counted, so 5 entries
		// ending in a separator give 4.
		if(mMensajes.size()==0){
			size=0;
		}else{
			Item item=mMensajes.get(mMensajes.size()-1);
			if(item.isSepara())				
				size=mMensajes.size()-1;	
			else
				size=mMensajes.size();
		}
		
		return size;				
	}
	
	public boolean isEmpty(){
		return mMensajes.isEmpty();
	}
	
	public void del(int pos){
		mMensajes.remove(pos);
	}
	
	public List<Item> getLista(){
		return mMensajes;
	}
	
	public void setListItems(List<Item> listItems){
		mMensajes=listItems;
	}
	
	/*PERMITE OBTENER EL ULTIMO ID DEL OBJETO ITEM*/
	public int getLastIdItem(){
		// The list must be non-empty, and must hold at least two entries when the last one is a
		// separator, since that case reads the entry at size-2.
		Item item=mMensajes.get(mMensajes.size()-1);
		if(item.isSepara())
			item=mMensajes.get(mMensajes.size()-2);
		return item.getId_item();
	}
	
	/*ELIMINA EL ITEM DEL BOTON*/
	public void deleteLastItemButton(){
		// This reads the last entry, so the list must be non-empty; only a separator is removed.
		Item item=mMensajes.get(mMensajes.size()-1);
		if(item.isSepara())
			mMensajes.remove(mMensajes.size()-1);
	}
	/*AÑADE LOS ITEMS DE UN FEED A LA LISTA DE ITEMS*/
	public int addFeedElements(Feed feed){	
		//FEED
		setmCateroria(feed.getmCateroria());		 
		setmTitle(feed.getmTitle());
		setmLink(feed.getmLink());
		setmDescription(feed.getmDescription());
		setmLanguage(feed.getmLanguage());
		setmLastBuildDate(feed.getmLastBuildDate());
		setmCopyright(feed.getmCopyright());
		//ITEMS
		int nElements=0;
		//Eliminamos primero el ultimo elemento si tiene el flag de boton
		deleteLastItemButton();
		// This is the size once the separator is gone, which is also the index of the first
		// appended item. For example, 3 items plus a separator merged with 2 new items returns 3
		// and leaves 5 entries. Incoming items, a separator included, are added as they are.
		nElements=mMensajes.size();
		//Añadimos elementos
		for(int x=0;x<feed.getLista().size();x++){
			mMensajes.add(feed.get(x));
		}		
		return nElements;		
	}
	
	public void setmCateroria(String mCateroria) {
		this.mCateroria = mCateroria;
	}
	public String getmCateroria() {
		return mCateroria;
	}
	public List<Item> getmMensajes() {
		return mMensajes;
	}
	public void setmMensajes(List<Item> mMensajes) {
		this.mMensajes = mMensajes;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmLink() {
		return mLink;
	}
	public void setmLink(String mLink) {
		this.mLink = mLink;
	}
	public String getmDescription() {
		return mDescription;
	}
	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	public String getmLanguage() {
		return mLanguage;
	}
	public void setmLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}
	public String getmLastBuildDate() {
		return mLastBuildDate;
	}
	public void setmLastBuildDate(String mLastBuildDate) {
		this.mLastBuildDate = mLastBuildDate;
	}
	public String getmCopyright() {
		return mCopyright;
	}
	public void setmCopyright(String mCopyright) {
		this.mCopyright = mCopyright;
	}
		
	@Override
	public int describeContents() {		
		// A Feed holds no file descriptors, so CONTENTS_FILE_DESCRIPTOR is not set.
		return 0;
	}
	public int getMtotalElements() {
		return mTotalElements;
	}
	public void setMtotalElements(int mtotalElements) {
		mTotalElements = mtotalElements;
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		public Feed createFromParcel(Parcel in) {
			return new Feed(in);
		}

		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		// The write order here must match the read order in readFromParcel field by field.
		dest.writeList(mMensajes);		
		dest.writeString(mCateroria);
		dest.writeString(mTitle);
		dest.writeString(mLink);
		dest.writeString(mDescription);
		dest.writeString(mLanguage);
		dest.writeString(mLastBuildDate);
		dest.writeString(mCopyright);	
		dest.writeInt(mTotalElements);
	}

	private void readFromParcel(Parcel in) {
		mMensajes = in.readArrayList(Item.class.getClassLoader());
        mCateroria=in.readString();
        mTitle=in.readString();
        mLink=in.readString();
        mDescription=in.readString();
        mLanguage=in.readString();
        mLastBuildDate=in.readString();
        mCopyright=in.readString();
        mTotalElements=in.readInt();
	}	
}
