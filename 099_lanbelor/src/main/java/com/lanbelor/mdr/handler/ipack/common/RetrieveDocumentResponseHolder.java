/*
 * Pairs a document's content stream with its MIME type. The holder neither reads nor closes the
 * stream; that is left to the code that consumes it.
 */
package com.lanbelor.mdr.handler.ipack.common;

import java.io.InputStream;

public class RetrieveDocumentResponseHolder {
	private InputStream documentStream = null;
	private String mimeType = null;
	
	public RetrieveDocumentResponseHolder(InputStream documentStream, String mimeType){
		this.documentStream = documentStream;
		this.mimeType = mimeType;
	}

	public InputStream getDocumentStream() {
		return documentStream;
	}

	public String getMimeType() {
		return mimeType;
	}

}
