/*
 * Active factory for the transaction log. Each call to getModules builds a new one-element list
 * holding a fresh TransactionlogOverviewModule, so separate calls never share a list or a module
 * instance.
 */
package com.lanbelor.gwt.module.transactionlog.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.TransactionlogOverviewModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModuleFactoryTransactionlogImpl implements ModuleFactoryTransactionlog {
	
	@Override
	public Collection<Module<? extends Presenter<?, ?>>> getModules() {
		
		List<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
		
		modules.add(new TransactionlogOverviewModule());
		
		return modules;
		
	}
	
}
