package kr.co.priretec.remonsdk;

import kr.co.priretec.remonsdk.common.AdConstant;

/**
 * Callbacks are public fields. Any of them may be left null.
 */
public class AdListener {
	/**
	 * 광고가 로드되는 동안 실행되는 리스너입니다.
	 */
	public OnAdWillLoadListener OnAdWillLoadListener = null;	
	
	public interface OnAdWillLoadListener {
		void OnAdWillLoad();
	}
	
	/**
	 * 광고가 성공적으로 로드된 후 실행되는 리스너입니다.
	 */
	public OnAdLoadedListener OnAdLoadedListener = null;
	
	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}
	
	/**
	 * 광고가 닫혔을 때 실행되는 리스너입니다.
	 */
	public OnAdClosedListener OnAdClosedListener = null;
	
	public interface OnAdClosedListener {
		void OnAdClosed();
	}
	
	/**
	 * 광고가 클릭된 후에 실행되는 리스너입니다.
	 */
	public OnAdClickedListener OnAdClickedListener = null;
	
	public interface OnAdClickedListener {
		void OnClickedAd();
	}
	
	/**
	 * 광고가 정상적으로 처리되지못했을 때 에러 타입을 반환하는 리스너입니다.
	 */
	public OnAdFailedListener OnAdFailedListener = null;
	
	public interface OnAdFailedListener {
		void OnAdFailed(AdConstant.ADErrorCode errorCode, String errorMsg);
	}	
}
