package com.lanbelor.cdr.transformation.engines.fhir.util;

import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

/**
 * Turns attachment bytes into text according to two sets of mime type patterns.
 */
public class Attachment2PlainText
{
	


	public String convert(byte[] data, String mimeType, Set<String> mimeTypesForStringL, Set<String> mimeTypesForTikaL, STL log ) throws Exception
	{
		
		try {
			
			log.debug("Attachment2PlainText.convert mimeType:"+mimeType+":");
			String text = "";
			
			// The string set is checked first, so a type that matches both sets is decoded as
			// UTF-8, not parsed by Tika.
			if(_containsMime(mimeType, mimeTypesForStringL)==true) {	// check for TEXT mime-types
				text = new String(data,"UTF-8");
			} else if(_containsMime(mimeType, mimeTypesForTikaL)==true) {	// check for Tika to text mime-types
				text = _convert( data, log );
			}
			
			// If neither set matches, an empty text is passed on. Any failure is logged and null
			// is returned.
			return JSONObject.valueToString(text);
			
		}
		catch(Exception e)
		{
			log.warn("Can't convert Attachment to Plain Text !", e);
		}
		
		return null;		
	}
	
	
	
	
	/**
	 * checks whether the mime type matches one of the given patterns
	 * @param mimeType
	 * @param mimeLL
	 * @return
	 */
	private boolean _containsMime(String mimeType, Set<String> mimeLL)
	{
		for (String string : mimeLL)
		{
			// Entries are regular expressions matched against the whole mime type, so "text/.*"
			// matches "text/plain". A null mime type throws.
			if(mimeType.matches(string))
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * extracts the plain text with Tika
	 * @param data
	 * @param log
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 * @throws TikaException
	 */
	private String _convert(    byte[] data, STL log    ) throws IOException, SAXException, TikaException
	{
		double start = System.currentTimeMillis();
		
		Tika tika = new Tika();
		// -1 removes Tika's limit on extracted text length, so large documents are not truncated.
		tika.setMaxStringLength(-1);
		InputStream stream = new ByteArrayInputStream(data);
		String s = tika.parseToString(stream);
		
		log.debug("Attachment2PlainText: parsed in "+(System.currentTimeMillis()-start)+" ms.");
		
	    return s;
	}
}
