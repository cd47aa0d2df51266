/*
 * Section of Allergy entries whose constructor gives EntrySection a fixed code and the allergies
 * title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The allergies and intolerances section.
 */
public class AllergiesSection extends EntrySection<Allergy> {

	public AllergiesSection() {
		super("48765-2", "Allergies, adverse reactions, alerts");
	}
}
