/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class SusiTransactionInstanceImpl<D extends SusiTransactionData> implements SusiTransactionInstance {

	private final STL stl;
	private final D data;
	private final List<Throwable> exceptions = new ArrayList<Throwable>();
	private SusiHandler actHandler = null;

	public SusiTransactionInstanceImpl(STL stl, D data) {
		this.stl = stl;
		this.data = data;
	}

	@Override
	public STL stl() {
		return stl;
	}

	@Override
	public D data() {
		return data;
	}

	@Override
	public String location() {
		return actHandler != null ? actHandler.buildCfgHierarchyInfo() : null;
	}

	@Override
	public SusiHandler actHandlerExecuted() {
		return actHandler;
	}

	public void actHandlerExecuted(SusiHandler handler) {
		this.actHandler = handler;
	}

	@Override
	public List<Throwable> exceptions() {
		return exceptions;
	}
}
