/*
 * Represents one run of an adapter transaction and narrows the service accessor to V2AdpService,
 * giving transaction code direct access to the PIX/PDQ clients and XDS endpoints.
 */
package com.lanbelor.hl7.v2.adapter.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;

public class V2AdpTransactionInstance extends V2TransactionInstance {

  public V2AdpTransactionInstance(SusiTransactionData data, SusiTransaction transaction,STL l,  SusiService service) throws SException {
    super(data, transaction, l, service);

  }

  /**
   * Re-declares the inherited accessor without adding behaviour.
   */
  public V2TransactionData data() {
    return super.data();
  }

  /**
   * The cast holds for instances built by V2AdpTransaction.createTransactionInstance; any other
   * constructor caller must pass a V2AdpService.
   */
  public V2AdpService service() {
    return (V2AdpService)super.service();
  }

 }
