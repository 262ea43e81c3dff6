package kr.co.priretec.remonsdk.util;

import kr.co.priretec.remonsdk.AdListener;
import kr.co.priretec.remonsdk.common.AdConstant;

/**
 * Holds the current ad state and fires the matching listener callback on every change. Only
 * AdWillLoaded, AdLoaded, AdStop and AdError have callbacks.
 */
public class AdStateUtil {
	private AdConstant.ADState state = AdConstant.ADState.AdReady;
	private String tag = null;
	private AdListener listener = null;
	
	public void setSDKLog(String tag) {
		this.tag = tag;
	}
	
	public void setAdListener(AdListener l) {
		this.listener = l; //리스너 이벤트 처리핸들러 등록
	}
	
	public AdConstant.ADState getState() {
		return state;
	}
	
	public void setState(AdConstant.ADState s) {
		setState(s, null);
	}
	
	/**
	 * A callback fires on every call, even if the state is unchanged, so setting AdLoaded twice
	 * notifies twice.
	 */
	public void setState(AdConstant.ADState s, AdConstant.ADErrorCode code) {
		state = s; // 상태값 기록
		
		if(state == AdConstant.ADState.AdWillLoaded) {
			if(listener != null && listener.OnAdWillLoadListener != null) listener.OnAdWillLoadListener.OnAdWillLoad(); // 광고 시작 전 이벤트
		}
		
		if(state == AdConstant.ADState.AdLoaded) {
			if(listener != null && listener.OnAdLoadedListener != null) listener.OnAdLoadedListener.OnAdLoaded(); // 광고 정상적으로 호출되었을때 이벤트
		}
		
		if(state == AdConstant.ADState.AdStop) {
			if(listener != null && listener.OnAdClosedListener != null) listener.OnAdClosedListener.OnAdClosed(); // 광고 종료시 이벤트
		}
		
		if(state == AdConstant.ADState.AdError) {
			// For an error, pass a code; with null the listener gets a null code and its text.
			if(listener != null && listener.OnAdFailedListener != null) listener.OnAdFailedListener.OnAdFailed(code, RemonUtil.AdErrorCodeToString(code)); // 광고 동작 중 에러가 났을때 이벤트
		}
		
		// 상태값 로그 출력
		if(code != null) {
			logMessage(state + "\nmessage : " + RemonUtil.AdErrorCodeToString(code));
		} else { // 에러 코드가 없다면 일반 상태값 표시만 해준다.(이 아래조건을 빠져 나가지 않으려면 에러시 에러코드를 꼭 넣어주어야 같이 표시 됨)
			logMessage("" + state);
		}
	}
	
	/**
	 * Records the state and reports the caller's message instead of the mapped text. It fires only
	 * the failure callback and writes no log.
	 */
	public void setState(AdConstant.ADState s, AdConstant.ADErrorCode code, String message) {
		state = s; // 상태값 기록
		
		if(state == AdConstant.ADState.AdError && listener != null && listener.OnAdFailedListener != null) {
			listener.OnAdFailedListener.OnAdFailed(code, message); // 광고 동작 중 에러가 났을때 이벤트
		}
	}
	
	/**
	 * Logging happens only after setSDKLog gave a non-null tag; errors go to error level,
	 * everything else to verbose.
	 */
	private void logMessage(String str) {
		if(tag != null) {
			if(state == AdConstant.ADState.AdError) {
				android.util.Log.e(tag, str);
			} else {
				android.util.Log.v(tag, str);
			}
		}
	}
}
