package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.section.base.Section;

/**
 * The payers section.
 */
public class PayersSection extends Section {
}
