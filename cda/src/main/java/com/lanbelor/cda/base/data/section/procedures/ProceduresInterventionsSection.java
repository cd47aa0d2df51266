package com.lanbelor.cda.base.data.section.procedures;

/**
 * The procedures interventions section (procedure entries).
 */
public class ProceduresInterventionsSection extends ProceduresBaseSection {

	public ProceduresInterventionsSection() {
		super("29554-3", "Procedure");
	}
}
