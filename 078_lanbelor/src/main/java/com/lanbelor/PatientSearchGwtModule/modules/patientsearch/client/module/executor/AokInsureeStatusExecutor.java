/*
 * Runs the AOK patient status check unchanged, but under the fixed id AokInsureeStatusExecutor
 * instead of a caller-supplied one.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

public class AokInsureeStatusExecutor extends AokPatientStatusExecutor {

	public AokInsureeStatusExecutor() {
		super("AokInsureeStatusExecutor");
	}

}
