package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The coded vital signs section (vital signs organizers).
 */
public class CodedVitalSignsSection extends Section {

	private ArrayList<ObservationOrganizer> entryList = new ArrayList<>();

	public ArrayList<ObservationOrganizer> getEntryList() {
		return entryList;
	}
}
