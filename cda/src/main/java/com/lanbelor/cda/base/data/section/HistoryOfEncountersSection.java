package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Encounters;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The history of encounters section.
 */
public class HistoryOfEncountersSection extends Section {

	private ArrayList<Encounters> entryList = new ArrayList<>();

	public ArrayList<Encounters> getEntryList() {
		return entryList;
	}
}
