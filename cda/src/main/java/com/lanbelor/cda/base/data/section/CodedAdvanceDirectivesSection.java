/*
 * Section that keeps advance directives as Observation entries; the constructor passes
 * EntrySection a fixed code and a title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded advance directives section.
 */
public class CodedAdvanceDirectivesSection extends EntrySection<Observation> {

	public CodedAdvanceDirectivesSection() {
		super("42348-3", "Advance directives");
	}
}
