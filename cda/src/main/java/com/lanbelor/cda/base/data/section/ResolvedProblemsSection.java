/*
 * Entry section for Problem entries, coded LOINC 11348-0 "History of past illness" through the
 * inherited coded constructor.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The resolved problems section.
 */
public class ResolvedProblemsSection extends EntrySection<Problem> {

	public ResolvedProblemsSection() {
		super("11348-0", "History of past illness");
	}
}
