package com.lanbelor.ehr.base.plugin.consentmanagement.handler;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentHpdQueryCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.OddQuery;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.ConsentParser;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderFileSystem;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderImpl;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilUserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.json.JSONException;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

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

    // The response is created before any check, so every early return hands back a non-null
    // response. Its statuses reflect how far processing got, and its consent list is empty.
    GetPatientConsentRsp rsp = new GetPatientConsentRsp();

    if (rq == null) {
      throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given request is NULL!");
    }

    ConsentManagementEBPCfg cfg = getCfg();

    // Consents are gathered here and copied into the response only after all steps succeed. An
    // early return or exception therefore never yields a partly filled consent list.
    List<PatientConsentClientDto> listPatientConsentClient = new ArrayList<>(0);

    try {
      /*
       * Extract Requested data
       */

      EhrPatientClientDto patient = rq.getPatient();
      String patientBirthdate = null;
      String domainKvnr = null;
      EhrPIDClientDto pidKvnr = null;

      // This trace part is closed in the finally below, so the trace stays balanced even when a
      // validation step throws.
      t.startPart(getClass(), "Extract required information from patient");

      try {
        boolean useBirthdate = cfg.isUseBirthdate();
        t.info("Should extract birthdate of patient: " + useBirthdate);

        // The birthdate is needed only when configured. Otherwise the patient may even be null
        // here, and the search relies on the KVNR PID alone.
        if (useBirthdate) {

          if (patient == null) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "Given patient is NULL!");
          }

          patientBirthdate = patient.getBirthdate();
          t.info("Found birthdate of patient: " + patientBirthdate);

          // A blank birthdate (only whitespace) is rejected the same way as a missing one.
          if ((patientBirthdate == null) || patientBirthdate.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
                "Birthdate of given patient is NULL!");
          }

          if ((patientBirthdate == null) || patientBirthdate.trim().isEmpty()) {
            throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE,
                "Birthdate of given patient is EMPTY!");
          }
        }

        // A missing KVNR domain is reported with the CONFIG code, not PLUGIN_EXECUTE, to separate
        // misconfiguration from a bad request.
        domainKvnr = cfg.getDomainKvnr();
        if (domainKvnr == null) {
          throw new EhrException(EhrExceptionCode.CONFIG, "No KVNR-Domain is configured!");
        }

        // For a null patient or one without a matching PID this yields null, which the next check
        // turns into an exception.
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
      // The birthdate is set on the search patient only when it was extracted above.
      if (patientBirthdate != null) {
        patientToSearch.setBirthdate(patientBirthdate);
      }

      // Only the KVNR PID is searched; any other PIDs of the patient are not sent to the PDQs.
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
      // The GeN status is never set on this path, so it keeps the response's default.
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
      // Unlike the insuree check, no INACTIVE status is set here; the GeN status keeps its
      // default.
      if (!isPatientGenParticipant) {
        t.warn("Patient is not in GeN (is not onboarded) --> return empty response");
        return rsp;
      }
      rsp.setStatusGen(GetPatientConsentRsp.Status.ACTIVE);
      t.info("Patient is in GeN (is onbarded)");

      // ----------------------------------------------------------
      // 3. Check user role (in this case patient or HealthCareProvider)
      UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();
      boolean isHealthCareProvider =
          UserRoleConsentManagement.HEALTHCARE_PROVIDER.equals(consentManagementRole);
      // A role matching neither constant falls through to the final else and returns the response
      // with both statuses ACTIVE but no consents.
      boolean isPatient = UserRoleConsentManagement.PATIENT.equals(consentManagementRole);

      // ----------------------------------------------------------
      // Create results-holding-variables
      HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases = new HashMap<>(0);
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

          for (DocumentClientDto currentDocument : foundDocumentsOdd) {

            // The first matching document wins; any further PAP-ODDs in the list are ignored.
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
        String codingSchemeUseCaseCustomFromConfig = oddQueryCfg.getCodingSchemeUseCaseCustom();

        // Parsing fills both collections passed in. The custom use-case step then reads the parsed
        // map, so this order must be kept.
        parseOddDocument(foundPapOdd, mapParsedUseCases, mapHealthCareProviders,
            codingSchemeUseCaseStaticFromConfig, codingSchemeUseCaseCustomFromConfig, t);

        handleCustomUseCasesFromOdd(mapParsedUseCases, foundUseCases, t);

      }
      // ----------------------------------------------------------
      // else if Patient...
      else if (isPatient) {
        t.info("UserRole is Patient");

        List<DocumentClientDto> foundDocuments =
            queryDocumentsFromPap(patient, cfg.getXdsConsumerName(), connectionContext, t);

        if (foundDocuments.isEmpty()) {
          t.warn("DocumentQuery returned no result --> return empty response");
          return rsp;
        }

        getXacmlsAndBppcsFromDocumentList(foundDocuments, foundXacmls, foundBppcs, t);

        // Exactly one XACML is required. None and several both end with an empty response.
        if (foundXacmls.size() == 0) {
          t.info("No XACML available --> return empty response");
          return rsp;
        } else if (foundXacmls.size() > 1) {
          t.info("More than one XACML available --> return empty response");
          return rsp;
        }

        t.startPart(getClass(), "Retrieve found XACML");

        DocumentClientDto xacmlToRetrieve = foundXacmls.get(0);
        byte[] bytesXacml =
            retrieveXacml(xacmlToRetrieve, cfg.getXdsConsumerName(), connectionContext, t);

        // Empty retrieved bytes are treated like a missing document.
        if ((bytesXacml == null) || (bytesXacml.length <= 0)) {
          t.warn("Retrieved bytes of XACML is NULL or EMPTY --> return empty response");
          return rsp;
        }
        t.addContent(STLLevel.DEBUG, new STLContentByteArray(bytesXacml, "Retrieved bytes of XACML"));

        /*
         * Now we have the XACML and have to parse it
         */
        parseXacml(bytesXacml, mapParsedUseCases, mapHealthCareProviders, t);

        // This emptiness check exists only on the patient path. On the provider path an empty map
        // simply produces no consents in the loop below.
        if (mapParsedUseCases.isEmpty()) {
          t.info("No UseCases found in XACML --> returning empty response");
          return rsp;
        }

        // Custom use cases go into foundUseCases before the HPD query results are added to the
        // same list.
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

      // A null or empty HPD result is tolerated; the use cases found so far are kept.
      if ((foundUseCasesFromQuery != null) && !foundUseCasesFromQuery.isEmpty()) {
        foundUseCases.addAll(foundUseCasesFromQuery);
      }

      // ----------------------------------------------------------
      // Map found UseCases (Map is for searching for an UseCase given by it's ID)
      HashMap<String, ConsentUseCase> mapFoundUseCases = mapUseCases(foundUseCases, t);

      // When this map is empty no consent could be built, so the method stops before querying
      // health care providers.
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
      try {
        t.info("UseRole: " + getUserRole());
        t.info("Determined ConsentManagementRole: " + consentManagementRole);

        String organisationId = getUserOrganisation();
        t.info("UserOrganisation: " + organisationId);

        for (ConsentParser.ConsentParserUseCase currentParsedUseCase : mapParsedUseCases.values()) {

          // A provider sees only use cases that list its own organisation. A patient sees every
          // parsed use case.
          if (isHealthCareProvider) {

            if (!currentParsedUseCase.getOrganisations().contains(organisationId)) {
              t.info("Current logged-in HealthCareProvider is not part of this UseCase '"
                  + currentParsedUseCase.getId() + "' -> do not return this UseCase");
              continue;
            }
          }

          ConsentUseCase foundConsentUseCase = mapFoundUseCases.get(currentParsedUseCase.getId());

          // If the direct id is not found, the loader maps the id to its other form and the lookup
          // is retried once.
          if (foundConsentUseCase == null) {
            String otherStyleId =
                hpdLoader.getConsentUseCaseIdForHealthcareServiceUseCaseId(currentParsedUseCase.getId(), t);
            if (otherStyleId != null) {
              foundConsentUseCase = mapFoundUseCases.get(otherStyleId);
            }
          }

          if (foundConsentUseCase != null) {
            PatientConsentClientDto patientConsentClientDto = new PatientConsentClientDto();

            // The document UIDs and event codes below are added to the object returned by the
            // loader, not to the entry held in the map.
            ConsentUseCase recreatedConsentUseCase =
                hpdLoader.recreateConsentUseCaseForClientTransfer(foundConsentUseCase, t);

            // Add found document UIDs to this found UseCase
            recreatedConsentUseCase.getDocumentUids().addAll(currentParsedUseCase.getDocumentUids());

            patientConsentClientDto.getEventCodes().addAll(currentParsedUseCase.getEventCodes());

            patientConsentClientDto.setConsentUseCase(recreatedConsentUseCase);

            // Providers unknown to the lookup are logged and skipped, so a consent may carry an
            // empty provider list.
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
            // A parsed use case without a matching entry is dropped from the result, not reported
            // as an error.
            t.warn("UseCase was not found in database: " + currentParsedUseCase.getId());
          }
        }

      } finally {
        t.stopActPart();
      }

    } catch (Exception e) {
      // The exception is rethrown unchanged, so callers receive the original type.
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
    // Returns the first PID whose patient id is non-empty and whose authUniversalID equals
    // domainId. A null or empty domainId never matches, and later PIDs of the same domain are
    // ignored.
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
    // With no session user the role stays null and is passed on as such to the role utility.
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
    return getUserRoleConsentManagement(true);
  }

  /**
   * @return the user's Locale or English if none is set.
   */
  private Locale getUserLocale() {
    Locale userLocale = getSession().getUsr().getLocale();
    if (userLocale == null) {
      // Any user without a locale gets English.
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
    // The mock flag takes precedence over useHpd. When both are false the file-system loader is
    // used as well, so only the HPD path needs the session user and role.
    HPDLoader hpdLoader = null;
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
    return createHpdLoader(config.isUseMock(), config.isUseHpd(), config.getHpdQuery(),
        errorIfNoRoleFound);
  }

  /**
   *
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader(ConsentManagementEBPCfg config) throws Exception {
    // Same as the two-argument overload with errorIfNoRoleFound set to true.
    return createHpdLoader(config.isUseMock(), config.isUseHpd(), config.getHpdQuery(),
        true);
  }

  /**
   *
   * @return new Intance of HPDLoader
   */
  protected HPDLoader createHpdLoader() throws Exception {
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

    // The PDQ plugin is fetched before the trace part starts. A failure here is therefore not
    // recorded inside the "PDQ to ILS" part.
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

      // Only exactly one match counts as an insuree. Two or more matches also return false,
      // although the log message mentions no result.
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

      // As with the insuree check, exactly one match is required. Zero or several matches both
      // mean the patient is not taken as a participant.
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

}
