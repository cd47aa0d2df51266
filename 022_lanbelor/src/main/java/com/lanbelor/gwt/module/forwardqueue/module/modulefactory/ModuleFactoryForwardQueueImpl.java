/*
 * Supplies the forward queue module's active factory, which hands out one overview module per
 * call.
 */
package com.lanbelor.gwt.module.forwardqueue.module.modulefactory;

import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.ForwardQueueOverviewModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ModuleFactoryForwardQueueImpl: Implementation. 
 * 
 */
public class ModuleFactoryForwardQueueImpl implements ModuleFactoryForwardQueue {

	@Override
	public Collection<com.lanbelor.gwt.module.Module<? extends Presenter<?,?>>> getModules() {

		// The list is sized for its single entry. Each call returns a new list holding a new
		// ForwardQueueOverviewModule, so callers may change it without affecting later calls.
		List<com.lanbelor.gwt.module.Module<? extends Presenter<?,?>>> modules = new ArrayList<com.lanbelor.gwt.module.Module<? extends Presenter<?,?>>>(1);
		modules.add(new ForwardQueueOverviewModule());
		return modules;

	}

}
