package com.dranelin.lighthouse;

/***
** Abstract interface to communiate between parent view and HScrollView
*/
public interface OnPageChangeListener {
	/***
	** Position changed 
	*/
	void onPageChange(HScrollView sender);
	
	/***
	** Page count changed
	*/
	void onPageCountChange(HScrollView sender);
}
