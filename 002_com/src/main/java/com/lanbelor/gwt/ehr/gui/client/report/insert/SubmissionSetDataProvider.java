package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

/**
 * If a class implements this interface, it can provide SubmissionSet metadata for a DocumentInsert.
 */
public interface SubmissionSetDataProvider {
	
	/**
	 * Passes in a source provider. Implementations may copy that provider's metadata into their
	 * own fields.
	 */
	public void setSubmissionSetDataProvider(SubmissionSetDataProvider provider);
	
	public SubmissionSetClientDto getSubmissionSetMetadata();
	
	public boolean isSubmissionSetMetadataComplete();
	
	public void setDocumentMetadataTitle(String title);
	
	public void setDocumentMetadataDescription(String description);
}
