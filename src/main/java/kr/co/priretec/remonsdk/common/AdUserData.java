/*
 * A serializable holder for the client id, the terms-consent flag (true by default) and optional
 * AdInfo, all of which AdURL.getParam reads. The fields are public, so they can also be set
 * directly.
 */
package kr.co.priretec.remonsdk.common;

import java.io.Serializable;

public class AdUserData implements Serializable {
	private static final long			serialVersionUID						= 1L;
	public String						cId										= null;
	public boolean						isTerms									= true;
	public AdInfo						adInfo									= null;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public boolean isTerms() {
		return isTerms;
	}

	public void setTerms(boolean isTerms) {
		this.isTerms = isTerms;
	}

	
	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

}
