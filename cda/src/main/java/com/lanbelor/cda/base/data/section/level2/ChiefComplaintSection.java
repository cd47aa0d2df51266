package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The chief complaint section (narrative).
 */
public class ChiefComplaintSection extends NarrativeTextSection {
}
