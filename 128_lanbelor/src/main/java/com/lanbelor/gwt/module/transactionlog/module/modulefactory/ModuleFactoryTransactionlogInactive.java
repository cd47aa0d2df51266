/*
 * Inactive variant of the transaction log factory, taking all its behaviour from
 * ModuleFactoryInactive.
 */
package com.lanbelor.gwt.module.transactionlog.module.modulefactory;

import com.lanbelor.gwt.module.modulefactory.ModuleFactoryInactive;

public class ModuleFactoryTransactionlogInactive extends ModuleFactoryInactive implements ModuleFactoryTransactionlog {
	
}
