package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * Media data given in the document: its media type and base64 encoded content.
 */
public class Multimedia implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mediaType;
	private String encodedContent;

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getEncodedContent() {
		return encodedContent;
	}

	public void setEncodedContent(String encodedContent) {
		this.encodedContent = encodedContent;
	}
}
