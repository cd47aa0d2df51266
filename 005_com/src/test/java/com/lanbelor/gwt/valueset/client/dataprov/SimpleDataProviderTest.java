/*
 * Checks the in-memory provider's filter and selection through its listeners: the loading listener
 * records the keys reported in each filter run and the count passed when the run completes, and
 * the selection listener records each reported display text with its external flag.
 */
package com.lanbelor.gwt.valueset.client.dataprov;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The in-memory provider: a filter lists the entries holding the text in their text or key, the
 * selected entry first; a selection by key tells the selection listeners.
 */
class SimpleDataProviderTest {

	@Test
	void filterListsMatchesSelectedFirstAndSelectionIsReported() {
		SimpleDataProvider dp = new SimpleDataProvider("test");
		dp.add(new KeyTextPairItem("k1", "Laboratory report"));
		dp.add(new KeyTextPairItem("k2", "Imaging study"));
		dp.add(new KeyTextPairItem("lab3", "Other"));
		List<String> listed = new ArrayList<String>();
		int[] counted = new int[1];
		dp.addLoadingListener(new DataProviderLoadingListener<KeyTextPairItem>() {
			// Clearing here at each filter start leaves only the latest run's keys for the next
			// assertion.
			public Map<String, String> filterStart(String regex, Map<String, String> attrFilter) { listed.clear(); return null; }
			public Map<String, String> loadingStart(String regex, Map<String, String> attrFilter) { return null; }
			public boolean loadingCompleted(boolean isTruncated) { return false; }
			public boolean filterCompleted(int amountLoaded) { counted[0] = amountLoaded; return false; }
			public void nextValueLoaded(KeyTextPairItem loaded, String key, String text) { listed.add(key); }
			public void failed(Throwable t) {}
			public void changeLanguage() {}
		});
		List<String> selections = new ArrayList<String>();
		dp.addSelectionListener(new DataProviderSelectionListenerSimple() {
			public void selectionChanged(SimpleDataProvider p, KeyTextPairItem newSelected, KeyTextPairItem oldSelected, String newDisplay, boolean changedExternal) {
				selections.add(newDisplay + "/" + changedExternal);
			}
		});

		// Upper-case "LAB" must match "Laboratory report" by its text and "lab3" by its key, while
		// "k2" matches neither and is left out.
		dp.filter("LAB", null);
		assertEquals(List.of("k1", "lab3"), listed);

		dp.setSelected("k2");
		assertEquals(List.of("Imaging study/true"), selections);
		dp.filter("lab", null);
		// The selected "k2" is listed first even though it does not match "lab".
		assertEquals(List.of("k2", "k1", "lab3"), listed);
		// The count is 2, the matches alone, although three keys were listed.
		assertEquals(2, counted[0]);
		// ".*" lists the same three keys in the same order, so the selected entry still comes
		// first and is not listed twice.
		dp.filter(".*", null);
		assertEquals(List.of("k2", "k1", "lab3"), listed);
	}
}
