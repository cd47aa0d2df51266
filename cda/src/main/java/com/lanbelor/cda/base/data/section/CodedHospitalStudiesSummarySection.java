/*
 * Section of CodedResult entries for hospital studies; the constructor passes EntrySection a fixed
 * code and a discharge studies title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded hospital studies summary section.
 */
public class CodedHospitalStudiesSummarySection extends EntrySection<CodedResult> {

	public CodedHospitalStudiesSummarySection() {
		super("11493-4", "Hospital discharge studies summary");
	}
}
