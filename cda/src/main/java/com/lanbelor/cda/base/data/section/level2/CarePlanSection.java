package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

import java.util.ArrayList;

/**
 * The care plan (plan of care) section: planned encounters, observations, medications, immunizations, procedures and patient education.
 */
public class CarePlanSection extends NarrativeTextSection {

	private ArrayList<Entry> entryList = new ArrayList<>();

	public CarePlanSection() {
		super("18776-5", "Plan of treatment");
	}

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}
}
