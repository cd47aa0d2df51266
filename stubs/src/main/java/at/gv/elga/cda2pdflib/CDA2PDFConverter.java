/*
 * Stand-in for the ELGA CDA2PDF library (at.gv.elga.cda2pdflib, a CDA-to-PDF renderer that no
 * package registry serves): only the members the project's code calls. It renders no PDF: it
 * answers null, the library's answer for a document it can't render, on which callers fall back to
 * their HTML rendering.
 */
package at.gv.elga.cda2pdflib;

import at.gv.elga.cda2pdflib.addon.CDA2PDFBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Renders CDA documents to PDF with the builder's options.
 */
public class CDA2PDFConverter {

	private final CDA2PDFBuilder builder;

	public CDA2PDFConverter(CDA2PDFBuilder builder) {
		this.builder = builder;
	}

	/**
	 * @return the PDF, null when the document is not rendered (always, in this stand-in)
	 */
	public ByteArrayOutputStream xmlToPdfPerXsl(InputStream cda) {
		return null;
	}
}
