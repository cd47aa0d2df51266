/*
 * Turns the loaded language configuration into one [label, code] row per language element under
 * the first languages element, in document order. The no-argument form passes null as the
 * application name, and loading falls back to language/language.xml when no application file is
 * found.
 */
package com.lanbelor.gwt.language.server;

import com.lanbelor.configuration.abstrac.ValueProvider;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Provides a list of languages by reading the language information from the filesystem.
 *
 */
public class LanguageProvider extends ValueProvider {
	
	@Override
	public String[][] getLabeledMultiValues() {
		return getLabeledMultiValues(null);
	}


	/**
	 * 
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[][] getLabeledMultiValues(String parameter) {
		Document xml;
		try {
			xml = new LanguageLoaderServiceImpl().loadLanguageConfiguration(parameter);
		} catch (IOException e) {
			e.printStackTrace();
			// Each failure yields an array of length one holding an empty row, so callers never
			// see a zero-length result.
			return new String[][] { {} };
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return new String[][] { {} };
		} catch (SAXException e) {
			e.printStackTrace();
			return new String[][] { {} };
		}
		NodeList language = ((Element) xml.getDocumentElement().getElementsByTagName("languages").item(0)).getElementsByTagName("language");
		
		String[][] languages = new String[language.getLength()][2];

		for (int i = 0; i < language.getLength(); i++) {

			// Column 0 takes the value attribute as the label and column 1 the code.
			languages[i][0] = ((Element) language.item(i)).getAttribute("value");
			languages[i][1] = ((Element) language.item(i)).getAttribute("code");

		}
		return languages;
	}

}
