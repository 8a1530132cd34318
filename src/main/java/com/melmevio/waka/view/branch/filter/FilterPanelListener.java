/*
 * Callbacks a filter panel reports on open, close, reset and confirm.
 */
package com.melmevio.waka.view.branch.filter;

public interface FilterPanelListener {

	public void onOpen();
	
	public void onClose();
	
	public void onReset();

	public void onConfirm();
	
}
