/*
 * Gives the event-data module its settings: a URL and two domain identifiers, each read as a
 * string. The static block registers the class under the name from
 * ModuleResource.MODULE_EVENTDATA, and the empty init() triggers that registration. afterInitCS
 * adds nothing to the base class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.eventdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class EventDataModuleConfig extends SpiritGwtApplicationModuleConfig {
	
	private static final long serialVersionUID = -7782685746536174960L;
	
	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_EVENTDATA.getName(), EventDataModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
	}
	public static void init() {
	}
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}
	
	
	public String getEventDataURL() throws CodeSystemException {
		// Each of the three getters builds a new AttrCfgStr with a null fourth argument and true
		// as the flag. It resolves that accessor against this instance on every call, and a
		// CodeSystemException passes through to the caller.
		return (String) new AttrCfgStr("eventDataUrl", EventDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	
	public String getEventDataNHSDomainID() throws CodeSystemException {
		return (String) new AttrCfgStr("eventDataNHSDomainID", EventDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	public String getEventDataPIDomainID() throws CodeSystemException {
		return (String) new AttrCfgStr("eventDataPIDomainID", EventDataModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}
	
}
