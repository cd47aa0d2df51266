/*
 * Request with no payload of its own; toString uses the base class's formatter with this runtime
 * class.
 */
package com.lanbelor.ehr.ws.base.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class EhrWsEmptyReq extends EhrRequestBase {

  /**
   * Serial version ID
   */
  private static final long serialVersionUID = -6363270929241244288L;

  public String toString() {
    return new String(super.toStringBaseRequest(this.getClass()));
  }
}
