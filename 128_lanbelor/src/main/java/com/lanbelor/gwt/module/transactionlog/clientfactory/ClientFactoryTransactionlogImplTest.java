/*
 * Subclass of ClientFactoryTransactionlogImpl that adds nothing and shares its parent's static
 * caches.
 */
package com.lanbelor.gwt.module.transactionlog.clientfactory;

public class ClientFactoryTransactionlogImplTest  extends ClientFactoryTransactionlogImpl {


    public ClientFactoryTransactionlogImplTest()  {
        super();
    }

}
