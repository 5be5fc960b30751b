/*
 * Turns SAX events for a channel/item feed into a Feed of Item objects. startElement clears the
 * text buffer and opens a Feed at <channel> or an Item at <item>, and characters collects text.
 * endElement sends the trimmed text to the feed when outside an item or to the current item when
 * inside one, and adds the item at </item>. With a language filter, only items in that language
 * are kept; without one, the latest <active> value decides.
 */
package com.welverel.xml;

import android.util.Log;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	private Feed mFeed;
    private StringBuffer sb = null;
    private Item item = null;
    boolean cStarted = false;
    boolean iStarted = false;
    private String TAG="XMLHandler";
    /**
     * Attribute values of the latest <i_link>, read by position: 0 is the id, 1 the title, 2 the
     * display time.
     */
    private String[] i_linkAtt;
    private XMLReader xmlr;
    /**
     * Starts at 1 and is changed only by <active>. It is not reset per item, so an item with no
     * <active> uses the value left by an earlier one. In filter mode it also becomes each item's
     * id.
     */
    private int saveItem=1;
    private String idioma;
    
    public XMLHandler(XMLReader xmlr,String idioma) {
		super();
		this.xmlr = xmlr;
		this.idioma=idioma;
	}

	/**
	 * Because warning and error only print, parsing continues past recoverable problems; fatal
	 * errors still throw from DefaultHandler.fatalError.
	 */
	public void warning(SAXParseException e) {

		System.err.println("warning: " + e.getMessage());

	}

	public void error(SAXParseException e) {
		System.err.println("error: " + e.getMessage());
	}

	public void startDocument() throws SAXException {
		Log.i(TAG, "startDocument");
	}

	public void endDocument() throws SAXException {

		Log.i(TAG, "endDocument");

	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		Log.i(TAG, "startElement" + "::LocalName:" + localName);
		// Reset at every start tag, so an element's value is only the text that follows its own
		// opening tag.
		sb = new StringBuffer("");

		if (localName.equals("item")) {
			iStarted = true;
			item = new Item();
		} else if (localName.equals("channel")) {
			cStarted = true;
			mFeed = new Feed();
		}else if (localName.equals("i_link")) {
			i_linkAtt=mapAtt(atts);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.i(TAG, "endElement" + "::LocalName:" + localName + ",Value:"+ sb.toString().trim());

		// Channel fields are read only outside an item, so an item's <title> does not overwrite
		// the feed title.
		if (cStarted == true && iStarted == false) {

			if (localName.equals("title")) {
				mFeed.setmTitle(sb.toString().trim());

			} else if (localName.equals("link")) {
				mFeed.setmLink(sb.toString().trim());

			} else if (localName.equals("description")) {
				mFeed.setmDescription(sb.toString().trim());

			}else if (localName.equals("language") || localName.equals("languaje")) {
				mFeed.setmLanguage(sb.toString().trim());

			} else if (localName.equals("copyright")) {
				mFeed.setmCopyright(sb.toString().trim());

			} else if (localName.equals("lastBuildDate")) {
				mFeed.setmLastBuildDate(sb.toString().trim());

			} else if (localName.equals("category")) {
				mFeed.setmCateroria(sb.toString().trim());
			}else if (localName.equals("total")) {
				try{
					// A missing or non-numeric <total> stores 0 instead of failing.
					mFeed.setMtotalElements(Integer.parseInt(sb.toString().trim()));
				}catch (Exception e) {
					mFeed.setMtotalElements(0);
				}
			}
		}

		if (iStarted) {

			if (localName.equals("item")) {
				// The item is added at </item>, after all its children, so an <active> anywhere
				// inside it already applies. Channel fields after it go to the feed again.
				iStarted = false;
				if(idioma==null){ 
					if(saveItem==1){
						Log.i(TAG, "Vamos a guardar:"+ item.getId_item());
						mFeed.add(item);
					}			
				}else{
					// Filter mode ignores saveItem. With idioma "es", an item whose id_item text
					// is "ES" is kept and one with "en" is dropped.
					if(idioma.equalsIgnoreCase(item.getIdioma())){
						Log.i(TAG, "Vamos a guardar:"+ item.getIdioma());
						mFeed.add(item);
					}					
				}										
			}

			if (localName.equals("title")) {
				item.setTitle(sb.toString().trim());

			} else if (localName.equals("id_item")) {
				if(idioma==null){
					try{
						item.setId_item(Integer.parseInt(sb.toString().trim()));
					}catch (Exception e) {
						// Without a filter, an id_item that does not parse as an integer becomes
						// 1.
						item.setId_item(1);
					}					
				}else{
						// With a language filter, id_item carries the item's language
						item.setIdioma(sb.toString().trim());
						item.setId_item(saveItem);					
				}


			} else if (localName.equals("subtitle")) {
				item.setSubtitle(sb.toString().trim());

			} else if (localName.equals("pubDate")) {
				Log.i(TAG, "pubDate"+sb.toString().trim());
				item.setDate_rss(sb.toString().trim(), "en");
			} else if (localName.equals("encoded")
					|| localName.equals("content:encoded")) {
				// With namespace awareness, the local name of content:encoded is "encoded"; the
				// text of each occurrence is passed to addContenido.
				item.addContenido(sb.toString().trim());

			} else if (localName.equals("type")) {
				item.setType(sb.toString().trim());

			} else if (localName.equals("ip_link")) {
				item.setIp_link(new Image("1", "", sb.toString().trim()));

			} else if (localName.equals("v_link")) {
				item.setV_link(sb.toString().trim());

			} else if (localName.equals("vs_link")) {
				item.setVs_link(sb.toString().trim());

			} else if (localName.equals("phone")) {
				item.setPhone(sb.toString().trim());

			} else if (localName.equals("i_link")) {
				Log.d(TAG,"Dentro del localName::i_link");
				// When attributes are missing, the index access throws; the exception is caught
				// and id falls back to "1" and title to "".
				String id="1";
				try {
					if(i_linkAtt[0]!=null){
						id =i_linkAtt[0].trim();
					}else{
						id ="1";
					}
				} catch (Exception e) {
					id="1";
				}
				String title="";
				try {
					if(i_linkAtt[1]!=null){
						title =i_linkAtt[1].trim();
					}else{
						title ="";
					}
				} catch (Exception e) {
					title="";
				}
				
				// Only "publicidad" items get a display time (default 5) and an attempt to save
				// the image locally. If the download returns null, the remote URL is kept with the
				// parsed time; any exception, including a non-numeric time, keeps the URL with
				// time 5.
				if(item.getType().trim().equalsIgnoreCase("publicidad")){
					int time=5;
					try{
						if(i_linkAtt[2]!=null){
							time =Integer.parseInt(i_linkAtt[2].trim());
						}else{
							time =5;
						}
						 ImageLoaderObject ilo= kapitalUtil.getBitmapFromUrlAndSaveFile(
								 kapitalUtil.getDir(xmlr.getCx(), xmlr.getFolderName()),
								 sb.toString().trim(),-1);
						 Log.d(TAG, "ImageLoaderObject:"+ilo);
						 if(ilo!=null){
							 item.addI_link(new Image(id,title,ilo,time));							 
						 }else{
							 item.addI_link(new Image(id,title,sb.toString().trim(),time));
						 }
						
					}catch (Exception e) {
						time=5;
						e.printStackTrace();
						 item.addI_link(new Image(id,title,sb.toString().trim(),time));
					}
				}else{
					item.addI_link(new Image(id,title,sb.toString().trim()));
				}

			} else if (localName.equals("active")) {
				// A non-numeric <active> throws NumberFormatException out of endElement.
				saveItem=Integer.valueOf(sb.toString().trim());
			} 

			// Clearing here keeps text that follows a child's end tag from being joined to that
			// child's value before the next start tag.
			sb = new StringBuffer("");
		}
	}

	public void characters(char[] ch, int start, int length) {
		String theString = new String(ch, start, length);
		sb.append(theString);
	}

	
	/**
	 * Only attribute values are returned, in the parser's attribute order; the names are only
	 * logged. With no attributes the array is empty.
	 */
	public String[] mapAtt(Attributes atts) {
		int length = atts.getLength();
		String values[] = new String[length];
		for (int i = 0; i < length; i++) {
			String name = atts.getLocalName(i);
			String value = atts.getValue(i);
			Log.d(TAG+"::mapAtt()", name+"="+value);
			values[i]=value;
		}
		return values;
	}
	
	public void setmFeed(Feed mFeed) {
		this.mFeed = mFeed;
	}

	public Feed getmFeed() {
		return mFeed;
	}
}
