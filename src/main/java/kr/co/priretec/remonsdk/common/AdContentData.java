/*
 * Carries the data for one ad: its result code and reason, and whether it is a text ad with a
 * title and detail. It also holds the image and floating image URLs and sizes, a background color,
 * a link URL or telephone link, raw HTML, an install package and key, an ad number and a size
 * code. It is a plain mutable bean: each getter returns the field as stored, with no copy and no
 * check. The String fields and both Points start as null, and the two flags start as false.
 */
package kr.co.priretec.remonsdk.common;

import android.graphics.Point;

public class AdContentData
{
	private boolean textAd = false;
	/**
	 * This flag is kept apart from linkAdTel, so setting one does not change the other.
	 */
	private boolean telLink = false;
	private String title = null;
	private String detail = null;
	private String resultCode = null;
	private String reason = null;
	private String imageAdUrl = null;
	private String floatingAdUrl = null;
	/**
	 * The Point given to the setter is stored by reference, so later changes to that Point show
	 * through here.
	 */
	private Point imageAdSize;
	/**
	 * This is stored by reference, like imageAdSize, and starts as null until the setter is
	 * called.
	 */
	private Point floatingAdSize;
	private String backgroundColor = null;
	private String linkAdUrl = null;
	private String linkAdTel = null;
	private String html = null;
	private String installPkgName = null;
	private String installAppKey = null;
	private String adNum = null;
	private String sizeCode = null;
	
	public boolean isTextAd()
	{
		return textAd;
	}
	public void setTextAd(boolean isTextAd)
	{
		this.textAd = isTextAd;
	}
	public boolean isTelLink()
	{
		return telLink;
	}
	public void setTelLink(boolean isTelLink)
	{
		this.telLink = isTelLink;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getDetail()
	{
		return detail;
	}
	public void setDetail(String detail)
	{
		this.detail = detail;
	}
	public String getLinkAdTel()
	{
		return linkAdTel;
	}
	public void setLinkAdTel(String linkAdTel)
	{
		this.linkAdTel = linkAdTel;
	}
	public String getImageAdURL()
	{
		return imageAdUrl;
	}
	public void setImageAdURL(String imageAdURL)
	{
		this.imageAdUrl = imageAdURL;
	}
	public String getLinkAdURL()
	{
		return linkAdUrl;
	}
	public void setLinkAdURL(String linkAdURL)
	{
		this.linkAdUrl = linkAdURL;
	}
	
	public Point getImageAdSize()
	{
		return imageAdSize;
	}
	public void setImageAdSize(Point imageAdSize)
	{
		this.imageAdSize = imageAdSize;
	}
	public String getBackgroundColor()
	{
		return backgroundColor;
	}
	public void setBackgroundColor(String color)
	{
		this.backgroundColor = color;
	}
	
	public String getResultCode()
	{
		return resultCode;
	}
	public void setResultCode(String resultCode)
	{
		this.resultCode = resultCode;
	}
	public String getReason()
	{
		return reason;
	}
	public void setReason(String reason)
	{
		this.reason = reason;
	}
	public String getFloatingAdUrl()
	{
		return floatingAdUrl;
	}
	public void setFloatingAdUrl(String floatingAdUrl)
	{
		this.floatingAdUrl = floatingAdUrl;
	}
	public Point getFloatingAdSize()
	{
		return floatingAdSize;
	}
	public void setFloatingAdSize(Point floatingAdSize)
	{
		this.floatingAdSize = floatingAdSize;
	}
	public String getHtml()
	{
		return html;
	}
	public void setHtml(String html)
	{
		this.html = html;
	}
	public String getInstallPkgName()
	{
		return installPkgName;
	}
	public void setInstallPkgName(String installPkgName)
	{
		this.installPkgName = installPkgName;
	}
	public String getInstallAppKey()
	{
		return installAppKey;
	}
	public void setInstallAppKey(String installAppKey)
	{
		this.installAppKey = installAppKey;
	}
	/**
	 * The accessor names spell it Adnum while the field is adNum.
	 */
	public String getAdnum()
	{
		return adNum;
	}
	public void setAdnum(String adnum)
	{
		this.adNum = adnum;
	}
	public String getSizeCode()
	{
		return sizeCode;
	}
	public void setSizeCode(String sizeCode)
	{
		this.sizeCode = sizeCode;
	}

}
