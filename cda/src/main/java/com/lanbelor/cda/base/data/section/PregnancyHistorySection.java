/*
 * Entry section for Pregnancy entries, coded LOINC 10162-6 "History of pregnancies"; entries are
 * added to the inherited entry list.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Pregnancy;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The pregnancy history section.
 */
public class PregnancyHistorySection extends EntrySection<Pregnancy> {

	public PregnancyHistorySection() {
		super("10162-6", "History of pregnancies");
	}
}
