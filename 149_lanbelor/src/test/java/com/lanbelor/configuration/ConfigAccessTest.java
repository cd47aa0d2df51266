/*
 * Checks that Configuration reads typed values from a small XML document by node path and key.
 * Each test parses XML with XmlReader and builds a Configuration named "App" with no organisation
 * or user DN. The assertions cover several behaviours: strings are trimmed, numbers and booleans
 * are converted, an or-linked relation affects a checkbox, and lists and date ranges are read.
 * They also cover errors for removed or missing keys, and lookup when node trees share names.
 */
package com.lanbelor.configuration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.xml.reader.XmlReader;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Typed reads of configuration values by node path and key.
 */
class ConfigAccessTest {

	/**
	 * Entry uid 2 is flagged isRemoved, and the Linked checkbox carries a relation to Chooser;
	 * both are used by the tests below.
	 */
	private static final String XML = "<configuration>"
			+ "<configurationNode name='Client'>"
			+ " <configurationNode name='Language'>"
			+ "  <entry name='Language' uid='1'>"
			+ "   <textField key='Default Language' value=' de '/>"
			+ "   <textField key='Timeout' value='30'/>"
			+ "   <checkBox key='Chooser' value='true'/>"
			+ "   <checkBox key='Linked' value='false'><relation from='Client/Language' key='Chooser' type='checkBox' link='or' invers='false'/></checkBox>"
			+ "   <list key='Languages'><item value='de'/><item value='en'/></list>"
			+ "   <dateRange key='Valid' value='2024-02-01' value2='2024-12-31'/>"
			+ "  </entry>"
			+ "  <entry name='Removed' uid='2' isRemoved='true'><textField key='Old' value='x'/></entry>"
			+ " </configurationNode>"
			+ "</configurationNode>"
			+ "</configuration>";

	@Test
	void typedValuesAreReadByPathAndKey() throws Exception {
		Configuration config = new Configuration("App", null, null, new XmlReader().read(XML));
		String[] path = { "Client", "Language" };
		// The stored value is ' de ', so the expected "de" shows that string reads trim.
		assertEquals("de", config.getStringValue(path, "Default Language"));
		assertEquals(30, config.getIntValue(path, "Timeout"));
		assertEquals(30L, config.getLongValue(path, "Timeout"));
		assertTrue(config.getBooleanValue(path, "Chooser"));
		// Linked stores false, but its relation has link 'or' with Chooser, which is true, so the
		// read is expected to give true.
		assertTrue(config.getBooleanValue(path, "Linked"), "false or-linked with the related true checkbox");
		assertArrayEquals(new String[] { "de", "en" }, config.getStringMultiValue(path, "Languages"));
		Calendar[] valid = config.getDateRangeValue(path, "Valid");
		// Calendar months are zero-based, so FEBRUARY matches the month 02 of '2024-02-01'.
		assertEquals(Calendar.FEBRUARY, valid[0].get(Calendar.MONTH));
		assertEquals(2024, valid[1].get(Calendar.YEAR));
	}

	@Test
	void missingOrRemovedKeysAreReported() throws Exception {
		Configuration config = new Configuration("App", null, null, new XmlReader().read(XML));
		// Old exists only in the removed entry, so reading it must fail as if the key were absent.
		assertThrows(ConfigurationException.class, () -> config.getStringValue(new String[] { "Client", "Language" }, "Old"));
		assertThrows(ConfigurationException.class, () -> config.getStringValue(new String[] { "Server" }, "Timeout"));
		assertFalse(config.getConfigEntriesContainingConfigElementWithKey(new String[] { "Client", "Language" }, "Timeout").length == 0);
	}

	@Test
	void aKeyIsFoundUnderALaterNodeOfTheSameName() throws Exception {
		String node = "<configurationNode name='Server'><configurationNode name='Http'><configurationNode name='Port'><entry name='Port' uid='%s'>"
				+ "<textField key='%s' value='8080'/></entry></configurationNode></configurationNode></configurationNode>";
		// Two Server/Http/Port trees are built: the first holds key Other and the second holds
		// Number, so the lookup must go on past the first tree.
		Configuration config = new Configuration("App", null, null, new XmlReader().read("<configuration>" + node.formatted("1", "Other") + node.formatted("2", "Number")
				+ "</configuration>"));
		assertEquals(8080, config.getIntValue(new String[] { "Server", "Http", "Port" }, "Number"));
	}
}
