package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

import java.util.ArrayList;

/**
 * The care plan (plan of care) section: planned encounters, observations, medications, immunizations, procedures and patient education.
 */
public class CarePlanSection extends NarrativeTextSection {

	private ArrayList<Entry> entryList = new ArrayList<>();

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}
}
