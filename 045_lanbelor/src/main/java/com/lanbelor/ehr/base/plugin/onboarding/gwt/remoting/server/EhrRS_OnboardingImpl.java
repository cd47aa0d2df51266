package com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.onboarding.OnboardingEBPAccess;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.OnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryAvailableUseCasesRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryIlsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.QueryMpiRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SendSmsRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.SmartOnboardRsp;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRq;
import com.lanbelor.ehr.base.plugin.onboarding.data.VerifyCodeRsp;
import com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Implementation of a SpiritRemoteServiceServlet which serves as communications partner for the client-side
 * part of the remoting library.<br>
 * These calls provide the server implementation of EhrRS_Onboarding which serves as communications
 * partner for this service.<br>
 * Calls into the related EBP.<br>
 *
 * @see com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding
 */
public class EhrRS_OnboardingImpl
    extends SpiritRemoteServiceServlet
    implements EhrRS_Onboarding
    {

    /** Default Serial Version UID */
    private static final long serialVersionUID = 5641294983594809610L;

    /**
     * Returns the most 'complete' instance of the defined EBP.<br>
     * This requires to provide the plugin interface (here: OnboardingEBPAccess) through a ServicePortExtension of the EBP
     * implementation.<br>
     * 
     * @return The instance of the EBP access interface
     * 
     * @throws EhrException
     *             Plugin not found
     */
    protected OnboardingEBPAccess getEBPAccess()
        throws EhrException
        {
        // The plugin is looked up by the string key "OnboardingEBP" in the current EHR session on
        // every call and is never cached. The cast requires whatever is registered under that key
        // to implement OnboardingEBPAccess. Otherwise a ClassCastException escapes instead of an
        // EhrException.
        return (OnboardingEBPAccess) getEhrSession().getPluginAccess("OnboardingEBP");
        } // end ----- getEBPAccess()

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryAvailableUseCasesRsp queryAvailableUseCases(final QueryAvailableUseCasesRq rq)
        throws EhrException
        {
        // Every service method follows the same pattern. It passes the client's request on
        // unchanged, together with a connection context created fresh for this call, and null as
        // the third argument. Keep that argument the same across all methods so the EBP sees each
        // remote call in the same way.
        return getEBPAccess().queryAvailableUseCases(rq, createEhrBasePluginConnectionContext(), null);
        } // end ----- queryAvailableUseCases(QueryAvailableUseCasesRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public SendSmsRsp sendSms(final SendSmsRq rq)
        throws EhrException
        {
        return getEBPAccess().sendSms(rq, createEhrBasePluginConnectionContext(), null);
        } // end ----- sendSms(SendSmsRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public OnboardRsp onboard(final OnboardRq rq)
        throws EhrException
        {
        return getEBPAccess().onboard(rq, createEhrBasePluginConnectionContext(), null);
        } // end ----- onboard(OnboardRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public VerifyCodeRsp verifyCode(final VerifyCodeRq rq)
        throws EhrException
        {
        return getEBPAccess().verifyCode(rq, createEhrBasePluginConnectionContext(), null);
        } // end ----- verifyCode(VerifyCodeRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryIlsRsp queryIls(final QueryIlsRq rq)
        throws EhrException
        {
        return getEBPAccess().queryIls(rq, createEhrBasePluginConnectionContext(), null);
        } // end ----- queryIls(QueryIlsRq)

    /**
     * This method has no javadoc. It delegates exactly like the methods above, through the plugin
     * looked up in the session.
     */
    @Override
    public SmartOnboardRsp smartOnboard(SmartOnboardRq rq) throws EhrException
        {
        // This call carries the same fresh connection context and null third argument as the other
        // delegating methods.
        return getEBPAccess().smartOnboard(rq, createEhrBasePluginConnectionContext(), null);
        }

    @Override
    public QueryMpiRsp queryMpi(QueryMpiRq rq) throws EhrException
        {
        // This call carries the same fresh connection context and null third argument as the other
        // delegating methods.
        return getEBPAccess().queryMpi(rq, createEhrBasePluginConnectionContext(), null);
        }

    } // end class EhrRS_OnboardingImpl
