package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.section.base.Section;

import java.util.ArrayList;

/**
 * The coded social history section.
 */
public class CodedSocialHistorySection extends Section {

	private ArrayList<CodedSocialHistory> entryList = new ArrayList<>();

	public ArrayList<CodedSocialHistory> getEntryList() {
		return entryList;
	}
}
