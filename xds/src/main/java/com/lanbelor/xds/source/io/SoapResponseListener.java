package com.lanbelor.xds.source.io;

import com.lanbelor.xds.metadata.SourceDocumentItem;

import org.w3c.dom.Document;

/**
 * Told how a submission to a repository ended.
 */
public interface SoapResponseListener
{
	/**
	 * The repository could not be reached.
	 */
	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items);

	/**
	 * The repository answered with an error (a SOAP fault or a RegistryResponse that is no success).
	 */
	public void onSoapErrorResponse(Exception ex, String response);

	/**
	 * The repository accepted the submission.
	 */
	public void onSoapSuccessResponse(String response);
}
