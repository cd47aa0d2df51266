/*
 * A WS-Trust service that holds the per-service state the TRS handlers read through the
 * transaction's service: the datasource, the contact-type and identity-method scheme sets, an ID
 * generator, the last-active-contact mode and an optional PIX client. afterInitCS adds default
 * attributes before the parent initialization runs. serviceStart resolves the remaining values
 * after the parent start has finished. Until serviceStart has run, every getter except
 * getIdGenerator returns null.
 */
package com.lanbelor.trs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.security.wst.WSTService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.susi.DtoDSService;

import java.util.HashMap;

public class TRSService extends WSTService
{
  private static final long serialVersionUID = -6607329842912479586L;

  private DtoDSService ds = null;

  transient private SchemeSet trsContactTypes;
  transient private SchemeSet trsIdentityMethods;
  /**
   * Transient with an inline initializer. Java does not run field initializers on deserialization,
   * so a deserialized instance has null here, as do the two transient scheme sets.
   */
  transient private IDGenerator idGenerator = new IDGeneratorRandomUUID();

  /**
   * Mode passed to the database layer for contacts that stop being the active one. Stays null
   * until serviceStart sets it.
   */
  private TRSDBAccess.LastActiveContactHandling lastActiveContactHandling = null;

  private PixV3ClientResource pixClientResource = null;

  /**
   * Name of the code item, under a contact type or identity method, that lists the roles allowed
   * to store it. BaseContactHandler reads it for its role checks.
   */
  public static final String CFG_TAG_VALID_ROLES = "validRoles";

  @Override
  public void afterInitCS() throws CodeSystemException
  {
    HashMap<String, String> attr = getAttributes();

    // Defaults go into the attribute map before super.afterInitCS so they are present when the
    // parent initializes. Values that are already configured are left unchanged.
    if (attr.get("actor") == null)
      attr.put("actor", "TRS");
    if (attr.get("type") == null)
      attr.put("type", "Backend");

    super.afterInitCS();
  }

  @Override
  protected void serviceStart(STL l) throws Throwable
  {
    // The parent start runs first, so filter() and the configuration lookups below act on a
    // started base service.
    super.serviceStart(l);

    l.debug("try to get referenced datasource for service :" + getKey() + ", and dsConfigKey 'Datasource'");
    ds = filter().serviceBase("DtoDatasource");

    trsContactTypes = susiCfg().schemeSetNN(getAttrValNotNull("contactTypeSchemeSet"));
    trsIdentityMethods = susiCfg().schemeSetNN(getAttrValNotNull("identityMethodSchemeSet"));

    // If the attribute is absent, this falls back to SET_TO_INACTIVE. A configured value must
    // exactly match a constant name, or valueOf throws IllegalArgumentException and serviceStart
    // fails with it.
    lastActiveContactHandling = TRSDBAccess.LastActiveContactHandling.valueOf(
        getAttrVal("lastActiveContactHandling", TRSDBAccess.LastActiveContactHandling.SET_TO_INACTIVE.toString()));

    // The PIX client may be left null here. In that case BaseContactHandler.convertPatientID
    // rejects any patient ID whose domain is not insertable.
    pixClientResource = filter().resource("PixClient", false);
  }

  /**
   * Nothing is released on stop, so the fields keep their values from the last start.
   */
  protected void serviceStop(STL l) throws Throwable
  {
  }

  @Override
  public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService listenerNN) throws SException
  {
    stl.debug("received alive trigger for :" + getKey());
    return super.alive(stl, listenerNN);
  }

  public DtoDSService getDatasource()
  {
    return ds;
  }

  public SchemeSet getTrsContactTypes()
  {
    return trsContactTypes;
  }

  public SchemeSet getTrsIdentityMethods()
  {
    return trsIdentityMethods;
  }

  public IDGenerator getIdGenerator()
  {
    return idGenerator;
  }

  public TRSDBAccess.LastActiveContactHandling getLastActiveContactHandling()
  {
    return lastActiveContactHandling;
  }

  public PixV3ClientResource getPixClientResource()
  {
    return pixClientResource;
  }
}
