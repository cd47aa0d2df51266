package com.lanbelor.cda.base.data.section.base;

/**
 * A section whose content is its narrative text only.
 */
public abstract class NarrativeTextSection extends Section {

	protected NarrativeTextSection() {
	}

	protected NarrativeTextSection(String loincCode, String display) {
		super(loincCode, display);
	}
}
