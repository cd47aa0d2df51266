/*
 * Runs a plain PDQ status check under a caller-supplied id. doExecute only delegates, so the input
 * goes to PDQ as given, without the birthdate and PID reduction the AOK executors apply.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;

public class LocalPatientStatusExecutor extends PdqStatusExecutor {
	public LocalPatientStatusExecutor(String id) {
		super(id);
	}

	@Override
	protected void doExecute(Object input, HashMap<String, String> properties, AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		super.doExecute(input, properties, onFinishedCallback);
	}
}
