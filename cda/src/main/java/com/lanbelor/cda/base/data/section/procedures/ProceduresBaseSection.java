/*
 * Abstract base that fixes the entry type to Procedure; subclasses pass a LOINC code and display,
 * while the no-argument constructor leaves the section code null.
 */
package com.lanbelor.cda.base.data.section.procedures;

import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * A section of procedure entries.
 */
public abstract class ProceduresBaseSection extends EntrySection<Procedure> {

	protected ProceduresBaseSection() {
	}

	protected ProceduresBaseSection(String loincCode, String display) {
		super(loincCode, display);
	}
}
