/*
 * Response that wraps one TransactionlogConfig, which is created empty with each instance, so the
 * getter returns a non-null value until the setter replaces it.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class TLConfigRsp extends EhrResponseBase {

  private static final long serialVersionUID = 925952084617605951L;

  /*
   * ############# config objects ###############
   */

  protected TransactionlogConfig transactionlogConfig = new TransactionlogConfig();

  public TransactionlogConfig getTransactionlogConfig() {
    return transactionlogConfig;
  }

  public void setTransactionlogConfig(TransactionlogConfig transactionlogConfig) {
    this.transactionlogConfig = transactionlogConfig;
  }

  /*
   * ################ toString ####################
   */

  @Override
  public String toString() {
    // Delegates to the config's own report, so after setTransactionlogConfig(null) this throws
    // NullPointerException.
    return transactionlogConfig.toString();
  }

}
