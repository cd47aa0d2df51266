/*
 * Exposes electronic health record operations as a SOAP web service and forwards each call to a
 * plugin chosen by name. Every public operation first resolves the caller's session from the state
 * ID on its request through EhrWsUtil.getSessionForStateID. It then asks that session for a plugin
 * access object, casts it to the interface it needs and delegates. Most calls also pass a
 * connection context read from the current SOAP message context, plus null as the final argument.
 * Authentication calls resolve their session through _getEhrSession, which can fill in a missing
 * state ID first, and the two streaming retrievals collect content through a listener into a byte
 * buffer that they attach to the plugin's response.
 */
package com.lanbelor.ehr.ws.remoting;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.archive.ArchiveEBPAccess;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuSimpleRq;
import com.lanbelor.ehr.base.plugin.authorization.access.SpiritAuthorizationPluginAccess;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.ehr.base.plugin.authorization.request.SpiritAuthorizationRequest;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.ehr.base.plugin.authorization.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLabCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaLevel1CreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataAppendRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPAccess;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cmpd.CmpdConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsReq;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.CodeSystemEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.ValueSetAccess;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainRequest;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainResponse;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPWsAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadWsRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSRemoveWsRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreWsRq;
import com.lanbelor.ehr.base.plugin.forms.FormsEBPAccess;
import com.lanbelor.ehr.base.plugin.forms.FormsEBPCreator;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPAccess;
import com.lanbelor.ehr.base.plugin.login.SamlAssertionLoginEBPCreator;
import com.lanbelor.ehr.base.plugin.login.data.AssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.AssertionResponse;
import com.lanbelor.ehr.base.plugin.login.data.IdentityAssertionLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.JWTAssertionRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSRequest;
import com.lanbelor.ehr.base.plugin.login.data.STSResponse;
import com.lanbelor.ehr.base.plugin.login.data.SpiritWSTrustLoginRequest;
import com.lanbelor.ehr.base.plugin.login.data.WSTrustResponse;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.trsclient.TrsClientEBPAccess;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientAddContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientDelegateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientGetLastActiveContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientInvalidateContactRsp;
import com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp;
import com.lanbelor.ehr.base.plugin.user.UserManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocHistoryRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentReturnAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQFolderRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.ehr.ws.base.data.EhrWsEmptyReq;
import com.lanbelor.ehr.ws.util.EhrWsUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

/**
 * The SOAP 1.2 binding with MTOM lets binary fields, such as document bytes in uploads and
 * retrievals, travel as attachments instead of inline base64 text. The handlers listed in
 * handler-chain.xml process the messages of every operation.
 */
@WebService
@BindingType(value=javax.xml.ws.soap.SOAPBinding.SOAP12HTTP_MTOM_BINDING)
@HandlerChain(file = "handler-chain.xml")
public class EhrWSRemoting {
    /**
     * Injected by the JAX-WS container, and its getMessageContext gives the context of the request
     * being served. Reading it inside each operation therefore yields that request's data, while
     * caching the result in a field would hand one request's context to others.
     */
    @Resource
    private WebServiceContext webserviceContext;
    
	/**
	 * Returns null when there is no web service context, no message context, or no entry under the
	 * key. Most callers pass that null straight to the plugins, but _getEhrSession calls
	 * getSessionId on the result and so needs it present.
	 */
	private EhrBasePluginConnectionContext _getEhrBasePluginConnectionContext(WebServiceContext webserviceContext) {
        EhrBasePluginConnectionContext ehrPluginContext = null;
        
        if (webserviceContext != null) {
            MessageContext messageContext;
            messageContext = webserviceContext.getMessageContext();
            if (messageContext != null) {
        		// The entry is only read here and nothing in this class stores it, so the key
        		// string must match exactly the one the storing code uses. A value of another type
        		// under this key makes the cast throw ClassCastException.
        		ehrPluginContext = (EhrBasePluginConnectionContext) messageContext.get("MSG_CONTEXT_ENTRY_EHR_PLUGIN_CONNECTION_CONTEXT");
            }
        }
        return ehrPluginContext;
	}
	/**
	 * Reads through the injected field. Each call re-reads the message context, so two calls
	 * within one operation see the same entry for that request.
	 */
	private EhrBasePluginConnectionContext _getEhrBasePluginConnectionContext() {
		return _getEhrBasePluginConnectionContext(webserviceContext);
	}
    
