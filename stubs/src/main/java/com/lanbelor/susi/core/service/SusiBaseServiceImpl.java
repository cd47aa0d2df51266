/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * A service element: its handler children are loaded (classLoaded) when it starts, then its listener
 * is started, then the service's own start hook runs.
 */
public abstract class SusiBaseServiceImpl extends CP implements SusiBaseService {

	private static final long serialVersionUID = 1L;

	public void startService(STL stl) throws Exception {
		stl.info("starting service " + buildCfgHierarchyInfo());
		loadHandlers(this, stl);
		startListener(stl);
		try {
			serviceStart(stl);
		} catch (Exception e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	public void stopService(STL stl) throws Exception {
		stl.info("stopping service " + buildCfgHierarchyInfo());
		try {
			serviceStop(stl);
		} catch (Exception e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		} finally {
			stopListener(stl);
		}
	}

	private void loadHandlers(COB cob, STL stl) throws CodeSystemException {
		for (COB c : cob.getChilds()) {
			if (c instanceof SusiHandlerImpl) {
				stl.debug("loading handler " + c.buildCfgHierarchyInfo());
				((SusiHandlerImpl) c).getSingletonExecutionClass();
			}
		}
	}

	/**
	 * Opens the service's listener (nothing for a service without one).
	 */
	protected void startListener(STL stl) throws Exception {
	}

	protected void stopListener(STL stl) throws Exception {
	}

	protected void serviceStart(STL stl) throws Throwable {
	}

	protected void serviceStop(STL stl) throws Throwable {
	}
}
