/*
 * Runs the AOK patient status check unchanged, but under the fixed id GenParticipantStatusExecutor
 * instead of a caller-supplied id.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

public class GenParticipantStatusExecutor extends AokPatientStatusExecutor {

	public GenParticipantStatusExecutor() {
		super("GenParticipantStatusExecutor");
	}

}
