package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The coded results section (result organizers and observations).
 */
public class CodedResultsSection extends Section {

	private ArrayList<Entry> entryList = new ArrayList<>();

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}
}
