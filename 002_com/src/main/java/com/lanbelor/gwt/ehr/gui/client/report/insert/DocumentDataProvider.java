package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Implementers of this interface can provide document metadata.
 */
public interface DocumentDataProvider
{
	/**
	 * DocumentUpload passes null here right after each upload form submit.
	 */
	public void setDocumentDataProvider(DocumentDataProvider documentDataProvider);
	/**
	 * Return Document metadata.
	 * 
	 * @return
	 */
	public DocumentClientDto getDocumentMetadata();
	
	/**
	 * Check if all the mandatory fields oF Document metadata have values entered by the user.
	 * 
	 * @return
	 */
	public boolean isDocumentMetadataComplete();
}
