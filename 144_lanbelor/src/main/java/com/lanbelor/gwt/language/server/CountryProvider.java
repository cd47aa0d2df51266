/*
 * Turns the loaded language configuration into one [label, code] row per country listed under the
 * first countries element. The no-argument form passes null as the application name. If that
 * application's file is not found, loadLanguageConfiguration falls back to language/language.xml.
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
 * Provides a list of countries by reading the country information from the filesystem.
 *
 */
public class CountryProvider extends ValueProvider {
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
			// Each load or parse failure returns an array of length one holding an empty row, not
			// an empty array.
			return new String[][] { {} };
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return new String[][] { {} };
		} catch (SAXException e) {
			e.printStackTrace();
			return new String[][] { {} };
		}
		// Only the first countries element decides which codes appear and in what order.
		NodeList country = ((Element) xml.getDocumentElement().getElementsByTagName("countries").item(0)).getElementsByTagName("country");

		String[][] countries = new String[country.getLength()][2];

		NodeList nl = xml.getDocumentElement().getElementsByTagName("country");

		for (int i = 0; i < country.getLength(); i++) {

			for (int j = 0; j < nl.getLength(); j++) {

				// Every country element in the document, including the listed one itself, is
				// compared by code, so each row gets at least one match; a later match overwrites
				// an earlier one.
				if (((Element) nl.item(j)).getAttribute("code").equals(((Element) country.item(i)).getAttribute("code"))) {

					countries[i][0] = ((Element) nl.item(j)).getAttribute("value");
					countries[i][1] = ((Element) nl.item(j)).getAttribute("code");
				}

			}

		}
		return countries;
	}

}
