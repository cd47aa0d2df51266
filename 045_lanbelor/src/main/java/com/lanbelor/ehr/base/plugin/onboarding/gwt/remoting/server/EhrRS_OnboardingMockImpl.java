/*
 * Answers every onboarding remote call from canned data, with no plugin behind it, and each method
 * ignores its request. The use-case query returns a fixed list of three consent use cases. The
 * patient queries return a response holding an empty patient object, and the other calls return
 * newly built responses with nothing set. It extends the plain GWT servlet, so no EHR session or
 * plugin access is used.
 */
package com.lanbelor.ehr.base.plugin.onboarding.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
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
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class EhrRS_OnboardingMockImpl
        extends RemoteServiceServlet
        implements EhrRS_Onboarding {

    private static final long serialVersionUID = 5078236814346567931L;

    @Override
    public QueryAvailableUseCasesRsp queryAvailableUseCases(QueryAvailableUseCasesRq rq) throws EhrException
        {
        // The nested blocks only limit the scope of the local variables; the response gets its
        // list once, after all entries are added.
        final QueryAvailableUseCasesRsp response 
        = new QueryAvailableUseCasesRsp(); 
        {
        // The capacity of 2 is only an initial size; the list grows to hold the three entries
        // added below.
        final List<ConsentUseCase> listConsentUseCase 
        = new ArrayList<ConsentUseCase>(2);
        {
        // Each use case gets the same "key" attribute name with its own value, an id from "1" to
        // "3" and a display name, and the client receives them in that order.
        final ConsentUseCase consentUseCase1 
        = new ConsentUseCase();
        {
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
        
        return response;
        }
        }

    @Override
    public SendSmsRsp sendSms(SendSmsRq rq) throws EhrException {
        // No SMS is sent; the caller gets a response with no fields set.
        return new SendSmsRsp();
    }

    @Override
    public OnboardRsp onboard(OnboardRq rq) throws EhrException {
        // No onboarding takes place; the response is returned with no fields set.
        return new OnboardRsp();
    }

    @Override
    public VerifyCodeRsp verifyCode(VerifyCodeRq rq) throws EhrException {
        return new VerifyCodeRsp();
    }

    @Override
    public QueryIlsRsp queryIls(QueryIlsRq rq) throws EhrException
        {
        // The patient is a new default-constructed object, so callers reading it get a non-null
        // patient with no data filled in.
        final QueryIlsRsp response = new QueryIlsRsp();
        response.setPatient(new EhrPatientClientDto());
        return response;
        }

    @Override
    public SmartOnboardRsp smartOnboard(SmartOnboardRq rq) throws EhrException {
        return new SmartOnboardRsp();
    }

    @Override
    public QueryMpiRsp queryMpi(QueryMpiRq rq) throws EhrException
        {
        // Built the same way as the patient query above.
        final QueryMpiRsp response = new QueryMpiRsp();
        response.setPatient(new EhrPatientClientDto());
        return response;
        }

}
