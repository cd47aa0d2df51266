/*
 * Builds a country from a GWT XML element: its code and value attributes plus a Language for every
 * language element beneath it. Each language code is resolved against all language elements under
 * the country's parent. The details therefore come from whichever element with that code appears
 * first in document order.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;

/**
 * Country with its languages.
 */
public class Country {

	public String code = null ;

	private String value = null ;

	private Language[] languages = null ;

	/**
	 *
	 * @param element Country
     */
	public Country( Element element ) {
		code = element.getAttribute( "code" ) ;
		value = element.getAttribute( "value" ) ;

		NodeList nl = element.getElementsByTagName( "language" ) ;

		// The array has one slot per nested language element; a slot stays null when no element
		// under the parent carries that code.
		languages = new Language[nl.getLength()] ;

		for( int i = 0; i < languages.length; i++ ) {
			Element language = ( Element ) nl.item( i ) ;
			String lc = language.getAttribute( "code" ) ;

			Language l = getLanguage( ( Element ) element.getParentNode(), lc ) ;
			if( l != null )
				languages[i] = l ;
		}

	}

	public String getCode() {
		return code;
    }

	public String getValue() {
		return value;
    }

	public Language[] getLanguages() {
		return languages;
    }

	private Language getLanguage( Element e, String code ) {

		NodeList nl = e.getElementsByTagName( "language" ) ;

		for( int i = 0; i < nl.getLength(); i++ ) {
			String lc = ( ( Element ) nl.item( i ) ).getAttribute( "code" ) ;
			String value = ( ( Element ) nl.item( i ) ).getAttribute( "value" ) ;

			if( value != null ) {
				if( lc.equals( code ) ) {
					Element languageElement = ( Element ) nl.item( i ) ;

					return new Language( languageElement.getAttribute( "code" ), languageElement.getAttribute( "value" ), languageElement.getAttribute( "direction" ) );
                }
            }
        }

		return null ;
    }

}
