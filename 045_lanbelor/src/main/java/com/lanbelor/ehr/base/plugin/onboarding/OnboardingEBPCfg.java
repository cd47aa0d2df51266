package com.lanbelor.ehr.base.plugin.onboarding;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.onboarding.config.SmartOnboardingConfig;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.valueset.model.impl.DocumentCode;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

/**
 * This class represents configuration data for EBP OnboardingEBP.
 */
public class OnboardingEBPCfg extends EhrConfigBaseCS {

    /**
     * Internal.
     */
    private static final long serialVersionUID = -5884850937972223101L;

    /**************** Static constructor ****************/

    /**
     * Static constructor: adds class model to config model
     */
    static {
        // add class definition to model
        COBClassModel.instance().addClassDef("OnboardingEBP", OnboardingEBPCfg.class, "OnboardingEBPCfg");

        // Calling a static method forces SmartOnboardingConfig to be initialised, so its static
        // initializer runs when this class is first loaded.
        SmartOnboardingConfig.init();
    }

    /**************** Static methods ****************/

    /**
     * Dummy init method for forced static contructor if needed
     */
    public static void init() {

    }

    /**************** Config members ****************/

    /**
     * The xdsSource to submit to.
     */
    private static final AttrCfgStr xdsSourceCfg =
            new AttrCfgStr("xdsSource",
                           OnboardingEBPCfg.class,
                           COBCfgValueResolver.COB_ONLY,
                           null,
                           true,
                           "The XdsSource to submit to");

    /**
     * The pdqConsumer to request the patient.
     */
    private static final AttrCfgStr pdqConsumerCfg =
            new AttrCfgStr("pdqConsumer",
                           OnboardingEBPCfg.class,
                           COBCfgValueResolver.COB_ONLY,
                           null,
                           true,
                           "The PdqConsumer to query the patient");

    /**
     * The pdqConsumer to request the patient in a MPI.
     */
    private static final AttrCfgStr pdqConsumerMpiCfg =
            new AttrCfgStr("pdqConsumerMpi",
                           OnboardingEBPCfg.class,
                           COBCfgValueResolver.COB_ONLY,
                           null,
                           true,
                           "The PdqConsumer to query the patient in the MPI");

    /**
     * The domain for the KVNR.
     */
    private static final COBCfg<Domain> domainKvnrCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("domainKvnr"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         Domain.class,
                         null,
                         false,
                         "Domain for KVNR");

