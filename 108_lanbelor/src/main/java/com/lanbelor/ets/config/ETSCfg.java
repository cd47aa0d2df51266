package com.lanbelor.ets.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.ets.etsi.cades.CAdESType;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STLSysOut;

/**
 *  Configuration Class for ETS
 */
public class ETSCfg {
  private WSE tsaCfgWse;
  private String tsaPolicyOID;
  private String digestAlgorithm;
  private String signatureAlgorithm;
  private boolean detached;
  private SusiHandler auditHandler;
  private String fromName;
  private CRLCfg crlcfg;
  private KeyStoreCfg keyStoreCfg;
  private TrustStoreCfg timeStampTruststoreCfg;
  private CAdESType UsedCAdESType;

  /**
   * constructor creates new instance with on handler, containing codeobject with ETS config and
   * codesystemfilter with an link to required objects like SusiWebserviceEndpoint and ClientAuditEventHandler
   * @param handler to work with
   * @throws CodeSystemException
   */
  public ETSCfg(SusiHandler handler) throws CodeSystemException {
    _init(handler.filter(), handler);
  }

  /**
   * constructor creates new instance with give filter for required objects like SusiWebserviceEndpoint
   * and ClientAuditEventHandler as well as codeobject containing ETS config
   * @param filter codesystemfilter to work with
   * @param co ets configuration
   * @throws CodeSystemException
   */
  public ETSCfg(SusiCOBFilter filter, CodeObject co) throws CodeSystemException {
    _init(filter, co);
  }

  private void _init(SusiCOBFilter filter, CodeObject co) throws CodeSystemException {
    STLSysOut log = new STLSysOut();
    log.info("create new ETSCfg.");
    this.digestAlgorithm = co.getAttrValNotNull("digestAlgorithm");
    this.signatureAlgorithm = co.getAttrValNotNull("signatureAlgorithm");
    this.detached = co.getAttrValBool("detachedSignature", true);

    String auditCSName = co.getAttrValNotNull("TSClientAuditEventHandlerKey");
    CodeObject obj = filter.resolveHierarchical(auditCSName);
    log.debug("ClientAudit obj:" + obj);
    if (obj == null) {
      throw new CodeSystemException("Can't find handler with key:" + auditCSName);
    }
    if (!(obj instanceof SusiHandler)) {
      throw new CodeSystemException("Handler with key:" + auditCSName + " isn't instance of " + "SusiHandler ["
          + obj.getClass().getName() + "]");
    }
    this.auditHandler = (SusiHandler) obj;

    this.fromName = co.getAttrValNotNull("TsaHttpHeaderPropertyFrom");

    this.crlcfg = (CRLCfg) filter.findObject(new COBIteratorFilterClass(CRLCfg.class), true, true);
    this.keyStoreCfg = (KeyStoreCfg) filter.findObject(new COBIteratorFilterClass(KeyStoreCfg.class), true, true);
    // truststore for the timestamp certificate
    timeStampTruststoreCfg = (TrustStoreCfg) filter.findObject(new COBIteratorFilterClass(TrustStoreCfg.class), false,
        false);

    this.tsaPolicyOID = co.getAttrValNotNull("tsaPolicyOID");
    this.tsaCfgWse = (WSE) filter.findObject(new COBIteratorFilterClass(WSE.class), false, true);
    this.UsedCAdESType = CAdESType.valueOf(co.getAttrValNotNull("CAdESType"));
  }

  /**
   * get tsa endpoint configuration
   * @return WSE tsa endpoint configuration
   */
  public WSE getTsaCfgWse() {
    return tsaCfgWse;
  }

  /**
   * get tsa policy oid
   * @return String tsa policy oid
   */
  public String getTsaPolicyOID() {
    return tsaPolicyOID;
  }

  /**
   * get digest algorithms name
   * @return String digest algorithms name
   */
  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  /**
   * get signature algorithms name
   * @return String signature algorithms name
   */
  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /**
   * is signature detached
   * @return true if signature is detached from the signed data
   */
  public boolean isDetached() {
    return detached;
  }

  /**
   * get crl config, depending on use case null
   * @return CRL config
   */
  public CRLCfg getCrlcfg() {
    return crlcfg;
  }

  /**
   * get keystore configuration of the client
   * @return KeyStoreCfg config of the client
   */
  public KeyStoreCfg getKeyStoreCfg() {
    return keyStoreCfg;
  }

  /**
   * get truststore configuration for timestamp signature validation
   * @return TrustStoreCfg config
   */
  public TrustStoreCfg getTimeStampTruststoreCfg() {
    return timeStampTruststoreCfg;
  }

  /**
   * get cades type
   * @return cades type
   */
  public CAdESType getUsedCAdESType() {
    return UsedCAdESType;
  }

  /**
   * get audit handler
   * @return SusiHandler audit handler
   */
  public SusiHandler getAuditHandler() {
    return auditHandler;
  }

  /**
   * get from name for the TSA http header
   * @return String from name
   */
  public String getFromName() {
    return fromName;
  }

}
