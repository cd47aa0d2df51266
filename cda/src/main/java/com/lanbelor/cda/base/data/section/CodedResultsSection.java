package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * The coded results section (result organizers and observations).
 */
public class CodedResultsSection extends EntrySection<Entry> {
}
