package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRsp;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainRequest;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access to the code systems of the code service plugin: read a code system, add a patient
 * identifier domain.
 */
public interface CodeSystemEBPAccess extends EhrBasePluginAccess {

  public CodeSystemRsp getCodeSystem(CodeSystemRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public SpiritDomainResponse addPIDomain(SpiritDomainRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /** The patient identifier domains (scheme set XdsDomains of the code system Base). */
  public DomainsRsp getDomains(DomainsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
