/*
 * Section of CodedResult entries built with the same code and title as CodedResultsSection, so
 * only the class tells the two apart.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The diagnostic results section.
 */
public class DiagnosticResultsSection extends EntrySection<CodedResult> {

	public DiagnosticResultsSection() {
		super("30954-2", "Relevant diagnostic tests and/or laboratory data");
	}
}
