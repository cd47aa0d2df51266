/*
 * Section of CodedSocialHistory entries; its constructor hands EntrySection a fixed code and the
 * title Social history.
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.CodedSocialHistory;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded social history section.
 */
public class CodedSocialHistorySection extends EntrySection<CodedSocialHistory> {

	public CodedSocialHistorySection() {
		super("29762-2", "Social history");
	}
}
