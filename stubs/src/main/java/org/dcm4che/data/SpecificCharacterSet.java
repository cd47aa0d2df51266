/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set of a data set's text values (Specific Character Set, 0008,0005): the default
 * repertoire, ISO_IR 100/101/144/148 (ISO 8859) or ISO_IR 192 (UTF-8).
 */
public class SpecificCharacterSet {

	final Charset charset;

	SpecificCharacterSet(String code) {
		charset = charset(code);
	}

	private static Charset charset(String code) {
		if (code == null) {
			return StandardCharsets.ISO_8859_1;
		}
		switch (code.trim()) {
			case "ISO_IR 192": return StandardCharsets.UTF_8;
			case "ISO_IR 101": return Charset.forName("ISO-8859-2");
			case "ISO_IR 144": return Charset.forName("ISO-8859-5");
			case "ISO_IR 148": return Charset.forName("ISO-8859-9");
			default: return StandardCharsets.ISO_8859_1;
		}
	}
}
