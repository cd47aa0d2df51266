/*
 * GWT entry point for the transaction-log module; loading it only prints one line to standard
 * output.
 */
package com.lanbelor.gwt.module.transactionlog.entry;

import com.google.gwt.core.client.EntryPoint;

public class TransactionlogEntryPoint implements EntryPoint {
    @Override
    public void onModuleLoad() {
        System.out.println("OnModuleLoad: TransactionlogEntryPoint");
    }
}
