package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The reason for visit section (narrative).
 */
public class ReasonForVisitSection extends NarrativeTextSection {
}
