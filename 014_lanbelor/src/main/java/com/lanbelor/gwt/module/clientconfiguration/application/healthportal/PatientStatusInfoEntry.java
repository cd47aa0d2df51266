/*
 * Turns one configured status flag into plain fields. afterInitCS, which exists only in JVM code,
 * copies nine configured attributes and then sorts the child items into nested entries or
 * key/value properties. The getters only return those fields, so before afterInitCS they give the
 * initial values: null, 999 for order, and empty collections. Nested entries are instances of this
 * same class, kept in the order getChilds yields them.
 */
package com.lanbelor.gwt.module.clientconfiguration.application.healthportal;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A patient status flag of the health portal's header: the status executor (module status executor id) that
 * decides it, the result it shows (result id, else the executor's id), its name, default status, type, order, the
 * action of a click on it and the executor's properties (its child CIs, key and value). An entry whose children
 * are entries groups them: each child becomes a flag on the group's executor, properties and action. The
 * application configuration's entry "PatientStatusInfoEntries" holds the entries.
 */
public class PatientStatusInfoEntry extends CI {

	private static final long serialVersionUID = 1L;

	public PatientStatusInfoEntry() {
	}

	/**
	 * Empty: a call forces class initialisation, so the static block registers
	 * "PatientStatusInfoEntry"; SpiritHealthPortalConfig calls it from its own static block.
	 */
	public static void init() {
		// load class definition
	}

	static {
		COBClassModel.instance().addClassDef("PatientStatusInfoEntry", PatientStatusInfoEntry.class, "A patient status flag of the health portal");
	}

	@GwtIncompatible
	private static final AttrCfgStr executorIdCfg = new AttrCfgStr("executorId", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The id of the module status executor.");
	@GwtIncompatible
	private static final AttrCfgStr groupIdCfg = new AttrCfgStr("groupId", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The group of flags one executor run decides.");
	@GwtIncompatible
	private static final AttrCfgStr resultIdCfg = new AttrCfgStr("resultId", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The id of the executor's result this flag shows.");
	@GwtIncompatible
	private static final AttrCfgStr displayNameCfg = new AttrCfgStr("displayName", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The name of the flag.");
	@GwtIncompatible
	private static final AttrCfgStr defaultStatusCfg = new AttrCfgStr("defaultStatus", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The status before any result (ACTIVE, INACTIVE, UNKOWN, HIDDEN).");
	@GwtIncompatible
	private static final AttrCfgStr actionCfg = new AttrCfgStr("action", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The executor action a click on the flag runs.");
	@GwtIncompatible
	private static final AttrCfgStr flagTypeCfg = new AttrCfgStr("flagType", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "STATIC or DYNAMIC (hidden while unknown).");
	/**
	 * The only integer descriptor; its 999 equals the initial value of the field order.
	 */
	@GwtIncompatible
	private static final AttrCfgInt orderCfg = new AttrCfgInt("order", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 999, false, "The position of the flag.");
	@GwtIncompatible
	private static final AttrCfgStr statusIfNoResultAvailableCfg = new AttrCfgStr("statusIfNoResultAvailable", PatientStatusInfoEntry.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The status of a flag of a group that gets no result.");

	protected String executorId = null;
	protected String groupId = null;
	protected String resultId = null;
	protected String displayName = null;
	protected String defaultStatus = null;
	protected String action = null;
	protected String flagType = null;
	protected int order = 999;
	protected String statusIfNoResultAvailable = null;
	/**
	 * Filled in afterInitCS from children that are not entries, keyed by each child's key. Since
	 * put replaces a value on a repeated key, for two children both keyed "a" with values "1" then
	 * "2" the map ends as a=2.
	 */
	protected HashMap<String, String> properties = new HashMap<String, String>();
	/**
	 * Nested flags in getChilds order; a flag without nested entries keeps this empty.
	 */
	protected ArrayList<PatientStatusInfoEntry> patientStatusInfoEntries = new ArrayList<PatientStatusInfoEntry>();

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base hook runs before any attribute or child of this item is read.
		super.afterInitCS();
		executorId = (String) executorIdCfg.value(this);
		groupId = (String) groupIdCfg.value(this);
		resultId = (String) resultIdCfg.value(this);
		displayName = (String) displayNameCfg.value(this);
		defaultStatus = (String) defaultStatusCfg.value(this);
		action = (String) actionCfg.value(this);
		flagType = (String) flagTypeCfg.value(this);
		// Unboxing: the configured order must come back as a non-null Integer or this line throws
		// NullPointerException.
		order = (Integer) orderCfg.value(this);
		statusIfNoResultAvailable = (String) statusIfNoResultAvailableCfg.value(this);
		// Each child goes to exactly one place, a nested entry into the list and anything else
		// into properties. Neither collection is cleared first, so each child appears once only if
		// this runs once per instance.
		for (CodeObject child : getChilds()) {
			if (child instanceof PatientStatusInfoEntry) {
				patientStatusInfoEntries.add((PatientStatusInfoEntry) child);
			} else {
				properties.put(child.getKey(), child.getValue());
			}
		}
	}

	public String getExecutorId() {
		return executorId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getResultId() {
		return resultId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDefaultStatus() {
		return defaultStatus;
	}

	public String getAction() {
		return action;
	}

	public String getFlagType() {
		return flagType;
	}

	public int getOrder() {
		return order;
	}

	public String getStatusIfNoResultAvailable() {
		return statusIfNoResultAvailable;
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes show up in this entry.
	 */
	public HashMap<String, String> getProperties() {
		return properties;
	}

	/**
	 * Also the live list, exposed through the List type.
	 */
	public List<PatientStatusInfoEntry> getPatientStatusInfoEntries() {
		return patientStatusInfoEntries;
	}
}
