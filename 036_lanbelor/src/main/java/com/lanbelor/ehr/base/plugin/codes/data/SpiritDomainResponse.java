package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * SpiritDomainResponse defines the response class of the addPIDomain method: whether the domain was
 * added (false when it was known already).
 */
public class SpiritDomainResponse extends EhrResponseBase {

  private static final long serialVersionUID = 1L;
  private boolean added = false;

  public SpiritDomainResponse() {
    super();
  }

  public SpiritDomainResponse(boolean added) {
    super();
    this.added = added;
  }

  public boolean isAdded() {
    return added;
  }

  @Override
  public String toString() {
    return toStringBaseRsp(getClass()).append("added: " + added).toString();
  }
}
