package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The immunizations section.
 */
public class ImmunizationsSection extends Section {

	private ArrayList<Immunization> entryList = new ArrayList<>();

	public ArrayList<Immunization> getEntryList() {
		return entryList;
	}
}
