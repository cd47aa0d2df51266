/*
 * Section of IntravenousFluid entries, created by handing EntrySection a fixed code and the title
 * Intravenous fluids administered.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.IntravenousFluid;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The intravenous fluids administered section.
 */
public class IntravenousFluidsAdministeredSection extends EntrySection<IntravenousFluid> {

	public IntravenousFluidsAdministeredSection() {
		super("57072-1", "Intravenous fluids administered");
	}
}
