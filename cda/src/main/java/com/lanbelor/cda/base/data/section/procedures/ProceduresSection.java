package com.lanbelor.cda.base.data.section.procedures;

import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The procedures section.
 */
public class ProceduresSection extends Section {

	private ArrayList<Procedure> entryList = new ArrayList<>();

	public ArrayList<Procedure> getEntryList() {
		return entryList;
	}
}