	/**
	 * Each ADT call resolves the plugin before reading the connection context, because Java
	 * evaluates the call target before its arguments. A failed session lookup therefore throws
	 * EhrException without touching the message context.
	 */
	public EhrPatientRsp insertPatient(EhrPatientRq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).insertPatient(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public EhrPatientRsp updatePatient(EhrPatientRq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).updatePatient(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public EhrPatientRsp mergePatient(EhrMergePatientRq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).mergePatient(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public EhrPatientRsp deletePatient(EhrPatientRq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).deletePatient(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public EhrPatIdRsp createPID(EhrAdtPidRq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).createPIDs(rq, _getEhrBasePluginConnectionContext(), null);
    }
    /**
     * The empty request exists only to carry the state ID for the session lookup. The plugin
     * method receives just the connection context and null.
     */
    public EhrPatIdRsp createLocalPID(EhrWsEmptyReq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).createLocalPID(_getEhrBasePluginConnectionContext(), null);
    }
    public EhrPatIdRsp createLocalXDSPID(EhrWsEmptyReq rq) throws EhrException
    {
        return _adtSrcPlugin(rq).createLocalXDSPID(_getEhrBasePluginConnectionContext(), null);
    }
    /**
     * Looks up the session for the request's state ID, then the plugin registered under
     * AdtSourceEBPCreator.PLUGIN_NAME. Lookup failures surface as EhrException, and a plugin of
     * another type makes the cast throw ClassCastException. The other plugin helpers below follow
     * the same pattern with their own names and interfaces.
     */
    private AdtSourceEBPAccess _adtSrcPlugin(EhrRequestBase rq) throws EhrException {
    	return (AdtSourceEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Both DICOM moves call dcmMove on the same plugin. Java picks the overload at compile time
	 * from the static request type, so dcmMoveSimple reaches the dcmMove that best fits a
	 * MoveScuSimpleRq.
	 */
	public MoveScuRsp dcmMove(MoveScuRq rq) throws EhrException {
		return _pluginArchiveDcm(rq).dcmMove(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public MoveScuRsp dcmMoveSimple(MoveScuSimpleRq rq) throws EhrException {
		return _pluginArchiveDcm(rq).dcmMove(rq, _getEhrBasePluginConnectionContext(), null);
	}
    private ArchiveEBPAccess _pluginArchiveDcm(EhrRequestBase rq) throws EhrException {
    	// The plugin is named by the literal "ArchiveEBP" instead of a creator constant, so
    	// renaming the plugin means editing this string. The same holds for the authorization,
    	// code service, user management, XDS consumer, CMPD consumer and TRS client helpers.
    	return (ArchiveEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("ArchiveEBP");
	}
    /**
     * Authorization checks pass only the request and null, and read no connection context.
     */
    public SpiritAuthorizationResponse hasAccessTo(SpiritAuthorizationRequest request) throws EhrException {
    	return _pluginAuthorization(request).hasAccessTo(request, null);
    }
    public SpiritAuthorizationMultiResponse hasMultiAccessTo(SpiritAuthorizationMultiRequest request) throws EhrException {
    	return _pluginAuthorization(request).hasMultiAccessTo(request, null);
    }
    private SpiritAuthorizationPluginAccess _pluginAuthorization(EhrRequestBase rq) throws EhrException {
    	return (SpiritAuthorizationPluginAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("SpiritAuthorizationPlugin");
	}
	/**
	 * CDA creation, merging and metadata operations all pass the request, the connection context
	 * and null to the CDA plugin and return its response as is.
	 */
	public CdaBppcCreationRsp createBPPC(CdaBppcCreationRq rq) throws EhrException {
		return _pluginCda(rq).createBPPC(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaLabCreationRsp createLab(CdaLabCreationRq rq) throws EhrException {
		return _pluginCda(rq).createLab(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaCreationRsp createCDA(CdaCreationRq rq) throws EhrException {
		return _pluginCda(rq).createCDA(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaLevel1CreationRsp createCdaLevel1(CdaLevel1CreationRq rq) throws EhrException {
		return _pluginCda(rq).createCdaLevel1(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaMergeRsp mergeCDAs(CdaMergeRq rq) throws EhrException {
		return _pluginCda(rq).mergeCDAs(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaMetadataBindingRsp getCdaMetadataBinding(CdaMetadataBindingRq rq) throws EhrException {
		return _pluginCda(rq).getCdaMetadataBinding(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaMetadataCreationRsp createCdaMetadata(CdaMetadataCreationRq rq) throws EhrException {
		return _pluginCda(rq).createCdaMetadata(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public CdaMetadataAppendRsp appendCdaMetadata(CdaMetadataAppendRq rq) throws EhrException {
		return _pluginCda(rq).appendCdaMetadata(rq, _getEhrBasePluginConnectionContext(), null);
	}
    private CdaEBPAccess _pluginCda(EhrRequestBase rq) throws EhrException {
    	return (CdaEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Rendering passes only the request and null to renderCda, and reads no connection context.
	 */
	public CdaRenderRsp transformCda(CdaRenderRq rq) throws EhrException {
		return _pluginCdaTransform(rq).renderCda(rq, null);
	}
    private CdaTransformEBPAccess _pluginCdaTransform(EhrRequestBase rq) throws EhrException {
    	return (CdaTransformEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Scheme sets come from the code service plugin, viewed through ValueSetAccess.
	 */
	public SchemeSetRsp getSchemeSet(SchemeSetRq rq) throws EhrException {
		return _pluginValueSet(rq).getSchemeSet(rq, _getEhrBasePluginConnectionContext(), null);
	}
	/**
	 * The four session property operations share one request and response type and differ only in
	 * the plugin method they call.
	 */
	public SessionPropRsp setSessionProperties(SessionPropRq rq) throws EhrException {
		return _pluginCodeService(rq).setSessionProperties(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public SessionPropRsp addSessionProperties(SessionPropRq rq) throws EhrException {
		return _pluginCodeService(rq).addSessionProperties(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public SessionPropRsp removeSessionProperties(SessionPropRq rq) throws EhrException {
		return _pluginCodeService(rq).removeSessionProperties(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public SessionPropRsp listSessionProperties(SessionPropRq rq) throws EhrException {
		return _pluginCodeService(rq).listSessionProperties(rq, _getEhrBasePluginConnectionContext(), null);
	}
    private CodeServiceEBPAccess _pluginCodeService(EhrRequestBase rq) throws EhrException {
    	return (CodeServiceEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("CodeServiceEBP");
	}
    /**
     * Both views cast the same object returned for "CodeServiceEBP". That plugin must therefore
     * implement CodeServiceEBPAccess, CodeSystemEBPAccess and ValueSetAccess for getSchemeSet and
     * addPIDomain to work, or the cast throws ClassCastException.
     */
    private CodeSystemEBPAccess _pluginCodeSystem(EhrRequestBase rq) throws EhrException {
    	return (CodeSystemEBPAccess) _pluginCodeService(rq);
	}
    private ValueSetAccess _pluginValueSet(EhrRequestBase rq) throws EhrException {
    	return (ValueSetAccess) _pluginCodeService(rq);
	}
	/**
	 * Reading the logged-in user and logging out pass false as the login flag, while every other
	 * authentication operation passes true. This class only forwards the flag to
	 * EhrWsUtil.getSessionForStateID.
	 */
	public SpiritUserResponse getLoggedInUser(EhrWsEmptyReq rq) throws EhrException {
		return _pluginAuthentication(rq, false).getLoggedInUser(_getEhrBasePluginConnectionContext(), null);
	}
	public void usrLogout(EhrWsEmptyReq rq) throws EhrException {
		_pluginAuthentication(rq, false).logout(_getEhrBasePluginConnectionContext(), null);
	}
	public AssertionResponse requestAssertion(AssertionRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).requestAssertion(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public AssertionResponse requestJWTAssertion(JWTAssertionRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).requestJWTAssertion(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).loginIdentityAssertion(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public WSTrustResponse requestWsTrust(WsTrustRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).requestWSTrust(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public SpiritUserResponse loginWsTrust(SpiritWSTrustLoginRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).loginWSTrust(rq, _getEhrBasePluginConnectionContext(), null);
	}
	public STSResponse requestSTS(STSRequest rq) throws EhrException {
		return _pluginAuthentication(rq, true).requestSTS(rq, _getEhrBasePluginConnectionContext(), null);
	}
    /**
     * Unlike the other helpers, this one resolves the session through _getEhrSession, so a request
     * without a state ID can still reach the login plugin.
     */
    private SamlAssertionLoginEBPAccess _pluginAuthentication(EhrRequestBase request, boolean isLogin) throws EhrException {
    	return (SamlAssertionLoginEBPAccess) _getEhrSession(request, isLogin).getPluginAccess(SamlAssertionLoginEBPCreator.PLUGIN_NAME);
	}
    /**
     * Requires the connection context to be present, since getSessionId is called on it before
     * anything else.
     */
    private EhrSessionBase _getEhrSession(EhrRequestBase request, boolean isLogin) throws EhrException
    {
    	// requests without a state id take the session id of the connection context
    	if(_getEhrBasePluginConnectionContext().getSessionId() != null && request.getStateID() == null) {
    		// The state ID is written into the request object itself, so the later plugin call
    		// receives the filled-in request. For example, a request with a null state ID, while
    		// the context holds session S, leaves here carrying S. A request already carrying T
    		// keeps T even if the context holds S.
    		request.setStateID(_getEhrBasePluginConnectionContext().getSessionId());
    	}
		// This must come after the assignment, because getSessionForStateID reads the state ID
		// from the request.
		return EhrWsUtil.getSessionForStateID(request, isLogin);
	}
	/**
	 * Demographic patient queries pass the request, the connection context and null.
	 */
	public EhrPatientRsp queryPatients(EhrPatientRq rq) throws EhrException {
		return _pluginPdqCons(rq).queryPatients(rq, _getEhrBasePluginConnectionContext(), null);
	}
    private PdqConsumerEBPAccess _pluginPdqCons(EhrRequestBase rq) throws EhrException {
    	return (PdqConsumerEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Patient ID queries pass only the request and read no connection context.
	 */
	public EhrPatIdRsp queryPatientIds(EhrPatIdReq rq) throws EhrException {
		return _pluginPixCons(rq).queryPatientIds(rq);
	}
    private PixConsumerEBPAccess _pluginPixCons(EhrRequestBase rq) throws EhrException {
    	return (PixConsumerEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME);
	}
	/**
	 * The user lookup passes only the request.
	 */
	public SpiritUserResponse getUserForUid(UserRq rq) throws  EhrException {
		return _pluginUsrMng(rq).getUserForUid(rq);
	}
    /**
     * Adding a patient identifier domain uses the CodeSystemEBPAccess view of the code service
     * plugin.
     */
    public SpiritDomainResponse addPIDomain(SpiritDomainRequest request) throws EhrException {
        return _pluginCodeSystem(request).addPIDomain(request, _getEhrBasePluginConnectionContext(), null);
	}
	private UserManagementEBPAccess _pluginUsrMng(EhrRequestBase rq) throws EhrException {
		return (UserManagementEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("UserManagementEBP");
	}
	/**
	 * All six query operations go through _queryXds and reach the same plugin method. They differ
	 * only in the request type the web service exposes.
	 */
	public EhrXdsQRsp queryDocHistory(EhrXdsQDocHistoryRq rq) throws EhrException {
		return _queryXds(rq);
	}
	public EhrXdsQRsp queryDocuments(EhrXdsQDocumentRq rq) throws EhrException {
		return _queryXds(rq);
	}
	public EhrXdsQRsp queryDocumentsReturnAll(EhrXdsQDocumentReturnAllRq rq) throws EhrException {
		return _queryXds(rq);
	}
	public EhrXdsQRsp queryFolders(EhrXdsQFolderRq rq) throws EhrException {
		return _queryXds(rq);
	}
	public EhrXdsQRsp queryPatientContent(EhrXdsQGetAllRq rq) throws EhrException {
		return _queryXds(rq);
	}
	public EhrXdsQRsp queryDocumentsByUid(EhrXdsQDocumentByUidReq rq) throws EhrException {
		return _queryXds(rq);
	}
	/**
	 * Triggering the 3D renderer calls the XDS consumer plugin directly with the request, the
	 * connection context and null.
	 */
	public EhrTrigger3DRsp trigger3DRenderer(EhrTrigger3DReq rq) throws EhrException {
		return _pluginXdsCons(rq).trigger3DRenderer(rq, _getEhrBasePluginConnectionContext(), null);
	}
	/**
	 * Every query kind calls queryPatientContent with the request as received. Whatever tells a
	 * document query apart from a folder or history query travels inside the request object.
	 */
	private EhrXdsQRsp _queryXds(EhrXdsQArgsReq rq) throws EhrException {
		EhrXdsQRsp rsp =  _pluginXdsCons(rq).queryPatientContent(rq, _getEhrBasePluginConnectionContext(), null);
		return rsp;
	}
	public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq rq) throws EhrException {
    	// The whole document is held in memory before the response is built. The buffer is final
    	// so the anonymous listener can capture it.
    	final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Only loadDocument writes into the buffer, and streams handed to loadImage never reach
		// the response. If the plugin calls loadDocument twice, both streams are appended to the
		// same buffer and the response carries their joined bytes.
		EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
			@Override
			public void loadDocument(InputStream docStream) throws Exception
	    	{
				// An IOException during the copy is printed and rethrown, so a partly copied
				// document fails the call.
				try {
					FileSystemUtil.copyInOut(docStream, bos);
				} catch (IOException e) {
					System.out.println("#AY# EhrWSXdsCons.retrieveDocument: ERROR DURING READ/WRITE");
					e.printStackTrace();
					throw e;
				}
	    	}
			@Override
			public void loadImage(InputStream imageStream, String mimeType) throws Exception
	    	{
	    	}
		};
		// The buffer is read only after retrieveDocument returns, so only content delivered to the
		// listener by then reaches the response.
		EhrXdsRetrRsp rsp = _pluginXdsCons(rq).retrieveDocument(rq, retrLsnr, _getEhrBasePluginConnectionContext(), null);
		// Replaces the response's document with the buffered bytes. If loadDocument was never
		// called, this sets a zero-length array, not null.
		rsp.setDocument(bos.toByteArray());
		return rsp;
	}
	/**
	 * The XDS-I data retrieval uses no listener and returns the plugin's response as is.
	 */
	public EhrXdsIRetrRsp retrieveXdsIData(EhrXdsRetrReq rq) throws EhrException {
		return _pluginXdsCons(rq).retrieveXdsIData(rq, _getEhrBasePluginConnectionContext(), null);
	}
	/**
	 * This mirrors retrieveDocument with the roles swapped. Only loadImage fills the buffer and
	 * the bytes go to setWadoImage. A copy failure likewise fails the call.
	 */
	public EhrXdsIRetrRsp retrieveWadoImg(EhrXdsIRetrReq rq) throws EhrException {
    	// The whole image is held in memory until the plugin returns.
    	final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
			@Override
			public void loadDocument(InputStream docStream) throws Exception
	    	{
	    	}
			@Override
			public void loadImage(InputStream imageStream, String mimeType) throws Exception
	    	{
				try {
					// Each call to loadImage appends to the same buffer, so two delivered images
					// reach the response as one joined byte array.
					FileSystemUtil.copyInOut(imageStream, bos);
				} catch (IOException e) {
					System.out.println("#AY# EhrWSXdsCons.retrieveDocument: ERROR DURING READ/WRITE");
					e.printStackTrace();
					throw e;
				}
	    	}
		};
		// The buffer is read only after retrieveWadoImage returns.
		EhrXdsIRetrRsp rsp = _pluginXdsCons(rq).retrieveWadoImage(rq, retrLsnr, _getEhrBasePluginConnectionContext(), null);
		// With no loadImage call, the response gets a zero-length array, not null.
		rsp.setWadoImage(bos.toByteArray());
		return rsp;
	}
	private XdsConsumerEBPAccess _pluginXdsCons(EhrRequestBase rq) throws EhrException {
    	return (XdsConsumerEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("XdsConsumerEBP");
	}
	/**
	 * The pharmacy query builds a new EhrXdsQArgsReq from the request data and query arguments of
	 * rq, then copies the XDS consumer across. The plugin receives this new object, not rq.
	 */
	public EhrXdsQRsp queryPharmacy(CmpdQArgsReq rq) throws EhrException {
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(rq.getRequestData(), rq.getQueryArguments());
		request.setXdsConsumer(rq.getXdsConsumer());
		// The plugin is still looked up with the original rq, so its state ID selects the session
		// even though the plugin sees the converted request.
		return _pluginCmpdCons(rq).queryPharmacy(request, _getEhrBasePluginConnectionContext(), null);
	}
	private CmpdConsumerEBPAccess _pluginCmpdCons(EhrRequestBase rq) throws EhrException {
    	return (CmpdConsumerEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("CmpdConsumerEBP");
	}
    /**
     * XDS source operations pass the request, the connection context and null. submit and move
     * share XdsSrcSubmitReq, while append, transform, transformAndReplace and replace share
     * XdsSrcApRpReq.
     */
    public XdsSrcSubmitRsp submit(XdsSrcSubmitReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).submit(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp move(XdsSrcSubmitReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).move(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp append(XdsSrcApRpReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).append(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp transform(XdsSrcApRpReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).transform(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).transformAndReplace(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp replace(XdsSrcApRpReq rq) throws EhrException {
    	return _pluginXdsSrc(rq).replace(rq, _getEhrBasePluginConnectionContext(), null);
    }
    /**
     * removeFile passes the whole request, whereas uploadFile below passes only a stream.
     */
    public XdsSrcUploadRsp removeFile(XdsSrcUploadRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).removeFile(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcUploadRsp uploadFile(XdsSrcUploadRq rq) throws EhrException {
		// Wraps the uploaded bytes in an in-memory stream and passes only that stream to the
		// plugin, not rq. A null document makes the ByteArrayInputStream constructor throw
		// NullPointerException, and because this line runs first, the plugin lookup never happens.
		InputStream in = new ByteArrayInputStream(rq.getDocument());
    	return _pluginXdsSrc(rq).uploadFile(in, _getEhrBasePluginConnectionContext(), null);
    }
    /**
     * Delete, approve, deprecate, update, link and unlink each take their own request type but all
     * return XdsSrcSubmitRsp from the same plugin.
     */
    public XdsSrcSubmitRsp delete(XdsSrcDeleteRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).delete(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp approve(XdsSrcApproveRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).approve(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).deprecate(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp update(XdsSrcUpdateRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).update(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp link(XdsSrcLinkRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).link(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public XdsSrcSubmitRsp unlink(XdsSrcUnlinkRq rq) throws EhrException {
    	return _pluginXdsSrc(rq).unlink(rq, _getEhrBasePluginConnectionContext(), null);
    }
    private XdsSourceEBPAccess _pluginXdsSrc(EhrRequestBase rq) throws EhrException {
    	return (XdsSourceEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Data store operations pass only the request, with no connection context. Session data and
	 * app data each have store, read and remove variants, all on one plugin.
	 */
	public SDSStoreRsp storeSessionData(SDSStoreWsRq rq) throws EhrException {
		return _pluginDataStore(rq).storeSessionData(rq);
	}
	public SDSStoreRsp storeAppData(SDSStoreWsRq rq) throws EhrException {
		return _pluginDataStore(rq).storeAppData(rq);
	}
	public SDSReadWsRsp readSessionData(SDSReadWsRq rq) throws EhrException {
		return _pluginDataStore(rq).readSessionData(rq);
	}
	public SDSReadWsRsp readAppData(SDSReadWsRq rq) throws EhrException {
		return _pluginDataStore(rq).readAppData(rq);
	}
	public SDSRemoveRsp removeSessionData(SDSRemoveWsRq rq) throws EhrException {
		return _pluginDataStore(rq).removeSessionData(rq);
	}
	public SDSRemoveRsp removeAppData(SDSRemoveWsRq rq) throws EhrException {
		return _pluginDataStore(rq).removeAppData(rq);
	}
    private DataStoreEBPWsAccess _pluginDataStore(EhrRequestBase rq) throws EhrException {
    	return (DataStoreEBPWsAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
	}
    /**
     * Form retrieval, submission and archiving pass the request, the connection context and null.
     */
    public RetrieveFormRsp retrieveForm(RetrieveFormRq rq) throws EhrException {
    	return _pluginForms(rq).retrieveForm(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public SubmitFormRsp submitForm(SubmitFormRq rq) throws EhrException {
    	return _pluginForms(rq).submitForm(rq, _getEhrBasePluginConnectionContext(), null);
    }
    public ArchiveFormRsp archiveForm(ArchiveFormRq rq) throws EhrException {
    	return _pluginForms(rq).archiveForm(rq, _getEhrBasePluginConnectionContext(), null);
    }
	private FormsEBPAccess _pluginForms(EhrRequestBase rq) throws EhrException {
    	return (FormsEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess(FormsEBPCreator.PLUGIN_NAME);
	}
	/**
	 * Contact operations pass the request and the connection context. The variants differ only in
	 * which plugin method they call.
	 */
	public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq) throws EhrException {
    	return _pluginTrs(rq).addContact(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq rq) throws EhrException {
    	return _pluginTrs(rq).addContactAmbulant(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq rq) throws EhrException {
    	return _pluginTrs(rq).addContactDelegation(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq rq) throws EhrException {
    	return _pluginTrs(rq).addContactAdmission(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq rq) throws EhrException {
    	return _pluginTrs(rq).addContactDischarge(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq) throws EhrException {
    	return _pluginTrs(rq).listContacts(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq) throws EhrException {
    	return _pluginTrs(rq).delegateContact(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq) throws EhrException {
    	return _pluginTrs(rq).invalidateContact(rq, _getEhrBasePluginConnectionContext());
    }
	public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq) throws EhrException {
    	return _pluginTrs(rq).getLastActiveContact(rq, _getEhrBasePluginConnectionContext());
    }
	/**
	 * The GDA listing variants share TrsClientListContactsRq and TrsClientListContactsRsp with
	 * listContacts and differ only in the plugin method.
	 */
	public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq) throws EhrException {
    	return _pluginTrs(rq).listContactsGdaAll(rq, _getEhrBasePluginConnectionContext());
    }

	public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq) throws EhrException {
    	return _pluginTrs(rq).listContactsGdaLastActive(rq, _getEhrBasePluginConnectionContext());
    }

    /**
     * The TRS client plugin is named by the literal "TrsClientEBP", and its calls take no trailing
     * null argument.
     */
    private TrsClientEBPAccess _pluginTrs(EhrRequestBase rq) throws EhrException {
    	return (TrsClientEBPAccess) EhrWsUtil.getSessionForStateID(rq).getPluginAccess("TrsClientEBP");
	}
}
