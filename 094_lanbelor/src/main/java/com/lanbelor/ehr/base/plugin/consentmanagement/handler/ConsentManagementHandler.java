/*
 * Serves consent-management operations: printing agreements, reading and updating a patient's
 * consents, listing use cases and providers, moving documents between communities, and submitting
 * an EVDS. Each operation is an exec field whose overloads forward to a private method, and most
 * of those branch on the config's useMock flag. The real paths call other plugins, fetched by name
 * from the session, and get use cases and providers from an HPDLoader. Reading runs PDQ checks,
 * fetches and parses an XACML or ODD, then joins loader data; writing builds BPPC and XACML
 * documents per use case status and submits them. The static maps mapPatientConsent and mapLogos
 * are shared by all instances.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataCreationRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentHpdQueryCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentMngEvds;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.DocumentCommunityMove;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.OddQuery;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.ConsentParser;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderFileSystem;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderImpl;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilUserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.XacmlCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.SPolicyCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseEntry;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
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
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ImageBase64;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsent;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseDocumentAssignmentStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRsp;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateValue;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.BppcDocumentSubmit;
import com.lanbelor.ehr.base.plugin.xdssource.config.shared.PolicyCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.filesystem.exception.FileSystemUtilException;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.json.JSONException;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.w3c.dom.Document;

/**
 * Every operation reads its settings through getCfg(), which the generic parameter types to
 * ConsentManagementEBPCfg. The logged-in user and the other plugins are reached through
 * getSession(). Each exec field below is built in a field or instance initializer with this
 * handler as its owner.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {
    /**
     * Callback used by convertListToDelimitedString to turn one list element into the text placed
     * in the joined string. The agreement printing passes one that returns each provider's name.
     */
    interface ConvertListStringValueProvider<T>{
        String getStringValue(T value);
    }

    /**
     * Patient-consent store shared by every handler instance, keyed by patient id. It stays null
     * until getAvailablePatientConsents first calls initPatientConsentStore, which fills it from
     * the "PatientConsents" code item. The useMock update path then replaces a patient's entry,
     * and the useMock read path looks entries up by the id that getPatientID returns.
     */
    protected static HashMap<String, PatientConsent> mapPatientConsent = null;
    /**
     * Logo cache shared by every instance, keyed by the logo path alone; the directory passed to
     * getLogo is not part of the key. Only successfully encoded logos are stored, and nothing in
     * this class removes an entry.
     */
    protected static HashMap<String, ImageBase64> mapLogos = new HashMap<String, ImageBase64>();


    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    public final static String HANDLER_NAME = "ConsentManagementHandler";


    public final static String HANDLE_GET_PATIENT_AGREEMENT_TO_PRINT = "getPatientAgreementToPrint";
    /**
     * Exec object for HANDLE_GET_PATIENT_AGREEMENT_TO_PRINT. Both overloads forward to
     * _getPatientAgreementToPrint, and the overload without a connection context passes null for
     * it. The other exec fields in this class forward the same way.
     */
    private SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq> _getPatientAgreementToPrintExec = new SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq>(ConsentManagementHandler.this, HANDLE_GET_PATIENT_AGREEMENT_TO_PRINT){
        @Override
        protected GetPatientAgreementToPrintRsp exec(GetPatientAgreementToPrintRq rq, STLSoap t) throws Exception {
            return _getPatientAgreementToPrint(rq, null, t);
        }

        @Override
        protected GetPatientAgreementToPrintRsp exec(GetPatientAgreementToPrintRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return _getPatientAgreementToPrint(rq, connectionContext, t);
        }
    };

    public final static String HANDLE_GET_PATIENT_CONSENT = "getPatientConsent";

    /**
     * Callers obtain the exec object here and run it through its base class, which then calls one
     * of the two exec overloads.
     */
    public SHandlerExecRspRq<GetPatientAgreementToPrintRsp, GetPatientAgreementToPrintRq> getGetPatientAgreementToPrintExec() {
        return _getPatientAgreementToPrintExec;
    }

    /**
     * Builds a printable agreement in four steps: validate the request, pick a template id from
     * the agreement type, fill a value map keyed by FileTemplateValue constant names, and ask the
     * FileTemplatingEBP plugin to render it. Only the URL of the rendered file is returned. Values
     * go through createTemplateStringValue, so missing patient data arrives as an empty string.
     * Keys whose source object is absent (use case, provider list, KVNR) are left out instead.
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

        // The Locale only drives the birthdate text. The request's language code itself, possibly
        // null, is what goes to the templating plugin. Without a language code the month name is
        // English, e.g. "15. January 1980".
        Locale locale;
        if (languageCode != null){
            locale = new Locale(languageCode);
        }else{
            locale = new Locale("en");
        }

        t.info("locale: " + locale);

        HashMap<String, String> values = new HashMap<>(0);

        //depending on the agreement type, set the file template to use and additional values
        String templateToUse = null;
        // Three agreement types are handled. Any other enum value reaches the default branch and
        // fails the request before any patient data is read.
        switch (agreementType){
            case USE_CASE:{
                t.info("AgreementType: UseCase");
                templateToUse = "PatientAgreementUseCaseTemplate";

                ConsentUseCase consentUseCase = rq.getConsentUseCase();
                // Without a use case in the request only the template id is set, so the use-case
                // template receives no use-case name or description keys.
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
                // Provider names are joined with ", " except before the last one, e.g. names A, B
                // and C become "A, B [|[|And|]|] C"; a single provider yields just its name. A
                // null or empty list leaves the HealthCareProviders key out entirely.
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
            default:{
                throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given agreement type is UNKNOWN!"));
            }
        }

        // templateToUse is always set here, because every case that leaves the switch normally
        // assigns it and the default case throws.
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
        // The stored birthdate is parsed as yyyyMMdd and rewritten as "dd. MMMM yyyy" in the
        // request locale, e.g. "19800115" becomes "15. Januar 1980" for language "de". A value
        // that does not parse throws a ParseException out of this method. An absent or empty
        // birthdate is sent as an empty string.
        if (birthdate != null && !birthdate.isEmpty()){
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date date = format.parse(birthdate);

            DateFormat format2 = new SimpleDateFormat("dd. MMMM yyyy", locale);
            birthdateFormatted = format2.format(date);
        }
        t.info("birthdate formatted: " + birthdateFormatted);
        values.put(FileTemplateValue.PatientBirthdate.name(), createTemplateStringValue(birthdateFormatted));


        ConsentManagementEBPCfg config = getCfg();


        // The KVNR domain comes from configuration. The patient's id in that domain is added only
        // when the patient has exactly one PID there, so zero or several matches leave the
        // PatientKvnr key out and the request still succeeds.
        String domainKvnrFromConfig = config.getDomainKvnr();
        t.info("DomainKvnrFromConfig: " + domainKvnrFromConfig);

        List<EhrPIDClientDto> kvnrPid = patient.getPIPIDForDomain(domainKvnrFromConfig);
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
     * Loads an agreement file as bytes, first from the configuration directory and, only when that
     * file does not exist, from a classpath resource under resourcePath. Returns null when
     * directory or fileName is empty, when neither source yields the file, or when reading fails.
     * Read errors are printed and logged at debug level but never thrown.
     */
    protected byte[] getPatientAgreementFile(String directory, String fileName, String resourcePath, STLSoap t) {
        t.debug("ConsentManagementHandler-getPatientAgreementFile from directory '" + directory + "' with path '" + fileName + "'");
        byte[] bytesConsentFile = null;
        if (directory != null && !directory.isEmpty() && fileName != null && !fileName.isEmpty()) {
            // The directory name is passed as both arguments of getCfgDirFor, and the file name is
            // appended with the platform separator, e.g. directory "Agreements" and fileName
            // "a.pdf" give "<cfgDir>/a.pdf".
            File fileSpiritCfgPatientAgreementFolder = SSysCfgImpl.instance().getCfgDirFor(directory, directory);
            String pathToFile = fileSpiritCfgPatientAgreementFolder.getAbsolutePath() + File.separatorChar + fileName;
            File fileConsent = new File(pathToFile);
            // An existing file that fails to read does not fall back to the resource; only a
            // missing file does.
            if (fileConsent.exists()) {
                try {
                    bytesConsentFile = FileSystemUtil.readFromFile(fileConsent);
                } catch (IOException e) {
                    e.printStackTrace();
                    t.debug(e.getMessage());
                }
            }else{
                t.debug("ConsentManagementHandler-getPatientAgreementFile: File with the path '" + pathToFile + "' does not exist.");
                t.debug("ConsentManagementHandler-getPatientAgreementFile: Trying to load from resource.");
                // The resource location is resourcePath joined to fileName with
                // File.separatorChar. An empty resourcePath ends the attempt with null.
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


    /**
     * Exec object for HANDLE_GET_PATIENT_CONSENT, forwarding to _getPatientConsent, which chooses
     * between the useMock lookup and the real lookup.
     */
    private SHandlerExecRspRq<GetPatientConsentRsp, GetPatientConsentRq> _getPatientConsentExec = new SHandlerExecRspRq<GetPatientConsentRsp, GetPatientConsentRq>(ConsentManagementHandler.this, HANDLE_GET_PATIENT_CONSENT){
        @Override
        protected GetPatientConsentRsp exec(GetPatientConsentRq rq, STLSoap t) throws Exception {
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


	/**
	 * Answers getPatientConsent from local data when useMock is set: the patient's stored
	 * PatientConsent, its use-case entries resolved through a file-system HPDLoader, and its
	 * provider entries resolved through the "ConsentManagement" code system. Any exception while
	 * reading is printed and swallowed. The response then still carries whatever was collected
	 * plus four fixed custom use cases, and both status fields are ACTIVE whatever the patient.
	 */
	private GetPatientConsentRsp _getPatientConsentMock(GetPatientConsentRq rq, STLSoap t) throws EhrException {
		t.startPart(getClass(), "_getPatientConsentMock");
		t.info(new STLContentObjToString(rq, "GetPatientConsentRq"));
		ConsentManagementEBPCfg config = getCfg();

		GetPatientConsentRsp rsp = new GetPatientConsentRsp();

		List<PatientConsentClientDto> listPatientConsentClient = new ArrayList<>(0);

		HealthCareProvider healthCareProviderForCustomUseCase = null;
		try {
			// Use cases come from HPDLoaderFileSystem here whatever the useHpd setting, while
			// providers come from the code system's "HealthCareProviders" item.
			HPDLoader hpdLoader = new HPDLoaderFileSystem();

			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<>("ConsentManagement", null);
			SpiritCodeSystem codeSystem = csAccess.cs();

			// Forces the static store to be initialised. Because of the null and empty checks, an
			// unreadable or empty code system produces a response with only the fixed entries.
			HashMap<String, PatientConsent> mapAvailablePatientConsent = getAvailablePatientConsents();
			if (mapAvailablePatientConsent != null && !mapAvailablePatientConsent.isEmpty()) {
				System.out.println("mapAvailablePatientConsent != null");

				// getPatientID throws when the patient has no PID in the configured domain; the
				// catch below swallows that, so such a patient gets only the fixed entries. The
				// static field is read directly, which works because getAvailablePatientConsents
				// has just made sure it is set.
				String patientId = getPatientID(rq.getPatient(), t);
				PatientConsent foundPatientConsent = mapPatientConsent.get(patientId);
				if (foundPatientConsent != null) {
					System.out.println("foundPatientConsent != null");

					// The child keys read here match the tree that convertPatientConsent writes: a
					// "ConsentUseCases" item holding ConsentUseCaseEntry children, whose own
					// children name providers.
					CodeItem codeItemConsentUseCaseEntries = foundPatientConsent.getCI("ConsentUseCases");
					if (codeItemConsentUseCaseEntries != null) {
						// Only children of class ConsentUseCaseEntry are iterated; other child
						// types under the item are skipped by the class filter.
						IteratorCOBImpl<ConsentUseCaseEntry> iterator = new IteratorCOBImpl<>(codeItemConsentUseCaseEntries.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(ConsentUseCaseEntry.class)});
						List<ConsentUseCaseEntry> useCaseEntries = iterator.getList();
						// The code system's use-case item must exist for any entry to be
						// processed, although the use case data itself comes from
						// hpdLoader.getUseCaseForId below.
						CodeItem codeItemConsentUseCases = getAvailableConsentUseCases(codeSystem);
						if (codeItemConsentUseCases != null) {
							for (ConsentUseCaseEntry currentUseCaseEntry : useCaseEntries) {
								// Only the first use case the loader returns for an entry key is
								// used. Entries for which the loader finds nothing are dropped
								// from the response.
								List<ConsentUseCase> consentUseCases = hpdLoader.getUseCaseForId(currentUseCaseEntry.getKey(), t);
								if (consentUseCases != null && !consentUseCases.isEmpty()) {
									ConsentUseCase consentUseCase = consentUseCases.get(0);
									PatientConsentClientDto patientConsentClientDto = new PatientConsentClientDto();

									ConsentUseCase recreatedConsentUseCase = hpdLoader.recreateConsentUseCaseForClientTransfer(consentUseCase, t);
									patientConsentClientDto.setConsentUseCase(recreatedConsentUseCase);

									// The dto is added to the response only inside this check.
									// When the code system has no "HealthCareProviders" item, no
									// use case is returned at all, not even one without providers.
									CodeItem codeItemHealthCareProviders = getAvailableHealthCareProviders(codeSystem);
									if (codeItemHealthCareProviders != null) {
										System.out.println("UseCaseEntry: " + currentUseCaseEntry.getKey());
										for (String currentHealthCareProviderEntry : currentUseCaseEntry.getHealthCareProviderEntries()) {
											// Each stored provider key is looked up as a child of
											// the providers item. Missing keys are skipped unless
											// the config asks to return unknown providers.
											HealthCareProvider healthCareProvider = (HealthCareProvider) codeItemHealthCareProviders.getCI(currentHealthCareProviderEntry);
											if (healthCareProvider != null) {
												// Found providers go through recreateCodeObject and
												// afterInitCob, the same sequence
												// initPatientConsentStore uses. The resulting object
												// is the one added to the dto and the one that
												// receives the logo.
												HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(healthCareProvider);
												CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);
												patientConsentClientDto.getHealthCareProvider().add(recreatedHealthCareProvider);

												// The logo is read from the
												// "HealthCareProviderLogos" configuration directory
												// and cached in mapLogos. A provider without a logo
												// path, or with a missing or unreadable file, gets a
												// null logo.
												recreatedHealthCareProvider.setLogo(getLogo("HealthCareProviderLogos", recreatedHealthCareProvider.getPathLogo(), t));

												System.out.println("     HealthCareProviderEntry-Key: " + recreatedHealthCareProvider.getKey());
												System.out.println("     HealthCareProviderEntry-Name: " + recreatedHealthCareProvider.getName());
												System.out.println("     HealthCareProviderEntry-Address: " + recreatedHealthCareProvider.getAddress());
												System.out.println("     HealthCareProviderEntry-Phone: " + recreatedHealthCareProvider.getPhone());
											} else if (config.isReturnUnknownHealthCareProvider()) {
												// Create a placeholder if no HealthCareProvider can be found
												HealthCareProvider newHealthCareProvider = new HealthCareProvider();
												// An unknown provider key becomes a provider whose
												// key and name are both that key, e.g. key "X1" is
												// shown with the name "X1".
												newHealthCareProvider.setAttribute("key", currentHealthCareProviderEntry);
												newHealthCareProvider.setAttribute("name", currentHealthCareProviderEntry);

												HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(newHealthCareProvider);
												CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);
												patientConsentClientDto.getHealthCareProvider().add(recreatedHealthCareProvider);
												
												// Only the last unknown provider met across all
												// entries is remembered. It is attached to every
												// fixed custom use case added after the loop.
												healthCareProviderForCustomUseCase = recreatedHealthCareProvider;
											}
										}

										listPatientConsentClient.add(patientConsentClientDto);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed. The finally block closes the "_getPatientConsentMock" part
			// and commits the trace on every path.
			e.printStackTrace();
		} finally {
			t.stopActPart();
			t.commitCatched();
		}

		// Statuses are set unconditionally on this path. The real lookup instead derives them from
		// two PDQ queries.
		rsp.setStatusAokInsurre(GetPatientConsentRsp.Status.ACTIVE);
		rsp.setStatusGen(GetPatientConsentRsp.Status.ACTIVE);
		rsp.getPatientConsents().addAll(listPatientConsentClient);

		// Custom usecases for mock
		PatientConsentClientDto customPatientClientDto = new PatientConsentClientDto();
		// Four fixed custom use cases follow. Each has an id equal to its key, custom set to true,
		// and two document unique ids; the first three are also marked doc-assignable, the fourth
		// is not.
		ConsentUseCase customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("124141");
		customConsentUseCase.setAttribute("key", "124141");
		customConsentUseCase.setName("Mein Beinbruch");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		List<String> documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33231");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33235");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("47547323536");
		customConsentUseCase.setAttribute("key", "47547323536");
		customConsentUseCase.setName("Mein Kopf");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33234");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("906306276ß38463");
		customConsentUseCase.setAttribute("key", "906306276ß38463");
		customConsentUseCase.setName("Meine Beine");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33231");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("1241413436343");
		customConsentUseCase.setAttribute("key", "1241413436343");
		customConsentUseCase.setName("Mein Szenario!");
		customConsentUseCase.setCustom(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33233");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33234");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		try {
			// The thread sleeps two seconds before answering. An interrupt is printed, and the
			// response is returned anyway.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		t.info(new STLContentObjToString(rsp, "GetPatientConsentRsp"));
		return rsp;
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible patient consent objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available PatientConsent objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailablePatientConsents(SpiritCodeSystem codeSystem) throws CodeSystemException {
		System.out.println("getAvailablePatientConsents");
		return codeSystem.getCI("PatientConsents");
	}

	protected HashMap<String, PatientConsent> getAvailablePatientConsents() throws CodeSystemException {
		// Initialisation is lazy, on first use. initPatientConsentStore assigns the map only after
		// the code system opens, and before reading its children. A failure while reading children
		// therefore leaves a non-null, partly filled map that is never re-read. A failure opening
		// the code system leaves the field null, and this method returns null.
		if (mapPatientConsent == null) {
			initPatientConsentStore();
		}

		System.out.println("getAvailablePatientConsents with map");
		return mapPatientConsent;
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible consent use case objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available ConsentUseCase objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailableConsentUseCases(SpiritCodeSystem codeSystem) throws CodeSystemException {
		return codeSystem.getCI("ConsentUseCases");
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible health care provider objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available HealthCareProvider objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailableHealthCareProviders(SpiritCodeSystem codeSystem) throws CodeSystemException {
		return codeSystem.getCI("HealthCareProviders");
	}

	/**
	 * Exec object for "updatePatientConsent", the same string as HANDLE_UPDATE_PATIENT_CONSENT,
	 * forwarding to _updatePatientConsent.
	 */
	private SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq> _updatePatientConsentExec = new SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq>(this, "updatePatientConsent") {
        @Override
        protected UpdatePatientConsentRsp exec(UpdatePatientConsentRq rq, STLSoap t) throws Exception {
            return _updatePatientConsent(rq, null, t);
        }

        @Override
        protected UpdatePatientConsentRsp exec(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return _updatePatientConsent(rq, connectionContext, t);
        }
    };

	/**
	 * Handler name to retrieve all {@link HealthCareProvider}s
	 */
	public static final String HANDLE_GET_HEALTH_CARE_PROVIDERS = "getHealthCareProviders";

    public SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq> getUpdatePatientConsentExec() {
        return _updatePatientConsentExec;
    }

    /**
     * With useMock the consents are only written to the static store; otherwise they become
     * documents submitted through the XDS source plugin. The connection context is used only on
     * the real path.
     */
    private UpdatePatientConsentRsp _updatePatientConsent(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        if (getCfg().isUseMock()) {
            return _updatePatientConsentMock(rq, t);
        }
        return _updatePatientConsentReal(rq, connectionContext, t);
    }

    /**
     * <p>
     * Executes the given request and submits every patient consent it contains.
     * </p>
     *
     * @param rq
     *            the given request to execute
     * @param connectionContext
     *            the given connection context, may be null
     * @param t
     *            the given STLSoap object
     *
     * @return the response RSP
     *
     * @throws Exception
     *             thrown if a error occurs
     *
     * @see UpdatePatientConsentRq
     * @see UpdatePatientConsentRsp
     */
    private UpdatePatientConsentRsp _updatePatientConsentReal(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        // Reject the request if no object is given
        if (rq == null) {
            // A null request, or one without consents, fails the whole call before any
            // configuration or plugin is touched.
            throw new Exception("Given request is NULL!");
        }
        // Reject the request if no usecases to submit are given
        List<PatientConsentClientDto> patientConsentsToSubmit = rq.getPatientConsents();
        if (patientConsentsToSubmit == null || patientConsentsToSubmit.isEmpty()) {
            throw new Exception("Given request does not contain any usecases to submit!");
        }

        ConsentManagementEBPCfg cfg = getCfg();
        ConsentSubmit consentSubmitConfig = cfg.getConsentSubmit();
        // The BPPC submit configuration is required for every request. A missing XACML
        // configuration fails only later, in handlePatientConsent, at the moment an XACML document
        // is about to be built.
        if (consentSubmitConfig == null) {
            throw new EhrException(EhrExceptionCode.CONFIG, "No ConsentSubmit configuration available!");
        }
        XacmlSubmit xacmlSubmitConfig = cfg.getXacmlSubmit();

        // One loader serves every consent of the request. createHpdLoader(cfg) needs a resolvable
        // consent role when the HPD loader is configured, so a user without a mapped role fails
        // here.
        HPDLoader hpdLoader = createHpdLoader(cfg);

        // The role lookup requires a role (errorIfNoRoleFound is true), so the role is settled
        // before any consent is handled or any document submitted.
        UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();

        t.info("UseCases to submit: " + patientConsentsToSubmit.size());

        // Consents are handled one after another. An exception from one aborts the rest, while
        // documents already submitted for earlier consents stay submitted.
        for (PatientConsentClientDto currentPatientConsentFromRq : rq.getPatientConsents()) {
            handlePatientConsent(rq.getPatient(), consentManagementRole, currentPatientConsentFromRq, consentSubmitConfig, xacmlSubmitConfig, hpdLoader, connectionContext, t);
        }

        // The response carries no data; success is signalled only by the absence of an exception.
        UpdatePatientConsentRsp rsp = new UpdatePatientConsentRsp();
        return rsp;
    }


	/**
	 * The caller should have previously ensured that the operation is authorized!
	 * 
	 * @param patient              Details about the patient
	 * @param userRoleCnsModul     Role of the current user in the module
	 *                             "consent-management".
	 * @param patientConsent       Piece of information about what the patient
	 *                             wants in terms of consents.
	 * @param consentSubmitConfig  Configuration for the BPPC submit.
	 * @param xacmlSubmitConfig    Configuration for the XACML submit.
	 * @param hpdLoader            Consent-Handler with all available consent text
	 *                             templates afferents.
	 * @param connectionContext    Connection's context information that will be forwarded to iti-plugins.
	 *                             
	 * @param t                    DE: Log Trace Objekt
	 * @throws EhrException On execution of the request which was increased server-side
	 */
	protected void handlePatientConsent(EhrPatientClientDto patient,
			UserRoleConsentManagement userRoleCnsModul,
			PatientConsentClientDto patientConsent,
			ConsentSubmit consentSubmitConfig, XacmlSubmit xacmlSubmitConfig, HPDLoader hpdLoader,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap t)
			throws EhrException {

		// DE: Einfaches Logging
		t.info("handlePatientConsent: " + patientConsent.getConsentUseCase().getKey());
		// DE: Ganz schnell wieder raus, wenn PatientConsentClientDto.ConsentUseCaseStatus.UNCHANGED
		if (PatientConsentClientDto.ConsentUseCaseStatus.UNCHANGED == patientConsent.getConsentUseCaseStatus()) {
			// UNCHANGED consents return before any role check or loader query, so unchanged
			// entries in a request cost no remote calls.
			t.info("Ignore usecase, because it has not changed");
			return;
		}
		
		t.info("Determined ConsentManagementRole: " + userRoleCnsModul);

		// DE: Flag ob der aktuelle User ein Patient ist
		boolean isPatient = UtilUserRoleConsentManagement.isRolePatient(userRoleCnsModul);
		// A patient role is required for custom use cases and for every XACML document. Provider
		// roles can only produce BPPC documents, and only they may use REMOVED_HCP.
		t.info("User is a patient: " + isPatient);
		
		// DE: Flag ob es sich bei diesem Usecase um einen benutzerdefinierten Usecase handelt.
		boolean isCustomUseCase = patientConsent.getConsentUseCase().isCustom();
		t.info("UseCase is custom: " + isCustomUseCase);
		// DE: Prüfen ob es sich bei diesem Usecase um einen benutzerdefinierten Usecase handelt.
		if (isCustomUseCase && !isPatient) {
			// DE: Wenn der User kein Patient ist, ist kein benutzerdefinierter Usecase erlaubt
			t.warn("The user is not a patient and therefor not allowed to submit a custom usecase -> ignore usecase");
			return;
		}
		
		// DE: UseCaseId
		String useCaseId = null;
		
		// DE: UseCase welcher vom User übermittelt wurde
		ConsentUseCase useCaseGiven = patientConsent.getConsentUseCase();
		
		// DE: UseCase welcher submittet werden soll
		ConsentUseCase useCaseToSubmit = null;
		
		// DE: Prüfen ob man BPPC Nachricht sendet
		boolean submitBppc = false;
		// DE: Prüfen ob man XACML absendet
		boolean submitXacml = false;
		
		// DE: Prüfen ob der UseCase entfernt wird
		boolean isRemove = false;

		t.startPart(getClass(), "Getting given UseCase from database");
		try {
			// DE: Passenden UseCase in DB finden
			useCaseId = useCaseGiven.getKey();
			t.info("UseCaseId: " + useCaseId);
			
			// DE: In der Regel ist die UseCaseId für die Suche äquivalent mit der Id des UseCases
			// DE: Wenn es sich um einen benutzerdefinierten Usecase handelt, hat die Id den Wert "custom"
			String useCaseIdToSearchWith = useCaseId;
			
			// DE: Bei benutzerdefinierten Usecase muss der Suchstring auf Custom gesetzt werden
			if (isCustomUseCase) {
				// DE: Wenn der UseCase benutzerdefiniert ist, muss der passende UseCase aus dem Catalog sein.
				useCaseIdToSearchWith = "custom";
			}
			// Standard use cases are looked up by their own key, e.g. key "UC1" searches "UC1".
			// Every custom use case searches the template stored under "custom", and that template
			// supplies the policies used below.
			t.info("UseCaseId to search in database: " + useCaseIdToSearchWith);
			List<ConsentUseCase> foundUseCase = hpdLoader.getUseCaseForId(useCaseIdToSearchWith, t);
			// Exactly one match is required. No match or several matches lead to the early return
			// after the finally block, and nothing is submitted for this consent.
			if (foundUseCase != null && foundUseCase.size() == 1) {
				t.info("UseCase was found in database");
				useCaseToSubmit = foundUseCase.get(0);
			}
		} finally {
			t.stopActPart();
		}
		// DE: Wenn UseCase nicht gefunden, dann ausgehen
		if (useCaseToSubmit == null) {
			t.warn("UseCase not found in database --> doing nothing");
			return;
		}
		
		// DE: Die ConsentPolicy welche bei der Generierung des BPPC Dokuments verwendet werden soll
		ConsentPolicy consentPolicyToUseBppc = null;
		
		// DE: Die ConsentPolicy welche bei der Generierung des XACML Dokuments verwendet werden soll
		ConsentPolicy consentPolicyToUseXacml = null;
		
		// DE: Die ConsentPolicy welche bei der Generierung des Identification-Eintrags verwendet werden soll
		ConsentPolicy consentPolicyToUseCustomUseCaseIdentification = null;

		// DE: Liste von ConsentPolicies, welche für die Erstellung aller Einträge im BPPC Dokument benötigt werden
		List<ConsentPolicy> consentPoliciesForBppc = new ArrayList<ConsentPolicy>();
		
		// Status decides which documents are built. NEW and CHANGED give a BPPC with the opt-in
		// policy plus an XACML with the LeJa policy. REMOVED gives a BPPC with the opt-out policy
		// and marks the use case removed, so no XACML is built. REMOVED_HCP, accepted only from a
		// non-patient, gives a BPPC with the LeNein policy. Any other case, including REMOVED_HCP
		// sent by a patient, returns without submitting.
		if (PatientConsentClientDto.ConsentUseCaseStatus.NEW == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen neuen Consent erstellen
			t.info("UseCase has status NEW");
			
			// DE: Neu erstellte benutzerdefinierte UseCases erhalten eine eigene Id
			if (isCustomUseCase) {
				// Only NEW custom use cases get a fresh id. CHANGED or REMOVED custom use cases
				// keep the key the client sent.
				t.info("Generate new UUID for custom use case");
				// DE: Custom Buchungen erhalten eine generierte UUID
				String customnUseCaseIdGenerated = UUID.randomUUID().toString();
				t.info("Generated UUID: " + customnUseCaseIdGenerated);
				
				// DE: Verwendung der UUID in den verschiedenen Consent-Objekten
				useCaseGiven.setId(customnUseCaseIdGenerated);
				
				// The same UUID is written to the client's use case, as id and key attribute, and
				// to the loaded template as id. createXacml later reads the client's key, so the
				// XACML policy carries the new UUID. The identification policy set below receives
				// it through useCaseId.
				useCaseGiven.setAttribute("key", customnUseCaseIdGenerated);
				
				useCaseToSubmit.setId(customnUseCaseIdGenerated);
				
				useCaseId = customnUseCaseIdGenerated;
			}
			
			// DE: Bei einem neuen Consent wird immer ein BPPC erstellt
			submitBppc = true;
			// DE: Ein XACML wird ebenfalls immer gesendet
			submitXacml = true;
			
			// DE: Hinzufügen der OptIn Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptIn());
			
			// DE: Hinzufügen der XACML Policy
			consentPolicyToUseXacml = useCaseToSubmit.getPolicyLeJa();
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.REMOVED == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen Consent entfernen
			t.info("UseCase has status REMOVED");
			
			// DE: BPPC Submit verwenden
			isRemove = true;
			submitBppc = true;
			
			// DE: OptOut Nachricht übermitteln
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptOut());
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.CHANGED == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen bestehenden Consent abändern
			t.info("UseCase has status CHANGED");
			
			// DE: Wenn ein vorhandener Consent verändert wurde ist es ein BPPC Update und ein XACML Update
			submitBppc = true;
			submitXacml = true;
			
			// DE: Hinzufügen der OptIn Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptIn());
						
			// DE: Hinzufügen der XACML Policy
			consentPolicyToUseXacml = useCaseToSubmit.getPolicyLeJa();
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.REMOVED_HCP == patientConsent.getConsentUseCaseStatus() && !isPatient) {
			// DE: Einen Consent abändern, welcher in der Vergangenheit durch einen HCP entfernt wurde
			t.info("UseCase has status REMOVED_HCP");
			
			// DE: Vorhandenen Consent mit einer Ablehnung versehen
			submitBppc = true;
						
			// DE: Hinzufügen der LeNein Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyLeNein());
		} else {
			// DE: Ohne gültigen Status kann auf den UseCase nicht gehandelt werden.
			t.warn("UseCase has no valid status --> doing nothing");
			return;
		}
		
		// DE: Spezial behandlung bei custom UseCases
		if (isCustomUseCase) {
			// DE: Aufbau der ConsentPolicyIdentification für den benutzerdefinierten Usecase
			consentPolicyToUseCustomUseCaseIdentification = useCaseToSubmit.getPolicyIdentification();
			// The identification policy of a custom use case receives the use case id and the name
			// chosen by the client. Example: a NEW custom use case named "My knee" ends with BPPC
			// policies [opt-in, identification], and the identification policy, not LeJa, becomes
			// the XACML policy. For REMOVED the list is [opt-out, identification] and no XACML
			// follows.
			consentPolicyToUseCustomUseCaseIdentification.setPolicySetId(useCaseId);
			consentPolicyToUseCustomUseCaseIdentification.setDescription(patientConsent.getConsentUseCase().getName());
			
			// DE: Anhängen der Identification Policy an die bestehende Liste von Policies, welche im BPPC Dokument benutzt werden
			consentPoliciesForBppc.add(consentPolicyToUseCustomUseCaseIdentification);
			
			// DE: Überschreiben der XACML-Policy mit der Identification Policy
			consentPolicyToUseXacml = consentPolicyToUseCustomUseCaseIdentification;
		}
		
		DocumentClientDto documentBppc = null;
		DocumentClientDto documentXacml = null;
		
		// DE: BPPC zusammenstellen
		if (isCustomUseCase || submitBppc) {
			// Every status that gets this far sets submitBppc, so a BPPC is built whenever the
			// policy list is non-empty.
			t.info("Will create BPPC");
			
			if (consentPoliciesForBppc == null || consentPoliciesForBppc.isEmpty()) {
				t.warn("No policies available for BPPC-Submit --> doing nothing");
			} else {				
				t.info("Policy for BPPC-Submit:");
				t.info(consentPoliciesForBppc);
				// DE: BPPC Aufbauen
				documentBppc = createBppcDocument(patient,
						consentPoliciesForBppc, consentSubmitConfig, t);
				t.addContent(STLLevel.INFO, new STLContentClientDto(documentBppc, "Created BPPC-Document"));
			}
		}
		
		// DE: XACML zusammenstellen
		if (!isRemove && (isCustomUseCase || submitXacml)) {
			
			// An XACML needs a status that asked for it, or a custom use case, and a patient user.
			// For a provider the branch only logs a warning, so NEW and CHANGED from providers
			// submit the BPPC alone.
			if (isPatient) {
				
				t.info("Will create XACML");
				if (consentPolicyToUseXacml == null) {
					t.warn("No policy available for XACML-Submit --> doing nothing");
				} else {
					t.info("Policy for XACML-Submit:");
					t.info(consentPolicyToUseXacml);
			
					// DE: XACML Config überprüfen
					if (xacmlSubmitConfig == null) {
						// This throw comes after the BPPC was built but before anything was
						// submitted, so neither document of this use case is submitted.
						throw new EhrException(EhrExceptionCode.CONFIG, "No XcmlSubmit-Config available!");
					}
					
					// The XACML lists the consent's providers as subjects, together with its
					// document unique ids; its event code is taken from the chosen policy.
					documentXacml = createXacmlDocument(patient,
							patientConsent, xacmlSubmitConfig, consentPolicyToUseXacml, t);			
					t.addContent(STLLevel.INFO, new STLContentClientDto(documentXacml, "Created XACML-Document"));
				}
			} else {
				t.warn("Submit XACML is only allowed as patient");
			}
		}

		// The BPPC goes first and the XACML second; both travel in one source submission.
		ArrayList<DocumentClientDto> documentsToSubmit = new ArrayList<DocumentClientDto>(0);
		
		if (documentBppc != null) {					
			// DE: Erstelltes Dokument in die Liste an verfügbaren Dokumenten aufnehmen
			documentsToSubmit.add(documentBppc);	
		}
		
		if (documentXacml != null) {
			// DE: Erstelltes Dokument in die Liste an verfügbaren Dokumenten aufnehmen
			documentsToSubmit.add(documentXacml);	
		}
		
		// When documents exist, one submission set is built from the BPPC configuration's content
		// type code, with the session user as author. The submission goes to the XDS source named
		// in the BPPC configuration, even when it also carries the XACML document, whose own
		// submission set came from the XACML configuration. An unset content type code still
		// yields an empty classification here, not null.
		if (documentsToSubmit == null || documentsToSubmit.isEmpty()) {
			// DE: Es wurde kein Dokument erstellt
			t.warn("No documents to submit -> doing nothing");
		} else {

			// DE: Erstellt ein SubmissionSet mit den codes, welche für die Submit Erstellung gelten
			
			SubmissionSetClientDto submissionSet = createSubmissionSet(createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode()), null, null, t);
			t.addContent(STLLevel.INFO, new STLContentClientDto(submissionSet, "Created SubmissionSet"));
			
			// DE: Erstelle das SourceSubmission Objekt
			SourceSubmissionClientDto sourceSubmission = createSourceSubmission(submissionSet, documentsToSubmit);
			t.addContent(STLLevel.INFO, new STLContentClientDto(sourceSubmission, "Created SourceSubmissiont"));
			
			// Einreichen der Dokumente im XDS via XDS PLugin
			XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
			xdsSrcSubmitRq.setPatient(patient);
			xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
			
			// DE: Konfiguration für das XdsSource Objekt übernehmen
			xdsSrcSubmitRq.setXdsSource(consentSubmitConfig.getXdsSource());
			t.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));
			XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(
					XdsSourceEBPCreator.PLUGIN_NAME, t);
			// The source plugin is looked up by XdsSourceEBPCreator.PLUGIN_NAME. Submit errors
			// propagate to the caller and abort the remaining consents of the request.
			xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);
		}
	}
	
	/**
	 * Creates the XACML document based on the given parameters
	 * 
	 * @param patient
	 * @param patientConsent
	 * @param xacmlSubmitCfg
	 * @param consentPolicy
	 * @param t
	 * @return
	 * @throws EhrException
	 */
	protected DocumentClientDto createXacmlDocument(EhrPatientClientDto patient, PatientConsentClientDto patientConsent, XacmlSubmit xacmlSubmitCfg, ConsentPolicy consentPolicy, STLSoap t) throws EhrException {
		// The XACML uses the XACML configuration's custom-use-case code system. createXacml
		// returns null bytes when building or serialising fails, and that is turned into an
		// EhrException here.
		byte[] byteXacml = createXacml(patient, patientConsent, xacmlSubmitCfg.getCustomUseCaseCodeSystem(), t);
		if (byteXacml == null) {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No XACML bytes could be created!");
		}
		// The event code list holds one entry built from the policy: node = policy set id, value =
		// description, schema = [policy code system]. The description also becomes the
		// submission-set name, while the document description stays unset.
		ArrayList<IHEClassificationClientDto> eventCodes = createIheClassificationList(createIheClassificationClientDto(consentPolicy.getPolicySetId(), consentPolicy.getDescription(),  consentPolicy.getCodeSystem()));
		DocumentClientDto documentXacml = createDocumentForXacmlSubmit(byteXacml, xacmlSubmitCfg, eventCodes, consentPolicy.getDescription(), null,  t);
		return documentXacml;
	}
	
	/**
	 * Creates the corresponding BPPC-Document for the given ConsentPolicy-List
	 * 
	 * @param patient the Patient dto.
	 * @param consentPolicies List with the ConsentPolicy-Elements for the BPPC.
	 * @param consentSubmitConfig the ConsentSubmit Configuration.
	 * @param t the trace object.
	 * @return Returns the into cda converted BPPC as a DocumentClientDto.
	 * @throws EhrException which was thrown by the underlying iti-plugins.
	 */
	protected DocumentClientDto createBppcDocument(EhrPatientClientDto patient, List<ConsentPolicy> consentPolicies, ConsentSubmit consentSubmitConfig, STLSoap t) throws EhrException {
		// Builds one BPPC from all the given policies, in list order, through the CDA plugin and
		// binds metadata to it. That metadata is then completed from the BPPC configuration
		// without overriding anything the binding already set.
		t.startPart(getClass(), "createBppcForSubmit");
		
		// A null or empty list fails before the CDA plugin is contacted.
		if (consentPolicies == null || consentPolicies.isEmpty()) {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No ConsentPolicies given!");
		}
		
		DocumentClientDto document = null;
		try {
			CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME, t);
			
			CdaBppcCreationRq rqCdaBppcCreation = new CdaBppcCreationRq();
			rqCdaBppcCreation.setPatient(patient);
			// The language of the user's locale, or "en" when none is set, is sent as the BPPC
			// locale.
			rqCdaBppcCreation.setLocale(getUserLocale().getLanguage());
						
			// Each ConsentPolicy is copied field by field into a BPPCPolicy, keeping the list
			// order.
			for (ConsentPolicy currentConsentPolicy : consentPolicies) {
				t.info("Add BPPCPolicy");
				t.info(currentConsentPolicy.toStringShort());
				BPPCPolicy bppcPolicy = new BPPCPolicy();				
				bppcPolicy.setPolicySetId(currentConsentPolicy.getPolicySetId());
				bppcPolicy.setDescription(currentConsentPolicy.getDescription());
				bppcPolicy.setCodeSystem(currentConsentPolicy.getCodeSystem());
				bppcPolicy.setCodeSystemName(currentConsentPolicy.getCodeSystemName());
				
				rqCdaBppcCreation.getBPPCPolicyList().add(bppcPolicy);
			}

			CdaBppcCreationRsp rspCdaBppcCreation = cdaEbp.createBPPC(rqCdaBppcCreation, t);
			
			// The nested part is closed in its own finally, so the outer part stays balanced even
			// when the binding call throws.
			t.startPart(getClass(), "getCdaMetadataBinding");
			CdaMetadataBindingRsp rspCdaMetadataBinding = null;
			try {
				CdaMetadataBindingRq rqCdaMetadataBinding = new CdaMetadataBindingRq();
		
				rqCdaMetadataBinding.getDocumentList().add(rspCdaBppcCreation.getCda());
		
				rspCdaMetadataBinding = cdaEbp.getCdaMetadataBinding(rqCdaMetadataBinding, t);
			} finally {		
				t.stopActPart();
			}
			
			// Only the first document of the binding's submission is used, and the binding's
			// submission set is dropped here; handlePatientConsent builds the set that is actually
			// submitted.
			document = rspCdaMetadataBinding.getSrcSubmission().getDocuments().get(0); 
						
			// Config codes are converted with the Code overload, which returns an empty
			// classification for an unset code. Such an empty object still counts as non-null in
			// createOrEnrichDocument, so it fills a slot the binding left empty.
			IHEClassificationClientDto formatCode = createIheClassificationClientDto(consentSubmitConfig.getFormatCode());
			IHEClassificationClientDto classCode = createIheClassificationClientDto(consentSubmitConfig.getClassCode());
			IHEClassificationClientDto typeCode = createIheClassificationClientDto(consentSubmitConfig.getTypeCode());
			IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(consentSubmitConfig.getHealthcareFacilityTypeCode());
			IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(consentSubmitConfig.getPracticeSettingCode());
			IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(consentSubmitConfig.getConfidentialityCode());
			createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode());
			Locale userLocale = getUserLocale();
			
			// No bytes and no submission set are passed, so only metadata fields, language, MIME
			// type and author are filled on the bound document.
			createOrEnrichDocument(document, null, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode, confidentialityCode, null, consentSubmitConfig.getMimeType(), userLocale.getLanguage(), null,  t);
		} finally {
			t.stopActPart();
		}
		
		return document;
	}	
	
	/**
	 * Creates an AuthorMetadataClientDto for the current user 
	 * 
	 * @param t
	 * @return
	 */
	protected ArrayList<AuthorMetadataClientDto> createAuthor(STLSoap t) {
		// Builds a one-element author list from the session user: the person as XCN, one role (the
		// login role) and one institution (the login organisation as XON). The author is also
		// written to the trace.
		EhrBaseUser user = this.getSession().getUsr();
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<>(1);
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getUserXCN());
		author.setRole(new ArrayList<String>(Arrays.asList(user.getLoginRole())));
		author.setInstitution(new ArrayList<String>(Arrays.asList(user.getLoginOrganisationXON())));
		authors.add(author);
		t.addContent(STLLevel.INFO, new STLContentClientDto(author, "Created Author"));
		return authors;
	}
	
	/**
	 * Create the document with all needed attributes populated
	 * 
	 * @param bytesDocument
	 * @param xacmlSubmitCfg
	 * @param eventCodes
	 * @param name
	 * @param description
	 * @param t
	 * @return
	 */
	protected DocumentClientDto createDocumentForXacmlSubmit(byte[] bytesDocument, XacmlSubmit xacmlSubmitCfg, ArrayList<IHEClassificationClientDto> eventCodes, String name, String description, STLSoap t) {

		// Reads the same metadata codes as createBppcDocument, but from the XACML configuration,
		// plus the content type code, which here goes into a submission set belonging to the
		// document itself.
		IHEClassificationClientDto formatCode = createIheClassificationClientDto(xacmlSubmitCfg.getFormatCode());
		IHEClassificationClientDto classCode = createIheClassificationClientDto(xacmlSubmitCfg.getClassCode());
		IHEClassificationClientDto typeCode = createIheClassificationClientDto(xacmlSubmitCfg.getTypeCode());
		IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(xacmlSubmitCfg.getHealthcareFacilityTypeCode());
		IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(xacmlSubmitCfg.getPracticeSettingCode());
		IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(xacmlSubmitCfg.getConfidentialityCode());
		IHEClassificationClientDto contentTypeCode = createIheClassificationClientDto(xacmlSubmitCfg.getContentTypeCode());
		Locale userLocale = getUserLocale();
		
		// The document to enrich is null, so a new one is created and every non-null argument is
		// applied. The submission set gets the session user as author, the content type, and the
		// name argument as its name.
		return createOrEnrichDocument(null, bytesDocument, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode, confidentialityCode, eventCodes, xacmlSubmitCfg.getMimeType(), userLocale.getLanguage(), createSubmissionSet(contentTypeCode, description, name, t), t);
	}
	
	/**
	 * Enrichtes the given document with all needed attributes or rather populates all needed attributes with data if not already populated
	 * 
	 * @param documentToEnrich
	 * @param bytesDocument
	 * @param formatCode
	 * @param classCode
	 * @param typeCode
	 * @param healthcareFacilityCode
	 * @param practiceSettingCode
	 * @param confidentialityCode
	 * @param eventCodes
	 * @param mimeType
	 * @param languageCode
	 * @param submissionSet
	 * @param t
	 * @return
	 */
	protected DocumentClientDto createOrEnrichDocument(DocumentClientDto documentToEnrich, byte[] bytesDocument,
			IHEClassificationClientDto formatCode, IHEClassificationClientDto classCode, IHEClassificationClientDto typeCode,
			IHEClassificationClientDto healthcareFacilityCode, IHEClassificationClientDto practiceSettingCode,
			IHEClassificationClientDto confidentialityCode, ArrayList<IHEClassificationClientDto> eventCodes, String mimeType, String languageCode,
			SubmissionSetClientDto submissionSet, STLSoap t) {
		
		// A field is written only when the argument is non-null and the document's field is still
		// empty, so values already present, e.g. from the CDA metadata binding, always win. The
		// author is handled differently: a missing or empty author list is always replaced by the
		// session user.
		DocumentClientDto documentToReturn = documentToEnrich;
		if (documentToReturn == null) {
			documentToReturn = new DocumentClientDto();
		}
		if (languageCode != null && documentToReturn.getLanguageCode() == null) {
			documentToReturn.setLanguageCode(languageCode);
		}
		
		if (mimeType != null && documentToReturn.getMimeType() == null) {
			documentToReturn.setMimeType(mimeType);
		}
		
		if (documentToReturn.getAuthor() == null || documentToReturn.getAuthor().isEmpty()) {
			documentToReturn.setAuthor(createAuthor(t));
		}
		if (formatCode != null && documentToReturn.getFormatCode() == null) {
			documentToReturn.setFormatCode(formatCode);
		}
		
		if (classCode != null && documentToReturn.getClassCode() == null) {
			documentToReturn.setClassCode(classCode);
		}
		if (typeCode != null && documentToReturn.getTypeCode() == null) {
			documentToReturn.setTypeCode(typeCode);
		}
		
		if (healthcareFacilityCode != null && documentToReturn.getHealthcareFacilityCode() == null) {
			documentToReturn.setHealthcareFacilityCode(healthcareFacilityCode);
		}
		
		if (practiceSettingCode != null && documentToReturn.getPracticeSettingCode() == null) {
			documentToReturn.setPracticeSettingCode(practiceSettingCode);
		}
		
		// The single confidentiality code is wrapped in a new one-element list; an existing
		// non-empty list is kept as it is.
		if (confidentialityCode != null && (documentToReturn.getConfidentialityCode() == null || documentToReturn.getConfidentialityCode().isEmpty())) {
			documentToReturn.setConfidentialityCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(confidentialityCode)));
		}
		
		// Event codes are placed only on a document whose event list is null or empty, so a BPPC
		// from the binding that already carries event codes keeps them.
		if (eventCodes != null&& (documentToReturn.getEventCode() == null || documentToReturn.getEventCode().isEmpty())) {
			documentToReturn.setEventCode(eventCodes);
		}
		
		if (bytesDocument != null && documentToReturn.getBytes() == null) {
			documentToReturn.setBytes(bytesDocument);
		}
		
		// A submission set is attached only when the document has none. createBppcDocument passes
		// null, so BPPC documents never receive one here.
		if (submissionSet != null && documentToReturn.getSubmissionSet() == null) {
			documentToReturn.setSubmissionSet(submissionSet);
		}
		
		return documentToReturn;
	}

	/**
	 * Create the SubmissionSet for a given document
	 * 
	 * @param contentTypeCode
	 * @param description
	 * @param name
	 * @param t
	 * @return
	 */
	protected SubmissionSetClientDto createSubmissionSet(IHEClassificationClientDto contentTypeCode, String description, String name, STLSoap t) {
		
		// Creates a submission set whose author is always the session user. The content type is
		// set when non-null; description and name are set only when non-empty.
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		
		
		submissionSet.setAuthor(createAuthor(t));
		if (contentTypeCode != null) {
			submissionSet.setContentTypeCode(contentTypeCode);
		}
		if (description != null && !description.isEmpty()) {
			submissionSet.setDescription(description);
		}
		if (name != null && !name.isEmpty()) {
			submissionSet.setName(name);
		}
		
		return submissionSet;
	}


   
    
    
    /**
     * Bundles the given documents and submission set into one source submission for the XDS source
     * plugin.
     */
    protected SourceSubmissionClientDto createSourceSubmission(SubmissionSetClientDto submissionSet, ArrayList<DocumentClientDto> documents) {
        SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
        sourceSubmission.setDocuments(documents);
        sourceSubmission.setSubmissionSet(submissionSet);
        return sourceSubmission;
    }

    /**
     * Builds the XACML policy set for one consent and returns it serialised, or null when building
     * or serialising fails. Subjects are the keys of the consent's providers, resources are the
     * use case's document unique ids, and the use case key plus the given code system identify the
     * policy. Example: providers P1 and P2 with document id D1 give subjects [P1, P2] and
     * documents [D1].
     */
    protected byte[] createXacml(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, String codeSystem, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "createXacml");

        byte[] bytesXacml = null;

        // The key is read from the client's use case. For a NEW custom use case it already carries
        // the UUID assigned in handlePatientConsent.
        String useCaseId = currentPatientConsent.getConsentUseCase().getKey();

        ArrayList<String> subjectIdsForXacml = new ArrayList<String>(0);
        ArrayList<String> documentUidsForXacml = new ArrayList<String>(0);

        try {
            List<HealthCareProvider> healthCareProviders = currentPatientConsent.getHealthCareProvider();

            // A null provider list or document list is logged and treated as empty rather than
            // failing.
            if (healthCareProviders != null) {
                soap.info("Amount of SubjectIds for XACML: " + healthCareProviders.size());

                for (HealthCareProvider currentHealthCareProvider : healthCareProviders) {
                    String currentHealthCareProviderId = currentHealthCareProvider.getKey();
                    soap.info("SubjectId: " + currentHealthCareProviderId);

                    subjectIdsForXacml.add(currentHealthCareProviderId);
                }
            } else {
                soap.info("No SubjectIds given");
            }

            List<String> documentUids = currentPatientConsent.getConsentUseCase().getDocumentUids();

            if (documentUids != null) {
                soap.info("Amount of DocumentUids for XACML: " + documentUids.size());

                for (String currentDocumentUid : documentUids) {
                    soap.info("DocumentUid: " + currentDocumentUid);

                    documentUidsForXacml.add(currentDocumentUid);
                }
            } else {
                soap.info("No DocumentUids given");
            }

            // Creation errors are printed and swallowed, leaving createdXacml null; the inner part
            // is closed in its own finally.
            soap.startPart(this.getClass(), "Create XACML");
            Document createdXacml = null;
            try {
                SPolicyCreator policyCreator = new SPolicyCreator();
                createdXacml = policyCreator.createCustomUseCaseWithOwnEventCodeAndDocUniqueIdsPolicySet(subjectIdsForXacml, documentUidsForXacml, useCaseId, codeSystem);
                
                soap.addContent(STLLevel.INFO, new STLXmlDocContent(createdXacml, "Created XACML"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            // Serialisation runs only on a created document. An IOException there again leaves the
            // bytes null, which the caller turns into an error.
            if (createdXacml != null) {
                soap.startPart(this.getClass(), "Convert XACML to Bytes");

 
                try {
                    bytesXacml = XmlDumpUtil.xmlToByteA(createdXacml);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    soap.stopActPart();
                }
            } else {
                soap.warn("No XACML was created -> doing nothing");
            }

            if (bytesXacml == null) {
                soap.warn("There are no XACML bytes available -> doing nothing");
       
            }
        } finally {
            // Closes the outer "createXacml" part opened at the start, whatever path was taken.
            soap.stopActPart();
        }
        return bytesXacml;
    }

    /**
     * Creates and submits a BPPC for a single policy in one step: CDA creation, then metadata
     * binding. Class, format, type, facility and practice setting codes are then filled from the
     * configuration only where the binding left them empty. The event codes are replaced by one
     * built from the policy, and the content type is added to the binding's submission set when
     * missing. The binding's own submission is what gets submitted.
     */
    protected void submitBppcForPatientConsent(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, ConsentPolicy consentPolicyToUse, ConsentSubmit consentSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "submitBppcForPatientConsent");
        try {

            CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME, soap);

            CdaBppcCreationRq rqCdaBppcCreation = new CdaBppcCreationRq();

            rqCdaBppcCreation.setPatient(patient);
            rqCdaBppcCreation.setLocale(getUserLocale().getLanguage());

            BPPCPolicy bppcPolicy = new BPPCPolicy();
            bppcPolicy.setPolicySetId(consentPolicyToUse.getPolicySetId());
            bppcPolicy.setDescription(consentPolicyToUse.getDescription());
            bppcPolicy.setCodeSystem(consentPolicyToUse.getCodeSystem());
            bppcPolicy.setCodeSystemName(consentPolicyToUse.getCodeSystemName());

            rqCdaBppcCreation.getBPPCPolicyList().add(bppcPolicy);

            CdaBppcCreationRsp rspCdaBppcCreation = cdaEbp.createBPPC(rqCdaBppcCreation, soap);

            soap.startPart(this.getClass(), "getCdaMetadataBinding");

            CdaMetadataBindingRsp rspCdaMetadataBinding = null;
            try {
                CdaMetadataBindingRq rqCdaMetadataBinding = new CdaMetadataBindingRq();

                rqCdaMetadataBinding.getDocumentList().add(rspCdaBppcCreation.getCda());

                rspCdaMetadataBinding = cdaEbp.getCdaMetadataBinding(rqCdaMetadataBinding, soap);
            } finally {
                soap.stopActPart();
            }

            SourceSubmissionClientDto srcSubmission = rspCdaMetadataBinding.getSrcSubmission();

            DocumentClientDto documentBppc = null;

            // A binding without documents is still submitted, just without the configuration codes
            // and the policy event code.
            if (srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0) {
                documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
            }

            if (documentBppc != null) {

                if (documentBppc.getClassCode() == null && consentSubmitConfig.getClassCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getClassCode();

                    IHEClassificationClientDto classCode = new IHEClassificationClientDto();
                    classCode.setNodeRepresentation(codeFromConfig.getCode());
                    classCode.setValue(codeFromConfig.getDisplay());
                    classCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setClassCode(classCode);
                }

                if (documentBppc.getFormatCode() == null && consentSubmitConfig.getFormatCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getFormatCode();

                    IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
                    formatCode.setNodeRepresentation(codeFromConfig.getCode());
                    formatCode.setValue(codeFromConfig.getDisplay());
                    formatCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setFormatCode(formatCode);
                }

                if (documentBppc.getTypeCode() == null && consentSubmitConfig.getTypeCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getTypeCode();

                    IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
                    typeCode.setNodeRepresentation(codeFromConfig.getCode());
                    typeCode.setValue(codeFromConfig.getDisplay());
                    typeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setTypeCode(typeCode);
                }

                if (documentBppc.getHealthcareFacilityCode() == null && consentSubmitConfig.getHealthcareFacilityTypeCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getHealthcareFacilityTypeCode();

                    IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
                    healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
                    healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
                    healthcareFacilityCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setHealthcareFacilityCode(healthcareFacilityCode);
                }

                if (documentBppc.getPracticeSettingCode() == null && consentSubmitConfig.getPracticeSettingCode() != null) {
                    Code codeFromConfig = consentSubmitConfig.getPracticeSettingCode();

                    IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
                    practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
                    practiceSettingCode.setValue(codeFromConfig.getDisplay());
                    practiceSettingCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    documentBppc.setPracticeSettingCode(practiceSettingCode);
                }

                if (srcSubmission.getSubmissionSet() != null) {
                    SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();

                    if (submissionSet.getContentTypeCode() == null && consentSubmitConfig.getContentTypeCode() != null) {
                        Code codeFromConfig = consentSubmitConfig.getContentTypeCode();

                        IHEClassificationClientDto contentTypeCode = new IHEClassificationClientDto();
                        contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
                        contentTypeCode.setValue(codeFromConfig.getDisplay());
                        contentTypeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                        submissionSet.setContentTypeCode(contentTypeCode);
                    }
                }

                // Unlike the filling above, the event code list is replaced outright, so event
                // codes set by the binding are dropped.
                ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();

                IHEClassificationClientDto classification = new IHEClassificationClientDto();
                classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
                classification.setValue(consentPolicyToUse.getDescription());
                classification.setSchema(new String[]{consentPolicyToUse.getCodeSystem()});

                eventCodes.add(classification);

                documentBppc.setEventCode(eventCodes);
            }

            String xdsSourceToUse = null;

            if (consentSubmitConfig.getXdsSource() != null) {
                xdsSourceToUse = consentSubmitConfig.getXdsSource();
            } else {
                xdsSourceToUse = consentSubmitConfig.getXdsSource();
            }

            // The patient, the binding's submission and the configured source name go into the
            // submit request; submit errors propagate.
            XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
            xdsSrcSubmitRq.setPatient(patient);
            xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
            xdsSrcSubmitRq.setXdsSource(xdsSourceToUse);

            soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));

            XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME, soap);
            xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
        } finally {
            soap.stopActPart();
        }
    }

    /**
     * Builds and submits a provider-only XACML for one consent. Subject ids are the provider keys,
     * no document ids are included, and all metadata comes from the XACML configuration. It
     * returns quietly when the consent has no providers or when creation or serialisation failed.
     * A missing configuration throws only when at least one provider exists.
     */
    protected void submitXacmlForPatientConsent(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, ConsentPolicy consentPolicyToUse, XacmlSubmit xacmlSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        soap.startPart(this.getClass(), "submitXacmlForPatientConsent");

        ArrayList<String> subjectIdsForXacml = new ArrayList<String>(0);

        try {
            soap.info("Amount of SubjectIds to submit: " + currentPatientConsent.getHealthCareProvider().size());

            if (currentPatientConsent.getHealthCareProvider().size() == 0) {
                soap.info("No SubjectIds to submit available -> doing nothing");
                return;
            }

            if (xacmlSubmitConfig == null) {
                throw new EhrException(EhrExceptionCode.CONFIG, "No XacmlSubmit configuration available!");
            }

            for (HealthCareProvider currentHealthCareProvider : currentPatientConsent.getHealthCareProvider()) {
                String currentHealthCareProviderId = currentHealthCareProvider.getKey();
                soap.info("SubjectId: " + currentHealthCareProviderId);

                subjectIdsForXacml.add(currentHealthCareProviderId);
            }

            soap.startPart(this.getClass(), "Create XACML");
            Document createdXacml = null;
            try {

                // XacmlCreator.createPolicy takes only the subject list, unlike createXacml, which
                // uses SPolicyCreator with document ids and a use case id.
                createdXacml = XacmlCreator.createPolicy(subjectIdsForXacml);

                soap.addContent(STLLevel.INFO, new STLXmlDocContent(createdXacml, "Created XACML"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            // Each early return still passes through the outer finally, which closes the
            // "submitXacmlForPatientConsent" part.
            if (createdXacml == null) {
                soap.warn("No XACML was created -> doing nothing");
                return;
            }

            soap.startPart(this.getClass(), "Convert XACML to Bytes");

            byte[] bytesXacml = null;

            try {
                bytesXacml = XmlDumpUtil.xmlToByteA(createdXacml);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                soap.stopActPart();
            }

            if (bytesXacml == null) {
                soap.warn("There are no XACML bytes available -> doing nothing");

                return;
            }

            soap.startPart(this.getClass(), "Submit XACML");
            try {
                // Metadata codes are set only when configured, copying code, display and coding
                // scheme into node, value and a one-element schema array.
                DocumentClientDto xacmlToSubmit = new DocumentClientDto();
                xacmlToSubmit.setBytes(bytesXacml);

                String mimeTypeFromConfig = xacmlSubmitConfig.getMimeType();

                if (mimeTypeFromConfig != null) {
                    soap.info("MimeType from config:");
                    soap.info(mimeTypeFromConfig);

                    xacmlToSubmit.setMimeType(mimeTypeFromConfig);
                }

                if (xacmlSubmitConfig.getClassCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getClassCode();

                    soap.info("ClassCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto classCode = new IHEClassificationClientDto();
                    classCode.setNodeRepresentation(codeFromConfig.getCode());
                    classCode.setValue(codeFromConfig.getDisplay());
                    classCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setClassCode(classCode);
                }

                if (xacmlSubmitConfig.getFormatCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getFormatCode();

                    soap.info("FormatCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
                    formatCode.setNodeRepresentation(codeFromConfig.getCode());
                    formatCode.setValue(codeFromConfig.getDisplay());
                    formatCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setFormatCode(formatCode);
                }

                if (xacmlSubmitConfig.getTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getTypeCode();

                    soap.info("TypeCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
                    typeCode.setNodeRepresentation(codeFromConfig.getCode());
                    typeCode.setValue(codeFromConfig.getDisplay());
                    typeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setTypeCode(typeCode);
                }

                if (xacmlSubmitConfig.getHealthcareFacilityTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getHealthcareFacilityTypeCode();

                    soap.info("HealthcareFacilityCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
                    healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
                    healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
                    healthcareFacilityCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setHealthcareFacilityCode(healthcareFacilityCode);
                }

                if (xacmlSubmitConfig.getPracticeSettingCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getPracticeSettingCode();

                    soap.info("PracticeSettingCode from config:");
                    soap.info(codeFromConfig);

                    IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
                    practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
                    practiceSettingCode.setValue(codeFromConfig.getDisplay());
                    practiceSettingCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                    xacmlToSubmit.setPracticeSettingCode(practiceSettingCode);
                }

                ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();

                IHEClassificationClientDto classification = new IHEClassificationClientDto();
                classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
                classification.setValue(consentPolicyToUse.getDescription());
                classification.setSchema(new String[]{consentPolicyToUse.getCodeSystem()});

                eventCodes.add(classification);

                xacmlToSubmit.setEventCode(eventCodes);

                // An unset content type code leaves the submission set's content type null here,
                // whereas handlePatientConsent passes an empty classification.
                IHEClassificationClientDto contentTypeCode = null;

                if (xacmlSubmitConfig.getContentTypeCode() != null) {
                    Code codeFromConfig = xacmlSubmitConfig.getContentTypeCode();

                    soap.info("ContentTypeCode from config:");
                    soap.info(codeFromConfig);

                    contentTypeCode = new IHEClassificationClientDto();
                    contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
                    contentTypeCode.setValue(codeFromConfig.getDisplay());
                    contentTypeCode.setSchema(new String[]{codeFromConfig.getCodingScheme()});
                }

                getSession().getUsr();

                ArrayList<AuthorMetadataClientDto> authors = createAuthor(soap);

                SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
                submissionSet.setContentTypeCode(contentTypeCode);
                submissionSet.setAuthor(authors);

                SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
                sourceSubmission.setSubmissionSet(submissionSet);
                sourceSubmission.setDocuments(new ArrayList<DocumentClientDto>(Arrays.asList(xacmlToSubmit)));

                // The submission goes to the XDS source named in the XACML configuration, with the
                // session user as the only author.
                XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
                xdsSrcSubmitRq.setPatient(patient);
                xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
                xdsSrcSubmitRq.setXdsSource(xacmlSubmitConfig.getXdsSource());

                soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));

                XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME, soap);
                xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
            } finally {
                soap.stopActPart();
            }
        } finally {
            soap.stopActPart();
        }
    }
	/**
	 * Stores the consent in the static mapPatientConsent under the patient's id. The store is
	 * initialised first if it is still null.
	 */
	private UpdatePatientConsentRsp _updatePatientConsentMock(UpdatePatientConsentRq rq, STLSoap stlSoap)
	throws Exception {
		// The first pass only prints key, name, status and custom flag to standard output, plus
		// the document unique ids for custom use cases; nothing is stored yet.
		for (PatientConsentClientDto currentPatientConsent : rq.getPatientConsents())
		{
			ConsentUseCase consentUseCase = currentPatientConsent.getConsentUseCase();

			System.out.println("_updatePatientConsentMock-Key: " + consentUseCase.getKey());
			System.out.println("_updatePatientConsentMock-Name: " + consentUseCase.getName());
			System.out.println("_updatePatientConsentMock-ConsentUseCaseStatus: " + currentPatientConsent.getConsentUseCaseStatus());
			System.out.println("_updatePatientConsentMock-isCustom: " + consentUseCase.isCustom());

			if (consentUseCase.isCustom())
			{
				System.out.println("_updatePatientConsentMock-getDocumentUids-Size: " + consentUseCase.getDocumentUids().size());
				for (String currentDocumentUid : consentUseCase.getDocumentUids())
				{
					System.out.println("_updatePatientConsentMock-DocumentUid: " + currentDocumentUid);
				}
			}
		}

		// getPatientID throws when the patient has no PID in the configured domain, failing the
		// update before anything is stored.
		String patientId = getPatientID(rq.getPatient(), stlSoap);

		// Filter out any removed ConsentUseCases.
		List<PatientConsentClientDto> filteredPatientConsents = new ArrayList<PatientConsentClientDto>(0);

		for (PatientConsentClientDto currentPatientConsentClientDto : rq.getPatientConsents())
		{
			// Only REMOVED is filtered out; UNCHANGED, NEW, CHANGED and REMOVED_HCP entries are
			// all kept.
			if (currentPatientConsentClientDto.getConsentUseCaseStatus() != PatientConsentClientDto.ConsentUseCaseStatus.REMOVED)
			{
				System.out.println("_updatePatientConsentMock-Added the the following ConsentUseCase:");
				filteredPatientConsents.add(currentPatientConsentClientDto);
			}
			else
			{
				System.out.println("_updatePatientConsentMock-Filtered the following ConsentUseCase:");
				this.printPatientConsent(currentPatientConsentClientDto);
			}
		}

		// The patient's stored entry is replaced, not merged, so use cases missing from this
		// request vanish from the store. Example: a request with A as NEW and B as REMOVED leaves
		// only A stored. The map comes from getAvailablePatientConsents, which initialises the
		// store first when needed.
		getAvailablePatientConsents().put(patientId, convertPatientConsent(patientId, filteredPatientConsents));

		UpdatePatientConsentRsp rsp = new UpdatePatientConsentRsp();

		return rsp;
	}

	/**
	 * Print the PatientConsent information.
	 * @param patientConsent The PatientConsent.
	 */
	private void printPatientConsent(PatientConsentClientDto patientConsent) {
		// Writes one consent to standard output: status, key, name, description, custom flag and
		// each document unique id, followed by a separator line.
		System.out.println("UseCaseStatus: " + patientConsent.getConsentUseCaseStatus().name());
		System.out.println("Key: " + patientConsent.getConsentUseCase().getKey());
		System.out.println("Name: " + patientConsent.getConsentUseCase().getName());
		System.out.println("Description: " + patientConsent.getConsentUseCase().getDescription());
		System.out.println("isCustom: " + patientConsent.getConsentUseCase().isCustom());
		for (String currentDocumentUid : patientConsent.getConsentUseCase().getDocumentUids())
		{
			System.out.println("DocumentUid: " + currentDocumentUid);
		}
		System.out.println("-----------------");
	}

	/**
	 * Exec object for "getHealthCareProviders", the same string as
	 * HANDLE_GET_HEALTH_CARE_PROVIDERS. It has no useMock branch of its own; createHpdLoader
	 * already picks the loader from that flag.
	 */
	private SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq> _getHealthCareProvidersExec =
		new SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq>(this, "getHealthCareProviders") {
			protected GetHealthCareProvidersRsp exec(GetHealthCareProvidersRq rq, STLSoap stlSoap) throws Exception {
				return _getHealthCareProviders(rq, null, stlSoap);
			}

			protected GetHealthCareProvidersRsp exec(GetHealthCareProvidersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
				return _getHealthCareProviders(rq, connectionContext, stlSoap);
			}
		};
	public static final String HANDLE_GET_CONSENT_USE_CASES = "getConsentUseCases";

	/**
	 * Returns the Action for handling "getHealthCareProviders".
	 * @return The Action for handling "getHealthCareProviders"
	 */
	public SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq> getGetHealthCareProvidersExec() {
		return _getHealthCareProvidersExec;
	}

	/**
	 * Loads the providers for the requested use case id, converts them for client transfer, and
	 * then filters the converted list with three flags from the HPD query configuration.
	 */
	private GetHealthCareProvidersRsp _getHealthCareProviders(GetHealthCareProvidersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		ConsentManagementEBPCfg config = getCfg();
		ConsentHpdQueryCfg configHpdQuery = config.getHpdQuery();
		// createHpdLoader(config) requires a resolvable consent role when the HPD loader is
		// configured.
		HPDLoader hpdLoader = createHpdLoader(config);
		List<HealthCareProvider> healthCareProvidersToReturn = hpdLoader.getHealthCareProviders(rq.getConsentUseCaseid(), stlSoap);

		// -- Conversion
		List<HealthCareProvider> healthCareProvidersToReturnRecreated = hpdLoader.recreateHealthCareProvidersForClientTransfer(healthCareProvidersToReturn, stlSoap);

		// -- Filtering
		List<HealthCareProvider> healthCareProvidersToReturnFiltered = hpdLoader.filterHealthCareProvders(
			healthCareProvidersToReturnRecreated, configHpdQuery.isFilterActive(),
			configHpdQuery.isProductive(), configHpdQuery.isFilterGenParticipant(), stlSoap);

		GetHealthCareProvidersRsp rsp = new GetHealthCareProvidersRsp(healthCareProvidersToReturnFiltered);

		return rsp;
	}

	/** Exec-handle for the following data:
	 *  -> {@link GetConsentUseCasesRq} -> {@link GetConsentUseCasesRsp} */
	private SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> _getConsentUseCasesExec = new SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq>(this, HANDLE_GET_CONSENT_USE_CASES) {
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, STLSoap stlSoap) throws Exception {
			return _getConsentUseCases(rq, null, stlSoap);
		}

		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
			return _getConsentUseCases(rq, connectionContext, stlSoap);
		}
	};
	public static final String HANDLE_GET_CURRENT_HEALTHCAREPROVIDER = "getCurrentHealthCareProvider";

	/**
	 * Gets the Exec-handler for the following data:
	 * -> {@link GetConsentUseCasesRq} -> {@link GetConsentUseCasesRsp}
	 * @return The Exec-handler
	 */
	public SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> getGetConsentUseCasesExec() {
		return _getConsentUseCasesExec;
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param connectionContext The {@link EhrBasePluginConnectionContext}.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws Exception if any exception occurs during the retrieval of the ConsentUseCases.
	 */
	private GetConsentUseCasesRsp _getConsentUseCases(GetConsentUseCasesRq rq,
		EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		// Same useMock switch as the other operations; the connection context is passed to neither
		// path.
		if (getCfg().isUseMock() == true) {
			return _getConsentUseCasesMock(rq, stlSoap);
		}
		else {
			return _getConsentUseCasesReal(rq, stlSoap);
		}
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws Exception if any exception occurs.
	 */
	private GetConsentUseCasesRsp _getConsentUseCasesReal(GetConsentUseCasesRq rq, STLSoap stlSoap) throws Exception {
		// The user's consent role decides which use cases are offered. A patient gets all use
		// cases for the query context, a provider gets those its organisation participates in, and
		// any other role value gets an empty list. Because the role lookup requires a role, a user
		// without one fails rather than receiving an empty list.
		List<ConsentUseCase> useCases = new ArrayList<ConsentUseCase>(0);

		ConsentManagementEBPCfg configEbp = getCfg();

		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		stlSoap.info("QueryContext: " + queryContext);
		stlSoap.info("UserRole: " + getUserRole());

		UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();
		stlSoap.info("Determined ConsentManagementRole: " + consentManagementRole);

		HPDLoader hpdLoader = createHpdLoader(configEbp);
		switch (consentManagementRole)
		{
		case PATIENT:
			useCases.addAll(hpdLoader.getUseCasesAll(queryContext, stlSoap));
			break;
		case HEALTHCARE_PROVIDER:
			useCases.addAll(hpdLoader.getUseCasesParticipating(getUserOrganisation(), null, queryContext, stlSoap));
			break;
		default:
			break;
		}

		// The collected use cases are converted for client transfer before being wrapped in the
		// response.
		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp(hpdLoader.recreateConsentUseCasesForClientTransfer(useCases, stlSoap));

		return rsp;
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws EhrException if any exception occurs.
	 */
	private GetConsentUseCasesRsp _getConsentUseCasesMock(GetConsentUseCasesRq rq, STLSoap stlSoap) throws EhrException {
		// Returns every use case a file-system loader has for the query context, with no role
		// check. Exceptions are printed and yield an empty response, and the trace part is closed
		// and committed on every path.
		stlSoap.startPart(this.getClass(), "_getConsentUseCasesMock");
		stlSoap.info(new STLContentObjToString(rq, "GetConsentUseCasesRq"));

		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp();

		List<ConsentUseCase> consentUseCasesToReturn = new ArrayList<ConsentUseCase>(0);

		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		stlSoap.info("QueryContext: " + queryContext);

		try {
			HPDLoader hpdLoader = new HPDLoaderFileSystem();
			List<ConsentUseCase> foundUseCases = hpdLoader.getUseCasesAll(queryContext, stlSoap);
			consentUseCasesToReturn.addAll(hpdLoader.recreateConsentUseCasesForClientTransfer(foundUseCases, stlSoap));

			rsp.getConsentUseCases().addAll(consentUseCasesToReturn);
			stlSoap.info(new STLContentObjToString(rsp, "GetConsentUseCasesRsp"));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally
		{
			stlSoap.stopActPart();
			stlSoap.commitCatched();
		}

		return rsp;
	}

	/**
	 * Initializes the patient consent store.
	 */
	protected void initPatientConsentStore() {

		// Fills mapPatientConsent from the "ConsentManagement" code system, one entry per child of
		// its "PatientConsents" item, each keyed by the consent's key. Failures are only printed;
		// see getAvailablePatientConsents for the state they leave behind.
		try
		{
			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>("ConsentManagement", null);

			SpiritCodeSystem codeSystem = csAccess.cs();

			// The map is created only after the code system has opened, but before any child is
			// read.
			mapPatientConsent = new HashMap<String, PatientConsent>();

			CodeItem patientConsents = getAvailablePatientConsents(codeSystem);

			if (patientConsents != null && patientConsents.getChilds() != null && patientConsents.getChilds().isEmpty() == false)
			{
				for (CodeObject currentPatientConsent : patientConsents.getChilds())
				{
					// Each child is passed through recreateCodeObject and afterInitCob before it
					// is stored.
					PatientConsent recreatedPatientConsent = (PatientConsent)CodeSystemConfigGwtConverter.recreateCodeObject(currentPatientConsent);

					CodeSystemConfigGwtConverter.afterInitCob(recreatedPatientConsent);

					// A later child with the same key replaces an earlier one.
					mapPatientConsent.put(recreatedPatientConsent.getKey(), recreatedPatientConsent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts a list of {@link PatientConsentClientDto} into a {@link PatientConsent}.
	 * @param patientId The id of the patient.
	 * @param patientConsentClientDtos The list of {@link PatientConsentClientDto}.
	 * @return The PatientConsent instance.
	 * @throws CodeSystemException if any exception occurs when creating the PatientConsent-Childs.
	 */
	protected PatientConsent convertPatientConsent(String patientId, List<PatientConsentClientDto> patientConsentClientDtos)
	throws CodeSystemException {
		// Builds the tree that the useMock lookup reads back: a PatientConsent keyed by patient
		// id, holding one "ConsentUseCases" item, with one ConsentUseCaseEntry per use case and
		// under each entry one item per provider key. Example: use case A with providers P1 and P2
		// becomes PatientConsent(key=id) > ConsentUseCases > A > {P1, P2}.
		PatientConsent patientConsent = new PatientConsent();
		patientConsent.setAttribute("key", patientId);

		// A null or empty list returns a PatientConsent with only its key: no "ConsentUseCases"
		// child and no afterInitCob call.
		if (patientConsentClientDtos != null && patientConsentClientDtos.isEmpty() == false)
		{
			COB consentUseCases = new CI();
			consentUseCases.setAttribute("key", "ConsentUseCases");
			patientConsent.addChild(consentUseCases);

			for (PatientConsentClientDto currentPatientConsentClientDto : patientConsentClientDtos)
			{
				// Consents without a use case are skipped and add no entry.
				if (currentPatientConsentClientDto.getConsentUseCase() != null)
				{
					ConsentUseCaseEntry consentUseCaseEntry = new ConsentUseCaseEntry();
					consentUseCaseEntry.setAttribute("key", currentPatientConsentClientDto.getConsentUseCase().getKey());

					consentUseCases.addChild(consentUseCaseEntry);

					if (currentPatientConsentClientDto.getHealthCareProvider() != null && currentPatientConsentClientDto.getHealthCareProvider().isEmpty() == false)
					{
						for (CodeItem currentHealthCareProviderEntry : currentPatientConsentClientDto.getHealthCareProvider())
						{
							CodeItem healthCareProviderEntry = new CI();
							healthCareProviderEntry.setAttribute("key", currentHealthCareProviderEntry.getKey());
							consentUseCaseEntry.addChild(healthCareProviderEntry);
						}
					}
				}
			}

			// afterInitCob runs once, on the finished tree, after all children are attached.
			CodeSystemConfigGwtConverter.afterInitCob(patientConsent);
		}

		return patientConsent;
	}

	/**
	 * Gets the logo as base-64-string.
	 * @param directory The directory to search in.
	 * @param pathLogo The path to the logo.
	 * @param stlSoap The STLSoap.
	 * @return The logo as base-64-string-value. Returns <code>null</code> if any error occurs.
	 */
	protected ImageBase64 getLogo(String directory, String pathLogo, STLSoap stlSoap) {
		// Returns a provider logo as an ImageBase64 of file extension and Base64 text, served from
		// mapLogos when cached. On a cache miss the file is read from the configuration directory.
		// Read errors are printed and yield null, and failures and empty files are not cached, so
		// the next call tries the file again.
		stlSoap.debug("ConsentManagementHandler-GetLogo from directory '" + directory + "' with path '" + pathLogo + "'");

		ImageBase64 foundLogoBase64 = null;

		if (directory != null && directory.isEmpty() == false && pathLogo != null && pathLogo.isEmpty() == false) {
			foundLogoBase64 = mapLogos.get(pathLogo);
			if (foundLogoBase64 == null) {
				// Directory resolution mirrors getPatientAgreementFile: the directory name is
				// passed twice to getCfgDirFor, and the logo path is appended with the platform
				// separator.
				File fileSpiritCfgHealthCareProviderLogoFolder = SSysCfgImpl.instance().getCfgDirFor(directory, directory);
				String pathToLogo = fileSpiritCfgHealthCareProviderLogoFolder.getAbsolutePath() + File.separatorChar + pathLogo;
				File fileLogo = new File(pathToLogo);

				if (fileLogo.exists() == true) {
					try {
						byte[] bytesLogo = FileSystemUtil.readFromFile(fileLogo);
						String encodedString = Base64.getEncoder().encodeToString(bytesLogo);
						// An empty file encodes to an empty string, so no logo is created and null
						// is returned without caching.
						if (encodedString != null && encodedString.isEmpty() == false) {
							String fileExtension = FileSystemUtil.getExtension(fileLogo);
							foundLogoBase64 = new ImageBase64(fileExtension, encodedString);
							mapLogos.put(pathLogo, foundLogoBase64);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					stlSoap.debug("ConsentManagementHandler-GetLogo: File with the path '" + pathToLogo + "' does not exist.");
				}
			}
		}
		return foundLogoBase64;
	}

	/**
	 * Gets the id, which is required for the HPD communication.
	 * @param patient The patient.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The found ID.
	 * @throws Exception if the configured domain is not configured, or the domain can not be found in the patient id-list OR
	 * 					 if the patient does not have any id's at all.
	 */
	private String getPatientID(EhrPatientClientDto patient, STLSoap stlSoap) throws Exception {
		// Returns the patient's id in the domain used for HPD communication. The configured domain
		// is preferred; when it is null or has an empty name, the local working domain of the
		// user's organisation is used instead. The first PID whose domain authUniversalID equals
		// that domain name exactly, case included, is returned; otherwise an exception names the
		// domain.
		stlSoap.startPart(this.getClass(), "createPatientID");

		ConsentManagementEBPCfg config = getCfg();
		try {
			stlSoap.addContent(STLLevel.INFO, new STLContentClientDto(patient, "patient to get the required PID from"));

			// A patient without any PID fails before the domain is even resolved.
			List<EhrPIDClientDto> pids = patient.getPid();
			if (pids == null || pids.size() == 0) {
				throw new Exception("Patient has no ID's!");
			}

			Domain domainFromConfig = config.getDomain();

			stlSoap.info("Configured domain: " + domainFromConfig);

			Domain domainToUse = domainFromConfig;

			if (domainToUse == null || domainToUse.domain().length() == 0) {
				// Fall back to the local working domain of the user's organisation.
				domainToUse = config.getEhrDomains().getLocalWorkingDomain(getUserOrganisation());
			}

			if (domainToUse == null || domainToUse.domain().length() == 0) {
				throw new Exception("No Domain configured!");
			}

			stlSoap.info("Using domain: " + domainToUse);

			// Now check, if the patient has a patient id with the exact same domain.
			stlSoap.info("Checking if patient has PID of configured Domain");
			// PIDs without a domain are skipped rather than failing the search.
			for (EhrPIDClientDto pid : pids) {
				if (pid.getDomain() != null) {
					String domain = pid.getDomain().getAuthUniversalID();
					stlSoap.info("Compare: '" + domainToUse.domain() + "' with '" + domain + "'");
					if (domainToUse.domain().equals(domain) == true) {
						String foundPid = pid.getPatientID();
						stlSoap.info("Found! -> Found PID: " + foundPid);
						return foundPid; // Return the found pid
					}
				}
			}

			// At this point, the patient has no id of the domain to use.
			throw new Exception("Patient has no ID for domain: " + domainToUse.domain());
		} finally {
			// The part opened as "createPatientID" is closed on both the return path and the throw
			// path.
			stlSoap.stopActPart();
		}
	}

	/**
	 * Gets the current user role,
	 * @return the user role value.
	 */
	public String getUserRole() {
		// Returns the raw login role of the session user, whereas getUserRoleConsentManagement
		// maps that role to a consent role.
		return getSession().getUsr().getLoginRole();
	}

	/**
	 * Gets the patient consent of a patient.
	 * @param rq The request.
	 * @param connectionContext the {@link EhrBasePluginConnectionContext}.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetPatientConsentRsp} instance.
	 * @throws Exception if any exception occurs.
	 */
	private GetPatientConsentRsp _getPatientConsent(GetPatientConsentRq rq,
		EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		// Same useMock switch; only the real path uses the connection context.
		if (((ConsentManagementEBPCfg)this.getCfg()).isUseMock() == true) {
			return _getPatientConsentMock(rq, stlSoap);
		}
		else {
			return _getPatientConsentReal(rq, connectionContext, stlSoap);
		}
	}


  /**
   * Erfragt die PatientenConsents (Einwilligungen) für den gegebenen Patient.
   *
   * @param rq Enthält die Patientendaten, die für die PDQ-Anfragen verwendet werden.
   * @param connectionContext Verbindungskontext, der an die PDQ- und Dokument-Abfragen
   *     weitergegeben wird.
   * @return Erfragte PatientenConsents (Einwilligungen). Ist die Liste der PatientConsents
   *     leer, so liegt keine Einwilligung vor.<br> <strong>null</strong> wird nie zurück geliefert.
   */
  private GetPatientConsentRsp _getPatientConsentReal(GetPatientConsentRq rq,
      EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

    // The response exists before validation, so every early return below hands back the status
    // fields set so far, with an empty consent list.
    GetPatientConsentRsp rsp = new GetPatientConsentRsp();

    if (rq == null) {
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given request is NULL!");
    }

    ConsentManagementEBPCfg cfg = getCfg();

    List<PatientConsentClientDto> listPatientConsentClient = new ArrayList<>(0);

    try {
      /*
       * Extract Requested data
       */

      EhrPatientClientDto patient = rq.getPatient();
      String patientBirthdate = null;
      String domainKvnr = null;
      EhrPIDClientDto pidKvnr = null;

      t.startPart(getClass(), "Extract required information from patient");

      try {
        // With useBirthdate on, the request must carry a patient with a non-blank birthdate, which
        // is also sent as a PDQ criterion. With it off, only the KVNR PID is used.
        boolean useBirthdate = cfg.isUseBirthdate();
        t.info("Should extract birthdate of patient: " + useBirthdate);

        if (useBirthdate) {

          if (patient == null) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given patient is NULL!");
          }

          patientBirthdate = patient.getBirthdate();
          t.info("Found birthdate of patient: " + patientBirthdate);

          if ((patientBirthdate == null) || patientBirthdate.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
                "Birthdate of given patient is NULL!");
          }

          if ((patientBirthdate == null) || patientBirthdate.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
                "Birthdate of given patient is EMPTY!");
          }
        }

        // A KVNR domain must be configured. The patient's PID in that domain is the identifier
        // both PDQ checks search with.
        domainKvnr = cfg.getDomainKvnr();
        if (domainKvnr == null) {
          throw new EhrException(EhrExceptionCode.CONFIG, "No KVNR-Domain is configured!");
        }

        // getDomainFromPatient also returns null for a null patient, so with useBirthdate off a
        // missing patient fails here with the "does not have a PID" message.
        pidKvnr = getDomainFromPatient(patient, domainKvnr);

        t.info("Found KVNR-PatientId of patient: " + pidKvnr);

        if (pidKvnr == null) {
          throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
              "Given patient does not have a PID of KVNR-Domain!");
        }

      } finally {
        t.stopActPart();
      }

      // Create patient to search
      EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
      // The search patient holds only the KVNR PID and, when enabled, the birthdate, so no other
      // demographic data reaches the two PDQ queries.
      if (patientBirthdate != null) {
        patientToSearch.setBirthdate(patientBirthdate);
      }

      ArrayList<EhrPIDClientDto> pidsToSearch = new ArrayList<>(0);
      pidsToSearch.add(pidKvnr);
      patientToSearch.setPid(pidsToSearch);

      t.addContent(STLLevel.INFO, new STLContentClientDto(patientToSearch,
          "Patient search arguments to use for PDQs"));

      /*
       * Start actual method
       * -------------------
       *
       * 1) Check if Patient is AOKInsuree (using global identifier service)
       * -> if not: return
       *
       * 2) Check if Patient is in GeN (using MPI)
       * -> if not: return
       *
       * 3) Check user role (in this case patient or HealthCareProvider)
       * -> patient: Query PAP -> receive XACML document --> give it to parser --> Query HPD und give result to new PatientConsentClientDtos
       * -> health care provider: Query PAP to find ODDs -> receive PAP-ODD -> give it to parser --> Query HPD und give result to new PatientConsentClientDtos --> check HealthCareProvider
       */

      // ----------------------------------------------------------
      // 1. Check if Patient is AOKInsuree (using global identifier service)
      boolean isPatientAokInsuree =
          isPatientAokInsuree(patientToSearch, cfg.getPdqConsumerNameIls(), connectionContext, t);
      // The first PDQ, sent to the consumer from getPdqConsumerNameIls, must return exactly one
      // patient. Zero or several matches set the first status to INACTIVE and end the call with no
      // consents.
      if (!isPatientAokInsuree) {
        rsp.setStatusAokInsurre(GetPatientConsentRsp.Status.INACTIVE);
        t.warn("Patient is not a AOKInsuree AOKInsuree --> return empty response");
        return rsp;
      }
      rsp.setStatusAokInsurre(GetPatientConsentRsp.Status.ACTIVE);
      t.info("Patient is a AOKInsuree");

      // ----------------------------------------------------------
      // 2. Check if Patient is in GeN (using MPI)
      boolean isPatientGenParticipant =
          isPatientGenParticipant(patientToSearch, cfg.getPdqConsumerNameMpi(), connectionContext, t);
      // The second PDQ, sent to the MPI consumer name, must also return exactly one patient. On
      // failure the call ends without setting the GeN status, which keeps the response's default.
      if (!isPatientGenParticipant) {
        t.warn("Patient is not in GeN (is not onboarded) --> return empty response");
        return rsp;
      }
      rsp.setStatusGen(GetPatientConsentRsp.Status.ACTIVE);
      t.info("Patient is in GeN (is onbarded)");

      // ----------------------------------------------------------
      // 3. Check user role (in this case patient or HealthCareProvider)
      UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();
      // The role lookup requires a role, so a user without one fails here. The "unknown" branch
      // below is reached only for a role that is neither provider nor patient.
      boolean isHealthCareProvider =
          UserRoleConsentManagement.HEALTHCARE_PROVIDER.equals(consentManagementRole);
      boolean isPatient = UserRoleConsentManagement.PATIENT.equals(consentManagementRole);

      // ----------------------------------------------------------
      // Create results-holding-variables
      HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases = new HashMap<>(0);
      // Result holders shared by whichever branch runs: parsed use cases keyed by id, the set of
      // provider ids from all parsed use cases, the XACML and BPPC documents split from the query,
      // and use cases found so far, custom ones first.
      HashSet<String> mapHealthCareProviders = new HashSet<>(0);
      List<DocumentClientDto> foundXacmls = new ArrayList<>(0);
      List<DocumentClientDto> foundBppcs = new ArrayList<>(0);
      List<ConsentUseCase> foundUseCases = new ArrayList<>(0);

      // ----------------------------------------------------------
      // Create HPD-Loader
      HPDLoader hpdLoader = createHpdLoader(cfg);

      // ----------------------------------------------------------
      // if HealthCareProvider...
      if (isHealthCareProvider) {
        // A provider reads the consent from a PAP-ODD document instead of the patient's XACML.
        // Documents are queried with the ODD configuration's filters, and the first one whose
        // format and class codes match the configuration is taken.
        t.info("UserRole is HealthCareProvoder");

        OddQuery oddQueryCfg = cfg.getOddQuery();
        if (oddQueryCfg == null) {
          t.warn("No OddQuery config available --> return empty response");
          return rsp;
        }

        List<DocumentClientDto> foundDocumentsOdd =
            queryDocumentsForOdd(patient, oddQueryCfg, connectionContext, t);
        DocumentClientDto foundPapOdd = null;
        if ((foundDocumentsOdd != null) && !foundDocumentsOdd.isEmpty()) {

          // Create the classification elements
          createIheClassificationFromCode(oddQueryCfg.getFormatCode());
          createIheClassificationFromCode(oddQueryCfg.getClassCode());

          // Document order decides which ODD is used when several match; the loop stops at the
          // first.
          for (DocumentClientDto currentDocument : foundDocumentsOdd) {

            if (isPapOddDocument(currentDocument, oddQueryCfg, t)) {
              foundPapOdd = currentDocument;
              break;
            }
          }
        }

        if (foundPapOdd == null) {
          t.warn("Did not find a PAP-ODD --> return empty response");
          return rsp;
        }
        // At this point we have the found PAP-ODD.
        // Now we have to parse the PAP-ODD

        String codingSchemeUseCaseStaticFromConfig = oddQueryCfg.getCodingSchemeUseCaseStatic();
        // The configuration's static and custom coding schemes tell the parser which event codes
        // stand for use cases of each kind.
        String codingSchemeUseCaseCustomFromConfig = oddQueryCfg.getCodingSchemeUseCaseCustom();

        parseOddDocument(foundPapOdd, mapParsedUseCases, mapHealthCareProviders,
            codingSchemeUseCaseStaticFromConfig, codingSchemeUseCaseCustomFromConfig, t);

        // Custom use cases found in the ODD are built directly from the parsed id, name and first
        // coding scheme and added to foundUseCases.
        handleCustomUseCasesFromOdd(mapParsedUseCases, foundUseCases, t);

      }
      // ----------------------------------------------------------
      // else if Patient...
      else if (isPatient) {
        // A patient reads the consent from the XACML stored for them. All approved documents are
        // queried and split by format code into XACMLs and BPPCs.
        t.info("UserRole is Patient");

        List<DocumentClientDto> foundDocuments =
            queryDocumentsFromPap(patient, cfg.getXdsConsumerName(), connectionContext, t);

        if (foundDocuments.isEmpty()) {
          t.warn("DocumentQuery returned no result --> return empty response");
          return rsp;
        }

        getXacmlsAndBppcsFromDocumentList(foundDocuments, foundXacmls, foundBppcs, t);

        // Exactly one XACML is required. None, or several, end the call with an empty consent list
        // while both status fields stay ACTIVE.
        if (foundXacmls.size() == 0) {
          t.info("No XACML available --> return empty response");
          return rsp;
        } else if (foundXacmls.size() > 1) {
          t.info("More than one XACML available --> return empty response");
          return rsp;
        }

        t.startPart(getClass(), "Retrieve found XACML");

        DocumentClientDto xacmlToRetrieve = foundXacmls.get(0);
        // The XACML content is fetched into memory through the XDS consumer named in the
        // configuration.
        byte[] bytesXacml =
            retrieveXacml(xacmlToRetrieve, cfg.getXdsConsumerName(), connectionContext, t);

        // retrieveXacml returns an empty array when no document stream arrives, and this check
        // treats that as no XACML.
        if ((bytesXacml == null) || (bytesXacml.length <= 0)) {
          t.warn("Retrieved bytes of XACML is NULL or EMPTY --> return empty response");
          return rsp;
        }
        t.addContent(STLLevel.DEBUG, new STLContentByteArray(bytesXacml, "Retrieved bytes of XACML"));

        /*
         * Now we have the XACML and have to parse it
         */
        parseXacml(bytesXacml, mapParsedUseCases, mapHealthCareProviders, t);

        // Parsing has filled the shared holders; an XACML without use cases ends the call here.
        if (mapParsedUseCases.isEmpty()) {
          t.info("No UseCases found in XACML --> returning empty response");
          return rsp;
        }

        // Custom use cases in the XACML are recognised only through a BPPC whose two event codes
        // carry the configured indicator and the custom use case id; see handleCustomUseCases.
        handleCustomUseCases(mapParsedUseCases, foundUseCases, foundBppcs,
            cfg.getEventCodeCustomUseCaseIndicatorSchema(), cfg.getEventCodeCustomUseCaseIndicatorCode(),
            cfg.getEventCodeCustomUseCaseIdSchema(), t);
      }
      // ----------------------------------------------------------
      // else: unknown user role
      else {
        t.warn("UserRole is UNKNOWN");
        return rsp;
      }

      // ----------------------------------------------------------
      // Now we have either a PAP-ODD or XACML and have to look up in the HPD
      // for the found use cases

      // ----------------------------------------------------------
      // First look in HPD for elements that are defined in the ODD or XACML
      List<ConsentUseCase> foundUseCasesFromQuery =
          queryUseCases(hpdLoader, mapParsedUseCases, t);

      // Loader results are appended after the custom use cases, so in mapUseCases a loader use
      // case with the same key replaces the custom one.
      if ((foundUseCasesFromQuery != null) && !foundUseCasesFromQuery.isEmpty()) {
        foundUseCases.addAll(foundUseCasesFromQuery);
      }

      // ----------------------------------------------------------
      // Map found UseCases (Map is for searching for an UseCase given by it's ID)
      HashMap<String, ConsentUseCase> mapFoundUseCases = mapUseCases(foundUseCases, t);

      // An empty map ends the call even though both status fields are ACTIVE.
      if (mapFoundUseCases.isEmpty()) {
        t.warn("No active UseCases found --> return empty response");
        return rsp;
      }

      // ----------------------------------------------------------
      // Now we have to find the HealthCareProvider for the found UseCases
      HashMap<String, HealthCareProvider> mapFoundHealthCareProviders =
          queryHealthCareProviders(mapHealthCareProviders, cfg.isReturnUnknownHealthCareProvider(), t);

      // ----------------------------------------------------------
      // Create the Result (PatientConsentClientDtos) out of the previous found information
      t.startPart(getClass(), "Prepare result");
      // Providers named in any parsed use case were resolved just above in one query. With
      // returnUnknownHealthCareProvider set, ids the loader does not know get minimal entries
      // keyed and named by the id.
      try {
        t.info("UseRole: " + getUserRole());
        t.info("Determined ConsentManagementRole: " + consentManagementRole);

        // The organisation filter below uses the logged-in user's organisation id.
        String organisationId = getUserOrganisation();
        t.info("UserOrganisation: " + organisationId);

        for (ConsentParser.ConsentParserUseCase currentParsedUseCase : mapParsedUseCases.values()) {

          if (isHealthCareProvider) {

            // A provider user sees only use cases whose parsed organisations contain its own
            // organisation id exactly; patients see every parsed use case.
            if (!currentParsedUseCase.getOrganisations().contains(organisationId)) {
              t.info("Current logged-in HealthCareProvider is not part of this UseCase '"
                  + currentParsedUseCase.getId() + "' -> do not return this UseCase");
              continue;
            }
          }

          ConsentUseCase foundConsentUseCase = mapFoundUseCases.get(currentParsedUseCase.getId());

          // A parsed id not found as a use case key is translated by the loader from a
          // healthcare-service style id to a consent use case id and looked up again. A null
          // translation leaves the use case unmatched, and it is only logged.
          if (foundConsentUseCase == null) {
            String otherStyleId =
                hpdLoader.getConsentUseCaseIdForHealthcareServiceUseCaseId(currentParsedUseCase.getId(), t);
            if (otherStyleId != null) {
              foundConsentUseCase = mapFoundUseCases.get(otherStyleId);
            }
          }

          if (foundConsentUseCase != null) {
            PatientConsentClientDto patientConsentClientDto = new PatientConsentClientDto();

            // The copy converted for client transfer receives the parsed document unique ids and
            // event codes, so the client sees which documents and codes the consent names.
            ConsentUseCase recreatedConsentUseCase =
                hpdLoader.recreateConsentUseCaseForClientTransfer(foundConsentUseCase, t);

            // Add found document UIDs to this found UseCase
            recreatedConsentUseCase.getDocumentUids().addAll(currentParsedUseCase.getDocumentUids());

            patientConsentClientDto.getEventCodes().addAll(currentParsedUseCase.getEventCodes());

            patientConsentClientDto.setConsentUseCase(recreatedConsentUseCase);

            // Each parsed organisation id is mapped to a provider from the query. Unmatched ids
            // are logged and skipped, so a use case can come back with fewer providers than it
            // names.
            for (String currentHealthCareProviderId : currentParsedUseCase.getOrganisations()) {
              HealthCareProvider foundHealthCareProvider =
                  mapFoundHealthCareProviders.get(currentHealthCareProviderId);
              if (foundHealthCareProvider != null) {

                HealthCareProvider recreatedHealthCareProvider =
                    hpdLoader.recreateHealthCareProviderForClientTransfer(foundHealthCareProvider, t);

                patientConsentClientDto.getHealthCareProvider().add(recreatedHealthCareProvider);
              } else {
                t.warn("HealthCareProvider was not found in database: " + currentHealthCareProviderId);
              }
            }

            listPatientConsentClient.add(patientConsentClientDto);
          } else {
            t.warn("UseCase was not found in database: " + currentParsedUseCase.getId());
          }
        }

      } finally {
        t.stopActPart();
      }

    } catch (Exception e) {
      // Exceptions are printed and rethrown unchanged. The result list is attached only after the
      // try block succeeds.
      e.printStackTrace();
      throw e;
    }

    rsp.getPatientConsents().addAll(listPatientConsentClient);

    return rsp;
  }

  /**
   * Holt aus dem PatientDto die PID (Patienten-ID) im gegebenen Domain.
   *
   * @param patient Anzusuchendes Patienten-Transfer-Objekt
   * @param domainId in welchem Domain der Pat. gesucht wird, z.B. KVNR
   * @return gefundene PID (mit der gegebenen DomainId) von dem gegebene Patient oder
   *     <strong>null</strong> wenn PID (mit der gegebenen DomainId) nicht gefunden wurde.
   */
  protected EhrPIDClientDto getDomainFromPatient(EhrPatientClientDto patient, String domainId) {
    // Returns the first PID that has a non-empty patient id and whose domain authUniversalID
    // equals domainId exactly. Returns null for a null patient, no PIDs or no match. Diagnostic
    // lines go to standard output, not the trace.
    if (patient != null) {
      List<EhrPIDClientDto> pids = patient.getPid();
      if ((pids != null) && !pids.isEmpty()) {
        System.out.println("PID-size: " + pids.size());
        for (EhrPIDClientDto currentPid : pids) {
          System.out.println("CurrentPid: " + (currentPid != null ? currentPid.getPatientID() : null));
          if ((currentPid != null) && (currentPid.getPatientID() != null)
              && (!currentPid.getPatientID().isEmpty())) {
            EhrDomainClientDto currentDomain = currentPid.getDomain();
            if (currentDomain != null) {
              String currentDomainId = currentDomain.getAuthUniversalID();
              System.out.println("DomainId: " + currentDomainId);
              System.out.println("CompareTo: " + domainId);
              if ((currentDomainId != null) && (!currentDomainId.isEmpty())
                  && currentDomainId.equals(domainId)) {
                System.out.println("FOUND");
                return currentPid;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the ConsentManagementUserRole (Patient oder HealthCareProvider)
   * for the given EhrUser.
   *
   * @param errorIfNoRoleFound Ist TRUE = es muss eine UserRole gefunden werden,
   * ansonsten wird eine Exception geworfen.
   */
  protected UserRoleConsentManagement getUserRoleConsentManagement(boolean errorIfNoRoleFound)
      throws EhrException {
    // Maps the session user's login role to a consent-management role using the configured patient
    // and provider role lists. With no session user, a null role is passed on. errorIfNoRoleFound
    // is handed through unchanged.
    String userRole = null;

    EhrBaseUser user = getSession().getUsr();
    if (user != null) {
      userRole = user.getLoginRole();
    }

    ConsentManagementEBPCfg ebpConfig = getCfg();

    List<String> rolesPatient = ebpConfig.getRolesPatient();
    List<String> rolesHealthCareProvider = ebpConfig.getRolesHealthCareProvider();

    return UtilUserRoleConsentManagement.getUserRoleConsentManagement(userRole, rolesPatient,
        rolesHealthCareProvider, errorIfNoRoleFound);
  }

  /**
   * Returns the ConsentManagementUserRole for the current user; a UserRole
   * must be found, otherwise an Exception is thrown.
   */
  protected UserRoleConsentManagement getUserRoleConsentManagement()
      throws EhrException {
    // Strict variant used by most operations. _getFilteredConsentUseCases avoids it by creating
    // its loader with errorIfNoRoleFound false.
    return getUserRoleConsentManagement(true);
  }

  /**
   * @return the user's Locale or English if none is set.
   */
  private Locale getUserLocale() {
    // Falls back to English. The result feeds the BPPC locale and document language codes.
    Locale userLocale = getSession().getUsr().getLocale();
    if (userLocale == null) {
      userLocale = new Locale("en");
    }
    return userLocale;
  }

  public static void main(String[] args) throws EhrException, JSONException,
      UnsupportedEncodingException, IOException, ParseException {

  }

  /**
   *
   * @param errorIfNoRoleFound Ist TRUE = es muss eine UserRole gefunden werden,
   * ansonsten wird eine Exception geworfen.
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader(boolean useMock, boolean useHpd,
      ConsentHpdQueryCfg hpdQueryCfg, boolean errorIfNoRoleFound) throws Exception {
    HPDLoader hpdLoader = null;
    // useMock takes precedence over useHpd, and with neither flag the file-system loader is used
    // as well. Only the HPD branch needs the session user and a consent role, so
    // errorIfNoRoleFound matters only there. Example: useMock false and useHpd true with no mapped
    // role throws when the flag is true.
    if (useMock) {
      hpdLoader = new HPDLoaderFileSystem();
    } else if (useHpd) {

      EhrBaseUser user = getSession().getUsr();
      hpdLoader = new HPDLoaderImpl(user, getUserRoleConsentManagement(errorIfNoRoleFound), hpdQueryCfg);
    } else {
      hpdLoader = new HPDLoaderFileSystem();
    }
    return hpdLoader;
  }

  /**
   *
   * @param errorIfNoRoleFound Ist TRUE = es muss eine UserRole gefunden werden,
   * ansonsten wird eine Exception geworfen.
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader(ConsentManagementEBPCfg config, boolean errorIfNoRoleFound) throws Exception {
    // Reads the three loader settings from the given configuration and passes the role flag
    // through.
    return createHpdLoader(config.isUseMock(), config.isUseHpd(), config.getHpdQuery(),
        errorIfNoRoleFound);
  }

  /**
   *
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader(ConsentManagementEBPCfg config) throws Exception {
    // Same as the overload above with a role required.
    return createHpdLoader(config.isUseMock(), config.isUseHpd(), config.getHpdQuery(),
        true);
  }

  /**
   *
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader() throws Exception {
    // Convenience overload that reads the configuration through getCfg() and requires a role.
    // queryHealthCareProviders and the current-provider lookup use it.
    ConsentManagementEBPCfg config = getCfg();
    return createHpdLoader(config, true);
  }

  /**
   * Checks if the given patient is a AOKInsurree --> if it is a AOKInsurree the
   * PDQ with the given PDQ consumer returns exactly one result.
   *
   * @return <ul>
   *     <li>true: wenn er patient ein AOKVP ist</li>
   *     <li>false: wenn er patient kein AOKVP ist</li>
   *     </ul>
   */
  protected boolean isPatientAokInsuree(EhrPatientClientDto patientToSearch, String pdqConsumerName,
      EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

    // Runs a PDQ with the given consumer name and the prepared search patient, and returns true
    // only when the response lists exactly one patient. A null response or any other count,
    // several matches included, gives false; plugin errors propagate as EhrException.
    PdqConsumerEBPAccess pdqConsumerEbp =
        (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME, t);

    t.startPart(getClass(), "PDQ to ILS (isPatientAokInsuree)");
    try {
      EhrPatientRq rqPdqToIls = new EhrPatientRq();
      rqPdqToIls.setRequestData(patientToSearch);
      rqPdqToIls.setPdqConsumer(pdqConsumerName);

      t.addContent(STLLevel.INFO, new STLContentObjToString(rqPdqToIls, "EhrPatientRq for PDQ to ILS"));
      EhrPatientRsp rspPdqToIls = pdqConsumerEbp.queryPatients(rqPdqToIls, connectionContext, t);

      t.addContent(STLLevel.INFO, new STLContentObjToString(rspPdqToIls, "EhrPatientRsp of PDQ to ILS"));

      if ((rspPdqToIls != null) && (rspPdqToIls.getResponseData() != null)
          && (rspPdqToIls.getResponseData().size() == 1)) {
        t.info("PDQ returned exactly one result --> assuming that patient is a AOKInsuree");
        return true;
      } else {
        t.warn("PDQ returned no result --> Patient is not a AOKInsuree AOKInsuree");
      }
    } finally {
      t.stopActPart();
    }
    return false;
  }

  /**
   * Checks if the given patient is in the MPI or not.
   *
   * @return <ul>
   *     <li>true: if patient is in MPI</li>
   *     <li>false: if patient is NOT in MPI</li>
   *     </ul>
   */
  protected boolean isPatientGenParticipant(EhrPatientClientDto patientToSearch, String pdqConsumerName,
      EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

    // Same exactly-one rule as the previous check, with the consumer passed in; used for the GeN
    // participation step.
    PdqConsumerEBPAccess pdqConsumerEbp =
        (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME, t);

    t.startPart(getClass(), "PDQ to MPI (isPatientGenParticipant)");
    try {
      EhrPatientRq rqPdqToMpi = new EhrPatientRq();
      rqPdqToMpi.setRequestData(patientToSearch);
      rqPdqToMpi.setPdqConsumer(pdqConsumerName);

      t.addContent(STLLevel.INFO, new STLContentObjToString(rqPdqToMpi, "EhrPatientRq for PDQ to MPI"));
      EhrPatientRsp rspPdqToMpi =
          pdqConsumerEbp.queryPatients(rqPdqToMpi, connectionContext, t);

      t.addContent(STLLevel.INFO, new STLContentObjToString(rspPdqToMpi, "EhrPatientRsp of PDQ to MPI"));

      if ((rspPdqToMpi != null) && (rspPdqToMpi.getResponseData() != null)
          && (rspPdqToMpi.getResponseData().size() == 1)) {
        t.info("PDQ returned exactly one result --> assuming that patient is in GeN (is onbarded)");
        return true;
      } else {
        t.warn("PDQ returned no result --> Patient is not in GeN (is not onboarded)");
      }
    } finally {
      t.stopActPart();
    }
    return false;
  }


	/**
	 * XdsConsumerEBP.queryPatientContent
	 */
	protected List<DocumentClientDto> queryDocumentsFromPap(
		EhrPatientClientDto patient,
		String xdsConsumerName,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		// Queries all approved documents of the patient, passing every PID the patient has,
		// through the XDS consumer with the given name. No format filter applies here; the split
		// into XACMLs and BPPCs happens afterwards. An empty or missing result gives an empty
		// list, never null.
		t.startPart(getClass(), "QueryDocuments for XACML and BPPCs");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		ArrayList<DocumentClientDto> foundDocuments = new ArrayList<>(0);
		try {
			EhrXdsQGetAllRq rqQueryXacmlAndBppcs = new EhrXdsQGetAllRq();
			rqQueryXacmlAndBppcs.setRequestData(patient.getPid());

			XdsQArgsDocument documentQueryArguments = new XdsQArgsDocument();
			rqQueryXacmlAndBppcs.setQueryArguments(documentQueryArguments);
			documentQueryArguments.setDocumentStatus(new String[]{"Approved"});

			rqQueryXacmlAndBppcs.setXdsConsumer(xdsConsumerName);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rqQueryXacmlAndBppcs,
				"EhrXdsQGetAllRq for XACML and BPPCs"));

			EhrXdsQRsp rspQueryXacmlAndBppcs = xdsConsumerEbp.queryPatientContent(rqQueryXacmlAndBppcs,
				connectionContext, t);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rspQueryXacmlAndBppcs, "EhrXdsQRsp for XACML and " +
				"BPPCs"));

			if ((rspQueryXacmlAndBppcs != null) && (rspQueryXacmlAndBppcs.getResponseData() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments().size() != 0)) {
				foundDocuments = rspQueryXacmlAndBppcs.getResponseData().getDocuments();
				t.info("DocumentQuery returned '" + foundDocuments.size() + "' documents");
			} else {
				t.warn("DocumentQuery returned no result");
			}

			return foundDocuments;
		}
		finally {
			t.stopActPart();
		}
	}

	protected void getXacmlsAndBppcsFromDocumentList(
		List<DocumentClientDto> documentList,
		List<DocumentClientDto> foundXacmls,
		List<DocumentClientDto> foundBppcs,
		STLSoap t
	) {
		// Sorts documents into the two caller-supplied lists by format code, compared
		// case-insensitively: "urn:ts:acs:xacml" and "urn:ihe:iti:appc:2016:consent" count as
		// XACML, "urn:ihe:iti:bppc:2007" as BPPC. Documents without a format code, or with another
		// one, are skipped. The lists are appended to, not cleared.
		t.startPart(getClass(), "Check if XACMLs are available");
		try {
			for (DocumentClientDto currentDocument : documentList) {
				t.debug("Current document UUID: " + currentDocument.getUUID());
				t.debug("Current document UniqueId: " + currentDocument.getUniqueId());
				t.debug("Current document Name: " + currentDocument.getName());

				IHEClassificationClientDto formatCode = currentDocument.getFormatCode();
				if (formatCode != null) {
					t.debug("Current FormatCode-Node: " + formatCode.getNodeRepresentation());
					t.debug("Current FormatCode-Value: " + formatCode.getValue());
					t.debug("Current FormatCode-Schemas: " + Arrays.toString(formatCode.getSchema()));

					if ("urn:ts:acs:xacml"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a XACML 'urn:ts:acs:xacml'");
						foundXacmls.add(currentDocument);
					} else if ("urn:ihe:iti:appc:2016:consent"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a XACML 'urn:ihe:iti:appc:2016:consent'");
						foundXacmls.add(currentDocument);
					} else if ("urn:ihe:iti:bppc:2007"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a BPPC");
						foundBppcs.add(currentDocument);
					} else {
						t.debug("Is not a XACML or BPPC");
					}
				}
			}

			t.info("Found BPPCs: " + foundBppcs.size());
			t.info("Found XACMLs: " + foundXacmls.size());
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * XdsConsumerEBP.retrieveDocument
	 */
	protected byte[] retrieveXacml(
		DocumentClientDto xacmlToRetrieve,
		String xdsConsumerName,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		// Fetches one document's content into memory. The listener copies the document stream into
		// a byte buffer and ignores image streams. The result is the buffer's bytes, an empty
		// array when nothing was streamed.
		t.startPart(getClass(), "Retrieve found XACML");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		byte[] bytesXacml = null;
		try {
			EhrXdsRetrReq rqRetrieveXacml = new EhrXdsRetrReq();
			rqRetrieveXacml.setXdsConsumer(xdsConsumerName);
			rqRetrieveXacml.setRequestData(xacmlToRetrieve);

			t.info("Retrieving XACML: " + xacmlToRetrieve.getUniqueId());

			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The buffer is final so that the anonymous listener can write into it.
			xdsConsumerEbp.retrieveDocument(rqRetrieveXacml, new EhrXdsRetrieveListener() {

				@Override
				public void loadImage(InputStream imageStream, String mimeType) throws Exception {
					// nothing to do
				}

				@Override
				public void loadDocument(InputStream docStream) throws Exception {
					FileSystemUtil.copyInOut(docStream, baos);
				}
			}, connectionContext, t);

			if (baos != null) {
				bytesXacml = baos.toByteArray();
			}

			return bytesXacml;
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * ConsentParser.parse
	 */
	protected void parseXacml(
		byte[] bytesXacml,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		HashSet<String> mapHealthCareProviders,
		STLSoap t
	) throws Exception {

		// Parses raw XACML bytes with ConsentParser and merges the result into the caller's
		// holders; parse errors propagate.
		t.startPart(getClass(), "Parse found XACML");
		try {
			ConsentParser.ConsentParserResult consentParserResult = ConsentParser.parse(bytesXacml);
			mapConsentParserResult(consentParserResult, mapParsedUseCases, mapHealthCareProviders, t);

			if (mapParsedUseCases.isEmpty()) {
				t.info("No UseCases found in XACML");
			}
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * HPDLoader.getUseCasesForId
	 */
	protected List<ConsentUseCase> queryUseCases(
		HPDLoader hpdLoader,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		STLSoap t
	) {
		// Asks the loader for use cases matching every parsed id, custom ones included, and
		// returns the loader's list unchanged. The ids are first copied from the map's key set
		// into a new list.
		t.startPart(getClass(), "Query UseCases");
		List<ConsentUseCase> foundUseCases = null;
		HashMap<String, ConsentUseCase> mapFoundUseCases = new HashMap<>(0);

		try {
			t.info("Query static UseCases");
			foundUseCases = hpdLoader.getUseCasesForId(new ArrayList(mapParsedUseCases.keySet()), t);

			t.info("Found UseCases: " + foundUseCases.size());
			for (ConsentUseCase currentConsentUseCase : foundUseCases) {
				t.info("UseCase: " + currentConsentUseCase.getKey());
				mapFoundUseCases.put(currentConsentUseCase.getKey(), currentConsentUseCase);
			}
		}
		finally {
			t.stopActPart();
		}

		return foundUseCases;
	}

	/**
	 * Indexes use cases by key. When two share a key, the later one in the list wins.
	 */
	protected HashMap<String, ConsentUseCase> mapUseCases(List<ConsentUseCase> useCasesToMap, STLSoap t) {
		t.startPart(getClass(), "Map UseCases");
		HashMap<String, ConsentUseCase> mapFoundUseCases = new HashMap<>(0);

		try {
			t.info("UseCases to map: " + useCasesToMap.size());
			for (ConsentUseCase currentConsentUseCase : useCasesToMap) {
				t.info("Mapping UseCase: " + currentConsentUseCase.getKey());
				mapFoundUseCases.put(currentConsentUseCase.getKey(), currentConsentUseCase);
			}
		}
		finally {
			t.stopActPart();
		}

		return mapFoundUseCases;
	}

	protected void handleCustomUseCases(
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		List<ConsentUseCase> foundUseCases,
		List<DocumentClientDto> bppcs,
		String compareEventCodeCustomUseCaseIndicatorSchema,
		String compareEventCodeCustomUseCaseIndicatorCode,
		String compareEventCodeCustomUseCaseIdSchema,
		STLSoap t
	) {
		// For each custom parsed use case, every BPPC is checked for a pair of event codes. It
		// must have exactly two entries: the first with the configured indicator schema and
		// indicator code, the second with the configured id schema and a node equal to the parsed
		// id. Comparisons ignore case and use only the first schema of each code. A match adds a
		// custom ConsentUseCase built from the second event code.
		t.startPart(getClass(), "Handle custom UseCases");

		try {
			for (Map.Entry<String, ConsentParser.ConsentParserUseCase> currentEntry : mapParsedUseCases.entrySet()) {
				ConsentParser.ConsentParserUseCase currentConsentParserUseCase = currentEntry.getValue();

				if (currentConsentParserUseCase.isCustom()) {
					t.info("Found parsed custom UseCase: " + currentConsentParserUseCase.getId());

					for (DocumentClientDto currentFoundBppc : bppcs) {
						ArrayList<IHEClassificationClientDto> eventCodes = currentFoundBppc.getEventCode();
						if (eventCodes != null) {
							t.debug("Number of EventCodes: " + eventCodes.size());
						}

						if (eventCodes != null && eventCodes.size() == 2) {
							IHEClassificationClientDto eventCodeIndicator = eventCodes.get(0);
							t.debug("EventCode[0]: " + eventCodeIndicator);

							if (eventCodeIndicator != null) {
								String[] eventCodeIndicatorSchemas = eventCodeIndicator.getSchema();
								if (eventCodeIndicatorSchemas != null && eventCodeIndicatorSchemas.length > 0) {
									t.debug("Compare: compareEventCodeCustomUseCaseIndicatorSchema || " +
											"eventCodeIndicatorSchemas");
									t.debug("Compare: " + compareEventCodeCustomUseCaseIndicatorSchema + " || " +
											eventCodeIndicatorSchemas);
									if (compareEventCodeCustomUseCaseIndicatorSchema.equalsIgnoreCase
											(eventCodeIndicatorSchemas[0])) {

										t.debug("Compare: compareEventCodeCustomUseCaseIndicatorCode || " +
												"eventCodeIndicator");
										t.debug("Compare: " + compareEventCodeCustomUseCaseIndicatorCode + " || " +
												eventCodeIndicator);
										if (compareEventCodeCustomUseCaseIndicatorCode.equalsIgnoreCase
												(eventCodeIndicator.getNodeRepresentation())) {

											t.debug("Is an active custom UseCase");

											// Example: event codes [(IND, schema S1), (abc-1, "My
											// case", schema S2)], with indicator S1/IND, id schema
											// S2 and parsed id "ABC-1", produce a custom use case
											// with id "abc-1", name "My case" and code system S2.
											// The id keeps the BPPC's spelling.
											IHEClassificationClientDto eventCodeCustomUseCaseId = eventCodes.get(1);
											t.debug("EventCode[1]: " + eventCodeCustomUseCaseId);

											if (eventCodeCustomUseCaseId != null) {
												String[] eventCodeCustomUseCaseIdSchemas = eventCodeCustomUseCaseId
														.getSchema();
												if (eventCodeCustomUseCaseIdSchemas != null &&
														eventCodeCustomUseCaseIdSchemas.length > 0) {

													t.debug("Compare: compareEventCodeCustomUseCaseIdSchema || " +
															"eventCodeCustomUseCaseIdSchemas");
													t.debug("Compare: " + compareEventCodeCustomUseCaseIdSchema +
															" || " + eventCodeCustomUseCaseIdSchemas);
													if (compareEventCodeCustomUseCaseIdSchema.equalsIgnoreCase
															(eventCodeCustomUseCaseIdSchemas[0])) {

														t.debug("Has a custom UseCaseId");
														String customUseCaseId = eventCodeCustomUseCaseId
																.getNodeRepresentation();

														t.debug("customUseCaseId: " + customUseCaseId);

														t.debug("Compare: customUseCaseId || " +
																"currentConsentParserUseCase");
														t.debug("Compare: " + customUseCaseId + " || " +
																currentConsentParserUseCase);
														if (customUseCaseId != null
																&& customUseCaseId.equalsIgnoreCase
																(currentConsentParserUseCase.getId())) {

															// Several matching BPPCs add several equal use
															// cases; mapUseCases later keeps one per key.
															ConsentUseCase customConsentUseCase =
																	createCustomConsentUseCase(customUseCaseId,
																	eventCodeCustomUseCaseId.getValue(),
																	eventCodeCustomUseCaseIdSchemas[0]);
															foundUseCases.add(customConsentUseCase);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * HPDLoader.getHealthCareProvidersForId
	 */
	protected HashMap<String, HealthCareProvider> queryHealthCareProviders(HashSet<String> mapHealthCareProviders,
		boolean returnUnknownHealthCareProvider, STLSoap t) throws Exception {
		// Resolves provider ids through a new loader from createHpdLoader(), which requires a
		// role, and returns them keyed by each provider's key. With
		// returnUnknownHealthCareProvider set, every id the loader did not return gets a minimal
		// provider whose key and name are the id.
		t.startPart(getClass(), "Query HealthcareProviders");
		List<HealthCareProvider> foundHealthCareProviders = null;
		HashMap<String, HealthCareProvider> mapFoundHealthCareProviders = new HashMap<>(0);

		try {
			HPDLoader hpdLoader = createHpdLoader();

			foundHealthCareProviders = hpdLoader.getHealthCareProvidersForId(
				new ArrayList(mapHealthCareProviders), false, false, t);

			t.info("Found HealthcareProviders: " + foundHealthCareProviders.size());

			t.info("Should not found HealthCareProvider be returned: " + returnUnknownHealthCareProvider);
			if (returnUnknownHealthCareProvider) {
				for (String currentFoundHealthCareProviderId : mapHealthCareProviders) {
					boolean found = false;

					// skip wildcard ids
					if (currentFoundHealthCareProviderId.endsWith(".*")) {
						// Ids ending in ".*" never get a minimal entry, e.g. "1.2.3.*" appears
						// only if the loader itself returns a provider with that key.
						continue;
					}

					// Matching here ignores case, but the map built below and the lookup in
					// _getPatientConsentReal use exact keys. An id that differs only in case from
					// a returned key therefore gets neither a minimal entry nor a lookup hit.
					for (com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider currentHCP : foundHealthCareProviders) {
						if (currentFoundHealthCareProviderId.equalsIgnoreCase(currentHCP.getKey())) {
							found = true;
							break;
						} else {
							found = false;
						}
					}

					if (!found) {
						// currentFoundHealthCareProviderId not found in List: create a new entry
						HealthCareProvider newHealthCareProvider = new HealthCareProvider();
						// Key and name are set as plain attributes; no logo or other detail is
						// filled in.
						newHealthCareProvider.setAttribute("key", currentFoundHealthCareProviderId);
						newHealthCareProvider.setAttribute("name", currentFoundHealthCareProviderId);
						foundHealthCareProviders.add(newHealthCareProvider);
					}
				}
			}

			for (com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider
					currentHealthCareProvider : foundHealthCareProviders) {
				t.info("HealthcareProvider: " + currentHealthCareProvider.getKey());
				// Providers with the same key overwrite each other, the later one winning.
				mapFoundHealthCareProviders.put(currentHealthCareProvider.getKey(), currentHealthCareProvider);
			}
		}
		finally {
			t.stopActPart();
		}

		return mapFoundHealthCareProviders;
	}

	/**
	 * XdsConsumerEBP.queryPatientContent
	 */
	protected List<DocumentClientDto> queryDocumentsForOdd(
		EhrPatientClientDto patient,
		OddQuery oddQueryCfg,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		// Queries approved documents, without history, for the patient's PIDs through the ODD
		// configuration's XDS consumer. The query is narrowed by the configured confidentiality
		// and format codes when set; an unset code adds no filter because
		// createIheClassificationFromCode returns null for it. An empty or missing result gives an
		// empty list.
		t.startPart(getClass(), "QueryDocuments for ODD");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		ArrayList<DocumentClientDto> foundDocuments = new ArrayList<>(0);
		try {
			EhrXdsQArgsReq rqQueryOdd = new EhrXdsQArgsReq();
			rqQueryOdd.setRequestData(patient.getPid());

			XdsQArgsGetAll documentQueryArguments = new XdsQArgsGetAll();
			rqQueryOdd.setQueryArguments(documentQueryArguments);
			documentQueryArguments.setDocumentStatus(new String[]{"Approved"});
			documentQueryArguments.setIncludeHistory(false);

			IHEClassificationClientDto confidentialityCode =
				createIheClassificationFromCode(oddQueryCfg.getConfidentialityCode());
			if (confidentialityCode != null) {
				documentQueryArguments.setConfidentialityCodes(createIheClassificationList(confidentialityCode));
			}

			IHEClassificationClientDto formatCode = createIheClassificationFromCode(oddQueryCfg.getFormatCode());
			if (formatCode != null) {
				documentQueryArguments.setFormatCodes(createIheClassificationList(formatCode));
			}

			rqQueryOdd.setXdsConsumer(oddQueryCfg.getXdsConsumer());
			t.addContent(STLLevel.INFO, new STLContentObjToString(rqQueryOdd,
				"EhrXdsQGetAllRq for ODD"));

			EhrXdsQRsp rspQueryXacmlAndBppcs = xdsConsumerEbp.queryPatientContent(rqQueryOdd, connectionContext, t);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rspQueryXacmlAndBppcs, "EhrXdsQRsp for ODD"));

			if ((rspQueryXacmlAndBppcs != null) && (rspQueryXacmlAndBppcs.getResponseData() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments().size() != 0)) {
				foundDocuments = rspQueryXacmlAndBppcs.getResponseData().getDocuments();
				t.info("DocumentQuery returned '" + foundDocuments.size() + "' documents");
			} else {
				t.warn("DocumentQuery returned no result");
			}

			return foundDocuments;
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * Converts a configuration code to a classification, or returns null for a null code. Each
	 * part is copied only when present, so a code without a coding scheme leaves the schema unset
	 * instead of holding a null entry.
	 */
	protected IHEClassificationClientDto createIheClassificationFromCode(Code code) {
		IHEClassificationClientDto iheClassificationClientDto = null;

		if (code != null) {
			iheClassificationClientDto = new IHEClassificationClientDto();

			if (code.getCode() != null) {
				iheClassificationClientDto.setNodeRepresentation(code.getCode());
			}

			if (code.getDisplay() != null) {
				iheClassificationClientDto.setValue(code.getDisplay());
			}

			if (code.getCodingScheme() != null) {
				iheClassificationClientDto.setSchema(new String[]{code.getCodingScheme()});
			}
		}

		return iheClassificationClientDto;
	}

	/**
	 * Wraps one classification in a new one-element list, or returns null for null, so the result
	 * can go straight to optional setters.
	 */
	protected ArrayList<IHEClassificationClientDto> createIheClassificationList
			(IHEClassificationClientDto iheClassificationClientDto) {
		ArrayList<IHEClassificationClientDto> iheClassifications = null;

		if (iheClassificationClientDto != null) {
			iheClassifications = new ArrayList<>(1);
			iheClassifications.add(iheClassificationClientDto);
		}

		return iheClassifications;
	}

	/**
	 * ConsentParser.parse
	 */
	protected void parseOddDocument(
		DocumentClientDto documentOdd,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		HashSet<String> mapHealthCareProviders,
		String codingSchemeUseCaseStatic,
		String codingSchemeUseCaseCustom,
		STLSoap t
	) {

		t.startPart(getClass(), "Parse found OddDocument");
		try {
			// The ODD overload of ConsentParser.parse takes the document dto and both coding
			// schemes. Its result goes through the same merge as on the XACML path.
			ConsentParser.ConsentParserResult consentParserResult =
				ConsentParser.parse(documentOdd, codingSchemeUseCaseStatic, codingSchemeUseCaseCustom, t);

			mapConsentParserResult(consentParserResult, mapParsedUseCases, mapHealthCareProviders, t);

			if (mapParsedUseCases.isEmpty()) {
				t.info("No UseCases found in OddDocument");
			}
		}
		finally {
			t.stopActPart();
		}
	}


	/**
	 * Map the given ConsentParserResult into the given mapParsedUseCases and mapHealthCareProviders
	 * 
	 * @param consentParserResult
	 *            The ConsentParserResult which is mapped
	 * @param mapParsedUseCases
	 *            The map in which the UseCases should be mapped.
	 * @param mapHealthCareProviders
	 *            The set in which the HealthCareProviders should be collected.
	 * @param t
	 */
	protected void mapConsentParserResult(ConsentParser.ConsentParserResult consentParserResult,
	    HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases, HashSet<String> mapHealthCareProviders, STLSoap t) {

		// Get all found UseCases an move them to the given map
		List<ConsentParser.ConsentParserUseCase> foundUseCases = consentParserResult.getUseCases();
		// Merges parser output. Each use case is put under its id, a later one with the same id
		// replacing the earlier. Every organisation id is added to the provider set, where
		// duplicates collapse. Document unique ids and event codes are only logged here; they stay
		// on the parsed use cases for the result step.
		t.info("Found UseCases: " + foundUseCases.size());
		for (ConsentParser.ConsentParserUseCase currentUseCase : foundUseCases) {

			// Add UseCase to map
			t.info("UseCase: " + currentUseCase.getId());
			mapParsedUseCases.put(currentUseCase.getId(), currentUseCase);

			// Get all Organisations in the UseCase and handle them
			ArrayList<String> organisationsFromUseCase = currentUseCase.getOrganisations();
			t.info("Organistaions: " + organisationsFromUseCase.size());
			for (String currentOrganisationId : organisationsFromUseCase) {
				t.info("  Organistaion: " + currentOrganisationId);
				mapHealthCareProviders.add(currentOrganisationId);
			}

			// Get all DocumentsUids in the UseCase and handle them
			ArrayList<String> documentUidsFromUseCase = currentUseCase.getDocumentUids();
			t.info("DocumentUids: " + documentUidsFromUseCase.size());
			for (String currentDocumentUid : documentUidsFromUseCase) {
				t.info("  DocumentUid: " + currentDocumentUid);
			}

			// Get all EventCodes in the UseCase and handle them
			ArrayList<String> eventCodesFromUseCase = currentUseCase.getEventCodes();
			t.info("EventCodes: " + eventCodesFromUseCase.size());
			for (String currentEventCode : eventCodesFromUseCase) {
				t.info("  EventCode: " + currentEventCode);
			}
		}
	}

	/**
	 * Submit XACML-document to the XDS-Registry
	 * 
	 * @param patient
	 *            Patient for which the XACML documents should be send
	 * @param bytesXacml
	 *            XACML-Document as byte array
	 * @param consentPolicyToUse
	 *            ConsentPolicy which should be used for submitting the XACML
	 * 
	 * @throws EhrException
	 */
	protected void submitXacmlForPatientConsent(EhrPatientClientDto patient, byte[] bytesXacml, ConsentPolicy consentPolicyToUse, XacmlSubmit xacmlSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		// Overload for prepared XACML bytes. It returns with a warning, without throwing, when the
		// bytes, the policy or the configuration is missing. Otherwise it submits one document
		// with configured metadata, a policy event code, and a submission set carrying the content
		// type and the session user.
		t.startPart(this.getClass(), "submitXacmlForPatientConsent");
		
		try {
			if (bytesXacml == null) {
				t.warn("There are no XACML bytes available -> doing nothing");
				return;
			}

			if (consentPolicyToUse == null) {
				t.warn("There are no Policy available -> doing nothing");
				return;
			}

			if (xacmlSubmitConfig == null) {
				t.warn("There are no XcamlSubmitConfig available -> doing nothing");
				return;
			}

			t.startPart(this.getClass(), "Submit XACML");

			try {
				// Create DocumentClientDto which is stored into the XDS.b Repository
				DocumentClientDto xacmlToSubmit = new DocumentClientDto();
				xacmlToSubmit.setBytes(bytesXacml);

				// MimeType
				String mimeTypeFromConfig = xacmlSubmitConfig.getMimeType();
				if (mimeTypeFromConfig != null) {
					t.info("MimeType from config:");
					t.info(mimeTypeFromConfig);
					xacmlToSubmit.setMimeType(mimeTypeFromConfig);
				}

				// MetaData: classCode, formatCode, typeCode, healthcareFacilityTypeCode, practiceSettingCode
				// classCode
				if (xacmlSubmitConfig.getClassCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getClassCode();

					t.info("ClassCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto classCode = new IHEClassificationClientDto();
					classCode.setNodeRepresentation(codeFromConfig.getCode());
					classCode.setValue(codeFromConfig.getDisplay());
					classCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setClassCode(classCode);
				}

				// formatCode
				if (xacmlSubmitConfig.getFormatCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getFormatCode();

					t.info("FormatCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
					formatCode.setNodeRepresentation(codeFromConfig.getCode());
					formatCode.setValue(codeFromConfig.getDisplay());
					formatCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setFormatCode(formatCode);
				}

				// typeCode
				if (xacmlSubmitConfig.getTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getTypeCode();

					t.info("TypeCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
					typeCode.setNodeRepresentation(codeFromConfig.getCode());
					typeCode.setValue(codeFromConfig.getDisplay());
					typeCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setTypeCode(typeCode);
				}

				// healthcareFacilityTypeCode
				if (xacmlSubmitConfig.getHealthcareFacilityTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getHealthcareFacilityTypeCode();

					t.info("HealthcareFacilityCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
					healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
					healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
					healthcareFacilityCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setHealthcareFacilityCode(healthcareFacilityCode);
				}

				// practiceSettingCode
				if (xacmlSubmitConfig.getPracticeSettingCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getPracticeSettingCode();

					t.info("PracticeSettingCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
					practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
					practiceSettingCode.setValue(codeFromConfig.getDisplay());
					practiceSettingCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setPracticeSettingCode(practiceSettingCode);
				}

				// MetaData: eventCodeList - Create the EventCode from the PolicySetId of the ConsentPolicy
				ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
				// Event code built from the policy: node = policy set id, value = description,
				// schema = [policy code system].
				IHEClassificationClientDto classification = new IHEClassificationClientDto();
				classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
				classification.setValue(consentPolicyToUse.getDescription());
				classification.setSchema(new String[] { consentPolicyToUse.getCodeSystem() });
				eventCodes.add(classification);
				xacmlToSubmit.setEventCode(eventCodes);

				// MetaData: ContentTypeCode for SubmissionSet
				IHEClassificationClientDto contentTypeCode = null;
				if (xacmlSubmitConfig.getContentTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getContentTypeCode();

					t.info("ContentTypeCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					contentTypeCode = new IHEClassificationClientDto();
					contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
					contentTypeCode.setValue(codeFromConfig.getDisplay());
					contentTypeCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });
				}

				getSession().getUsr();
				ArrayList<AuthorMetadataClientDto> authors = createAuthor(t);

				// Create the SubmissionSet (add the ContentTypeCode and the Author)
				SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
				submissionSet.setContentTypeCode(contentTypeCode);
				submissionSet.setAuthor(authors);

				// Create the SourceSubmission
				SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
				sourceSubmission.setSubmissionSet(submissionSet);
				sourceSubmission.setDocuments(new ArrayList<DocumentClientDto>(Arrays.asList(xacmlToSubmit)));

				// Create XdsSrcSubmitRq, using all data above
				XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
				xdsSrcSubmitRq.setPatient(patient);
				xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
				xdsSrcSubmitRq.setXdsSource(xacmlSubmitConfig.getXdsSource());

				// Get XdsSourceEBPAccess to submit the XDS-Document
				t.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));
				XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(
				    XdsSourceEBPCreator.PLUGIN_NAME, t);
				// Submitted to the XDS source of the XACML configuration. Plugin errors propagate
				// through both finally blocks, which close the two trace parts.
				xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);

			} finally {
				t.stopActPart();
			}
		} finally {
			t.stopActPart();
		}
	}

	/**
	 * Execute and response of getCurrentHealthCareProvider
	 */
	private SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq> _getCurrentHealthCareProviderExec = new SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq>(
	    this, "getCurrentHealthCareProvider") {

		// Exec object for "getCurrentHealthCareProvider", the same string as
		// HANDLE_GET_CURRENT_HEALTHCAREPROVIDER.
		@Override
		protected GetCurrentHealthCareProviderRsp exec(GetCurrentHealthCareProviderRq rq, STLSoap t) throws Exception {
			return ConsentManagementHandler.this._getCurrentHealthCareProvider(rq, null, t);
		}

		@Override
		protected GetCurrentHealthCareProviderRsp exec(GetCurrentHealthCareProviderRq rq,
		    EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return ConsentManagementHandler.this._getCurrentHealthCareProvider(rq, connectionContext, t);
		}
	};

	/**
	 * Get method to execution-object:
	 * 
	 * Execute and response of getCurrentHealthCareProvider
	 */
	public SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq> getGetCurrentHealthCareProviderExec() {
		return _getCurrentHealthCareProviderExec;
	}

	/**
	 * Handle getCurrentHealthCareProvider, either as mock or as real request depending on the configuration
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq rq,
	    EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

		// Same useMock switch; neither path uses the connection context.
		if (getCfg().isUseMock()) {
			return _getCurrentHealthCareProviderMock(rq, t);
		} else {
			return _getCurrentHealthCareProviderReal(rq, t);
		}

	}

	/**
	 * Method to handle a real request for getCurrentHealthCareProvider
	 * 
	 * @param rq
	 * @param t
	 * @return
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProviderReal(GetCurrentHealthCareProviderRq rq,
	    STLSoap t) throws Exception {
		// Get the organisation of the logged in user.
		String organisationId = this.getUserOrganisation();
		// The whole session user is written to the trace. An organisation is required; a null or
		// empty one fails the call.
		t.addContent(STLLevel.INFO, new STLContentObjToString(getSession().getUsr(), "User from session"));
		t.info("Organisation of logged in user: " + organisationId);

		if (organisationId == null || organisationId.isEmpty()) {
			throw new Exception("Currently logged in user has no organisation!");
		}

		// The HPDLoader is used here.
		HPDLoader hpdLoader = createHpdLoader();

		// Get the HealthCareProviders of the organisation.
		List<HealthCareProvider> healthCareProvidersToReturn;
		// The loader may return several providers for the organisation. Only the first converted
		// one is returned, and an empty result yields an empty response object rather than null.
		healthCareProvidersToReturn = hpdLoader.getHealthCareProviderForId(organisationId, t);

		// Recreate the HealthCareProviders for the transfer to the client
		List<HealthCareProvider> healthCareProvidersToReturnRecreated;
		healthCareProvidersToReturnRecreated = hpdLoader.recreateHealthCareProvidersForClientTransfer(
		    healthCareProvidersToReturn, t);

		// Only the first HealthCareProvider is returned.
		GetCurrentHealthCareProviderRsp rsp;

		if (healthCareProvidersToReturnRecreated == null || healthCareProvidersToReturnRecreated.isEmpty()) {
			// if no organisation can be found -> return empty object
			rsp = new GetCurrentHealthCareProviderRsp();
		} else {
			// if there is some entry -> return the entry
			rsp = new GetCurrentHealthCareProviderRsp(healthCareProvidersToReturnRecreated.get(0));
		}

		return rsp;
	}

	/**
	 * Method to handle a mock request for getCurrentHealthCareProvider
	 * 
	 * @see #_getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq, EhrBasePluginConnectionContext, STLSoap)
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProviderMock(GetCurrentHealthCareProviderRq rq, STLSoap t) throws Exception {
		// Returns the provider with key "1" from the code system's "HealthCareProviders" item,
		// converted and given its logo, or an empty response when the item or the entry is
		// missing. Code-system errors are not caught; they reach the caller after the trace part
		// is closed.
		t.startPart(this.getClass(), "_getCurrentHealthCareProviderMock");
		
		GetCurrentHealthCareProviderRsp response = new GetCurrentHealthCareProviderRsp();
		try {
			// Get the codes
			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>("ConsentManagement", null);
			SpiritCodeSystem codeSystem = csAccess.cs();
			CodeItem codeItemHealthCareProviders = getAvailableHealthCareProviders(codeSystem);

			// Return the entry with the key "1" from the codeSystem
			if (codeItemHealthCareProviders != null) {
				HealthCareProvider healthCareProvider = (HealthCareProvider) codeItemHealthCareProviders.getCI("1");
				if (healthCareProvider != null) {
					HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter
					    .recreateCodeObject(healthCareProvider);
					CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);

					// load logo into classe
					recreatedHealthCareProvider.setLogo(getLogo("HealthCareProviderLogos",
					    recreatedHealthCareProvider.getPathLogo(), t));

					// Print the entry to the console
					System.out.println("     HealthCareProviderEntry-Key: " + recreatedHealthCareProvider.getKey());
					System.out.println("     HealthCareProviderEntry-Name: " + recreatedHealthCareProvider.getName());
					System.out.println("     HealthCareProviderEntry-Address: "
					    + recreatedHealthCareProvider.getAddress());
					System.out.println("     HealthCareProviderEntry-Phone: " + recreatedHealthCareProvider.getPhone());

					response = new GetCurrentHealthCareProviderRsp(recreatedHealthCareProvider);
				}
			}

		} finally {
			t.stopActPart();
		}

		return response;
	}

	/**
	 * Check that the given document is am ODD document
	 * 
	 * @param documentToCheck
	 * @param oddQueryCfg
	 * @param t
	 * @return True if the given document seems to be am odd document
	 */
	protected boolean isPapOddDocument(DocumentClientDto documentToCheck, OddQuery oddQueryCfg, STLSoap t) {
		// A document counts as PAP-ODD only when its format code and then its class code match the
		// ODD configuration. The class code is compared only after the format code matched. An
		// unset configuration code becomes null, which compares as unequal, so both codes must be
		// configured for any document to qualify.
		t.info("isPapOddDocument?");

		boolean isPapOddDocument = false;

		if (documentToCheck != null) {
			boolean formatCodeFound = false;
			boolean classCodeFound = false;

			// Check formatCode
			IHEClassificationClientDto formatCode = createIheClassificationFromCode(oddQueryCfg.getFormatCode());
			formatCodeFound = isCodeEquals("FormatCode", documentToCheck.getFormatCode(), formatCode, t);

			// Check classCode (if formatCode is found)
			if (formatCodeFound) {
				IHEClassificationClientDto classCode = createIheClassificationFromCode(oddQueryCfg.getClassCode());
				classCodeFound = isCodeEquals("ClassCode", documentToCheck.getClassCode(), classCode, t);
			}

			// The given document is am ODD document if formatCode and classCode are equals
			isPapOddDocument = formatCodeFound && classCodeFound;
		}

		t.info("isPapOddDocument: " + isPapOddDocument);
		return isPapOddDocument;
	}

	/**
	 * Compare two IheClassifications
	 * 
	 * This compares the given "code" to the given "compareTo" code, only the "null" is allowed one entry is "null" and
	 * the other not - then both are different.
	 * 
	 * If no "code" or no "compareTo" object is set then nothing can be compared -> result is false
	 * 
	 * @param code
	 *            The code which should be compared - only "null" is allowed in one of the child entries or both the
	 *            same, but other values must be the same for all!
	 * @param compareTo
	 *            The code which should be compared to the first one - only "null" is allowed in one of the child
	 *            entries or both the same, but other values must be the same for all!
	 * @param t
	 */
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code,
	    IHEClassificationClientDto compareTo, STLSoap t) {
		// Default comparison: node representation and schema are checked, and the display value is
		// ignored.
		return compareIheClassificationCode(code, compareTo, true, false, true, t);
	}

	/**
	 * Compare two IheClassifications
	 * 
	 * With the compareNodeRepresentation, compareDisplay and compareSchema flags the compare of each of the value can
	 * be switched on-off.
	 * 
	 * This compares the given "code" to the given "compareTo" code, only the "null" is allowed one entry is "null" and
	 * the other not - then both are different.
	 * 
	 * If no "code" or no "compareTo" object is set then nothing can be compared -> result is false
	 * 
	 * @param code
	 *            The code which should be compared - only "null" is allowed in one of the child entries or both the
	 *            same, but other values must be the same for all!
	 * @param compareTo
	 *            The code which should be compared to the first one - only "null" is allowed in one of the child
	 *            entries or both the same, but other values must be the same for all!
	 * @param t
	 * @param compareNodeRepresentation
	 *            If set to false the NodeRepresentation of the code will not be compared!
	 * @param compareDisplay
	 *            If set to false the Display of the code will not be compared!
	 * @param compareSchema
	 *            If set to false the Schema of the code will not be compared!
	 * 
	 * @return
	 */
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code,
	    IHEClassificationClientDto compareTo, boolean compareNodeRepresentation, boolean compareDisplay,
	    boolean compareSchema, STLSoap t) {
		// Compares field by field, with the first argument as the reference. A checked field
		// counts as equal only when the reference has a value and the other side matches it
		// exactly. A null reference node or display, or a null or empty reference schema, makes a
		// checked field unequal; unchecked fields count as equal. Schemas compare with
		// Arrays.equals, so order, length and case all matter.
		t.info("CompareIheClassificationCode");
		boolean isEquals = false;

		if (code != null && compareTo != null) {
			t.info("Start to compare");

			// Values which are not compared count as equal, the others are "false" until compared
			boolean isNodeRepresentationEquals = !compareNodeRepresentation;
			boolean isDisplayEquals = !compareDisplay;
			boolean isCodingSchemaEquals = !compareSchema;

			// NodeRepresentation
			String nodeRepresentation = code.getNodeRepresentation();
			t.info("NodeRepresentation");
			t.info("Compare: " + compareNodeRepresentation);
			if (compareNodeRepresentation && nodeRepresentation != null) {
				String nodeRepresentationCompareTo = compareTo.getNodeRepresentation();
				t.info(nodeRepresentation + " || " + nodeRepresentationCompareTo);
				isNodeRepresentationEquals = nodeRepresentation.equals(nodeRepresentationCompareTo);
			}

			// Display
			String display = code.getValue();
			t.info("Value");
			t.info("Compare: " + compareDisplay);
			if (compareDisplay && display != null) {
				String displayCompareTo = compareTo.getValue();
				t.debug(display + " || " + displayCompareTo);
				isDisplayEquals = display.equals(displayCompareTo);
			}

			// Schema
			String[] codingSchema = code.getSchema();
			t.info("Schema");
			t.info("Compare: " + compareSchema);
			if (compareSchema && codingSchema != null && codingSchema.length > 0) {
				String[] codingSchemaCompareTo = compareTo.getSchema();
				t.debug(codingSchema + " || " + codingSchemaCompareTo);
				isCodingSchemaEquals = Arrays.equals(codingSchema, codingSchemaCompareTo);
			}

			// Result
			t.info("isNodeRepresentationEquals: " + isNodeRepresentationEquals);
			t.info("isDisplayEquals: " + isDisplayEquals);
			t.info("isCodingSchemaEquals: " + isCodingSchemaEquals);
			// Example with the default flags: reference (node "N", schema ["S"]) against (node
			// "N", value "x", schema ["S"]) gives true; against schema ["S", "T"] it gives false.
			isEquals = isNodeRepresentationEquals && isDisplayEquals && isCodingSchemaEquals;
		} else {
			t.info("Nothing to compare");
		}

		t.info("isEquals: " + isEquals);
		return isEquals;
	}

	/**
	 * Create IHEClassificationClientDto from the given NodeRepresentation, Display and CodingSchema
	 * 
	 * @param nodeRepresentation
	 * @param display
	 * @param schema
	 * @return
	 */
	private IHEClassificationClientDto createIheClassificationClientDto(String nodeRepresentation, String display, String schema) {
		// Always sets a one-element schema array, even when schema is null, which gives [null].
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(nodeRepresentation);
		classification.setValue(display);
		classification.setSchema(new String[] { schema });

		return classification;
	}

	/**
	 * Create IHEClassificationClientDto from the given Code (empty if the code is null)
	 * 
	 * @param code
	 * @return
	 */
	private IHEClassificationClientDto createIheClassificationClientDto(Code code) {
		// Never returns null. A null code yields an empty classification, which callers then treat
		// as a set value.
		IHEClassificationClientDto classification = new IHEClassificationClientDto();

		if (code != null) {
			classification.setNodeRepresentation(code.getCode());
			classification.setValue(code.getDisplay());
			classification.setSchema(new String[] { code.getCodingScheme() });
		}

		return classification;
	}

	/**
	 * Return whether the code and the compare to code are equals.
	 * 
	 * The code want to compare must be found before, also the codeMustEqualsThis must be set. Otherwise we cant compare
	 * and False is returned.
	 * 
	 * @param codeName
	 *            Name of the code, used for logging.
	 * @param codeFromDocument
	 *            Code which should be compared and should result to codeMustEqualsThis
	 * @param codeMustEqualsThis
	 *            Code to which the codeFromDocument has to be equals
	 * @param t
	 * @return
	 */
	protected boolean isCodeEquals(String codeName, IHEClassificationClientDto codeFromDocument,
	    IHEClassificationClientDto codeMustEqualsThis, STLSoap t) {
		// The configuration code is passed as the comparison reference and the document code as
		// the other side. A document without this code is unequal at once.
		boolean isCodeEquals = false;

		if (codeFromDocument != null) {
			// Found a code of the given name
			t.info(codeName + ": " + codeFromDocument);

			// Compare to IHEClassificationClientDto
			if (compareIheClassificationCode(codeMustEqualsThis, codeFromDocument, t)) {
				isCodeEquals = true;
			}
		} else {
			// No code for the given name found
			t.info("Document has no " + codeName);
		}

		t.info("Is " + codeName + " equals: " + isCodeEquals);
		return isCodeEquals;
	}

	/**
	 * Create the result of the given template string value
	 * 
	 * If there is some value available it is returned, otherwise an empty string.
	 * 
	 * @param value
	 * @return
	 */
	protected String createTemplateStringValue(String value) {
		// Maps null to "" so that every template key gets a string value.
		String valueToReturn = "";
		if (value != null) {
			valueToReturn = value;
		}

		return valueToReturn;
	}

	/**
	 * Adds every custom parsed use case from the ODD as a ConsentUseCase built from its id, its
	 * name and its first coding scheme. Non-custom ones are left for the loader query.
	 */
	protected void handleCustomUseCasesFromOdd(HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases, List<ConsentUseCase> foundUseCases, STLSoap t) {
		t.startPart(this.getClass(), "Handle custom UseCases");
		
		try {
			// Add parsed UseCases to UseCases to return
			for (Map.Entry<String, ConsentParser.ConsentParserUseCase> currentEntry : mapParsedUseCases.entrySet()) {
				ConsentParser.ConsentParserUseCase currentConsentParserUseCase = currentEntry.getValue();

				if (currentConsentParserUseCase.isCustom()) {
					t.info("Found parsed custom UseCase: " + currentConsentParserUseCase.getId());

					ConsentUseCase customConsentUseCase = createCustomConsentUseCase(currentConsentParserUseCase.getId(),
							currentConsentParserUseCase.getName(), currentConsentParserUseCase.getCodingSchemes()[0]);
					foundUseCases.add(customConsentUseCase);
				}
			}

		} finally {
			t.stopActPart();
		}
	}

  private SHandlerExecRspUsrObj<DocumentCommunityMoveResponse, DocumentCommunityMoveRequest> _moveDocumentCommunityExec;
  {
    // Assigned in an instance initializer rather than at its declaration, under handle name
    // "moveDocumentCommunity". It is an SHandlerExecRspUsrObj, not an SHandlerExecRspRq like the
    // others.
    _moveDocumentCommunityExec = new SHandlerExecRspUsrObj<DocumentCommunityMoveResponse, DocumentCommunityMoveRequest>(this, "moveDocumentCommunity") {

      @Override
      protected DocumentCommunityMoveResponse exec(DocumentCommunityMoveRequest rq, STLSoap t) throws Exception {
        return _moveDocumentCommunity(rq, null, t);
      }

      @Override
      protected DocumentCommunityMoveResponse exec(DocumentCommunityMoveRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return _moveDocumentCommunity(rq, connectionContext, t);
      }

    };
  }

  public static final String HANDLE_SUBMIT_EVDS = "submitEvds";

  /**
   * Public entry that runs the exec object through execBase, which then calls one of the overloads
   * above.
   */
  public DocumentCommunityMoveResponse moveDocumentCommunity(DocumentCommunityMoveRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return _moveDocumentCommunityExec.execBase(rq, connectionContext, t);
  }

  private DocumentCommunityMoveResponse _moveDocumentCommunity(DocumentCommunityMoveRequest rq,
                                                               EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

    // Chooses an action from the document's community flags, the selected use cases and the
    // document's references, then performs at most one XDS action. When no action applies, an
    // empty response without a UUID is returned. The configuration is required even for those
    // no-op cases.
    ConsentManagementEBPCfg config = getCfg();

    DocumentCommunityMove configDocumentCommunityMove = config.getDocumentCommunityMove();
    if (configDocumentCommunityMove == null) {
      throw new Exception("No configuration for DocumetnCommunityMove available!");
    }

    EhrPatientClientDto patient = rq.getPatient();
    log.addContent(STLLevel.INFO, new STLContentClientDto(patient, "Patient"));

    DocumentClientDto documentToMove = rq.getDocument();
    log.addContent(STLLevel.INFO, new STLContentClientDto(documentToMove, "Document to move"));

    List<PatientConsentClientDto> useCases = rq.getUseCases();

    // Only selected use cases steer the private and public branches. The remote branch receives
    // the full list, because there unselected custom use cases remove the document from their
    // lists.
    List<PatientConsentClientDto> useCasesSelected = getSelectedUseCases(useCases, log);

    ArrayList<AuthorMetadataClientDto> authors = rq.getAuthors();

    // Authors missing from the request default to a single author built from the session user.
    if (authors == null || authors.size() == 0) {
      authors = createAuthor(log);
    }

    // check source from where the document comes from
    if (isCommunity(documentToMove, DocumentFlagMeaning.COMMUNITY_PRIVATE.name())) {
      // Private is tested first, so a document flagged both private and public is handled as
      // private. A private document with selections is copied to public; one without selections is
      // left alone.
      log.info("Document is from a private community");
      if (useCasesSelected == null || useCasesSelected.isEmpty()) {
        // do nothing
        log.info("No use cases selected, do nothing");
      } else {
        // document from private to public
        return copyDocumentToPublic(patient, documentToMove, useCasesSelected, authors, configDocumentCommunityMove,
                connectionContext, log);
      }
    } else if (isCommunity(documentToMove, DocumentFlagMeaning.COMMUNITY_PUBLIC.name())) {
      log.info("Document is from a public community");
      if (useCasesSelected == null || useCasesSelected.isEmpty()) {
        log.info("No use cases selected");
        // Public without selections: a document with no references is moved to private. One whose
        // references contain the configured reference id is deleted from public, and the response
        // names the referenced document. Any other references also lead to a move to private.
        if (documentToMove.getReferenceIdList() == null || documentToMove.getReferenceIdList().isEmpty()) {
          log.info("Document contains no referenced id list");
          // document from public to private
          return moveDocumentToPrivate(patient, documentToMove, authors, configDocumentCommunityMove, connectionContext, log);
        } else {
          if (isReferenced(documentToMove.getReferenceIdList(), configDocumentCommunityMove.getReferenceID())) {
            log.info("Document contains a reference to a private document");
            return deleteDocumentFromPublic(patient, documentToMove, configDocumentCommunityMove, connectionContext, log);
          } else {
            log.info("Document contains references but nothing points to a private document");
              // document from public to private
              return moveDocumentToPrivate(patient, documentToMove, authors, configDocumentCommunityMove,
                      connectionContext, log);
          }
        }
      } else {
        // check modification
        if (isUseCaseModified(documentToMove, useCasesSelected, log)) {
          // Public with selections: a metadata update is sent only when the document's event codes
          // differ from the selected use cases; see isUseCaseModified.
          log.info("Use cases modified");
          // update public document
          return updatePublicDocument(patient, documentToMove, useCasesSelected,
                  authors, connectionContext, log);
        } else {
          // do nothing
          log.info("No use cases modified, do nothing");
        }
      }
    } else {
      // Neither flag set: the change becomes consent updates for custom use cases through
      // _updatePatientConsent.
      log.info("Document is from a remote community");
      // update foreign document
      return updateForeignDocument(patient, documentToMove, useCases, authors, connectionContext, log);
    }

    return new DocumentCommunityMoveResponse();
  }

  /**
   * Reads a Boolean flag by name from the document's flag map; a missing map or key counts as
   * false.
   */
  private boolean isCommunity(DocumentClientDto document, String meaning) {
    if (document.getDocumentFlags() == null) {
      return false;
    }

    if (document.getDocumentFlags().get(meaning) == null) {
      return false;
    }

    return document.getDocumentFlags().get(meaning);
  }

  /**
   * Substring test, so an entry containing referenceIdType anywhere counts, e.g.
   * "urn:uuid:1^^^&&ISO^R1^&&ISO" contains "R1".
   */
  private boolean isReferenced(List<String> referencedIDs, String referenceIdType) throws Exception {
    for (String referencedID : referencedIDs) {
      if (referencedID.contains(referenceIdType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the part before the first "^" of the first entry containing referenceIdType, e.g.
   * "urn:uuid:1^^^&&ISO^R1^&&ISO" gives "urn:uuid:1". This reverses the entry built in
   * submitDocument. No matching entry gives null.
   */
  private String getReferencedUUID(List<String> referencedIDs, String referenceIdType) throws Exception {
    for (String referencedID : referencedIDs) {
      if (referencedID.contains(referenceIdType)) {
        return referencedID.substring(0, referencedID.indexOf("^"));
      }
    }

    return null;
  }

  private boolean isUseCaseModified(DocumentClientDto document, List<PatientConsentClientDto> useCases,
                                    STLSoap log) {
    log.info("isUseCaseModified");

    List<IHEClassificationClientDto> eventCodes = document.getEventCode();
    // Modified means the event codes and the selected use cases differ. Both empty is unmodified;
    // exactly one empty is modified; different sizes are modified. Otherwise any event code whose
    // node matches no selected use case id makes it modified.
    if ((eventCodes == null || eventCodes.isEmpty()) && (useCases == null || useCases.isEmpty())) {
      log.info("No eventcodes and nothing selected, not modifed");
      return false;
    } else if ((eventCodes != null && !eventCodes.isEmpty()) && (useCases == null || useCases.isEmpty())) {
      log.info("Eventcodes but nothing selected, modifed");
      return true;
    } else if ((eventCodes == null || eventCodes.isEmpty()) && (useCases != null && !useCases.isEmpty())) {
      log.info("No eventcodes but selected one, modifed");
      return true;
    }

    if (eventCodes.size() != useCases.size()) {
      log.info("Size differs, modifed");
      return true;
    }

    log.info("Check every code for modification");
    boolean isModified = false;
    // The call comes before "|| isModified" so that every code is checked and logged. Example:
    // codes [A, B] against selections [B, A] are unmodified, and [A, B] against [B, C] are
    // modified. With duplicates, [A, A] against [A, B] counts as unmodified.
    for (IHEClassificationClientDto eventCode : eventCodes) {
      isModified = isModified(eventCode.getNodeRepresentation(), useCases, log) || isModified;
    }

    log.info("return isUseCaseModified " + isModified);

    return isModified;
  }

  /**
   * True when no use case id equals the code exactly; case matters.
   */
  private boolean isModified(String eventCode, List<PatientConsentClientDto> useCases, STLSoap log) {
    log.info(eventCode);

    for (PatientConsentClientDto useCase : useCases) {
      if (useCase.getConsentUseCase().getId().equals(eventCode)) {
        log.info("isModified false");
        return false;
      }
    }

    log.info("isModified true");
    return true;
  }

  private DocumentCommunityMoveResponse copyDocumentToPublic(EhrPatientClientDto patient, DocumentClientDto document,
                                                             List<PatientConsentClientDto> useCases,
                                                             ArrayList<AuthorMetadataClientDto> authors,
                                                             DocumentCommunityMove configDocumentCommunityMove,
                                                             EhrBasePluginConnectionContext connectionContext,
                                                             STLSoap log) throws Exception {
    // Copies a private document to public. The content is stored in a file whose id becomes the
    // loader URI, and the event codes are replaced by the selected use cases. submitDocument then
    // submits it under a new UUID with a reference back to the private one, and that new UUID is
    // returned.
    log.info("Copy document from private to public");

    log.info("Retrieve private document");
    String storeID = retrieveDocumentForReSubmit(document, connectionContext, log);

    if (storeID == null || storeID.isEmpty()) {
      throw new Exception("Get no storeID for document retrieve");
    }

    log.info("Set store ID as LoaderUri: " + storeID);
    document.setLoaderUri(storeID);

    // remove event codes
    log.info("Remove all event codes");
    document.getEventCode().clear();

    log.info("Set new event codes");
    document.setEventCode(createEventCodes(useCases, log));

    submitDocument(patient, document, authors, configDocumentCommunityMove, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  private DocumentCommunityMoveResponse moveDocumentToPrivate(EhrPatientClientDto patient, DocumentClientDto document,
                                                              ArrayList<AuthorMetadataClientDto> authors,
                                                              DocumentCommunityMove configDocumentCommunityMove,
                                                              EhrBasePluginConnectionContext connectionContext,
                                                              STLSoap log) throws Exception {
    // Moves a public document to private. The content is stored for re-submission, the copy is
    // submitted with only the configured private event code and a reference to the original, and
    // the original is deprecated afterwards. The new UUID is returned.
    log.info("Move document from public to private");

    log.info("Retrieve public document");
    String storeID = retrieveDocumentForReSubmit(document, connectionContext, log);

    if (storeID == null || storeID.isEmpty()) {
      throw new Exception("Get no storeID for document retrieve");
    }

    log.info("Set store ID as LoaderUri: " + storeID);
    document.setLoaderUri(storeID);

    log.info("Clone document for deprecate");
    // Identifying fields are cloned first, because submitDocument clears or replaces them on the
    // document and the deprecation must name the original entry.
    DocumentClientDto deprecateDocument = new DocumentClientDto();
    deprecateDocument.setPatientId(document.getPatientId());
    deprecateDocument.setUUID(document.getUUID());
    deprecateDocument.setUniqueId(document.getUniqueId());
    deprecateDocument.setDocStatus(document.getDocStatus());
    deprecateDocument.setRepositoryUniqueId(document.getRepositoryUniqueId());
    deprecateDocument.setHomeCommunityId(document.getHomeCommunityId());
    deprecateDocument.setSubmissionSet(document.getSubmissionSet());

    // remove event codes
    log.info("Remove all event codes");
    document.getEventCode().clear();

    log.info("Set private event code");
    if (configDocumentCommunityMove.getEventCodePrivate() == null ||
            configDocumentCommunityMove.getEventCodePrivate().length() == 0) {
      throw new Exception("No eventCode for private community defined!");
    }

    // The private event code is configured as "code^scheme^display" and must split into exactly
    // three parts, e.g. "P^1.2^Private" gives node "P", schema ["1.2"] and value "Private".
    // String.split drops trailing empty parts, so "P^1.2^" yields two parts and fails.
    String[] codeParts = configDocumentCommunityMove.getEventCodePrivate().split("\\^");
    if (codeParts.length != 3) {
      throw new Exception("Not all parts for private eventCode defined!");
    }

    IHEClassificationClientDto eventCodePrivate = new IHEClassificationClientDto();
    eventCodePrivate.setNodeRepresentation(codeParts[0]);
    eventCodePrivate.setSchema(new String[]{codeParts[1]});
    eventCodePrivate.setValue(codeParts[2]);

    ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();
    eventCodes.add(eventCodePrivate);

    document.setEventCode(eventCodes);

    // Submission comes before deprecation, so a failed submit leaves the original in place, while
    // a failed deprecation leaves both entries.
    submitDocument(patient, document, authors, configDocumentCommunityMove, connectionContext, log);

    log.info("Deprecate document " + deprecateDocument.getUUID());
    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    XdsSrcDeprecateRq deprecateRequest = new XdsSrcDeprecateRq(patient, deprecateDocument,
            createSubmissionSet(deprecateDocument, authors, log));

    source.deprecate(deprecateRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  private String retrieveDocumentForReSubmit(DocumentClientDto document, EhrBasePluginConnectionContext connectionContext,
                                             STLSoap log) throws Exception {
    // Retrieves a document's content into a new file under "XdsSrcUploadedFiles", named
    // "communityMove_" plus a generated GUID, and returns that name for use as loader URI.
    log.info("Retrieve for reSubmit");

    String fileID = "communityMove_" + IDGenerator.generateGUID(new Object());

    log.info("Create target output stream " +
            FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileID).getAbsolutePath());
    final OutputStream docFile = new FileOutputStream(
            FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileID).getAbsolutePath());
    // This loadDocument override declares no checked exception, so a copy failure is parked in a
    // one-element array and rethrown after the stream is closed.
    final IOException[] copyError = new IOException[1];

    EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener() {

      @Override
      public void loadImage(InputStream wadoStream, String mimeType) {

      }

      @Override
      public void loadDocument(InputStream docStream) {
        try {
          log.info("Copy xds stream to target output stream");
          FileSystemUtil.copyInOut(docStream, docFile);
        } catch (IOException e) {
          log.error("retrieveDocumentForReSubmit: ERROR DURING READ/WRITE");
          e.printStackTrace();
          copyError[0] = e;
        }
      }
    };

    try {
      XdsConsumerEBPAccess consumer = getSession().getPluginAccess("XdsConsumerEBP");
      EhrXdsRetrReq retrieveRequest = new EhrXdsRetrReq(document);
      consumer.retrieveDocument(retrieveRequest, retrieveListener, connectionContext, log);
    } finally {
      // The file stream is closed even when retrieval throws; a retrieval error then propagates
      // before the copy-error check runs.
      docFile.close();
    }

    if (copyError[0] != null) {
      throw copyError[0];
    }

    // The bare file id, not a path, is returned.
    return fileID;
  }

  private void submitDocument(EhrPatientClientDto patient, DocumentClientDto document,
                              ArrayList<AuthorMetadataClientDto> authors,
                              DocumentCommunityMove configDocumentCommunityMove,
                              EhrBasePluginConnectionContext connectionContext,
                              STLSoap log) throws Exception {

    // Prepares a document for submission as a new entry. Its reference list is replaced by one
    // entry pointing to its current UUID, e.g. UUID "urn:uuid:1" with reference id "R1" gives
    // "urn:uuid:1^^^&&ISO^R1^&&ISO". Unique id, patient id, home community and repository are then
    // cleared, and a fresh "urn:uuid:" UUID is assigned.
    String uuidReference = document.getUUID();
    log.info("Set referenceIdList: " + uuidReference + "^^^&&ISO^" +
            configDocumentCommunityMove.getReferenceID() + "^&&ISO");

    ArrayList<String> referenceIdList = new ArrayList<>();
    referenceIdList.add(uuidReference + "^^^&&ISO^" +
            configDocumentCommunityMove.getReferenceID() + "^&&ISO");

    document.setReferenceIdList(referenceIdList);

    log.info("Remove IDs");
    document.setUniqueId(null);
    // The old UUID was read for the reference above before being replaced here; reversing the
    // order would make the reference point to the new entry itself.
    document.setUUID("urn:uuid:" + UUID.randomUUID().toString());
    document.setPatientId(null);
    document.setHomeCommunityId(null);
    document.setRepositoryUniqueId(null);

    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
    ArrayList<DocumentClientDto> documents = new ArrayList<>();
    documents.add(document);
    sourceSubmission.setDocuments(documents);
    // The submission set is derived after the ids are cleared, so it receives the document's
    // now-null patient id.
    sourceSubmission.setSubmissionSet(createSubmissionSet(document, authors, log));

    log.info("Submit document " + document.getUUID());
    // This request sets no XDS source name, unlike the consent submits, which take it from
    // configuration.
    XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq(patient, sourceSubmission);

    source.submit(submitRequest, connectionContext, log);
  }

  private DocumentCommunityMoveResponse deleteDocumentFromPublic(EhrPatientClientDto patient, DocumentClientDto document,
                                                                 DocumentCommunityMove configDocumentCommunityMove,
                                                                 EhrBasePluginConnectionContext connectionContext,
                                                                 STLSoap log) throws Exception {

    // Deletes the public entry and returns the UUID of the referenced private document, not the
    // deleted one.
    log.info("Delete document from public");
    String uuid = getReferencedUUID(document.getReferenceIdList(),
            configDocumentCommunityMove.getReferenceID());
    log.info("Referenced document in private location " + uuid);

    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    log.info("Delete document " + document.getUUID());
    XdsSrcDeleteRq deleteRequest = new XdsSrcDeleteRq(patient, document);
    source.delete(deleteRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(uuid);
  }

  private DocumentCommunityMoveResponse updatePublicDocument(EhrPatientClientDto patient,
                                                             DocumentClientDto document, List<PatientConsentClientDto> useCases,
                                                             ArrayList<AuthorMetadataClientDto> authors,
                                                             EhrBasePluginConnectionContext connectionContext,
                                                             STLSoap log) throws Exception {

    // Updates a public document's metadata in place: the event codes become the selected use
    // cases, and the update is sent with a submission set derived from the document. The unchanged
    // UUID is returned.
    log.info("Update public document");

    // remove event codes
    log.info("Remove all event codes");
    document.getEventCode().clear();

    log.info("Set new event codes");
    document.setEventCode(createEventCodes(useCases, log));

    SubmissionSetClientDto submissionSet = createSubmissionSet(document, authors, log);
    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    log.info("send update");
    XdsSrcUpdateRq updateRequest = new XdsSrcUpdateRq(patient, document, submissionSet);
    source.update(updateRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  private SubmissionSetClientDto createSubmissionSet(DocumentClientDto document,
                                                     ArrayList<AuthorMetadataClientDto> authors,
                                                     STLSoap log) {
    log.info("createSubmissionSet");

    // Reuses the document's own submission set object and changes it: UUID and unique id are
    // cleared, the patient id is copied from the document, and the authors are replaced.
    SubmissionSetClientDto submissionSet = document.getSubmissionSet();

    // remove IDs
    log.info("remove IDs and author");
    submissionSet.setUUID(null);
    submissionSet.setUniqueId(null);

    // set patient ID
    log.info("set patient id");
    submissionSet.setPatientId(document.getPatientId());

    // set author
    log.info("add author");
    submissionSet.setAuthor(authors);

    return submissionSet;
  }

  private ArrayList<IHEClassificationClientDto> createEventCodes(List<PatientConsentClientDto> useCases, STLSoap log)
          throws Exception {

    ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();

    // Returns null for no use cases. Otherwise each use case yields node = id, value = name,
    // schema = [code system], e.g. id "UC1", name "Back pain" and system "S" give (UC1, Back pain,
    // [S]).
    if (useCases == null || useCases.size() == 0) {
      return null;
    } else {
      for (PatientConsentClientDto useCase : useCases) {
        String eventCodeCode = useCase.getConsentUseCase().getId();
        String eventCodeDisplay = useCase.getConsentUseCase().getName();
        String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();
        log.info("eventCode: " + eventCodeCode + "^" + eventCodeDisplay + "^" + eventCodeCodingScheme);

        IHEClassificationClientDto iheEventCode = new IHEClassificationClientDto();
        iheEventCode.setNodeRepresentation(eventCodeCode);
        iheEventCode.setSchema(new String[]{eventCodeCodingScheme});
        iheEventCode.setValue(eventCodeDisplay);
        eventCodes.add(iheEventCode);
      }
    }

    return eventCodes;
  }

  private DocumentCommunityMoveResponse updateForeignDocument(EhrPatientClientDto patient, DocumentClientDto document,
                                                              List<PatientConsentClientDto> useCases,
                                                              ArrayList<AuthorMetadataClientDto> authors,
                                                              EhrBasePluginConnectionContext connectionContext,
                                                              STLSoap t) throws Exception {

    // Only custom use cases survive the preparation; the others are dropped before the consent
    // update.
    List<PatientConsentClientDto> preparedUseCases =
            preparePatientConsentUseCasesForForeignDocumentUpdate(document, useCases, t);

    UpdatePatientConsentRq rq = new UpdatePatientConsentRq();
    rq.setPatient(patient);
    rq.getPatientConsents().addAll(preparedUseCases);
    // The update takes the useMock path or the real path. On the real path each prepared use case
    // is handled by the status the client sent, so entries marked UNCHANGED submit nothing even
    // though their document list changed here.
    _updatePatientConsent(rq, connectionContext, t);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

	private List<PatientConsentClientDto> preparePatientConsentUseCasesForForeignDocumentUpdate(//
		DocumentClientDto document,//
		List<PatientConsentClientDto> useCases,//
		STLSoap soap//
	)
	{
		// Adjusts each custom use case's document unique ids for this document by selection:
		// selected adds the document's unique id once, unselected removes it. Non-custom use cases
		// are left out of the result. Example: list [D1] with document D2 selected gives [D1, D2];
		// with D2 unselected, [D1] stays.
		String documentUuid = document.getUUID();
		soap.info("documentUuid: " + documentUuid);
		String documentUniqueId = document.getUniqueId();
		soap.info("documentUniqueId: " + documentUniqueId);
		
		List<PatientConsentClientDto> preparedUseCases = new ArrayList<>(0);
		
		for(PatientConsentClientDto currentUseCase : useCases)
		{
			String useCaseId = currentUseCase.getConsentUseCase().getId();
			soap.info("useCaseId: " + useCaseId);
			boolean isCustom = currentUseCase.getConsentUseCase().isCustom();
			soap.info("isCustom: " + isCustom);
			
			// only custom use cases carry the document unique ids
			if(isCustom)
			{
				boolean isSelected = currentUseCase.isSelected();
				soap.info("isSelected: " + isSelected);
				List<String> currentUniqueIds = currentUseCase.getConsentUseCase().getDocumentUids();
				
				if(isSelected)
				{
					if(!currentUniqueIds.contains(documentUniqueId))
					{
						soap.info("Add to DocumentUids");
						currentUniqueIds.add(documentUniqueId);
					}
				}
				else
				{
					soap.info("Remove from DocumentUids");
					currentUniqueIds.remove(documentUniqueId);
				}
				
				preparedUseCases.add(currentUseCase);
			}
		}
		
		return preparedUseCases;
	}
	
	/**
	 * Returns the selected entries in their original order; a null or empty input gives an empty
	 * list, never null.
	 */
	private List<PatientConsentClientDto> getSelectedUseCases(List<PatientConsentClientDto> useCases, STLSoap soap)
	{
		soap.info("getSelectedUseCases");
		
		List<PatientConsentClientDto> selectedUseCases = new ArrayList<>(0);
		
		if((useCases != null) && !useCases.isEmpty())
		{
			for(PatientConsentClientDto currentUseCase : useCases)
			{
				soap.info("currentUseCase: " + currentUseCase.getConsentUseCase().getId());
				soap.info("isSelected: " + currentUseCase.isSelected());
				if(currentUseCase.isSelected())
				{
					selectedUseCases.add(currentUseCase);
				}
			}
		}
		
		return selectedUseCases;
	}
	
	/**
	 * Builds a custom use case purely from attributes. Key and id are both useCaseId, and the
	 * custom, doc-assignable and subscribable flags are stored as the string "true".
	 */
	protected ConsentUseCase createCustomConsentUseCase(String useCaseId, String useCaseName, String useCaseCodeSystem)
	{
		ConsentUseCase customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setAttribute("key", useCaseId);
		customConsentUseCase.setAttribute("id", useCaseId);
		customConsentUseCase.setAttribute("elemName", "ConsentUseCase");
		customConsentUseCase.setAttribute("name", useCaseName);
		customConsentUseCase.setAttribute("isCustom", "true");
		customConsentUseCase.setAttribute("codeSystem", useCaseCodeSystem);
		customConsentUseCase.setAttribute("docAssignable", "true");
		customConsentUseCase.setAttribute("subscribable", "true");
		return customConsentUseCase;
	}

	/**
	 * Submits the EVDS BPPC for a patient, first making sure the patient is local and has a CPID.
	 * A non-local patient gets a new local PID and is inserted; a local one without a CPID is
	 * updated. In both cases the patient is re-queried from the local PDQ after a configured
	 * pause. The re-queried patient is returned when a feed happened, otherwise the given one.
	 */
	protected EhrPatientClientDto submitEvds(//
		EhrPatientClientDto patient,//
		ConsentMngEvds configEvds,//
		ConsentManagementEBPCfg config,//
		Locale locale,//
		EhrBasePluginConnectionContext connectionContext,//
		STLSoap soap//
	)
	throws Exception
	{
		// Vorbedingungen
		if(configEvds == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for EVDS available!");
		}
		
		BppcDocumentSubmit configSubmitEvds = configEvds.getEvdsSubmit();
		if(configSubmitEvds == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for submitting an EVDS available!");
		}
		
		String domainIdCpid = configEvds.getDomainIdCpid();
		soap.info("domainIdCpid: " + domainIdCpid);
		
		if(domainIdCpid == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No configuration for DomainId of CPID available!");
		}
		
		EhrPatientClientDto patientCurrent = patient;
		
		// We need a patient which is in the local PIX and has a local CPID!
		boolean isPatientLocal = patientCurrent.isPatLocal();
		boolean hasPatientCpid = hasCPID(patientCurrent, domainIdCpid);
		
		soap.info("isPatientLocal: " + isPatientLocal);
		soap.info("hasPatientCpid: " + hasPatientCpid);
		
		// Example: local with a CPID skips feeding, local without a CPID takes the update branch,
		// and not local takes the insert branch whatever the CPID state.
		boolean doFeed = (!isPatientLocal) || (!hasPatientCpid);
		
		soap.info("doFeed: " + doFeed);
		
		if(doFeed)
		{
			// Patient feeden
			EhrSessionBase ehrSession =  getSession();
			AdtSourceEBPAccess adtSourceEbp = (AdtSourceEBPAccess) ehrSession.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
			
			if(!isPatientLocal)
			{
				// LocalPID erzeugen
				soap.startPart(this.getClass(), "Create LocalPid");
				
				EhrPIDClientDto createdLocalPid = null;
				try
				{
					// Exactly one new PID is required; none or several fail the call.
					EhrPatIdRsp rspCreatePidLocal = adtSourceEbp.createLocalPID(connectionContext, soap);
					
					List<EhrPIDClientDto> createdLocalPids = rspCreatePidLocal.getResponseData();
					if((createdLocalPids != null) && (createdLocalPids.size() == 1))
					{
						createdLocalPid = createdLocalPids.get(0);
					}
					
					if(createdLocalPid == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the LocalPid!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(createdLocalPid, "Created LocalPid"));
				}
				finally
				{
					soap.stopActPart();
				}
				
				// Patient feeden
				soap.startPart(this.getClass(), "Feed patient local");
				
				try
				{
					ArrayList<EhrPIDClientDto> pids = new ArrayList<>(0);
					pids.add(createdLocalPid);
					patientCurrent.getPid().add(createdLocalPid);
					
					EhrPatientRq rqMakeLocal = new EhrPatientRq();
					rqMakeLocal.setRequestData(patientCurrent);
					// The patient sent to the insert carries the new local PID in its PID list,
					// and the insert must report exactly one affected patient.
					EhrPatientRsp rspMakeLocal = adtSourceEbp.insertPatient(rqMakeLocal, connectionContext, soap);
					ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
					
					EhrPatientClientDto localPatient = null;
					
					soap.info("Affected patient size: " + ((affectedPatients != null) ? affectedPatients.size() : 0));
					
					if((affectedPatients != null) && (affectedPatients.size() == 1))
					{
						localPatient = affectedPatients.get(0);
					}
					else
					{
						soap.warn("Expected to only have exactly one affected patient!");
					}
					
					if(localPatient == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(localPatient, "Local patient"));
				}
				finally
				{
					soap.stopActPart();
				}
			}
			else if(!hasPatientCpid)
			{ // isPatientLocal
				soap.startPart(this.getClass(), "Update patient");
				
				try
				{
					EhrPatientRq rqUpdatePatient = new EhrPatientRq();
					rqUpdatePatient.setRequestData(patientCurrent);
					// The update sends the patient as given; again exactly one affected patient is
					// required.
					EhrPatientRsp rspMakeLocal = adtSourceEbp.updatePatient(rqUpdatePatient, connectionContext, soap);
					ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
					
					EhrPatientClientDto updatedPatient = null;
					
					soap.info("Affected patient size: " + ((affectedPatients != null) ? affectedPatients.size() : 0));
					
					if((affectedPatients != null) && (affectedPatients.size() == 1))
					{
						updatedPatient = affectedPatients.get(0);
					}
					else
					{
						soap.warn("Expected to only have exactly one affected patient!");
					}
					
					if(updatedPatient == null)
					{
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
					}
					
					soap.addContent(STLLevel.INFO, new STLContentClientDto(updatedPatient, "Updated patient"));
				}
				finally
				{
					soap.stopActPart();
				}
			}
			
			
			// The pause comes from the EVDS configuration; a zero or negative value skips it.
			int waitMillisBeforeRequeryPatient = configEvds.getWaitMillisBeforeRequeryPatient();
			soap.info("waitMillisBeforeRequeryPatient: " + waitMillisBeforeRequeryPatient);
			
			waitMillis(waitMillisBeforeRequeryPatient, soap);
			
			// Patient wieder abfragen
			soap.startPart(this.getClass(), "Requery patient");
			
			try
			{
				// The re-query searches by the patient's local PI PID only, and queryLocalPatient
				// requires exactly one hit.
				EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
				patientToSearch.setPid(new ArrayList<EhrPIDClientDto>(Arrays.asList(patientCurrent.getLocalPIPID())));
				
				patientCurrent = queryLocalPatient(patientToSearch, connectionContext, soap);
			}
			finally
			{
				soap.stopActPart();
			}
		}
		
    	// BPPC einreichen
    	soap.startPart(this.getClass(), "Submit EVDS");
    	try
    	{
    		// Any failure of the BPPC submit is logged and replaced by a generic EhrException. The
    		// original exception appears only in the trace and in the printed stack trace.
    		submitBppc(patientCurrent, locale.getLanguage(), configSubmitEvds, "policyEvds", connectionContext, soap);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		soap.addException(STLLevel.ERROR, new STLException(e));
    		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem submitting the EVDS!");
    	}
    	finally
    	{
    		soap.stopActPart();
    	}
		
		return patientCurrent;
	}
	
	/**
	 * True when the patient has any XDS PID or, failing that, a PID whose domain authUniversalID
	 * matches domainIdRegex as a whole-string regular expression. Any exception, e.g. from a null
	 * PID list, is swallowed and gives false.
	 */
	protected boolean hasCPID(EhrPatientClientDto patient, String domainIdRegex)
	{
		boolean hasCPID = false;
		
		try
		{
			List<EhrPIDClientDto> foundXdsPids = patient.getXDSPIDs();
			if((foundXdsPids != null) && !foundXdsPids.isEmpty())
			{
				hasCPID = true;
			}
			else
			{
				// Try again, this time with pids
				foundXdsPids =  patient.getPid();
				for(EhrPIDClientDto currentPid : foundXdsPids)
				{
					if((currentPid != null) && (currentPid.getDomain() != null) && (currentPid.getDomain().getAuthUniversalID() != null))
					{
						// String.matches needs the entire id to match, so a pattern without
						// wildcards works as an exact comparison.
						if(currentPid.getDomain().getAuthUniversalID().matches(domainIdRegex))
						{
							hasCPID = true;
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Do nothing!
		}
		
		return hasCPID;
	}
	
	protected void waitMillis(long millisToWait, STLSoap soap)
	{
		// Zero or negative means no wait. An interrupt is logged and the method returns without
		// waiting the rest of the time.
		if(millisToWait > 0)
		{
			soap.info("Waiting...");
			try
			{
				Thread.sleep(millisToWait);
			}
			catch(InterruptedException e)
			{
				soap.addException(STLLevel.ERROR, new STLException(e));
				e.printStackTrace();
			}
			soap.info("Continue");
		}
	}
	
	protected EhrPatientClientDto queryLocalPatient(//
		EhrPatientClientDto patientToSearch,//
		EhrBasePluginConnectionContext connectionContext,//
		STLSoap soap//
	)
	throws EhrException
	{
		soap.startPart(this.getClass(), "Query local patient");
		
		ArrayList<EhrPatientClientDto> foundPatientsLocal = null;
		EhrPatientClientDto patientLocal = null;
		
		try
		{
    		// with local PDQ
			try
			{
		    	// The local PDQ is addressed with a null consumer name; "Local" only labels trace
		    	// parts and messages. Query errors are replaced by an EhrException that names the
		    	// Local-PIX.
		    	foundPatientsLocal = queryPatients(patientToSearch, null, "Local", connectionContext, soap);
			}
			catch(Exception e)
			{
				soap.addException(STLLevel.ERROR, new STLException(e));
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the Local-PIX");
			}
    		
			// Exactly one hit is required; zero or several fail the call.
			if(foundPatientsLocal != null && foundPatientsLocal.size() == 1)
			{
				patientLocal = foundPatientsLocal.get(0);
			}
			
			soap.addContent(STLLevel.INFO, new STLContentClientDto(patientLocal, "Local patient"));
			if(patientLocal == null)
			{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Patient not found in the Local-PIX");
			}
			
			return patientLocal;
		}
		finally
		{
			soap.stopActPart();
		}
	}
	
	protected ArrayList<EhrPatientClientDto> queryPatients(EhrPatientClientDto patientToSearch, String pdqConsumer, String pdqName, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException
	{
		// A null response fails with a message naming pdqName. Otherwise the response data, which
		// may be null, is returned.
		soap.startPart(this.getClass(), "Query patient in " + pdqName);
		
		ArrayList<EhrPatientClientDto> foundPatients = null;
		
		try
		{
	    	// Patient in der PDQ_Consumer abfragen
			PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
	    	
	    	EhrPatientRq rqSearchPatient = new EhrPatientRq();
	    	rqSearchPatient.setPdqConsumer(pdqConsumer);
	    	rqSearchPatient.setRequestData(patientToSearch);
	    	
	    	EhrPatientRsp rspSearchPatient = pdqConsumerEbp.queryPatients(rqSearchPatient, connectionContext, soap);
			
	    	if(rspSearchPatient == null)
	    	{
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem with the query to the " + pdqName);
	    	}
	    	else
	    	{
				foundPatients = rspSearchPatient.getResponseData();
	    	}
		}
    	finally
    	{
    		soap.stopActPart();
    	}
		
		return foundPatients;
	}
	
	private void submitBppc(//
			EhrPatientClientDto patient,//
			String locale,//
			BppcDocumentSubmit config,//
			String policyKey,//
			EhrBasePluginConnectionContext connectionContext,//
			STLSoap soap) throws EhrException
	{
		// Creates and submits a BPPC for the policy stored under policyKey in the given
		// configuration. It uses the CDA plugin's metadata creation rather than metadata binding,
		// passes codes as bare code values, and sets the event code and descriptions on the first
		// resulting document.
		PolicyCfg policyToUse = config.getPolicyForKey(policyKey);
		if(policyToUse == null)
		{
			throw new EhrException(EhrExceptionCode.CONFIG, "No policy configuration for '" + policyKey + "' available!");
		}
		
   		// create the BPPC
		
		CdaBppcCreationRq cdaBppcCreationRq = new CdaBppcCreationRq();

		cdaBppcCreationRq.setPatient(patient);
		cdaBppcCreationRq.setLocale(locale);
		
		BPPCPolicy bppcPolicy = new BPPCPolicy();
		bppcPolicy.setPolicySetId(policyToUse.getPolicySetId());
		bppcPolicy.setDescription(policyToUse.getDescription());
		bppcPolicy.setCodeSystem(policyToUse.getCodeSystem());
		bppcPolicy.setCodeSystemName(policyToUse.getCodeSystemName());
		
		cdaBppcCreationRq.getBPPCPolicyList().add(bppcPolicy);

		CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		CdaBppcCreationRsp rspCreateBppc = cdaEbp.createBPPC(cdaBppcCreationRq);
		
		CdaMetadataCreationRq createCdaMetadataRq = new CdaMetadataCreationRq();
		
		createCdaMetadataRq.setCda(rspCreateBppc.getCda());
		
		// The CDA bytes are logged as text decoded with the platform default charset.
		soap.addContent(STLLevel.DEBUG, new STLContentString(new String(rspCreateBppc.getCda()), "bppcDocument"));

		// configuration for the DocumentEntries
		if(config.getClassCode() != null)
		{
			Code codeFromConfig = config.getClassCode();
			createCdaMetadataRq.setClassCode(codeFromConfig.getCode());
		}
		
		if(config.getFormatCode() != null)
		{
			Code codeFromConfig = config.getFormatCode();
			createCdaMetadataRq.setFormatCode(codeFromConfig.getCode());
		}
		
		if(config.getHealthcareFacilityTypeCode() != null)
		{
			Code codeFromConfig = config.getHealthcareFacilityTypeCode();
			createCdaMetadataRq.setHealthcareFacilityTypeCode(codeFromConfig.getCode());
		}
		
		if(config.getPracticeSettingCode() != null)
		{
			Code codeFromConfig = config.getPracticeSettingCode();
			createCdaMetadataRq.setPracticeSettingCode(codeFromConfig.getCode());
		}
		
		if(config.getContentTypeCode() != null)
		{
			Code codeFromConfig = config.getContentTypeCode();
			createCdaMetadataRq.setContentTypeCode(codeFromConfig.getCode());
		}
		
		// create SourceSubmission
		CdaMetadataCreationRsp createCdaMetadataRsp = cdaEbp.createCdaMetadata(createCdaMetadataRq);
		
		// A submission without documents is still submitted, just without event code or
		// descriptions.
		SourceSubmissionClientDto srcSubmission = createCdaMetadataRsp.getSrcSubmission();
		
		DocumentClientDto documentBppc = null;
		if(srcSubmission.getDocuments() != null && srcSubmission.getDocuments().size() > 0)
		{
			documentBppc = (DocumentClientDto) srcSubmission.getDocuments().get(0);
		}
		
		// configuration for the DocumentEntry
		if(documentBppc != null)
		{
			// A configured event code replaces any event codes already on the document.
			if(config.getEventCode() != null)
			{
				Code codeFromConfig = config.getEventCode();
				IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
				eventCode.setNodeRepresentation(codeFromConfig.getCode());
				eventCode.setValue(codeFromConfig.getDisplay());
				eventCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });
				documentBppc.setEventCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(eventCode)));
			}
			
			// Set also description of the submissionSet
			if(srcSubmission.getSubmissionSet() != null)
			{
				// The policy description becomes both the submission-set description and the
				// document description.
				SubmissionSetClientDto submissionSet = srcSubmission.getSubmissionSet();
				submissionSet.setDescription(bppcPolicy.getDescription());
			}					
			documentBppc.setDescription(bppcPolicy.getDescription());
		}

		// submit the BPPC
		XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
		xdsSrcSubmitRq.setPatient(cdaBppcCreationRq.getPatient());
		xdsSrcSubmitRq.setSrcSubmission(srcSubmission);
		// The XDS source comes from the EVDS submit configuration, and the patient in the submit
		// request is the one sent to CDA creation.
		xdsSrcSubmitRq.setXdsSource(config.getXdsSource());
		
		soap.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "SubmitBppc XdsSrcSubmitReq"));
		
		XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
		xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, soap);
	}


	/*submitEvds*/
	private SHandlerExecRspRq<ConsentManagementSubmitEvdsRsp, ConsentManagementSubmitEvdsRq> _submitEvdsExec = new SHandlerExecRspRq<ConsentManagementSubmitEvdsRsp, ConsentManagementSubmitEvdsRq>(ConsentManagementHandler.this, "submitEvds") {

		// Exec object for "submitEvds", the same string as HANDLE_SUBMIT_EVDS, forwarding to
		// _submitEvds.
		@Override
		protected ConsentManagementSubmitEvdsRsp exec(ConsentManagementSubmitEvdsRq rq, STLSoap log) throws Exception {
			return _submitEvds(rq, null, log);
		}

		@Override
		protected ConsentManagementSubmitEvdsRsp exec(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return _submitEvds(rq, connectionContext, log);
		}
	};

	/**
	 * Public entry that runs the exec object through execBase.
	 */
	public ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return _submitEvdsExec.execBase(rq, connectionContext, log);
	}

	/**
	 * Validates the request and its patient, takes the session user's locale or English, and hands
	 * the EVDS configuration to submitEvds. The response wraps the patient that submitEvds
	 * returns.
	 */
	private ConsentManagementSubmitEvdsRsp _submitEvds(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		/* Check requests and patient */
		if (rq == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given request is NULL!"));

		EhrPatientClientDto patient = rq.getPatient();
		if (patient == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given patient is NULL!"));

		/* submit EVDS */
		ConsentManagementEBPCfg config = getCfg();
		Locale locale = getSession().getUsr().getLocale();

		if (locale == null)
			locale = Locale.ENGLISH;

		EhrPatientClientDto patientToReturn = submitEvds(patient, config.getEvds(), config, locale, connectionContext, log);

		return new ConsentManagementSubmitEvdsRsp(patientToReturn);
	}

	public static final String HANDLE_GET_FILTERED_CONSENT_USE_CASES = "getFilteredConsentUseCases";
	/**
	 * Unlike the other exec objects, this one is built on an SExecPlanSessionNoRqValidation plan
	 * that wraps the handler and the handle name. getGetAllConsentUseCasesExec returns it.
	 */
	private SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> _getFilteredConsentUseCasesExec = new SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq>(new SExecPlanSessionNoRqValidation(ConsentManagementHandler.this, HANDLE_GET_FILTERED_CONSENT_USE_CASES)) {

		@Override
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, STLSoap log) throws Exception {
			return _getFilteredConsentUseCases(rq, null, log);
		}

		@Override
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return _getFilteredConsentUseCases(rq, connectionContext, log);
		}
	};

	public SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> getGetAllConsentUseCasesExec() {
		return _getFilteredConsentUseCasesExec;
	}

	/**
	 * Loads the use cases whose ids are listed in the request filter, for its query context, with
	 * no role-based selection. The loader is created with errorIfNoRoleFound false, so a user
	 * without a consent role can still use it when the HPD loader is configured.
	 */
	private GetConsentUseCasesRsp _getFilteredConsentUseCases(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		List<ConsentUseCase> useCases = new ArrayList<ConsentUseCase>(0);

		/* Get config */
		ConsentManagementEBPCfg configEbp = getCfg();

		/* Get configured HPDLoader */
		HPDLoader hpdLoader = createHpdLoader(configEbp, false);

		//Get filterValue to filter on
		List<String> filter = rq.getFilter();
		log.info("Filter: "+filter);
		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		log.info("QueryContext: "+queryContext);

		/* Find use cases by id */
		useCases.addAll(hpdLoader.getUseCasesForId(filter, queryContext, log));

		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp(hpdLoader.recreateConsentUseCasesForClientTransfer(useCases, log));
		return rsp;
	}

	/**
	 * Returns a new list of event codes adjusted to the use cases' document assignment. REMOVED
	 * drops the code whose node equals the use case id, ASSIGNED adds one built from the use case
	 * unless such a code exists, and any other status changes nothing. The input list is not
	 * modified. Example: codes [A, B] with A REMOVED, C ASSIGNED and B ASSIGNED give [B, C].
	 */
	protected ArrayList<IHEClassificationClientDto> addRemoveUseCasesFromEventCodes(List<IHEClassificationClientDto> eventCodes, List<PatientConsentClientDto> useCases, STLSoap log) {

		ArrayList<IHEClassificationClientDto> eventCodesToReturn = new ArrayList<IHEClassificationClientDto>(0);

		//Copy to new List
		if (eventCodes != null) {
			eventCodesToReturn.addAll(eventCodes);
		}

		if (useCases != null && !useCases.isEmpty()) {

			IHEClassificationClientDto eventCode;
			//Iterate modified use cases
			//Add or remove event code depending on ConsentUseCaseDocumentAssignmentStatus
			for (PatientConsentClientDto currentUseCase : useCases) {

				String useCaseKey = currentUseCase.getConsentUseCase().getKey();
				String useCaseId = currentUseCase.getConsentUseCase().getId();
				log.debug("Current UseCase: " + useCaseKey + " || " + useCaseId);

				ConsentUseCaseDocumentAssignmentStatus useCaseDocumentAssignmentStatus = currentUseCase.getConsentUseCaseDocumentAssignmentStatus();
				log.debug("UseCaseDocumentAssignmentStatus: " + useCaseDocumentAssignmentStatus);

				//Find event code for use case in given event codes
				IHEClassificationClientDto foundEventCode = null;

				// Only the first matching code is found, so duplicates of a removed use case's
				// code remain after one removal.
				for (IHEClassificationClientDto currentEventCode : eventCodesToReturn) {

					if (isEventCodeUseCase(currentEventCode, currentUseCase.getConsentUseCase(), log)) {
						//found UseCase EventCode
						foundEventCode = currentEventCode;
						break;
					}
				}

				//Remove UseCase EventCode
				if (ConsentUseCaseDocumentAssignmentStatus.REMOVED == useCaseDocumentAssignmentStatus) {

					if (foundEventCode != null) {
						log.debug("Remove EventCode/UseCase");
						eventCodesToReturn.remove(foundEventCode);
					}
				}
				//Add new UseCase EventCode
				else if (ConsentUseCaseDocumentAssignmentStatus.ASSIGNED == useCaseDocumentAssignmentStatus) {

					if (foundEventCode == null) {	//Dont add duplicates
						log.debug("Add EventCode/UseCase");
						eventCode = createEventCode(currentUseCase, log);
						eventCodesToReturn.add(eventCode);
					}

				}
			}
		}
		return eventCodesToReturn;
	}

	/**
	 * Exact, case-sensitive match of node representation and use case id; a null on either side
	 * counts as unequal.
	 */
	protected boolean isEventCodeUseCase(IHEClassificationClientDto eventCode, ConsentUseCase useCase, STLSoap log) {

		boolean isEquals = false;

		if (eventCode != null && useCase != null) {
			String eventCodeNode = eventCode.getNodeRepresentation();
			String useCaseId = useCase.getId();
			log.debug("isEventCodeUseCase compare: " + eventCodeNode + " || " + useCaseId);

			if (eventCodeNode != null && useCaseId != null) {

				if (Objects.equals(eventCodeNode, useCaseId)) {
					isEquals = true;
				}
			}
		}

		log.debug("isEventCodeUseCase equals: " + isEquals);
		return isEquals;
	}

	/**
	 * Null in gives null out. Otherwise node = id, value = name, schema = [code system], the same
	 * mapping as createEventCodes.
	 */
	protected IHEClassificationClientDto createEventCode(PatientConsentClientDto useCase, STLSoap log) {

		if (useCase == null)
			return null;

		String eventCodeCode = useCase.getConsentUseCase().getId();
		String eventCodeDisplay = useCase.getConsentUseCase().getName();
		String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();
		log.info("eventCode: " + eventCodeCode + "^" + eventCodeDisplay + "^" + eventCodeCodingScheme);

		IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
		eventCode.setNodeRepresentation(eventCodeCode);
		eventCode.setSchema(new String[] { eventCodeCodingScheme });
		eventCode.setValue(eventCodeDisplay);
		return eventCode;
	}

	//Filter use cases by ConsentUseCaseDocumentAssignmentStatus (should not be UNCHANGED)
	private List<PatientConsentClientDto> getUseCasesWithModifiedDocStatus(List<PatientConsentClientDto> useCases, STLSoap log) {

		// Keeps use cases whose document assignment status is anything but UNCHANGED, a null
		// status included.
		log.info("getModifiedUseCases");
		List<PatientConsentClientDto> selectedUseCases = new ArrayList<PatientConsentClientDto>(0);

		if (useCases != null && !useCases.isEmpty()) {
			//Add userCases that were modified for document
			for (PatientConsentClientDto currentUseCase : useCases) {

				log.info("currentUseCase: " + currentUseCase.getConsentUseCase().getId());

				//Use case is modified for document if DocumentAssignmentStatus is not UNCHANGED
				boolean isModified = false;

				if (ConsentUseCaseDocumentAssignmentStatus.UNCHANGED != currentUseCase.getConsentUseCaseDocumentAssignmentStatus()) {
					isModified = true;
				}

				log.info("isModified: " + isModified);

				if (isModified) {
					selectedUseCases.add(currentUseCase);
				}
			}
		}

		return selectedUseCases;
	}

	/**
	 * Keeps event codes that have at least one schema exactly equal to the static or the custom
	 * use-case coding scheme; codes without schemas are dropped. The input list must not be null.
	 */
	protected List<IHEClassificationClientDto> getUseCaseEventCodes(List<IHEClassificationClientDto> eventCodes, String codingSchemeUseCaseStatic, String codingSchemeUseCaseCustom, STLSoap log) {
		log.info("getUseCaseEventCodes");
		List<IHEClassificationClientDto> eventCodesToReturn = new ArrayList<IHEClassificationClientDto>(0);

		for (IHEClassificationClientDto currentEventCode : eventCodes) {
			String nodeRepresentation = currentEventCode.getNodeRepresentation();
			String localizedString = currentEventCode.getValue();
			String[] codingSchemes = currentEventCode.getSchema();
			log.debug("CurrentEventCode (nodeRepresentation): " + nodeRepresentation);
			log.debug("CurrentEventCode (localizedString): " + localizedString);
			log.debug("CurrentEventCode (codingSchemes): " + codingSchemes);

			//Check coding scheme
			if (codingSchemes != null && codingSchemes.length > 0) {

				boolean isEventCodeUseCase = false;

				for (String currentCodingScheme : codingSchemes) {

					log.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseStatic);
					log.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseCustom);

					if (currentCodingScheme.equals(codingSchemeUseCaseStatic) || currentCodingScheme.equals(codingSchemeUseCaseCustom)) {
						isEventCodeUseCase = true;
						break;
					}
				}

				if (isEventCodeUseCase) {
					log.info("Is a UseCase");
					eventCodesToReturn.add(currentEventCode);
				}

			}
		}

		return eventCodesToReturn;
	}

	/**
	 * Joins the list with delimiter between items and the token " [|[|And|]|] " before the last
	 * item, e.g. [A, B, C] with ", " gives "A, B [|[|And|]|] C", [A, B] gives "A [|[|And|]|] B",
	 * and [A] gives "A". A null or empty list or delimiter returns null. A null value from the
	 * provider is appended as "null".
	 */
	public static <T> String convertListToDelimitedString(List<T> listToConvert, ConvertListStringValueProvider<T> stringProvider, String delimiter) {

		String listAsString = null;

		if (listToConvert != null && !listToConvert.isEmpty() && delimiter != null && !delimiter.isEmpty()) {

			StringBuilder stringBuilderRequestedUseCases = new StringBuilder();

			for (int i = 0; i < listToConvert.size(); i++) {

				T currentValue = listToConvert.get(i);

				if (stringBuilderRequestedUseCases.length() > 0) {

					if (i == listToConvert.size() - 1) {
						stringBuilderRequestedUseCases.append(" [|[|And|]|] ");
					}
					else {
						stringBuilderRequestedUseCases.append(delimiter);
					}
				}

				stringBuilderRequestedUseCases.append(stringProvider.getStringValue(currentValue));
			}

			listAsString = stringBuilderRequestedUseCases.toString();
		}

		return listAsString;
	}

	/**
	 * Uses ", " as the delimiter, as the agreement printing does.
	 */
	public static <T> String convertListToDelimitedString(List<T> listToConvert, ConvertListStringValueProvider<T> stringProvider) {
		return convertListToDelimitedString(listToConvert, stringProvider, ", ");
	}
}
