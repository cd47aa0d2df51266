package com.lanbelor.generalpurpose.utils.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A read-only DataSource over an input stream of a given content type (e.g. to parse a received
 * stream as a MIME multipart without reading it into memory first).
 */
public class InputDataSource implements DataSource {

	private final InputStream in;
	private final String contentType;

	public InputDataSource(InputStream in, String contentType) {
		this.in = in;
		this.contentType = contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return in;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("InputDataSource is read-only");
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}
}
