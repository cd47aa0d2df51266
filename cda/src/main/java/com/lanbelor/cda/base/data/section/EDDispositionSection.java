/*
 * Section of EncounterDisposition entries, created by passing EntrySection a fixed code and the
 * title ED disposition.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.EncounterDisposition;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The ED disposition section.
 */
public class EDDispositionSection extends EntrySection<EncounterDisposition> {

	public EDDispositionSection() {
		super("11302-7", "ED disposition");
	}
}
