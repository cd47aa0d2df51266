package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

/**
 * 
 * This Listener will be notified, if a file is removed from the file collection in {@link ConsultationDetails}
 */
public interface ConsultationFileListener
{
	/**
	 * Called when a file has been removed.
	 */
	public void onRemove();
}
