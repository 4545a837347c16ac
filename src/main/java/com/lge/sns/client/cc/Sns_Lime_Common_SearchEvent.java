package com.lge.sns.client.cc;

import android.text.Editable;

/**
 * 서치 기능 처리를 위한 인터페이스
 * 
 *
 */
public interface Sns_Lime_Common_SearchEvent {
	/**
	 * The current search field text is passed to both callbacks, while onSearchStop carries none.
	 */
	void onRefresh(Editable rSearchText);
	void onSearchRequest(Editable rSearchText);
	void onSearchStop();
}
