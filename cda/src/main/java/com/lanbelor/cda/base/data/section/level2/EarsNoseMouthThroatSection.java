package com.lanbelor.cda.base.data.section.level2;

import com.lanbelor.cda.base.data.section.base.NarrativeTextSection;

/**
 * The ears nose mouth throat section (narrative).
 */
public class EarsNoseMouthThroatSection extends NarrativeTextSection {

	public EarsNoseMouthThroatSection() {
		super("11393-6", "Ears, nose, mouth and throat");
	}
}
