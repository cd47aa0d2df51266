package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded family medical history section (family history organizers).
 */
public class CodedFamilyMedicalHistorySection extends EntrySection<ObservationOrganizer> {

	public CodedFamilyMedicalHistorySection() {
		super("10157-6", "History of family member diseases");
	}
}
