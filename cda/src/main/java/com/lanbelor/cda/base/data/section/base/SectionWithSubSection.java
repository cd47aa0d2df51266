package com.lanbelor.cda.base.data.section.base;

import java.util.ArrayList;

/**
 * A section whose content is a list of sub-sections (for example the organ sections of a physical examination).
 */
public abstract class SectionWithSubSection extends Section {

	private ArrayList<Section> subSectionList = new ArrayList<>();

	public ArrayList<Section> getSubSectionList() {
		return subSectionList;
	}
}
