/*
 * Shared base for the delete handlers: classLoaded resolves configuration once from the handler
 * hierarchy, and the protected helpers turn a missing community or endpoint into an SException
 * only when it is used. Subclasses use it to reach the local community, get per-patient SAML
 * assertions for registry calls, confirm order outcomes to the CDM confirm endpoint and send
 * audits when enabled.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.cdd.audit.AuditParameter;
import com.lanbelor.cdd.audit.CDDAudit;
import com.lanbelor.cdm.client.CDMClient;
import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.melvitro.dto.cdm.CDMOrderDto;

import org.w3c.dom.Element;

public abstract class CDDBaseHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance> {

    private                      Communities          communities   = null;
    /**
     * Key under which execute in BaseDeleteHandler reads the order list from the transaction's
     * data cache.
     */
    protected static final String CACHE_KEY_ORDERS = "CDMOrders";

    private                      WSE                  wseQuery      = null;
    private                      WSE                  wseConfirm    = null;
    private                      TokenIssuerCfg       issuerCfg     = null;
    /**
     * Taken from the createAudit attribute, false when absent; createAudit sends nothing while it
     * is false.
     */
    private                      boolean              isCreateAudit = false;
    private                      AuditInstance        auditInstance = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

        // Each lookup may leave its field null; nothing is checked here.
        communities       = (Communities) handler().filter().resolveHierarchical("Communities");
        wseQuery          = (WSE) handler().filter().resolveHierarchical("CDMEndpointQuery");
        wseConfirm        = (WSE) handler().filter().resolveHierarchical("CDMEndpointConfirm");
        issuerCfg         = (TokenIssuerCfg) handler().filter().findObject(new COBIteratorFilterClass(TokenIssuerCfg.class), false, true);
        isCreateAudit     = handler().getAttrValBool("createAudit", false);;

        auditInstance = (AuditInstance) handler().filter().singleChildObject(AuditInstance.class, isCreateAudit);

    }

    /**
     * Throws NO_COMMUNITIES_CFG_FOUND when no Communities object was resolved; SExceptions from
     * the lookup pass through unchanged and any other failure is wrapped as
     * NO_LOCAL_COMMUNITY_CFG_FOUND.
     */
    protected               Community               localCommunityNN(                   ) throws SException {

        if (communities == null) {
            throw new SException(SExceptionInfoCDMClient.NO_COMMUNITIES_CFG_FOUND
                    , handler().buildCfgHierarchyInfo()
                    );
        }

        try {
            return communities.localCommunityNN();
        } catch (Exception e) {
            if (e instanceof SException) {
                throw (SException) e;
            } else {
                throw new SException(SExceptionInfoCDMClient.NO_LOCAL_COMMUNITY_CFG_FOUND
                        , e.getMessage()
                        , handler().buildCfgHierarchyInfo()
                        , e);
            }
        }
    }

    /**
     * Both endpoint getters check on every call and throw NO_WSE_CFG_FOUND, so a missing endpoint
     * fails only once it is needed.
     */
    protected               WSE                     wseQuery(                           ) throws SException {
        if(wseQuery == null)
            throw SExceptionInfoCDMClient.NO_WSE_CFG_FOUND.exception(handler().buildCfgHierarchyInfo());

        return wseQuery;
    }

    protected               WSE                     wseConfirm(                         ) throws SException {
        if(wseConfirm == null)
            throw SExceptionInfoCDMClient.NO_WSE_CFG_FOUND.exception(handler().buildCfgHierarchyInfo());

        return wseConfirm;
    }

    /**
     * Returns null when no token issuer is configured, otherwise a one-element array with the
     * patient's assertion. Assertions are cached in the transaction data under CDDXdsAssertion:
     * plus the local patient id, so orders of the same patient in one transaction can share one.
     */
    protected Element[] assertion4Patient(SusiTransactionInstance trans, CDMOrderDto order) throws Exception {
        WrappedSAMLAssertion wsa;
        if(issuerCfg == null)
            return null;

        wsa= (WrappedSAMLAssertion) trans.data().getCachedObject("CDDXdsAssertion:"+order.getLpid(), new SusiCacheObjectHandler() {

            @Override
            public Object getObject4Chache(String key) throws Exception {

                trans.stl().debug("NO community assertion found for patient "+order.getLpid()+" start to issue new community assertion for patient");

                TokenIssuerUtil issuerUtil = new TokenIssuerUtil(issuerCfg,trans.data(),trans.stl());
                // The issuer receives the global id, the local id and the local registry URL; a
                // missing local community makes issuance throw.
                issuerUtil.valuesContainer().put("GlobalPatientID"      ,order.getBpkgh());
                issuerUtil.valuesContainer().put("RspCommunityPatientID",order.getLpid());
                issuerUtil.valuesContainer().put("RspCommunityEndpoint" ,localCommunityNN().xdsRegistryWSE().url());

                return new WrappedSAMLAssertion(issuerUtil.createAssertion(), trans.stl());

        }});
        return new Element[]{wsa.assertionElement()};
    }


    /**
     * Opens a new CDMClient per call against the confirm endpoint with that endpoint's assertion
     * elements. Every failure, a missing confirm endpoint included, is rethrown as
     * CN_CONFIRM_ORDER.
     */
    protected void confirmOrder(String id,
                                CDDStatus cddStatus,
                                String errorCode,
                                String errorText,
                                SusiTransactionInstance trans) throws SException{
        try {
            CDMClient c = new CDMClient(wseConfirm(), SusiSoapSecurityTransaction.assertionElements4WSE(wseConfirm(),trans), (STLSoap) trans.stl());
            c.confirmOrder(id,cddStatus,errorCode,errorText);

        } catch (Exception e){
            throw SExceptionInfoCDMClient.CN_CONFIRM_ORDER.exception(handler().buildCfgHierarchyInfo(),e);

        }
    }

    /**
     * creates an audit event
     * @param auditParameter the audit parameter
     * @param stl the StlSoap
     */
    protected void createAudit(AuditParameter auditParameter, STLSoap stl) throws Exception{
        // Does nothing unless auditing is enabled, an AuditInstance was found and a parameter is
        // given.
        if(isCreateAudit && auditInstance != null && auditParameter != null){
            new CDDAudit(auditInstance, stl).send(auditParameter);
        }
    }

    /**
     * Fixed device and user values; only the patient id varies.
     */
    protected XdsAuditParameter createIHEAuditParameter(String patId) {
        return new XdsAuditParameter("CDD-Device", "CDD-UserId", "CDD-UserName", patId);
    }



}
