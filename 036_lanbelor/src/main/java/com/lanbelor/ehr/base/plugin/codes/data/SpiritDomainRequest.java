package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * SpiritDomainRequest defines the request class of the addPIDomain method: a patient identifier
 * domain (assigning authority), by its OID and name.
 */
public class SpiritDomainRequest extends EhrRequestBase {

  private static final long serialVersionUID = 1L;
  private String domainOID;
  private String domainName;

  public SpiritDomainRequest() {
    super();
  }

  public SpiritDomainRequest(String domainOID, String domainName) {
    super();
    this.domainOID = domainOID;
    this.domainName = domainName;
  }

  public String getDomainOID() {
    return domainOID;
  }

  public String getDomainName() {
    return domainName;
  }

  @Override
  public String toString() {
    return "SpiritDomainRequest: " + domainOID + " (" + domainName + ")";
  }
}
