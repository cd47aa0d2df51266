/*
 * Marker type for the transaction log's module factory, adding nothing to ModuleFactory.
 */
package com.lanbelor.gwt.module.transactionlog.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactory;

public interface ModuleFactoryTransactionlog extends ModuleFactory {
	
}
