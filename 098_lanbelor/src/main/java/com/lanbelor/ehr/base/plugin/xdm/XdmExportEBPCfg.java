package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class XdmExportEBPCfg extends EhrConfigBaseCS {
	
	/**
	 * Required default serial version Id
	 */
	private static final long serialVersionUID = 6585551024201979940L;
	
	static {
		// Registers the class definition under the plugin name. This runs once per class loader,
		// the first time the class is initialised, for example through init().
		COBClassModel.instance().addClassDef(XdmExportEBPCreator.PLUGIN_NAME, 
                XdmExportEBPCfg.class,  "XdmExportEBPCfg");
	}

	/**
	 * Calling this triggers the static initialization of the class
	 */
	public static void init()  { }
	
	/** 
	 * @exception CodeSystemException
	 */
	@Override
	public void afterInitCS()
			throws CodeSystemException {
		super.afterInitCS();
	}
	
	/**
	 * Indicate whether IHE audit files should be written.
	 * 
	 * @return boolean True / False flag of whether IHE Audit files should be generated
	 * @throws CodeSystemException
	 */
	public boolean isIHEAuditWrite()
			throws CodeSystemException {
		// A new attribute reader is built and queried on every call, so nothing is cached and
		// config changes are seen immediately. The result is unboxed from Boolean, so a null value
		// would throw NullPointerException.
		return (Boolean) (new AttrCfgBool("isIHEAuditWrite",XdmExportEBPCfg.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,false,false,"")).value(this);
	}
	
	
	/**
	 * Indicate whether KOS images are loaded
	 *
	 * @return
	 * @throws CodeSystemException
	 */
	public boolean isLoadKOSImages()
			throws CodeSystemException {
		// This reads its flag the same way as isIHEAuditWrite, with no caching and the same
		// unboxing.
		return (Boolean) new AttrCfgBool("isLoadKOSImages",XdmExportEBPCfg.class,COBCfgValueBase.COBCfgValueResolver.COB_ONLY,false,false,"").value(this);
	}

}
