package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects the character encoding of a text stream (XML, HTML) from its byte order mark, its XML
 * declaration or its HTML meta charset, else gives the default encoding. The stream must support
 * mark/reset: it is reset to its start after detection, so it can be read as a whole again.
 */
public class StreamEncodingDetector
{
	/** How much of the stream's start is looked at. */
	private static final int PEEK = 4096;

	private static final Pattern DECLARED = Pattern.compile("(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)", Pattern.CASE_INSENSITIVE);

	private final String encoding;

	public StreamEncodingDetector(InputStream in, String strDefaultEncoding) throws IOException
	{
		in.mark(PEEK);
		byte[] head = in.readNBytes(PEEK);
		in.reset();
		encoding = detect(head, strDefaultEncoding);
	}

	private static String detect(byte[] head, String strDefaultEncoding)
	{
		if (head.length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
			return "UTF-8";
		if (head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
			return "UTF-16BE";
		if (head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
			return "UTF-16LE";
		Matcher declared = DECLARED.matcher(new String(head, StandardCharsets.ISO_8859_1));
		return declared.find() ? declared.group(1) : strDefaultEncoding;
	}

	/**
	 * @return the detected encoding, or the default encoding where the stream declares none
	 */
	public String getEncoding()
	{
		return encoding;
	}
}
