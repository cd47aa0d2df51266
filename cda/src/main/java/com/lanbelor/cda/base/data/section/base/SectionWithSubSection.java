package com.lanbelor.cda.base.data.section.base;

import java.util.ArrayList;

/**
 * A section whose content is a list of sub-sections (for example the organ sections of a physical examination).
 */
public abstract class SectionWithSubSection<S extends Section> extends Section {

	private ArrayList<S> subSectionList = new ArrayList<>();

	protected SectionWithSubSection() {
	}

	protected SectionWithSubSection(String loincCode, String display) {
		super(loincCode, display);
	}

	public ArrayList<S> getSubSectionList() {
		return subSectionList;
	}
}
