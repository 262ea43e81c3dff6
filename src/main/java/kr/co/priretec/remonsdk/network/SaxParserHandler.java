/*
 * Collects ad entries from an XML reply as SAX callbacks arrive. startElement clears the text
 * buffer and starts a new AdContentData when an item opens, and characters appends text to that
 * buffer. endElement copies the buffered text into the matching field of the open item, and when
 * the item itself closes it adds the item to the list. The buffer and the current item are shared
 * across callbacks, so field elements are expected inside an item. getData and Description read
 * the finished list.
 */
package kr.co.priretec.remonsdk.network;

import android.graphics.Point;

import java.util.ArrayList;

import kr.co.priretec.remonsdk.common.AdContentData;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxParserHandler extends DefaultHandler
{
	private final String logTag = SaxParserHandler.class.getSimpleName();    

	/**
	 * Holds the text of the element being read. It stays null until a characters callback supplies
	 * some, so an empty element leaves it null.
	 */
	private String elementValue = null;
	/**
	 * True only between an element's start and its end; text between tags, such as indentation
	 * after a closing tag, is ignored while it is false.
	 */
	private boolean readingText = false;
	private ArrayList<AdContentData> data = new ArrayList<AdContentData>();
	/**
	 * The item being filled; it is null outside an item element.
	 */
	private AdContentData currentItem = null;    

	// getter
    public ArrayList<AdContentData> getData()
    {
		// Returns the live list rather than a copy, so items added by later parsing with this
		// handler appear in it too.
		return this.data;
	}
    
	public String Description ( )
	{
		// Builds a multi-line summary of every parsed entry, and returns an empty string when
		// nothing was parsed.
		String temp = new String ();

		for (AdContentData data : this.data)
		{
            temp += "\nresultCode : " + data.getResultCode();
            temp += "\nreason : " + data.getReason();
            temp += "\nImage URL : " + data.getImageAdURL();
            Point size = data.getImageAdSize();
            temp += "\nImage Size : " + String.valueOf(size.x) + " " + String.valueOf(size.y);
            Point expandSize = data.getFloatingAdSize();
            // The floating size may be unset, so "null" is printed instead of reading x and y.
            temp += "\nexpand Image Size : " + (expandSize == null ? "null" : String.valueOf(expandSize.x) + " " + String.valueOf(expandSize.y));
            temp += "\nlink URL : " + data.getLinkAdURL();
            temp += "\nbackgroundColor : " + data.getBackgroundColor();
            temp += "\npkgname : " + data.getInstallPkgName();
            temp += "\nappkey : " + data.getInstallAppKey();
            temp += "\nadnum : " + data.getAdnum();
            temp += "\nadhtml : " + data.getHtml();
		}

		return temp;
	}

	// Parser 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // Marks that the following characters callbacks belong to this element, whose text
        // starts empty, so an empty element does not inherit an earlier element's text.
        readingText = true;
        elementValue = null;
        // The item tag is matched case-sensitively here, while endElement ignores case. SAX fills
        // localName only when the parser is namespace aware.
        if ( localName.equals( AdXmlTag.ITEM_TAG) )
        {
        	currentItem = new AdContentData();
        }
	}    
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        readingText = false;

		Log.getInstance().d(logTag, "localName : " + localName);
		Log.getInstance().d(logTag, "elementValue : " + elementValue);
		Log.getInstance().d(logTag, "--------------------------------------" );

        // Each branch copies the element's text into currentItem. For example, <link>abc</link>
        // inside an item sets its link URL to "abc", and an empty <link/> sets it to null.
        if (localName.equalsIgnoreCase( AdXmlTag.BACKGROUND_IMAGE_TAG ) )
        {
			Log.getInstance().i(logTag, "bimg : " + elementValue);
			currentItem.setImageAdURL(elementValue);
        }
        else if (localName.equalsIgnoreCase( AdXmlTag.BACKGROUND_COLOR_TAG) )
        {
			Log.getInstance().i(logTag, "bgcolor : " + elementValue);
			currentItem.setBackgroundColor(elementValue);
        }
        else if (localName.equalsIgnoreCase( AdXmlTag.SIZE_TAG) )
        {        	
			Log.getInstance().i(logTag, "size : " + elementValue);
			currentItem.setImageAdSize( RemonUtil.convertStringToSize ( elementValue ) );
        } 
        else if (localName.equalsIgnoreCase( AdXmlTag.EXPAND_IMG_TAG ))
        {
            Log.getInstance().i(logTag, "expandimg : " + elementValue);
            // For the two expand tags only, an empty element is skipped, which leaves the item's
            // existing floating value untouched.
            if ( elementValue != null )
            {
            	currentItem.setFloatingAdUrl( elementValue );
            }
        }
        else if (localName.equalsIgnoreCase( AdXmlTag.EXPAND_SIZE_TAG ) )
        {
        	Log.getInstance().i(logTag, "expandsize : " + elementValue);
			if ( elementValue != null )
			{
   	            currentItem.setFloatingAdSize( RemonUtil.convertStringToSize ( elementValue ) );
			}
        }	         
        else if (localName.equalsIgnoreCase( AdXmlTag.LINK_TAG) )
        {
			Log.getInstance().i(logTag, "link : " + elementValue);
			currentItem.setLinkAdURL(elementValue);
        } 
		else if (localName.equalsIgnoreCase( AdXmlTag.RESULTCODE_TAG) )
		{
			Log.getInstance().i(logTag, "resultcode : " + elementValue);
			currentItem.setResultCode(elementValue);
		}
        else if (localName.equalsIgnoreCase( AdXmlTag.REASON_TAG) )
        {
			Log.getInstance().i(logTag, "reason : " + elementValue);
			currentItem.setReason(elementValue);
        } 
        else if (localName.equalsIgnoreCase( AdXmlTag.HTML_TAG) )
        {
			Log.getInstance().d(logTag, "adhtml : " + elementValue);
			currentItem.setHtml(elementValue);
        } 
        else if (localName.equalsIgnoreCase( AdXmlTag.PACKAGE_TAG) )
        {
			Log.getInstance().i(logTag, "pkgname : " + elementValue);
			currentItem.setInstallPkgName(elementValue);
        }
        else if (localName.equalsIgnoreCase( AdXmlTag.APPKEY_TAG) )
        {
			Log.getInstance().i(logTag, "appkey : " + elementValue);
			currentItem.setInstallAppKey(elementValue);
        }        
        else if (localName.equalsIgnoreCase( AdXmlTag.ADNUM_TAG) )
        {
			Log.getInstance().i(logTag, "adnum : " + elementValue);
			currentItem.setAdnum(elementValue);
        } 
        else if (localName.equalsIgnoreCase( AdXmlTag.SIZECODE_TAG) )
        {
        	Log.getInstance().i(logTag, "sizecode : " + elementValue);
			currentItem.setSizeCode(elementValue);
        } 
        else if (localName.equalsIgnoreCase( AdXmlTag.ITEM_TAG) )
        {
        	// Adds the finished item and clears currentItem, so the next item is built from
        	// scratch in startElement.
        	data.add(currentItem);
			currentItem = null;
        }		
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // A parser may split text across several calls, so each chunk is appended.
        if (readingText)
        {
            String chunk = new String(ch, start, length);
            // For example, text "12" delivered as "1" and then "2" goes from null to "1" to "12".
            elementValue = (elementValue == null) ? chunk : elementValue + chunk;
        }     	        
    }	
}
