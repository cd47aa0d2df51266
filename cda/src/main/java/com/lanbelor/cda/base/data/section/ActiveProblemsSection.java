package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The active problems section.
 */
public class ActiveProblemsSection extends Section {

	private ArrayList<Problem> entryList = new ArrayList<>();

	public ArrayList<Problem> getEntryList() {
		return entryList;
	}
}
