/*
 * Section of Problem entries, built by passing EntrySection a fixed code and the title Problem
 * list.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Problem;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The active problems section.
 */
public class ActiveProblemsSection extends EntrySection<Problem> {

	public ActiveProblemsSection() {
		super("11450-4", "Problem list");
	}
}
