package com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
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
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a SpiritRemoteServiceServlet which serves as communications partner for the client-side
 * part of the remoting library.<br>
 * These calls provide the server implementation of EhrRS_Onboarding which serves as communications
 * partner for this service.<br>
 * Some calls go into the related EBP, the others return mock data.<br>
 *
 * @see com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.client.EhrRS_Onboarding
 */
public class EhrRS_OnboardingMockImpl2
    extends SpiritRemoteServiceServlet
    implements EhrRS_Onboarding
{

    /** Default Serial Version UID */
    private static final long serialVersionUID = 5078236814346567931L;

    /**
     * Returns the most 'complete' instance of the defined EBP.<br>
     * This requires to provide the plugin interface (here: OnboardingEBPAccess) through a ServicePortExtension of the EBP
     * implementation.<br>
     *
     * @return The instance of the EBP access interface
     *
     * @throws EhrException
     *         Plugin not found
     */
    protected OnboardingEBPAccess getEBPAccess()
        throws EhrException
    {
        // The plugin is looked up the same way as in EhrRS_OnboardingImpl: the key "OnboardingEBP"
        // is read from the session on every call, and the registered plugin must implement
        // OnboardingEBPAccess.
        return (OnboardingEBPAccess) getEhrSession().getPluginAccess("OnboardingEBP");
    } // end ----- getEBPAccess()

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryAvailableUseCasesRsp queryAvailableUseCases(final QueryAvailableUseCasesRq rq)
        throws EhrException
    {
        // This method returns a fixed list without contacting the EBP. Its entries are identical
        // to those in EhrRS_OnboardingMockImpl, but the two copies are separate, so a change to
        // one does not reach the other.
        final QueryAvailableUseCasesRsp response
            = new QueryAvailableUseCasesRsp();
        {
            // The capacity of 2 is only a starting size. The list grows to hold all three entries.
            final List<ConsentUseCase> listConsentUseCase
                = new ArrayList<ConsentUseCase>(2);
            {
                final ConsentUseCase consentUseCase1
                    = new ConsentUseCase();
                {
                    // The entries are added in id order 1, 2, 3, and each pairs a "key" attribute
                    // with its id and display name.
                    consentUseCase1.setAttribute("key", "acp:rsp:01");
                    consentUseCase1.setId("1");
                    consentUseCase1.setName("HaffNet-AMEOS Aufnahme- und Entlassmangement");
                    listConsentUseCase.add(consentUseCase1);
                }

                final ConsentUseCase consentUseCase2
                    = new ConsentUseCase();
                {
                    consentUseCase2.setAttribute("key", "acp:rsp:02");
                    consentUseCase2.setId("2");
                    consentUseCase2.setName("Bundeseinheitlicher Medikationsplan - elektronischer Austausch");
                    listConsentUseCase.add(consentUseCase2);
                }

                final ConsentUseCase consentUseCase3
                    = new ConsentUseCase();
                {
                    consentUseCase3.setAttribute("key", "acp:rsp:03");
                    consentUseCase3.setId("3");
                    consentUseCase3.setName("Meine Schwangerschaft+");
                    listConsentUseCase.add(consentUseCase3);
                }

                response.setConsentUseCases(listConsentUseCase);
            }
        }

        return response;
    } // end ----- queryAvailableUseCases(QueryAvailableUseCasesRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public SendSmsRsp sendSms(final SendSmsRq rq)
        throws EhrException
    {
        // sendSms, verifyCode and smartOnboard go to the real EBP. These calls need the plugin to
        // be registered in the session, and they can fail with its errors.
        return getEBPAccess().sendSms(rq, createEhrBasePluginConnectionContext(), null);
    } // end ----- sendSms(SendSmsRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public OnboardRsp onboard(final OnboardRq rq)
        throws EhrException
    {
        // The mocked methods in this class never call getEBPAccess, so they answer even when no
        // onboarding plugin is registered.
        return new OnboardRsp();
    } // end ----- onboard(OnboardRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public VerifyCodeRsp verifyCode(final VerifyCodeRq rq)
        throws EhrException
    {
        // Code verification is real, while onboard above is mocked.
        return getEBPAccess().verifyCode(rq, createEhrBasePluginConnectionContext(), null);
    } // end ----- verifyCode(VerifyCodeRq)

    /**
     * {@inheritDoc}
     */
    @Override
    public QueryIlsRsp queryIls(final QueryIlsRq rq)
        throws EhrException
    {
        // The patient is an empty DTO, and the ILS token in the request is not read.
        final QueryIlsRsp response = new QueryIlsRsp();
        response.setPatient(new EhrPatientClientDto());
        return response;
    } // end ----- queryIls(QueryIlsRq)

    @Override
    public SmartOnboardRsp smartOnboard(SmartOnboardRq rq) throws EhrException
    {
        // This call uses the same delegation as EhrRS_OnboardingImpl: a fresh connection context
        // and null as the third argument.
        return getEBPAccess().smartOnboard(rq, createEhrBasePluginConnectionContext(), null);
    }

    @Override
    public QueryMpiRsp queryMpi(QueryMpiRq rq) throws EhrException
    {
        // Unlike queryIls above and queryMpi in EhrRS_OnboardingMockImpl, this method sets no
        // patient on the response. The patient keeps whatever default QueryMpiRsp gives it.
        final QueryMpiRsp response = new QueryMpiRsp();
        return response;
    }

} // end class EhrRS_OnboardingMockImpl2
