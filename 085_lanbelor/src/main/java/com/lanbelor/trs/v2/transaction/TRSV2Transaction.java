/*
 * Adapts the generic HL7 v2 transaction so that the TRS service gets its own kind of per-message
 * instance. When the framework asks for one, createTransactionInstance builds a
 * TRSV2TransactionInstance from the data, transaction, log and service it is given.
 */
package com.lanbelor.trs.v2.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.v2.service.TRSV2Service;

public class TRSV2Transaction extends V2Transaction
{
    private static final long serialVersionUID = 1L;

    @Override
    public void afterInitCS() throws CodeSystemException
    {
        // Adds nothing yet; it only runs the parent's setup after the code systems load.
        super.afterInitCS();
    }

    @Override
    public TRSV2TransactionInstance createTransactionInstance(final SusiTransactionData transactionData, final SusiService service, final SusiTransaction transaction, final STL stl) throws SException
    {
        // The casts assume the caller passes TRS types. Any other service or transaction class
        // throws ClassCastException here, before an instance is built.
        return new TRSV2TransactionInstance(transactionData, (TRSV2Transaction) transaction, stl, (TRSV2Service) service);
    }
}
