package com.lanbelor.xds.metadata;

import java.io.File;

/**
 * A document to submit or to put on media: its content (a file), its document entry metadata and
 * the id of its ExtrinsicObject in the submission.
 */
public interface SourceDocumentItem
{
	public File getDocument();

	public DocumentMetadata getMetadata();

	public String getDocumentID();

	public void setDocumentID(String documentID);
}
