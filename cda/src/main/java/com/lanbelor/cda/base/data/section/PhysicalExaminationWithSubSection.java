package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.base.SectionWithSubSection;

/**
 * The physical examination section with the organ sections as sub-sections.
 */
public class PhysicalExaminationWithSubSection extends SectionWithSubSection<Section> {

	public PhysicalExaminationWithSubSection() {
		super("29545-1", "Physical findings");
	}
}
