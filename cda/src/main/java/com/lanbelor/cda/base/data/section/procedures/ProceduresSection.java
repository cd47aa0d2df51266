package com.lanbelor.cda.base.data.section.procedures;

import com.lanbelor.cda.base.data.entry.Procedure;

/**
 * The procedures section.
 */
public class ProceduresSection extends ProceduresBaseSection {
}
