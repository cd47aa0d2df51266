package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The allergies and intolerances section.
 */
public class AllergiesSection extends Section {

	private ArrayList<Allergy> entryList = new ArrayList<>();

	public ArrayList<Allergy> getEntryList() {
		return entryList;
	}
}
