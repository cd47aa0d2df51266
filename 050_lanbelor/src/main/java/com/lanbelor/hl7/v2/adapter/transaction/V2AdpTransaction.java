/*
 * Defines the adapter's transaction type, whose instances are V2AdpTransactionInstance objects
 * bound to a V2AdpService.
 */
package com.lanbelor.hl7.v2.adapter.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;
import com.lanbelor.translog.log.msg.STL;

/**
 * Hl7 V2 Adapter Transaction Definition.
 */
public class V2AdpTransaction extends V2Transaction {


  private static final long serialVersionUID = 1L;

  @Override
  public void afterInitCS() throws CodeSystemException {


    super.afterInitCS();
  }

  /**
   * Passes the transaction argument, not this, and casts both arguments, so a ClassCastException
   * follows if the service is not a V2AdpService.
   */
  public V2AdpTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL l) throws SException {
    return new V2AdpTransactionInstance(data, (V2AdpTransaction) transaction, l, (V2AdpService) service);
  }



}
