/*
 * Shows a patient's status flags and fills them from a container of status executors, run with the
 * current patient. Flags are registered into groups, and each group has one executor registered
 * under the group's id. updateStatus resets every flag and then runs the executors. The result
 * handler finds each group by executor id and sets each flag's status from the matching Boolean,
 * or from the flag's fallback when no result matches. Event-bus handlers rerun the update for the
 * stored patient and answer value requests: at once from the current flag statuses, or after the
 * running update has applied its results.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorContainer;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.executor.ModuleStatusExecutorInfo;
import com.lanbelor.gwt.executor.ModuleStatusExecutorStatus;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.UpdatePatientStatusFlagsEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.UpdatePatientStatusFlagsEventHandler;
import com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.resources.ResourcesPatientStatusInfo;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientStatusInfoPanel extends MaterialPanel {
	
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);	
	/**
	 * Shared by every panel instance; the constructor injects its styles before the style name is
	 * used.
	 */
	protected static ResourcesPatientStatusInfo resources = GWT.create(ResourcesPatientStatusInfo.class);
	
	/**
	 * Takes the patient as input; each executor yields a map from result id to Boolean, and a
	 * finished run delivers these maps keyed by the executor id given at registration, which is
	 * the group id.
	 */
	protected ModuleStatusExecutorContainer<Object, HashMap<String, Boolean>> patientStatusExecutorContainer = new ModuleStatusExecutorContainer();
	
	protected HashMap<String, PatientStatusFlag> patientStatusFlags = new HashMap<String, PatientStatusFlag>(0);
	//group id to (result id or executor id) to flag
	protected HashMap<String, HashMap<String, PatientStatusFlag>> patientStatusFlagGroup = new HashMap<String, HashMap<String, PatientStatusFlag>>(0);
	
	/**
	 * Last patient passed to updateStatus, reused when an update event arrives.
	 */
	protected EhrPatientClientDto patient = null;
	
	/**
	 * Value requests that arrived while executors were running, keyed by the requested id with one
	 * callback per id; the map is emptied after each run's results are applied.
	 */
	protected HashMap<String, AsyncCallback<Boolean>> getEventValueCallbacks = new HashMap<String, AsyncCallback<Boolean>>(0);
	
	
	public PatientStatusInfoPanel() {
		super();
		resources.gss().ensureInjected();
		
		addStyleName(resources.gss().panelPatientStatusFlags());
				
		clientFactory.getEventBus().addHandler(UpdatePatientStatusFlagsEvent.TYPE, new UpdatePatientStatusFlagsEventHandler() {		
			@Override
			public void onUpdatePatientStatusFlags(UpdatePatientStatusFlagsEvent event) {
				clientFactory.getLogger().debug("PatientStatusInfoPanel-onUpdatePatientStatusFlags");
				// Reruns for the stored patient and asks to abort any update in progress; with no
				// patient stored the flags are only cleared.
				updateStatus(patient, true);
			}
		});
		
		clientFactory.getEventBus().addHandler(GetPatientStatusFlagValueEvent.TYPE, new GetPatientStatusFlagValueEventHandler() {		
			@Override
			public void onGet(GetPatientStatusFlagValueEvent event) {
				clientFactory.getLogger().debug("PatientStatusInfoPanel-GetPatientStatusFlagValueEventHandler-onGet");
				handleGetPatientStatusFlagValueEvent(event);
			}
		});
	}
	
	/**
	 * Registers the flag and also adds it as a child widget; registerPatientStatusFlag alone
	 * tracks a flag without showing it.
	 */
	public void addPatientStatusFlag(PatientStatusFlag patientStatusFlagToAdd) {
		registerPatientStatusFlag(patientStatusFlagToAdd);
		
		add(patientStatusFlagToAdd);
	}
	
	/**
	 * The group key is the flag's group id, else its status flag id; if both are null the flag is
	 * not registered. Example: flags with group id "g" and result ids "a" and "b" give one
	 * executor "g" and a group map {a, b}.
	 */
	public void registerPatientStatusFlag(PatientStatusFlag patientStatusFlagToRegister) {
		String groupId = patientStatusFlagToRegister.getGroupId();
		if(groupId==null) {
			groupId = patientStatusFlagToRegister.getStatusFlagId();
		}
		
		clientFactory.getLogger().debug("Register PatientStatusFlag under GroupId: "+groupId);
		
		if(groupId!=null) {
			HashMap<String, PatientStatusFlag> foundGroup = patientStatusFlagGroup.get(groupId);
			
			// Only the first flag of a group registers an executor, so later flags' executors and
			// properties are not used.
			if(foundGroup==null) {
				foundGroup = new HashMap<String, PatientStatusFlag>(0);
				patientStatusFlagGroup.put(groupId, foundGroup);
								
				ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> executorToRegister = patientStatusFlagToRegister.getStatusExecutor();
				// Registering under the group id is what lets updateStatus match a result key back
				// to its group.
				patientStatusExecutorContainer.registerExecutor(new ModuleStatusExecutorInfo(groupId, executorToRegister), patientStatusFlagToRegister.getExecutorProperties());
			}
			
			//flags are registered by result id, falling back to the executor id
			String flagIdToUseToRegister = patientStatusFlagToRegister.getResultId();
			if(flagIdToUseToRegister==null) {
				flagIdToUseToRegister = patientStatusFlagToRegister.getStatusExecutor().getId();
			}
			
			// A second flag with the same key in the same group replaces the first one.
			foundGroup.put(flagIdToUseToRegister, patientStatusFlagToRegister);
		}
	}
	
	/**
	 * The container is aborted before the flags are reset; every registered flag is then cleared
	 * and given the new patient, which may be null.
	 */
	public void clearStatus(EhrPatientClientDto patient) {
		patientStatusExecutorContainer.abort();
						
		clientFactory.getLogger().debug("Setting Patient");
		if(patient!=null) {
			clientFactory.getLogger().debug("Name: "+patient.getGivenName() + " || " + patient.getFamilyName());
		} else {
			clientFactory.getLogger().debug("Null");
		}
		
		for(HashMap<String, PatientStatusFlag> currentGroup : patientStatusFlagGroup.values()) {
			for(PatientStatusFlag currentFlag : currentGroup.values()) {
				currentFlag.clearStatus();
				currentFlag.setPatient(patient);
			}
		}
	}
	
	public void updateStatus(final EhrPatientClientDto patient, boolean abortCurrentUpdate) {
		this.patient = patient;
		
		// Flags are reset before the null check, so a null patient leaves every flag cleared and
		// starts no run.
		clearStatus(patient);
		if(patient==null) {
			return;
		}
						
		// The handler receives one entry per executor, mapping its group id to that executor's
		// result map.
		patientStatusExecutorContainer.execute(patient, abortCurrentUpdate, new ActionHandler<HashMap<String, HashMap<String, Boolean>>>() {
			@Override
			public void onAction(HashMap<String, HashMap<String, Boolean>> actionObject) {
				clientFactory.getLogger().debug("onAction");
				//per executor result
				for(Map.Entry<String, HashMap<String, Boolean>> currentExecutorResult : actionObject.entrySet()) {
					String currentExecutorResultKey = currentExecutorResult.getKey();
					clientFactory.getLogger().debug("Result of " + currentExecutorResultKey);
					
					//ok, so we found a result, now set the resultflags of this executor..
					HashMap<String, PatientStatusFlag> foundGroup = patientStatusFlagGroup.get(currentExecutorResultKey);
					if(foundGroup!=null) {
						clientFactory.getLogger().debug("Group available");
						
						
						HashMap<String, Boolean> groupResultMap = currentExecutorResult.getValue();
						if(groupResultMap!=null) {
							clientFactory.getLogger().debug("GroupResultMap available");
							
							List<PatientStatusFlag> processedPatientStatusFlagOfGroup = new ArrayList<PatientStatusFlag>(groupResultMap.size());
	
							for(Map.Entry<String, Boolean> currentExecutorGroupResult : groupResultMap.entrySet()) {
								clientFactory.getLogger().debug("currentExecutorGroupResult-Key: "+currentExecutorGroupResult.getKey());
								clientFactory.getLogger().debug("currentExecutorGroupResult-Value: "+currentExecutorGroupResult.getValue());
								
								// Result keys are matched against the result id, or the executor
								// id when there is none, used as the key at registration.
								PatientStatusFlag currentStatusFlag = foundGroup.get(currentExecutorGroupResult.getKey());
								if(currentStatusFlag!=null) {
									clientFactory.getLogger().debug("PatientStatusFlag found");
									// true sets ACTIVE, false sets INACTIVE, and a null value sets
									// UNKOWN.
									if(currentExecutorGroupResult.getValue()!=null) {
										if(currentExecutorGroupResult.getValue()) {
											currentStatusFlag.setStatus(ModuleStatusExecutorStatus.ACTIVE);
										} else {
											currentStatusFlag.setStatus(ModuleStatusExecutorStatus.INACTIVE);
										}
									} else {
										currentStatusFlag.setStatus(ModuleStatusExecutorStatus.UNKOWN);
									}
									
									processedPatientStatusFlagOfGroup.add(currentStatusFlag);
								} else {
									clientFactory.getLogger().debug("PatientStatusFlag NOT found");
								}
							}
							
							clientFactory.getLogger().debug("Now also check unprocessed PatientStatusFlags");
							// Example: group {a, b} with results {a=true} leaves a ACTIVE and sets
							// b to its own fallback status. Groups absent from the results keep
							// the cleared state.
							for(PatientStatusFlag currentPatientStatusFlagOfGroup : foundGroup.values()) {
								
								if(processedPatientStatusFlagOfGroup.contains(currentPatientStatusFlagOfGroup)) {
									clientFactory.getLogger().debug("Found already processed PatientStatusFlag: "+currentPatientStatusFlagOfGroup.getStatusFlagId());
								} else {
									clientFactory.getLogger().debug("Found unprocessed PatientStatusFlag: "+currentPatientStatusFlagOfGroup.getStatusFlagId());
	
									//Found unprocessed flag of group: use the flag's status for missing results
									currentPatientStatusFlagOfGroup.setStatus(currentPatientStatusFlagOfGroup.getStatusIfNoResultAvailable());
								}
							}
						} else {
							clientFactory.getLogger().debug("No GroupResultMap");
						}
					} else {
						clientFactory.getLogger().debug("Group NOT available");
					}				
				}
				
				// Runs after all groups are updated, so waiting requests read the new statuses.
				callGetEventCallbacks();
			}
		});
	}
	
	@Override
	public void clear() {
		super.clear();
	}
	
	/**
	 * First treats the id as a group key and takes that group's flag stored under the same id;
	 * otherwise searches all groups for a flag keyed by the id. Returns null for a null id, no
	 * match, or any status other than ACTIVE or INACTIVE.
	 */
	protected Boolean getPatientStatusFlagValue(String id) {
		clientFactory.getLogger().debug("GetPatientStatusFlagValue for ID: '"+id+"'");
		

		Boolean valueToReturn = null;	
		
		PatientStatusFlag foundPatientStatusFlag = null;

		if(id!=null) {
			if(patientStatusFlagGroup!=null) {
				//Not a GROUP ID?
				HashMap<String, PatientStatusFlag> foundPatientStatusFlagMap = patientStatusFlagGroup.get(id);
				if(foundPatientStatusFlagMap==null) {		
					//search all groups
					clientFactory.getLogger().debug("Not found as non-group-flag --> go through all groups");
					
					for(Map.Entry<String, HashMap<String, PatientStatusFlag>> currentGroupEntry : patientStatusFlagGroup.entrySet()) {
						clientFactory.getLogger().debug("Current group: '" + currentGroupEntry.getKey()+"'");
						HashMap<String, PatientStatusFlag> currentGroup = currentGroupEntry.getValue();
						foundPatientStatusFlag = currentGroup.get(id);
						
						// The first match wins; if several groups use the same key, HashMap
						// iteration order decides which one.
						if(foundPatientStatusFlag!=null) {
							break;
						}
					}
					
					if(foundPatientStatusFlag!=null) {
						// The guard skips building the id string when debug logging is off.
						if(clientFactory.getLogger().isDebugEnabled()) {
							String foundPatientStatusFlagId = foundPatientStatusFlag.getResultId();
							if(foundPatientStatusFlagId==null) {
								foundPatientStatusFlagId = foundPatientStatusFlag.getGroupId();
							}
							
							clientFactory.getLogger().debug("foundPatientStatusFlagId: '"+foundPatientStatusFlagId+"'");
						}
						
						clientFactory.getLogger().debug("Found!");
					}
				} else {
					clientFactory.getLogger().debug("Found as non-group-flag");
					
					// Only the flag stored under the group's own id is taken; a group whose flags
					// use other keys yields null here and other groups are not searched.
					if(!foundPatientStatusFlagMap.isEmpty()) {
						foundPatientStatusFlag = foundPatientStatusFlagMap.get(id);
					}
				}
				
				if(foundPatientStatusFlag!=null) {
					valueToReturn = convertStatusToValue(foundPatientStatusFlag.getStatus());
				} else {
					clientFactory.getLogger().debug("Not found!");
				}
			}
		}

		clientFactory.getLogger().debug("Value: "+valueToReturn);
		return valueToReturn;
	}
	
	/**
	 * Maps ACTIVE to true, INACTIVE to false and every other status to null; status must not be
	 * null, since switching on a null enum throws NullPointerException.
	 */
	protected Boolean convertStatusToValue(ModuleStatusExecutorStatus status) {
		Boolean valueToReturn = null;
		
		switch(status) {
			case ACTIVE:
				valueToReturn = true;
				break;
			case INACTIVE:
				valueToReturn = false;
				break;
			default:
				valueToReturn = null;
				break;
		}

		return valueToReturn;
	}	
	
	protected void callGetEventCallback(String id, Boolean result) {
		AsyncCallback<Boolean> foundCallback = getEventValueCallbacks.get(id);
		if(foundCallback!=null) {
			foundCallback.onSuccess(result);
		}
	}
	
	/**
	 * Each waiting id is resolved from the flag statuses just set, then the map is emptied so each
	 * callback is answered once.
	 */
	protected void callGetEventCallbacks() {
		clientFactory.getLogger().debug("callGetEventCallbacks");

		for(Map.Entry<String, AsyncCallback<Boolean>> currentEntry : getEventValueCallbacks.entrySet()) {
			String id = currentEntry.getKey();
			AsyncCallback<Boolean> callback = currentEntry.getValue();
			
			clientFactory.getLogger().debug("callGetEventCallbacks-id: "+id);
			
			Boolean value = getPatientStatusFlagValue(id);
			callback.onSuccess(value);
		}
		
		clearGetEventCallbacks();
	}
	
	protected void clearGetEventCallbacks() {
		getEventValueCallbacks.clear();
	}
	
	/**
	 * While executors run, the request is held until callGetEventCallbacks; otherwise it is
	 * answered synchronously.
	 */
	public void handleGetPatientStatusFlagValueEvent(GetPatientStatusFlagValueEvent event) {
		String id = event.getId();
		clientFactory.getLogger().debug("PatientStatusInfoPanel-GetPatientStatusFlagValueEventHandler-id: "+id);
		
		final AsyncCallback<Boolean> callbackFromEvent = event.getCallback();
		boolean isRunning = patientStatusExecutorContainer.isRunning();
		clientFactory.getLogger().debug("PatientStatusInfoPanel-GetPatientStatusFlagValueEventHandler-isRunning: "+isRunning);
		// During a run, callbacks for the same id are chained, so every request in that run gets
		// an answer.
		if(isRunning) {
			//executors are updating: wait for update to finish!
			
			//keep one waiting callback per id, chaining further requests onto it
			if(!getEventValueCallbacks.containsKey(id)) {
				clientFactory.getLogger().debug("PatientStatusInfoPanel-GetPatientStatusFlagValueEventHandler-adding");
				
				getEventValueCallbacks.put(id, callbackFromEvent);
			} else {
				// The wrapper calls the earlier callback first, so requests for one id are
				// answered in arrival order.
				final AsyncCallback<Boolean> previousCallback = getEventValueCallbacks.get(id);
				getEventValueCallbacks.put(id, new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable caught) {
						previousCallback.onFailure(caught);
						callbackFromEvent.onFailure(caught);
					}
					
					@Override
					public void onSuccess(Boolean result) {
						previousCallback.onSuccess(result);
						callbackFromEvent.onSuccess(result);
					}
				});
			}
		} else {
			//get value that is cached (status)
			Boolean foundValue = getPatientStatusFlagValue(id);
			
		    // May be null when no flag matches or the flag's status is neither ACTIVE nor
		    // INACTIVE.
		    callbackFromEvent.onSuccess(foundValue);
		}
	}
}
