/*
 * Stand-in for the TIFF reader provider of JAI Image I/O (com.sun.media.imageioimpl, not on Maven
 * Central): only the members the project's code calls, handing on to the JDK's own TIFF reader.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Provides TIFF image readers.
 */
public class TIFFImageReaderSpi {

	/**
	 * A new reader of TIFF images (all pages).
	 */
	public ImageReader createReaderInstance() throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
		if (!readers.hasNext()) {
			throw new IOException("no TIFF image reader");
		}
		return readers.next();
	}
}
