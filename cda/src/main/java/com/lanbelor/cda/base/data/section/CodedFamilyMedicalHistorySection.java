package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The coded family medical history section (family history organizers).
 */
public class CodedFamilyMedicalHistorySection extends Section {

	private ArrayList<Entry> entryList = new ArrayList<>();

	public ArrayList<Entry> getEntryList() {
		return entryList;
	}
}
