package com.lanbelor.cda.base.data.entry;

/**
 * A coded result entry: the result observations (as an organizer) or the procedure they come from.
 */
public class CodedResult extends ObservationOrganizer {

	private Procedure procedure;

	public Procedure getProcedure() {
		return procedure;
	}

	public void setProcedure(Procedure procedure) {
		this.procedure = procedure;
	}
}
