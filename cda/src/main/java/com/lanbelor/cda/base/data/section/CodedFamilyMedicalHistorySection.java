package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded family medical history section (family history organizers).
 */
public class CodedFamilyMedicalHistorySection extends EntrySection<Entry> {
}
