/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.translog.log.msg.STL;

/**
 * Starts and stops a main service with the services configured below it: those its own start
 * did not start are started after it.
 */
public class SusiServiceStartStop {

	private final SusiBaseServiceImpl service;

	public SusiServiceStartStop(SusiBaseService service) {
		this.service = (SusiBaseServiceImpl) service;
	}

	public void startMainService(STL stl) throws Exception {
		service.startService(stl);
		startSubServices(service, stl);
	}

	private void startSubServices(COB cob, STL stl) throws Exception {
		for (COB c : cob.getChilds()) {
			if (c instanceof SusiBaseServiceImpl && !((SusiBaseServiceImpl) c).started()) ((SusiBaseServiceImpl) c).startService(stl);
			startSubServices(c, stl);
		}
	}

	/**
	 * Stops the main service (its stop stops the services below it); with exitOnError an error is
	 * only logged.
	 */
	public void stopMainService(STL stl, boolean exitOnError) throws Exception {
		try {
			service.stopService(stl);
		} catch (Exception e) {
			if (!exitOnError) throw e;
			stl.error("unable to stop " + service.buildCfgHierarchyInfo(), e);
		}
	}
}
