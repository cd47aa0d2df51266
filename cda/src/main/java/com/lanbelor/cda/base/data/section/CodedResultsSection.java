package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded results section: result organizers, result observations and the procedures they come from.
 */
public class CodedResultsSection extends EntrySection<CodedResult> {

	public CodedResultsSection() {
		super("30954-2", "Relevant diagnostic tests and/or laboratory data");
	}
}
