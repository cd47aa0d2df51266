/*
 * Builds a target XML properties file that holds exactly the keys of a pattern file, each with its
 * value taken from a source file. The constructor does all the work in one pass. main repeats it
 * for a fixed list of language codes, reading each language's own source file and the same pattern
 * file each time.
 */
package com.lanbelor.gwt.language;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * map languages.
 */
public class LanguageMapper {

	public LanguageMapper( String sourceProperties, String patternProperties, String targetProperties ) throws Exception {
		Properties psource = new Properties();
		psource.loadFromXML( new FileInputStream( sourceProperties ) );

		Properties ppattern = new Properties();
		ppattern.loadFromXML( new FileInputStream( patternProperties ) );

		Properties ptarget = new Properties();

		String key, value;
		// Only pattern keys are copied; a key absent from the source is reported on standard
		// output and left out of the target rather than stored empty.
		for ( Enumeration<?> e = ppattern.keys(); e.hasMoreElements(); ) {
			key = ( String ) e.nextElement();
			value = ( String ) psource.get( key );

			if ( value == null ) {
				System.out.println( "Key " + key + " value null!" );
			}
			else {
				ptarget.put( key, value );
			}
		}

		File f = new File( targetProperties );
		// Creates any missing target directories first, since FileOutputStream cannot create them.
		f.getParentFile().mkdirs();

		// The stream is closed once the target has been written.
		FileOutputStream out = new FileOutputStream( f );
		try {
			ptarget.storeToXML( out, null );
		}
		finally {
			out.close();
		}
	}

	public static void main( String[] args ) throws Exception {
		String languages[] = { "ar", "cs", "da", "ee", "el", "en", "es", "fr", "it", "lt", "nl", "sk", "sl", "sv", "tr" };

		for ( int i = 0; i < languages.length; i++ ) {
			String language = languages[i];
			System.out.println( language );

			String source = "E:\\development\\java\\head\\SpiritEhrPortal\\src\\language\\application\\" + language
			        + "\\EllaLin.xml";

			String pattern = "E:\\development\\java\\head\\SpiritGwtLogin\\src\\language\\application\\de\\SpiritLogin.xml";

			String target = "E:\\development\\java\\head\\SpiritGwtLogin\\src\\language\\application\\" + language + "\\"
			        + "SpiritLogin.xml";

			new LanguageMapper( source, pattern, target );
		}

		System.out.println( "ready" );
	}
}
