/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * A service element: its handler children are loaded (classLoaded) when it starts, then its listener
 * is started, then the service's own start hook runs.
 */
public abstract class SusiBaseServiceImpl extends CP implements SusiBaseService, com.lanbelor.susi.core.SusiObject {

	private static final long serialVersionUID = 1L;

	/** finds the service's configured elements (as filter()) */
	protected final transient SusiCOBFilter filter = new SusiCOBFilter(this);

	/** The answer of an alive check. */
	public enum StatusAliveRsp {
		SUCCESS,
		NOT_REPEATED,
		ERROR
	}

	private final List<StatusCheckRsp> checks = new ArrayList<StatusCheckRsp>();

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
		setAttribute("state", ServiceRunningStatus.STARTED.name());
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
			setAttribute("state", null);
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

	/**
	 * Starts the service's child services (a service holds the services it serves through, for
	 * example the AE titles of a DICOM server).
	 */
	protected void serviceStart(STL stl) throws Throwable {
		for (COB c : getChilds()) {
			if (c instanceof SusiBaseServiceImpl) ((SusiBaseServiceImpl) c).startService(stl);
		}
	}

	/**
	 * Stops the service's child services.
	 */
	protected void serviceStop(STL stl) throws Throwable {
		for (COB c : getChilds()) {
			if (c instanceof SusiBaseServiceImpl) ((SusiBaseServiceImpl) c).stopService(stl);
		}
	}

	/**
	 * The susi configuration (the root of the configuration) this service belongs to.
	 */
	public SusiCfgImpl susiCfg() {
		COB c = this;
		while (c != null && !(c instanceof SusiCfgImpl)) c = c.getParent();
		return (SusiCfgImpl) c;
	}

	/**
	 * A file of the configuration: the name relative to the configuration directory (mainCfgDir) of
	 * the service's susi configuration.
	 */
	public java.io.File cfgFileCore(String name) {
		java.io.File f = new java.io.File(name);
		if (f.isAbsolute() || susiCfg() == null) return f;
		return new java.io.File(susiCfg().mainCfgDir(), name);
	}

	/**
	 * A data file of the service: the name relative to the data directory of its susi configuration
	 * (attribute "mainDataDir", else its configuration directory).
	 */
	public java.io.File dataFileCore(String name) {
		java.io.File f = new java.io.File(name);
		if (f.isAbsolute() || susiCfg() == null) return f;
		return new java.io.File(susiCfg().getAttrVal("mainDataDir", susiCfg().mainCfgDir()), name);
	}

	/**
	 * A file the service writes: the name relative to the working directory (mainWrkDir) of the
	 * service's susi configuration.
	 */
	public java.io.File dataFileActor(String name) {
		java.io.File f = new java.io.File(name);
		if (f.isAbsolute() || susiCfg() == null) return f;
		return new java.io.File(susiCfg().mainWrkDir(), name);
	}

	/**
	 * Finds the service's configured elements.
	 */
	public SusiCOBFilter filter() {
		return new SusiCOBFilter(this);
	}

	/**
	 * Whether the service is active (attribute "active", default true).
	 */
	@Override
	public boolean filterData(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, STL stl) {
		return getAttrValBool("active", true);
	}

	/**
	 * Whether the service's start has set its state to STARTED.
	 */
	public boolean started() {
		return ServiceRunningStatus.STARTED.name().equals(getAttrVal("state"));
	}

	/**
	 * Checks that the service is alive; a service overrides it with its own check.
	 */
	public StatusAliveRsp alive(STL stl, SusiService serv) throws SException {
		return started() ? StatusAliveRsp.SUCCESS : StatusAliveRsp.ERROR;
	}

	public void addCheck(StatusCheckRsp check) {
		checks.add(check);
	}

	/**
	 * The status checks recorded so far.
	 */
	public List<StatusCheckRsp> checks() {
		return checks;
	}

	/**
	 * The susi configuration of the service, as the element objects are cached on.
	 */
	public com.lanbelor.susi.core.SusiObject susiCfgObj() {
		return susiCfg();
	}

	/**
	 * A new transaction log of the service (level: attribute "logLevel", default INFO) for the action,
	 * of the actor instance and context (e.g. the forward group and transaction id of a queued order).
	 */
	public STL stlInstance(String actorInstance, String contextID, com.lanbelor.translog.log.obj.STLAction action) {
		STL stl = stlInstance(action);
		stl.reInit(actorInstance, contextID, null, null, action, null);
		return stl;
	}

	public STL stlInstance(com.lanbelor.translog.log.obj.STLAction action) {
		com.lanbelor.translog.soap.STLSoap stl = new com.lanbelor.translog.soap.STLSoapSysOut(new com.lanbelor.translog.log.obj.STLShouldLog(com.lanbelor.translog.log.obj.STLLevel.valueOf(getAttrVal("logLevel", "INFO"))));
		stl.reInit(null, null, null, null, action, null);
		// the host logs as the backend device and actor HSB
		stl.origin(com.lanbelor.translog.log.obj.STLType.Backend, com.lanbelor.translog.log.obj.STLDevice.HSB, com.lanbelor.translog.log.obj.STLActor.HSB);
		return stl;
	}
}
