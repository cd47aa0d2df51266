/*
 * Operation names that identify the transaction-log handler's executors.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.handler;

public enum TransactionlogMethod {
    getSTLIndexesAndSegements,
    getSTLDistinctValues, 
    getSTLOverviewValues,
    getSTLLoadBuffers,    
    getSTLLoadConfig
}
