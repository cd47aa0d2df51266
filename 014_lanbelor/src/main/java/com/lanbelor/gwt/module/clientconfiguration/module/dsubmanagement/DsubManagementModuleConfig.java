/*
 * Holds the page sizes of the subscription table and the notification table of the DSUB management
 * module. The two values are read once in afterInitCS from static @GwtIncompatible accessors and
 * copied into plain int fields, which the getters return. Until afterInitCS runs, both fields hold
 * 10.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.dsubmanagement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class DsubManagementModuleConfig extends SpiritGwtApplicationModuleConfig {
	
	private static final long serialVersionUID = -6154149274357491507L;
	
	static  {
		COBClassModel.instance().addClassDef(
			ModuleResource.MODULE_DSUB_MANAGEMENT.getName(), 
			DsubManagementModuleConfig.class, 
			"The client-side configuration of the DsubManagementModuleConfig");
	}
	
	@GwtIncompatible
	private static final AttrCfgInt pageSizeSubscriptionsCfg = 
		new AttrCfgInt
			("pageSizeSubscriptions", DsubManagementModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 10, false, "The page size of the subscription table");
	
	public static void init() {
	}
	
	@GwtIncompatible
	private static final AttrCfgInt pageSizeNotificationsCfg = 
		new AttrCfgInt
			("pageSizeNotifications", DsubManagementModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 10, false, "The page size of the notification table");

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		// super.afterInitCS() runs first, then these values are resolved against this object. The
		// Integer results are unboxed into int fields, so a null result would throw here.
		pageSizeSubscriptions = (Integer) pageSizeSubscriptionsCfg.value(this);
		pageSizeNotifications = (Integer) pageSizeNotificationsCfg.value(this);
	}

	protected int pageSizeSubscriptions = 10;
	protected int pageSizeNotifications = 10;

	public int getPageSizeSubscriptions() { 
		return this.pageSizeSubscriptions; 
	}
	
	public int getPageSizeNotifications() { 
		return this.pageSizeNotifications; 
	}
	
}
