package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The acuity assessment section (observations).
 */
public class AcuityAssessmentSection extends Section {

	private ArrayList<Observation> entryList = new ArrayList<>();

	public ArrayList<Observation> getEntryList() {
		return entryList;
	}
}
