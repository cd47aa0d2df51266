/*
 * Creates the patient-consent status executor under the id PatientConsentStatusExecutor and
 * attaches a navigation action to it. A single executor is held in a static field, so getExecutor
 * and setExecutor share it across all creator instances. Each created executor comes with a
 * handler on the client event bus that answers PatientConsentStateChangedEvent by firing
 * UpdatePatientStatusFlagsEvent.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.executor;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorActionNavigation;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreatorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorId;
import com.lanbelor.gwt.module.intercommunication.client.events.consent.PatientConsentStateChangedEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.consent.PatientConsentStateChangedEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.UpdatePatientStatusFlagsEvent;

import java.util.HashMap;

public class PatientConsentStatusExecutorCreator extends ModuleStatusExecutorCreatorBase<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>
{
	/**
	 * Static, so every creator instance reads and writes the same executor. It stays null until
	 * setExecutor is called.
	 */
	protected static PatientConsentStatusExecutor executor = null;
	
	
	public PatientConsentStatusExecutorCreator()
	{
		super(ModuleStatusExecutorId.PatientConsentStatusExecutor.name());
	}

	@Override
	protected PatientConsentStatusExecutor getExecutor()
	{
		return executor;
	}
	
	protected void setExecutor(ModuleStatusExecutor<Object, HashMap<String, Boolean>> executor) 
	{
		// The cast throws ClassCastException when the executor passed in is not a
		// PatientConsentStatusExecutor.
		PatientConsentStatusExecutorCreator.executor = (PatientConsentStatusExecutor)executor;
	}

	@Override
	public PatientConsentStatusExecutor createExecutor()
	{
		// A new executor is built on every call. Storing it in the static field is left to
		// setExecutor.
		PatientConsentStatusExecutor executor = new PatientConsentStatusExecutor(id);
		executor.registerAction(new ModuleStatusExecutorActionNavigation());
		
		
		// refresh the patient status flags whenever the consent state changes
		clientFactory.getEventBus().addHandler(PatientConsentStateChangedEvent.TYPE, new PatientConsentStateChangedEventHandler()
		{
			public void onPatientConsentStateChanged(PatientConsentStateChangedEvent event)
			{
				clientFactory.getLogger().debug(id + "onPatientConsentStateChanged");
				
				clientFactory.getEventBus().fireEvent(new UpdatePatientStatusFlagsEvent());
			}
		});
		
		
		return executor;
	}
}
