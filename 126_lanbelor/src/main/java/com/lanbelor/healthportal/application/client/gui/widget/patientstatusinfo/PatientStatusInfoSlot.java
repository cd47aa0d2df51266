/*
 * Label that shows one status as "name: value", using the display name or, when that is null, the
 * slot id. It also carries an executor creator and its properties for callers to read, and starts
 * out showing "?".
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo;

import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;

import gwt.material.design.client.ui.MaterialLabel;

import java.util.HashMap;

public class PatientStatusInfoSlot extends MaterialLabel {
	protected ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> statusExecutor = null;
	protected HashMap<String, String> executorProperties = null;
	
	protected String slotId = null;
	protected String displayName = null;
	
	/**
	 * Starts false even though the text shows "?" until setStatus is called.
	 */
	protected boolean status = false;
	
	public PatientStatusInfoSlot(String slotId, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> statusExecutor) {
		// displayName stays null here, so the text falls back to the slot id.
		this(slotId,null,statusExecutor);
	}
	public PatientStatusInfoSlot(String slotId, String displayName, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> statusExecutor) {
		this(slotId,displayName,statusExecutor,null);
	}
	public PatientStatusInfoSlot(String slotId, String displayName, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> statusExecutor, HashMap<String, String> executorProperties) {
		super();
		
		this.slotId = slotId;
		this.displayName = displayName;
		
		this.statusExecutor = statusExecutor;
		this.executorProperties = executorProperties;
		
		// Called after the fields are set, so the first text already uses the display name or slot
		// id.
		clearStatus();
	}
	
	public String getSlotId() {
		return slotId;
	}
	
	public ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> getStatusExecutor() {
		return statusExecutor;
	}
	public void setStatusExecutor(ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, Boolean>> statusExecutor) {
		this.statusExecutor = statusExecutor;
	}
		
	public HashMap<String, String> getExecutorProperties() {
		return executorProperties;
	}
		
	/**
	 * Shows the Boolean as text, e.g. slot "bp" with no display name gives "bp: true".
	 */
	public void setStatus(boolean status) {
		this.status = status;
		setStatusText("" + status);
	}
	
	public void setStatusText(String text) {
		String displayNameToUse = displayName != null ? displayName : slotId;
		
		setText(displayNameToUse + ": "+ text);
	}
	
	/**
	 * Changes only the text; the stored status keeps its previous value.
	 */
	public void clearStatus() {
		setStatusText("?");
	}
}
