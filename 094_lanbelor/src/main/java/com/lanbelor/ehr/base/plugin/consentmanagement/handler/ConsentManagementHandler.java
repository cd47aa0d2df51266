package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ImageBase64;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsent;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateValue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Plugin handler that registers its operations as SHandlerExecRspRq instances, each under one of
 * the HANDLE_ names.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {
    /**
     * Maps one list element to the text placed in the delimited list for a template value.
     */
    interface ConvertListStringValueProvider<T>{
        String getStringValue(T value);
    }

    /**
     * Static, so every handler instance shares these maps. mapPatientConsent starts as null.
     */
    protected static HashMap<String, PatientConsent> mapPatientConsent = null;
    protected static HashMap<String, ImageBase64> mapLogos = new HashMap<String, ImageBase64>();


    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    public final static String HANDLER_NAME = "ConsentManagementHandler";


    public final static String HANDLE_GET_PATIENT_AGREEMENT_TO_PRINT = "getPatientAgreementToPrint";
    private SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq> _getPatientAgreementToPrintExec = new SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq>(ConsentManagementHandler.this, HANDLE_GET_PATIENT_AGREEMENT_TO_PRINT){
        @Override
        protected GetPatientAgreementToPrintRsp exec(GetPatientAgreementToPrintRq rq, STLSoap t) throws Exception {
            // connectionContext is never read by _getPatientAgreementToPrint, so both overloads
            // behave the same.
            return _getPatientAgreementToPrint(rq, null, t);
        }

        @Override
        protected GetPatientAgreementToPrintRsp exec(GetPatientAgreementToPrintRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return _getPatientAgreementToPrint(rq, connectionContext, t);
        }
    };

    public final static String HANDLE_GET_PATIENT_CONSENT = "getPatientConsent";

    public SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq> getGetPatientAgreementToPrintExec() {
        return _getPatientAgreementToPrintExec;
    }

    /**
     * Rejects a null request, patient or agreement type with EhrException PLUGIN_EXECUTE. It then
     * collects template values keyed by FileTemplateValue names and returns the URL produced by
     * the file templating plugin.
     */
    private GetPatientAgreementToPrintRsp _getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        if (rq == null){
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given request is NULL!"));
        }

        EhrPatientClientDto patient = rq.getPatient();
        if (patient == null){
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given patient is NULL!"));
        }

        GetPatientAgreementToPrintRq.AgreementType agreementType = rq.getAgreementType();
        t.info("AgreementType: " + agreementType);
        if (agreementType == null){
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given agreement type is NULL!"));
        }


        String languageCode = rq.getLanguageCode();
        t.info("LanguageCode: " + languageCode);

        Locale locale;
        if (languageCode != null){
            // The "en" fallback only affects the birthdate format. The raw languageCode, possibly
            // null, is still passed to file templating below.
            locale = new Locale(languageCode);
        }else{
            locale = new Locale("en");
        }

        t.info("locale: " + locale);

        // Each key is a distinct FileTemplateValue name, so filling the agreement values before
        // the patient values cannot overwrite anything.
        HashMap<String, String> values = new HashMap<>(0);

        //depending on the agreement type, set the file template to use and additional values
        String templateToUse = null;
        switch (agreementType){
            case USE_CASE:{
                t.info("AgreementType: UseCase");
                templateToUse = "PatientAgreementUseCaseTemplate";

                ConsentUseCase consentUseCase = rq.getConsentUseCase();
                // Without a use case the template gets no use case values, only the patient values
                // added below.
                if (consentUseCase != null){
                    values.put(FileTemplateValue.UseCaseDescription.name(), createTemplateStringValue(consentUseCase.getDescription()));
                    values.put(FileTemplateValue.UseCaseName.name(), createTemplateStringValue(consentUseCase.getName()));
                    values.put(FileTemplateValue.UseCaseDescriptionShort.name(), createTemplateStringValue(consentUseCase.getDescriptionShort()));

                }

                break;
            }
            case ON_BOARDING:{
                t.info("AgreementType: OnBoarding");
                templateToUse = "PatientAgreementOnBoardingTemplate";

                break;
            }
            case HEALTH_CARE_PROVIDER:{
                t.info("AgreementType: HealthCareProvider");
                templateToUse = "PatientAgreementHealthCareProviderTemplate";

                List<HealthCareProvider> healthcareProviders = rq.getHealthCareProviders();
                // A null or empty provider list leaves the HealthCareProviders value unset rather
                // than setting an empty string.
                if (healthcareProviders != null && !healthcareProviders.isEmpty()){
                    String listAsString = convertListToDelimitedString(healthcareProviders, new ConvertListStringValueProvider<HealthCareProvider>() {
                        @Override
                        public String getStringValue(HealthCareProvider value) {
                            return value.getName();
                        }
                    });

                    values.put(FileTemplateValue.HealthCareProviders.name(), createTemplateStringValue(listAsString));
                }
                break;
            }
            // This is reached by any AgreementType constant without its own case, so a new type
            // must get a template here before it can be used.
            default:{
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given agreement type is UNKNOWN!"));
            }
        }

        t.info("TemplateId: " + templateToUse);

        //fill the values from patient data
        String firstName = patient.getGivenName();
        t.info("firstName: " + firstName);
        values.put(FileTemplateValue.PatientFirstName.name(), createTemplateStringValue(firstName));

        String lastName = patient.getFamilyName();
        t.info("lastName: " + lastName);
        values.put(FileTemplateValue.PatientLastName.name(), createTemplateStringValue(lastName));

        //birthdate is formatted as yyyyMMdd -> convert to the long format of the locale
        String birthdate = patient.getBirthdate();
        t.info("birthdate: " + birthdate);
        String birthdateFormatted = null;
        if (birthdate != null && !birthdate.isEmpty()){
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            // SimpleDateFormat is lenient by default, so an out-of-range value such as "19801332"
            // rolls over into the next month instead of failing. Text that does not start with
            // yyyyMMdd digits throws ParseException, which is not caught here and ends the call.
            Date date = format.parse(birthdate);

            // This turns the parsed date into a full month name in the request locale. For
            // example, "19800315" becomes "15. March 1980" for "en" and "15. März 1980" for "de".
            DateFormat format2 = new SimpleDateFormat("dd. MMMM yyyy", locale);
            birthdateFormatted = format2.format(date);
        }
        t.info("birthdate formatted: " + birthdateFormatted);
        values.put(FileTemplateValue.PatientBirthdate.name(), createTemplateStringValue(birthdateFormatted));


        ConsentManagementEBPCfg config = getCfg();


        // The configured domain decides which of the patient's identifiers counts as the KVNR.
        String domainKvnrFromConfig = config.getDomainKvnr();
        t.info("DomainKvnrFromConfig: " + domainKvnrFromConfig);

        List<EhrPIDClientDto> kvnrPid = patient.getPIPIDForDomain(domainKvnrFromConfig);
        // The KVNR is filled in only when the configured domain yields exactly one identifier. A
        // null list, an empty list or several identifiers all leave the value unset.
        if (kvnrPid != null && kvnrPid.size() == 1){
            String kvnrPatientId = kvnrPid.get(0).getPatientID();
            t.info("Found KVNR of patient: " + kvnrPatientId);
            values.put(FileTemplateValue.PatientKvnr.name(), createTemplateStringValue(kvnrPatientId));
        }else{
            t.info("Patient has no KVNR");
        }


        //call file templating
        FileTemplatingEBPAccess fileTemplatingEbp = (FileTemplatingEBPAccess) getSession().getPluginAccess("FileTemplatingEBP", t);
        FileTemplateCreationRq fileTemplateCreationRq = new FileTemplateCreationRq();
        fileTemplateCreationRq.setLanguageCode(languageCode);
        fileTemplateCreationRq.setTemplateId(templateToUse);
        fileTemplateCreationRq.setValues(values);

        FileTemplateCreationRsp fileTemplateCreationRsp = fileTemplatingEbp.createFileTemplate(fileTemplateCreationRq);

        t.info("Created URL: " + fileTemplateCreationRsp.getUrl());

        GetPatientAgreementToPrintRsp rsp = new GetPatientAgreementToPrintRsp();
        rsp.setUrl(fileTemplateCreationRsp.getUrl());

        return rsp;
    }

    /**
     * Reads an agreement file from the config directory, falling back to a classpath resource. It
     * returns null when directory or fileName is null or empty, when neither source is available,
     * or when reading fails. Read errors are only logged and never rethrown.
     */
    protected byte[] getPatientAgreementFile(String directory, String fileName, String resourcePath, STLSoap t) {
        t.debug("ConsentManagementHandler-getPatientAgreementFile from directory '" + directory + "' with path '" + fileName + "'");
        byte[] bytesConsentFile = null;
        if (directory != null && !directory.isEmpty() && fileName != null && !fileName.isEmpty()) {
            File fileSpiritCfgPatientAgreementFolder = SSysCfgImpl.instance().getCfgDirFor(directory, directory);
            String pathToFile = fileSpiritCfgPatientAgreementFolder.getAbsolutePath() + File.separatorChar + fileName;
            File fileConsent = new File(pathToFile);
            // Only a missing file triggers the resource fallback. A file that exists but fails to
            // read returns null without trying the resource.
            if (fileConsent.exists()) {
                try {
                    bytesConsentFile = FileSystemUtil.readFromFile(fileConsent);
                } catch (IOException | FileSystemUtilException  e) {
                    e.printStackTrace();
                    t.debug(e.getMessage());
                }
            }else{
                t.debug("ConsentManagementHandler-getPatientAgreementFile: File with the path '" + pathToFile + "' does not exist.");
                t.debug("ConsentManagementHandler-getPatientAgreementFile: Trying to load from resource.");
                if (resourcePath != null && !resourcePath.isEmpty()){
                    String pathToFileInResource = resourcePath + File.separatorChar +  fileName;
                    t.debug("ConsentManagementHandler-getPatientAgreementFile-ResourcePath: " + pathToFileInResource);
                    fileConsent = new File(pathToFileInResource);
                    InputStream inputStreamResource = null;
                    try {
                        inputStreamResource = FileSystemUtil.streamFromResource(pathToFileInResource);
                        bytesConsentFile = FileSystemUtil.readBytesFromStream(inputStreamResource);
                    } catch (FileSystemUtilException | IOException e) {
                        e.printStackTrace();
                        t.debug(e.getMessage());
                    }
                }
            }
        }
        return bytesConsentFile;
    }


    private SHandlerExecRspRq<GetPatientConsentRsp, GetPatientConsentRq> _getPatientConsentExec = new SHandlerExecRspRq<GetPatientConsentRsp, GetPatientConsentRq>(ConsentManagementHandler.this, HANDLE_GET_PATIENT_CONSENT){
        @Override
        protected GetPatientConsentRsp exec(GetPatientConsentRq rq, STLSoap t) throws Exception {
            // The overload without a connection context passes null, so _getPatientConsent must
            // accept a null context.
            return _getPatientConsent(rq, null, t);
        }

        @Override
        protected GetPatientConsentRsp exec(GetPatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return _getPatientConsent(rq, connectionContext, t);
        }

    };

    public final static String HANDLE_UPDATE_PATIENT_CONSENT = "updatePatientConsent";

    public SHandlerExecRspRq<GetPatientConsentRsp, GetPatientConsentRq> getGetPatientConsentExec() {
        return _getPatientConsentExec;
    }


}
