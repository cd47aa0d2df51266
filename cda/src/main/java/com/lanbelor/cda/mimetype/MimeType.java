package com.lanbelor.cda.mimetype;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The MIME types of the content that CDA documents carry (nonXMLBody, observation media) and the
 * file extensions they are stored under.
 */
public class MimeType
{
	private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();

	static
	{
		EXTENSIONS.put("application/pdf", "pdf");
		EXTENSIONS.put("application/xml", "xml");
		EXTENSIONS.put("application/dicom", "dcm");
		EXTENSIONS.put("application/msword", "doc");
		EXTENSIONS.put("application/rtf", "rtf");
		EXTENSIONS.put("text/plain", "txt");
		EXTENSIONS.put("text/html", "html");
		EXTENSIONS.put("text/xml", "xml");
		EXTENSIONS.put("text/rtf", "rtf");
		EXTENSIONS.put("image/jpeg", "jpg");
		EXTENSIONS.put("image/png", "png");
		EXTENSIONS.put("image/gif", "gif");
		EXTENSIONS.put("image/tiff", "tif");
		EXTENSIONS.put("image/bmp", "bmp");
		EXTENSIONS.put("audio/mpeg", "mp3");
		EXTENSIONS.put("video/mpeg", "mpg");
		EXTENSIONS.put("video/mp4", "mp4");
	}

	private MimeType()
	{
	}

	/**
	 * @param strMimeType a MIME type, e.g. "application/pdf" (parameters such as "; charset=UTF-8" are ignored)
	 * @return the file extension without the dot, e.g. "pdf"; an empty string for an unknown or missing type
	 */
	public static String getFileExtensionForMimeType(String strMimeType)
	{
		if (strMimeType == null)
		{
			return "";
		}
		String strType = strMimeType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		String strExtension = EXTENSIONS.get(strType);
		return strExtension == null ? "" : strExtension;
	}
}
