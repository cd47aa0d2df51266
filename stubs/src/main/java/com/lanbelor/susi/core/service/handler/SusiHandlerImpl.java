/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

/**
 * A handler element of a service: its attribute "executionClass" names the SusiHandlerExecutionCallBack
 * that runs it, "handlerStackStep" the part of the chain it belongs to (EXECUTE, the default, RSP,
 * ERROR or FINALIZE); its attributes and children are the handler's settings.
 */
public class SusiHandlerImpl extends CP implements SusiHandler, SusiFilterObject, com.lanbelor.susi.core.SusiObject {

	private static final long serialVersionUID = 1L;

	public static final String STEP_EXECUTE = "EXECUTE";
	public static final String STEP_RSP = "RSP";
	public static final String STEP_ERROR = "ERROR";
	public static final String STEP_FINALIZE = "FINALIZE";

	private transient SusiHandlerExecutionCallBack<?> execution = null;

	public SusiHandlerImpl() {
	}

	/**
	 * Finds the handler's configured elements.
	 */
	public SusiCOBFilter filter() {
		return new SusiCOBFilter(this);
	}

	/**
	 * The child with this key of the handler or of its nearest parent that has one; null when none has.
	 */
	public <T extends com.lanbelor.codesystem.access.CodeObject> T resolveHierarchical(String key) {
		return filter().resolveHierarchical(key);
	}

	/**
	 * A data file of the handler: the name relative to the data directory of its configuration
	 * (attribute "mainDataDir" of the configuration, else its configuration directory).
	 */
	public java.io.File dataFileCore(String name) {
		java.io.File f = new java.io.File(name);
		if (f.isAbsolute()) return f;
		SusiCfgImpl cfg = susiCfg();
		return new java.io.File(cfg != null ? cfg.getAttrVal("mainDataDir", cfg.mainCfgDir()) : ".", name);
	}

	/**
	 * A file the handler writes: the name relative to the working directory of its configuration.
	 */
	public java.io.File wrkFileCore(String name) {
		java.io.File f = new java.io.File(name);
		if (f.isAbsolute()) return f;
		SusiCfgImpl cfg = susiCfg();
		return new java.io.File(cfg != null ? cfg.mainWrkDir() : ".", name);
	}

	/**
	 * The susi configuration (the root of the configuration) this handler belongs to.
	 */
	public SusiCfgImpl susiCfg() {
		COB c = this;
		while (c != null && !(c instanceof SusiCfgImpl)) c = c.getParent();
		return (SusiCfgImpl) c;
	}

	/**
	 * The name of the class that runs the handler (attribute "executionClass").
	 */
	/**
	 * Whether one execution object serves all transactions (attribute "singleton", default true).
	 */
	public boolean isSingleton() {
		return getAttrValBool("singleton", true);
	}

	public String executionClass() {
		return getAttrVal("executionClass");
	}

	public String handlerStackStep() {
		return getAttrVal("handlerStackStep", STEP_EXECUTE);
	}

	/**
	 * Loads the execution class, hands it this configuration and calls its classLoaded().
	 */
	protected SusiHandlerExecutionCallBack<?> loadHandlerClass() throws CodeSystemException {
		String className = getAttrValNotNull("executionClass");
		try {
			SusiHandlerExecutionCallBack<?> cb = (SusiHandlerExecutionCallBack<?>) Class.forName(className).getDeclaredConstructor().newInstance();
			cb.initHandler(this);
			cb.classLoaded();
			return cb;
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new CodeSystemException("unable to load executionClass '" + className + "' of handler " + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public synchronized SusiHandlerExecutionCallBack<?> getSingletonExecutionClass() throws CodeSystemException {
		if (execution == null) execution = loadHandlerClass();
		return execution;
	}

	/**
	 * An active handler (attribute "active", default true) applies to every transaction.
	 */
	@Override
	public boolean filterData(com.lanbelor.susi.core.service.transaction.SusiTransactionData data, com.lanbelor.translog.log.msg.STL stl) throws CodeSystemException {
		return getAttrValBool("active", true);
	}
}