    /**
     * If a SMS verfication is required is required.
     */
    private static final AttrCfgBool verificationCodeRequiredCfg =
            new AttrCfgBool("verificationCodeRequired",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If a SMS verfication is required is required");

    /**
     * If the patient should also be feeded local.
     */
    private static final AttrCfgBool feedLocalCfg =
            new AttrCfgBool("feedLocal",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If the patient should also be feeded local");

    /**
     * If an EVDS should be submitted.
     */
    private static final AttrCfgBool submitEvdsCfg =
            new AttrCfgBool("submitEvds",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If an EVDS should be submitted");

    /**
     * If a VerifyMobileNumberBppc should be submitted.
     */
    private static final AttrCfgBool submitVerifyMobileNumberBppcCfg =
            new AttrCfgBool("submitVerifyMobileNumberBppc",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If a VerifyMobileNumberBppc should be submitted");

    /**
     * The ClassCode to set for the BPPC to submit.
     */
    @GwtIncompatible
    static private final COBCfg<DocumentCode> classCodeCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("classCode"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         DocumentCode.class,
                         null,
                         true,
                         "The ClassCode to set for the BPPC to submit");

    /**
     * The FormatCode to set for the BPPC to submit.
     */
    static private final COBCfg<DocumentCode> formatCodeCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("formatCode"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         DocumentCode.class,
                         null,
                         true,
                         "The FormatCode to set for the BPPC to submit");

    /**
     * The PracticeSettingCode to set for the BPPC to submit.
     */
    static private final COBCfg<DocumentCode> practiceSettingCodeCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("practiceSettingCode"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         DocumentCode.class,
                         null,
                         true,
                         "The PracticeSettingCode to set for the BPPC to submit");

    /**
     * The HealthcareFacilityTypeCode to set for the BPPC to submit.
     */
    static private final COBCfg<DocumentCode> healthcareFacilityTypeCodeCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("healthcareFacilityTypeCode"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         DocumentCode.class,
                         null,
                         true,
                         "The HealthcareFacilityTypeCode to set for the BPPC to submit");

    /**
     * The ContentTypeCode to set for the BPPC to submit.
     */
    static private final COBCfg<DocumentCode> contentTypeCodeCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("contentTypeCode"),
                         OnboardingEBPCfg.class,
                         COBCfgValueResolver.COB_ONLY,
                         DocumentCode.class,
                         null,
                         true,
                         "The ContentTypeCode to set for the BPPC to submit");

    /**
     * The roles which should be recognized as patient.
     */
    private static final AttrCfgStrList rolesPatientCfg =
            new AttrCfgStrList("rolesPatient",
                               OnboardingEBPCfg.class,
                               COBCfgValueResolver.COB_ONLY,
                               null,
                               false,
                               "The user roles, which should be recognized as patient");

    /**
     * The roles which should be recognized as healthcare provider.
     */
    private static final AttrCfgStrList rolesHealthCareProviderCfg =
            new AttrCfgStrList("rolesHealthCareProvider",
                               OnboardingEBPCfg.class,
                               COBCfgValueResolver.COB_ONLY,
                               null,
                               false,
                               "The user roles, which should be recognized as healthcare provider");

    /**
     * If the sms functionality is enabled.
     */
    private static final AttrCfgBool verificationCodeEnabledCfg =
            new AttrCfgBool("verificationCodeEnabled",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If the SMS verfication functionality is enabled");

    /**
     * The config for submitting an EVDS.
     */
    private static final COBCfg<BppcDocumentSubmit> evdsSubmitCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("evdsSubmit"),
                                         OnboardingEBPCfg.class,
                                         COBCfgValueResolver.COB_ONLY,
                                         BppcDocumentSubmit.class,
                                         null,
                                         false,
                                         "The config for submitting an EVDS");

    /**
     * If use cases are required.
     */
    private static final AttrCfgBool useCasesRequiredCfg =
            new AttrCfgBool("useCasesRequired",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            false,
                            false,
                            "If UseCases are required");

    /**
     * The config for submitting an BPPC for verfiyMobileNumber.
     */
    private static final COBCfg<BppcDocumentSubmit> verifyMobileNumberSubmitCfg =
            new COBCfg<>(new COBIteratorFilterIndexed("verifyMobileNumberSubmit"),
                                         OnboardingEBPCfg.class,
                                         COBCfgValueResolver.COB_ONLY,
                                         BppcDocumentSubmit.class,
                                         null,
                                         false,
                                         "The config for submitting an BPPC for verfiyMobileNumber");

    /**
     * How long to wait in milliseconds before feed local.
     */
    private static final AttrCfgInt waitMillisBeforeFeedLocalCfg =
            new AttrCfgInt("waitMillisBeforeFeedLocal",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            0,
                            false,
                            "How long to wait in milliseconds");

    /**
     * How long to wait in milliseconds after feed local.
     */
    private static final AttrCfgInt waitMillisAfterFeedLocalCfg =
            new AttrCfgInt("waitMillisAfterFeedLocal",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            0,
                            false,
                            "How long to wait in milliseconds");

    /**
     * How long to wait in milliseconds before submit an EVDS.
     */
    private static final AttrCfgInt waitMillisBeforeSubmitEvdsCfg =
            new AttrCfgInt("waitMillisBeforeSubmitEvds",
                            OnboardingEBPCfg.class,
                            COBCfgValueResolver.COB_ONLY,
                            0,
                            false,
                            "How long the verification code is valid after its creation in ms");

    /**
     * The config to use.
     */
    private static final AttrCfgStr smsConfigNameCfg =
            new AttrCfgStr("smsConfigName",
                           OnboardingEBPCfg.class,
                           COBCfgValueResolver.COB_ONLY,
                           null,
                           false,
                           "The config to use");

    /**
     * SmartOnboardingConfig.
     */
    private static final COBCfg<SmartOnboardingConfig> smartOnboardingCfg =
            new COBCfg<>(
                    new COBIteratorFilterClass(SmartOnboardingConfig.class),
                    OnboardingEBPCfg.class,
                    COBCfgValueResolver.COB_ONLY,
                    SmartOnboardingConfig.class,
                    null,
                    false,
                    "SmartOnboardingConfig");

    /**
     * The xdsSource to submit to.
     */
    protected String xdsSource = null;

    /**
     * The pdqConsumer to query the patient.
     */
    protected String pdqConsumer = null;

    /**
     * The domain for the KVNR.
     */
    protected Domain domainKvnr = null;

    /**
     * The ClassCode to set for the BPPC to submit.
     */
    protected Code classCode = null;

    /**
     * The FormatCode to set for the BPPC to submit.
     */
    protected Code formatCode = null;

    /**
     * The PracticeSettingCode to set for the BPPC to submit.
     */
    protected Code practiceSettingCode = null;

    /**
     * The HealthcareFacilityTypeCode to set for the BPPC to submit.
     */
    protected Code healthcareFacilityTypeCode = null;

    /**
     * The ContentTypeCode to set for the BPPC to submit.
     */
    protected Code contentTypeCode = null;

    /**
     * If an SMS verfication is required is required.
     */
    protected boolean verificationCodeRequired = false;

    /**
     * The roles which should be recognized as patient.
     */
    protected List<String> rolesPatient = null;

    /**
     * The roles which should be recognized as healthcare provider.
     */
    protected List<String> rolesHealthCareProvider = null;

    /**
     * The pdqConsumer to query the patient in a MPI.
     */
    protected String pdqConsumerMpi = null;

    /**
     * If the patient should also be feeded local.
     */
    protected boolean feedLocal = false;

    /**
     * If the sms functionality is enabled.
     */
    protected boolean verificationCodeEnabled = false;

    /**
     * If an EVDS should be submitted.
     */
    protected boolean submitEvds = false;

    /**
     * The config for submitting an EVDS.
     */
    protected BppcDocumentSubmit evdsSubmit = null;

    /**
     * If use cases are required.
     */
    protected boolean useCasesRequired = false;

    /**
     * The config for submitting an BPPC for verfiyMobileNumber.
     */
    protected BppcDocumentSubmit verifyMobileNumberSubmit = null;

    /**
     * If a VerifyMobileNumberBppc should be submitted.
     */
    protected boolean submitVerifyMobileNumberBppc = false;

    /**
     * How long to wait in milliseconds before feed local.
     */
    protected int waitMillisBeforeFeedLocal = 0;

    /**
     * How long to wait in milliseconds after feed local.
     */
    protected int waitMillisAfterFeedLocal = 0;

    /**
     * How long to wait in milliseconds before submit an EVDS.
     */
    protected int waitMillisBeforeSubmitEvds = 0;

    /**
     * The config to use.
     */
    protected String smsConfigName = null;

    /**
     * SmartOnboardingConfig.
     */
    protected SmartOnboardingConfig smartOnboardingConfig = null;

    /**************** Methods ****************/

    /**
     * Derives the values.
     * @throws CodeSystemException error initializing model
     */
    @Override
    public void afterInitCS() throws CodeSystemException {

        // The base class derives its values first. Only then are this class's attributes read, so
        // everything the base sets up is in place beforehand.
        super.afterInitCS();
        // Until this method runs, every field keeps its declared default. Getters called earlier
        // return null, false or 0, not the configured values.
        xdsSource = (String) xdsSourceCfg.value(this);
        pdqConsumer = (String) pdqConsumerCfg.value(this);
        // domainKvnrCfg has a null default, so domainKvnr can stay null when no domain is
        // configured.
        domainKvnr = (Domain) domainKvnrCfg.value(this);
        // The attribute is typed DocumentCode while the field is the Code interface. The cast
        // holds only while the resolved value is a Code; the same applies to the next four codes.
        classCode = (Code) classCodeCfg.value(this);
        formatCode = (Code) formatCodeCfg.value(this);
        practiceSettingCode = (Code) practiceSettingCodeCfg.value(this);
        healthcareFacilityTypeCode = (Code) healthcareFacilityTypeCodeCfg.value(this);
        contentTypeCode = (Code) contentTypeCodeCfg.value(this);
        // A (boolean) cast unboxes the result, so value must not return null here or a
        // NullPointerException follows. The attribute's default is false.
        verificationCodeRequired = (boolean) verificationCodeRequiredCfg.value(this);
        // This is an unchecked cast: the list's element type is not verified here. A non-String
        // element only fails later, where it is read as a String.
        rolesPatient = (List<String>) rolesPatientCfg.value(this);
        rolesHealthCareProvider = (List<String>) rolesHealthCareProviderCfg.value(this);
        pdqConsumerMpi = (String) pdqConsumerMpiCfg.value(this);
        // feedLocal uses the same unboxing rule as the other booleans, with a default of false.
        feedLocal = (boolean) feedLocalCfg.value(this);
        verificationCodeEnabled = (boolean) verificationCodeEnabledCfg.value(this);
        submitEvds = (boolean) submitEvdsCfg.value(this);
        // evdsSubmit defaults to null, so it can stay null even when submitEvds is true.
        evdsSubmit = (BppcDocumentSubmit) evdsSubmitCfg.value(this);
        useCasesRequired = (boolean) useCasesRequiredCfg.value(this);
        // verifyMobileNumberSubmit defaults to null, independently of
        // submitVerifyMobileNumberBppc.
        verifyMobileNumberSubmit = (BppcDocumentSubmit) verifyMobileNumberSubmitCfg.value(this);
        submitVerifyMobileNumberBppc = (boolean) submitVerifyMobileNumberBppcCfg.value(this);
        // A (int) cast unboxes, so a null value throws NullPointerException here. The default of 0
        // means no delay unless one is configured.
        waitMillisBeforeFeedLocal = (int) waitMillisBeforeFeedLocalCfg.value(this);
        waitMillisAfterFeedLocal = (int) waitMillisAfterFeedLocalCfg.value(this);
        // The three wait values are read separately. Each stays 0 unless it is configured on its
        // own.
        waitMillisBeforeSubmitEvds = (int) waitMillisBeforeSubmitEvdsCfg.value(this);
        smsConfigName = (String) smsConfigNameCfg.value(this);
        // smartOnboardingConfig defaults to null. Readers of getSmartOnboardingConfig must allow
        // for that.
        smartOnboardingConfig = (SmartOnboardingConfig) smartOnboardingCfg.value(this);
    }

    /**
     * The xdsSource to submit to.
     * @return the xdsSource
     */
    public String getXdsSource() {
        return xdsSource;
    }

    /**
     * The pdqConsumer to query the patient.
     * @return the pdqConsumer
     */
    public String getPdqConsumer() {
        return pdqConsumer;
    }

    /**
     * The domain for the KVNR.
     * @return the domainKvnr
     */
    public Domain getDomainKvnr() {
        // This can be null when no domain is configured, because the attribute default is null.
        return domainKvnr;
    }

    /**
     * The ClassCode to set for the BPPC to submit.
     * @return the classCode
     */
    public Code getClassCode() {
        // This returns the value resolved in afterInitCS and is null before that. The same holds
        // for the other four code getters.
        return classCode;
    }

    /**
     * The FormatCode to set for the BPPC to submit.
     * @return the formatCode
     */
    public Code getFormatCode() {
        return formatCode;
    }

    /**
     * The PracticeSettingCode to set for the BPPC to submit.
     * @return the practiceSettingCode
     */
    public Code getPracticeSettingCode() {
        return practiceSettingCode;
    }

    /**
     * The HealthcareFacilityTypeCode to set for the BPPC to submit.
     * @return the healthcareFacilityTypeCode
     */
    public Code getHealthcareFacilityTypeCode() {
        return healthcareFacilityTypeCode;
    }

    /**
     * The ContentTypeCode to set for the BPPC to submit.
     * @return the contentTypeCode
     */
    public Code getContentTypeCode() {
        return contentTypeCode;
    }

    /**
     * If an SMS verfication is required is required.
     * @return the verificationCodeRequired
     */
    public boolean isVerificationCodeRequired() {
        // This flag is separate from isVerificationCodeEnabled. The two come from different
        // attributes and can be set independently; both default to false.
        return verificationCodeRequired;
    }

    /**
     * The roles which should be recognized as patient.
     * @return the rolesPatient
     */
    public List<String> getRolesPatient() {
        // The stored list is returned itself, not a copy, so changes made by a caller show through
        // here. It can be null, since the attribute default is null.
        return rolesPatient;
    }

    /**
     * The roles which should be recognized as healthcare provider.
     * @return the rolesHealthCareProvider
     */
    public List<String> getRolesHealthCareProvider() {
        // This is the same stored reference as set in afterInitCS. Like rolesPatient, it can be
        // null and is not copied.
        return rolesHealthCareProvider;
    }

    /**
     * The pdqConsumer to query the patient in a MPI.
     * @return the pdqConsumerMpi
     */
    public String getPdqConsumerMpi() {
        // This is a different attribute from getPdqConsumer, and the two can name different
        // consumers. Its default is null.
        return pdqConsumerMpi;
    }

    /**
     * If the patient should also be feeded local.
     * @return the feedLocal
     */
    public boolean isFeedLocal() {
        return feedLocal;
    }

    /**
     * If the sms functionality is enabled.
     * @return the verificationCodeEnabled
     */
    public boolean isVerificationCodeEnabled() {
        return verificationCodeEnabled;
    }

    /**
     * If an EVDS should be submitted.
     * @return the submitEvds
     */
    public boolean isSubmitEvds() {
        return submitEvds;
    }

    /**
     * The config for submitting an EVDS.
     * @return the evdsSubmit
     */
    public BppcDocumentSubmit getEvdsSubmit() {
        // This can be null even when isSubmitEvds is true, because the two come from separate
        // attributes.
        return evdsSubmit;
    }

    /**
     * If use cases are required.
     * @return the useCasesRequired
     */
    public boolean isUseCasesRequired() {
        return useCasesRequired;
    }

    /**
     * The config for submitting an BPPC for verfiyMobileNumber.
     * @return the verifyMobileNumberSubmit
     */
    public BppcDocumentSubmit getVerifyMobileNumberSubmit() {
        // This can be null even when isSubmitVerifyMobileNumberBppc is true, because the two come
        // from separate attributes.
        return verifyMobileNumberSubmit;
    }

    /**
     * If a VerifyMobileNumberBppc should be submitted.
     * @return the submitVerifyMobileNumberBppc
     */
    public boolean isSubmitVerifyMobileNumberBppc() {
        return submitVerifyMobileNumberBppc;
    }

    /**
     * How long to wait in milliseconds before feed local.
     * @return the waitMillisBeforeFeedLocal
     */
    public int getWaitMillisBeforeFeedLocal() {
        // The value is in milliseconds. 0 means no wait; for example, 1500 means one and a half
        // seconds.
        return waitMillisBeforeFeedLocal;
    }

    /**
     * How long to wait in milliseconds after feed local.
     * @return the waitMillisAfterFeedLocal
     */
    public int getWaitMillisAfterFeedLocal() {
        return waitMillisAfterFeedLocal;
    }

    /**
     * How long to wait in milliseconds before submit an EVDS.
     * @return the waitMillisBeforeSubmitEvds
     */
    public int getWaitMillisBeforeSubmitEvds() {
        // The value is in milliseconds and defaults to 0, independently of the two feed-local
        // waits.
        return waitMillisBeforeSubmitEvds;
    }

    /**
     * The config to use.
     * @return the smsConfigName
     */
    public String getSmsConfigName() {
        // This defaults to null when no name is configured.
        return smsConfigName;
    }

    /**
     * SmartOnboardingConfig.
     * @return the smartOnboardingConfig
     */
    public SmartOnboardingConfig getSmartOnboardingConfig() {
        return smartOnboardingConfig;
    }
}
