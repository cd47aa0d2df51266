/*
 * Exposes the consent-management operations of a session as a plugin. Each public operation
 * fetches the handler registered as "ConsentManagementHandler" from the base plugin and hands it
 * the request, the connection context and the STLSoap object. Seven operations go through an
 * executor taken from the handler and call execBase, whose result is cast to the expected response
 * type. moveDocumentCommunity and submitEvds call typed methods on the handler directly. The
 * handler is looked up again on every call, and this class declares no instance fields, only the
 * static configuration descriptor passed to the superclass.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveRequest;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveResponse;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.handler.ConsentManagementHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class ConsentManagementEBP
    extends EhrBasePlugin<ConsentManagementEBPCfg>
    implements ConsentManagementEBPAccess
{
    /**
     * Built once when the class loads and shared by every plugin instance. It is handed to the
     * superclass constructor, so the configuration it describes matches the generic parameter
     * ConsentManagementEBPCfg.
     */
    private static final COBCfg<ConsentManagementEBPCfg> ebpCobCfg =
        new COBCfg
        (
            new COBIteratorFilterClass( ConsentManagementEBPCfg.class ),
            EhrBaseService.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
            ConsentManagementEBPCfg.class,
            null,
            false,
            "ConsentManagementEBPCfg"
        );

    /**
     * Package-private, so only code in this package can create the plugin. The superclass takes
     * the session and configuration descriptor first, then a servlet executer is registered on the
     * session under "ConsentManagementAction". An exception from either step propagates, and no
     * plugin is created.
     */
    ConsentManagementEBP(EhrSessionBase session)
      throws Exception
    {
        super(session, ebpCobCfg);
        session.addServletExecuter(
          "ConsentManagementAction",
          new ConsentManagementEBPServletExecuter());
    }

    public String getPluginName() { return "ConsentManagementEBP"; }

    /**
     * Resolves the handler by name through the base plugin on each call and casts it. If the
     * registered object is not a ConsentManagementHandler, the cast throws ClassCastException. An
     * EhrException from the lookup reaches the caller of every public operation.
     */
    private ConsentManagementHandler getConsentManagementHandler()
        throws EhrException
    {
        return ( ConsentManagementHandler)getHandler( "ConsentManagementHandler");
    }

    @Override
    public GetPatientConsentRsp getPatientConsent
    (
        GetPatientConsentRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        // execBase returns a general result, so the cast ties this operation to
        // GetPatientConsentRsp. If the executor returns some other type, the failure surfaces here
        // as ClassCastException rather than in the caller. The same pattern holds for the other
        // executor-based operations below.
        return (GetPatientConsentRsp)getConsentManagementHandler()
            .getGetPatientConsentExec().execBase( rq, connectionContext, t);
    }

    @Override
    public UpdatePatientConsentRsp updatePatientConsent
    (
        UpdatePatientConsentRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        return (UpdatePatientConsentRsp)getConsentManagementHandler()
            .getUpdatePatientConsentExec().execBase( rq, connectionContext, t);
    }

    @Override
    public GetHealthCareProvidersRsp getHealthCareProviders
    (
        GetHealthCareProvidersRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        return (GetHealthCareProvidersRsp)getConsentManagementHandler()
            .getGetHealthCareProvidersExec().execBase( rq, connectionContext, t);
    }

    @Override
    public GetConsentUseCasesRsp getConsentUseCases
    (
        GetConsentUseCasesRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        return (GetConsentUseCasesRsp)getConsentManagementHandler()
            .getGetConsentUseCasesExec().execBase( rq, connectionContext, t);
    }
    
    @Override
    public GetPatientAgreementToPrintRsp getPatientAgreementToPrint
    (
        GetPatientAgreementToPrintRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        return (GetPatientAgreementToPrintRsp)getConsentManagementHandler()
            .getGetPatientAgreementToPrintExec().execBase( rq, connectionContext, t);
    }
    
    @Override
    public GetCurrentHealthCareProviderRsp getCurrentHealthCareProvider
    (
        GetCurrentHealthCareProviderRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        return (GetCurrentHealthCareProviderRsp)getConsentManagementHandler()
            .getGetCurrentHealthCareProviderExec().execBase( rq, connectionContext, t);
    }

    @Override
    public DocumentCommunityMoveResponse moveDocumentCommunity
    (
        DocumentCommunityMoveRequest rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        // The handler offers this operation as a typed method instead of an executor, so no cast
        // is needed.
        return getConsentManagementHandler().moveDocumentCommunity( rq, connectionContext, t);
    }

    @Override
    public ConsentManagementSubmitEvdsRsp submitEvds
    (
        ConsentManagementSubmitEvdsRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        // Like moveDocumentCommunity, this goes straight to a typed handler method, and its
        // response type comes back without a cast.
        return getConsentManagementHandler().submitEvds( rq, connectionContext, t);
    }

    @Override
    public GetConsentUseCasesRsp getFilteredConsentUseCases
    (
        GetConsentUseCasesRq rq,
        EhrBasePluginConnectionContext connectionContext,
        STLSoap t
    )
        throws EhrException
    {
        // Takes the same request and response types as getConsentUseCases but runs the executor
        // from getGetAllConsentUseCasesExec instead of getGetConsentUseCasesExec.
        return (GetConsentUseCasesRsp)getConsentManagementHandler()
            .getGetAllConsentUseCasesExec().execBase( rq, connectionContext, t);
    }
}
