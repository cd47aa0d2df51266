/*
 * Implements the TrsClientEBPAccess operations for a session-bound plugin by handing each call to
 * an executor taken from the handler registered as "TrsClientHandler". Construction passes the
 * session and a shared configuration descriptor to the base plugin, then registers a servlet
 * executer under "TrsClientAction". Most operations come in pairs: the two-argument form passes
 * null as the STLSoap and the three-argument form passes the caller's. The ambulant, delegation,
 * admission and discharge variants of addContact first read a treatment type from the plugin
 * configuration and reject a null or empty value with an EhrException. They then write that value
 * into the request as its contact type and run the same add-contact executor.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.trsclient.config.TreatmentType;
import com.lanbelor.ehr.base.plugin.trsclient.handler.TrsClientHandler;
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
import com.lanbelor.ehr.base.plugin.trsclient.util.TrsClientUtil;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

final class TrsClientEBP extends EhrBasePlugin<TrsClientEBPCfg> implements TrsClientEBPAccess {

    /**
     * Static, so one configuration descriptor is created when the class loads and every plugin
     * instance passes this same object to the base class.
     */
    @SuppressWarnings("unchecked")
    static private final COBCfg<TrsClientEBPCfg> ebpCobCfg = new COBCfg<TrsClientEBPCfg>(new COBIteratorFilterClass(
            TrsClientEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TrsClientEBPCfg.class, null, false,
            "TrsClientEBPCfg");

    /**
     * The base constructor runs first with the shared descriptor; only if it succeeds is the
     * servlet executer registered, so a failing base constructor leaves no "TrsClientAction" entry
     * behind.
     */
    TrsClientEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
        session.addServletExecuter("TrsClientAction", new TrsClientEBPServletExecuter());
    }

    @Override
    public String getPluginName() {
        return "TrsClientEBP";
    }

    /**
     * Looks up the handler by name on every call and casts it; a handler of another type under
     * that name fails with ClassCastException, and any EhrException from getHandler passes
     * straight to the caller.
     */
    private TrsClientHandler getTrsClientHandler() throws EhrException {
        return (TrsClientHandler) getHandler("TrsClientHandler");
    }

    @Override
    public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext)
            throws EhrException {
        // Runs the add-contact executor on the request as given, setting no contact type here and
        // passing null in place of an STLSoap.
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, null);
    }

    /**
     * Fills in the ambulant contact type before adding the contact. The passed request object
     * itself is changed, so the caller sees the new contact type after the call even if the add
     * then fails.
     */
    @Override
    public TrsClientAddContactRsp addContactAmbulant(TrsClientAddContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        try {
            // Configuration and the util are read fresh on each call rather than kept in a field.
            TrsClientEBPCfg config = (TrsClientEBPCfg) getCfg();
            TrsClientUtil trsClientUtil = new TrsClientUtil(config);
            TreatmentType treatmentTypeAmbulant = trsClientUtil.getTreatmentTypeAmbulant();
            String treatmentTypeAmbulantValue = null;
            // A missing treatment type and a type whose value is null both end up in the null
            // branch below.
            if (treatmentTypeAmbulant != null) {
                treatmentTypeAmbulantValue = treatmentTypeAmbulant.getValue();
            }
            if (treatmentTypeAmbulantValue == null) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Ambulant is null!");
            } else if (treatmentTypeAmbulantValue.length() == 0) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Ambulant is empty!");
            } else {
                rq.setContactType(treatmentTypeAmbulantValue);
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().toString(), e.toString()), e.getMessage());
        }
        // Reached only after a non-empty contact type was set; this call sits outside the try, so
        // its exceptions are not rewrapped.
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, null);
    }

    /**
     * Same steps as addContactAmbulant, using the delegation treatment type and its own null and
     * empty messages.
     */
    @Override
    public TrsClientAddContactRsp addContactDelegation(TrsClientAddContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        try {
            TrsClientEBPCfg config = (TrsClientEBPCfg) getCfg();
            TrsClientUtil trsClientUtil = new TrsClientUtil(config);
            TreatmentType treatmentTypeDelegation = trsClientUtil.getTreatmentTypeDelegation();
            String treatmentTypeDelegationValue = null;
            if (treatmentTypeDelegation != null) {
                treatmentTypeDelegationValue = treatmentTypeDelegation.getValue();
            }
            if (treatmentTypeDelegationValue == null) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Delegation is null!");
            } else if (treatmentTypeDelegationValue.length() == 0) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Delegation is empty!");
            } else {
                rq.setContactType(treatmentTypeDelegationValue);
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().toString(), e.toString()), e.getMessage());
        }
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, null);
    }

    /**
     * Same steps as addContactAmbulant, using the admission treatment type.
     */
    @Override
    public TrsClientAddContactRsp addContactAdmission(TrsClientAddContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        try {
            TrsClientEBPCfg config = (TrsClientEBPCfg) getCfg();
            TrsClientUtil trsClientUtil = new TrsClientUtil(config);
            TreatmentType treatmentTypeAdmission = trsClientUtil.getTreatmentTypeAdmission();
            String treatmentTypeAdmissionValue = null;
            if (treatmentTypeAdmission != null) {
                treatmentTypeAdmissionValue = treatmentTypeAdmission.getValue();
            }
            if (treatmentTypeAdmissionValue == null) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Admission is null!");
            } else if (treatmentTypeAdmissionValue.length() == 0) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Admission is empty!");
            } else {
                rq.setContactType(treatmentTypeAdmissionValue);
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().toString(), e.toString()), e.getMessage());
        }
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, null);
    }

    /**
     * Same steps, using the discharge treatment type; in all four variants a null rq fails with
     * NullPointerException when its contact type is set.
     */
    @Override
    public TrsClientAddContactRsp addContactDischarge(TrsClientAddContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        try {
            TrsClientEBPCfg config = (TrsClientEBPCfg) getCfg();
            TrsClientUtil trsClientUtil = new TrsClientUtil(config);
            TreatmentType treatmentTypeDischarge = trsClientUtil.getTreatmentTypeDischarge();
            String treatmentTypeDischargeValue = null;
            if (treatmentTypeDischarge != null) {
                treatmentTypeDischargeValue = treatmentTypeDischarge.getValue();
            }
            if (treatmentTypeDischargeValue == null) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Discharge is null!");
            } else if (treatmentTypeDischargeValue.length() == 0) {
                throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException",
                        "IllegalArgumentException"), "Treatment type for Discharge is empty!");
            } else {
                rq.setContactType(treatmentTypeDischargeValue);
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
            throw new EhrException(new EhrExceptionCode(e.getClass().toString(), e.toString()), e.getMessage());
        }
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, null);
    }

    /**
     * Uses the same executor as the two-argument addContact but passes the caller's STLSoap, and
     * leaves the contact type untouched.
     */
    @Override
    public TrsClientAddContactRsp addContact(TrsClientAddContactRq rq, EhrBasePluginConnectionContext connectionContext,
            STLSoap stlSoap) throws EhrException {
        return (TrsClientAddContactRsp) getTrsClientHandler().getAddContactExec().execBase(rq, connectionContext, stlSoap);
    }

    /**
     * The list, delegate, invalidate and last-active calls below each fetch their own executor
     * from the handler and cast its result to the matching response type; a result of another type
     * would fail with ClassCastException.
     */
    @Override
    public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientListContactsRsp) getTrsClientHandler().getListContactsExec()
                .execBase(rq, connectionContext, null);
    }

    @Override
    public TrsClientListContactsRsp listContacts(TrsClientListContactsRq rq,
                                                 EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        return (TrsClientListContactsRsp)getTrsClientHandler().getListContactsExec().execBase(rq, connectionContext, stlSoap);
    }

    @Override
    public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientDelegateContactRsp) getTrsClientHandler().getDelegateContactExec().execBase(rq, connectionContext,
                null);
    }

    @Override
    public TrsClientDelegateContactRsp delegateContact(TrsClientDelegateContactRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        return (TrsClientDelegateContactRsp) getTrsClientHandler().getDelegateContactExec().execBase(rq, connectionContext,
                stlSoap);
    }

    @Override
    public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientInvalidateContactRsp) getTrsClientHandler().getInvalidateContactExec().execBase(rq,
                connectionContext, null);
    }

    @Override
    public TrsClientInvalidateContactRsp invalidateContact(TrsClientInvalidateContactRq rq,
                                                           EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        return (TrsClientInvalidateContactRsp)getTrsClientHandler().getInvalidateContactExec().execBase(rq, connectionContext, stlSoap);
    }

    @Override
    public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq,
            EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientGetLastActiveContactRsp) getTrsClientHandler().getGetLastActiveContactExec().execBase(rq,
                connectionContext, null);
    }

    @Override
    public TrsClientGetLastActiveContactRsp getLastActiveContact(TrsClientGetLastActiveContactRq rq,
                                                                 EhrBasePluginConnectionContext connectionContext,
                                                                 STLSoap stlSoap) throws EhrException {
        return (TrsClientGetLastActiveContactRsp) getTrsClientHandler().getGetLastActiveContactExec().execBase(rq,
                connectionContext, stlSoap);
    }

    /**
     * The GdaAll and GdaLastActive listings reuse the list request and response types but run
     * executors of their own from the handler.
     */
    @Override
    public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq,
                                                       EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientListContactsRsp) getTrsClientHandler().getListContactsGdaAllExec().execBase(rq, connectionContext, null);
    }

    @Override
    public TrsClientListContactsRsp listContactsGdaAll(TrsClientListContactsRq rq,
                                                       EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        return (TrsClientListContactsRsp)getTrsClientHandler().getListContactsGdaAllExec().execBase(rq, connectionContext, stlSoap);
    }

    @Override
    public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq,
                                                              EhrBasePluginConnectionContext connectionContext) throws EhrException {
        return (TrsClientListContactsRsp) getTrsClientHandler().getListContactsGdaLastActiveExec().execBase(rq, connectionContext, null);
    }

    @Override
    public TrsClientListContactsRsp listContactsGdaLastActive(TrsClientListContactsRq rq,
                                                              EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws EhrException {
        return (TrsClientListContactsRsp)getTrsClientHandler().getListContactsGdaLastActiveExec().execBase(rq, connectionContext, stlSoap);
    }
}
