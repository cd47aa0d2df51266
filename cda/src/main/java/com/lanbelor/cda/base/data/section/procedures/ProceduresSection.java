/*
 * Procedure-entry section coded LOINC 47519-4, a code two narrative-only sections also use.
 */
package com.lanbelor.cda.base.data.section.procedures;

/**
 * The procedures section.
 */
public class ProceduresSection extends ProceduresBaseSection {

	public ProceduresSection() {
		super("47519-4", "History of procedures");
	}
}
