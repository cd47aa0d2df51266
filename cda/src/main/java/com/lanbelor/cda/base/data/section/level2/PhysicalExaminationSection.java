package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The physical examination section (narrative).
 */
public class PhysicalExaminationSection extends NarrativeTextSection {
}
