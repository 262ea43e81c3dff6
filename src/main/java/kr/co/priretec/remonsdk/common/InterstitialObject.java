/*
 * A serializable bean carrying what an interstitial ad needs: a link and telephone number, a
 * background color, an SDK log string, the ad HTML, an install key and package name, an ad number,
 * a size code and auto-close settings. The String fields start as null, and values are stored as
 * given with no checks. Its serialVersionUID is fixed, so changing the set of fields can stop
 * older serialized forms from being read back.
 */
package kr.co.priretec.remonsdk.common;

import java.io.Serializable;

public class InterstitialObject implements Serializable {
	
	private static final long	serialVersionUID	= 9156752266322693022L;

	private String				link				= null;
	private String				tel					= null;
	private String				bgcolor				= null;
	private String				sdkLog				= null;
	private String				adHtml				= null;
	private String				installAppKey		= null;
	private String				installAppPkgName	= null;
	private String				adNum				= null;
	private String				sizeCode			= null;

	private boolean				autoClose			= false;
	/**
	 * Defaults to 10 while autoClose defaults to false. This class does not define the unit.
	 */
	private int					autoCloseTime		= 10;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public String getSdkLog() {
		return sdkLog;
	}

	public void setSdkLog(String sdkLog) {
		this.sdkLog = sdkLog;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public int getAutoCloseTime() {
		return autoCloseTime;
	}

	public void setAutoCloseTime(int autoCloseTime) {
		this.autoCloseTime = autoCloseTime;
	}
	
	
	public String getAdHtml() {
		return adHtml;
	}

	public void setAdHtml(String adHtml) {
		this.adHtml = adHtml;
	}
	

	public String getInstallAppKey() {
		return installAppKey;
	}

	public void setInstallAppKey(String installAppKey) {
		this.installAppKey = installAppKey;
	}

	public String getInstallAppPkgName() {
		return installAppPkgName;
	}

	public void setInstallAppPkgName(String installAppPkgName) {
		this.installAppPkgName = installAppPkgName;
	}
	
	public String getAdNum() {
		return adNum;
	}

	public void setAdNum(String adNum) {
		this.adNum = adNum;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}
	
	/**
	 * Static, so it returns the class-wide serialization constant rather than a value for each
	 * object.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
