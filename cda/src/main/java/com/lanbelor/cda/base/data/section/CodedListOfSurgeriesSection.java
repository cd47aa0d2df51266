/*
 * Section that keeps surgeries as CodedResult entries, built with a fixed code and the title
 * History of procedures.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded list of surgeries section.
 */
public class CodedListOfSurgeriesSection extends EntrySection<CodedResult> {

	public CodedListOfSurgeriesSection() {
		super("47519-4", "History of procedures");
	}
}
