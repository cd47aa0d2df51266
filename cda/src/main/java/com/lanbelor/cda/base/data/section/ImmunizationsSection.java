/*
 * Section of Immunization entries; the constructor passes EntrySection a fixed code and the
 * immunization history title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Immunization;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The immunizations section.
 */
public class ImmunizationsSection extends EntrySection<Immunization> {

	public ImmunizationsSection() {
		super("11369-6", "History of immunization");
	}
}
