/*
 * Section of CancerDiagnosis entries, created by passing EntrySection a fixed code and a pathology
 * final diagnosis title.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CancerDiagnosis;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The cancer diagnosis section.
 */
public class CancerDiagnosisSection extends EntrySection<CancerDiagnosis> {

	public CancerDiagnosisSection() {
		super("22637-3", "Pathology report final diagnosis");
	}
}
