/*
 * Forces class initialization of the client-configuration classes so that each one's static block
 * runs; as VaccinationSubmitModuleConfig shows, such a block can add its class definition to the
 * global COBClassModel. Calling the no-op static init() here runs this class's own static block,
 * which in turn calls each listed class's no-op init(). Under Java rules a static method call
 * initializes its declaring class, superclasses first. The JVM runs a static initializer at most
 * once per class loader, so repeated calls do nothing more, and a class already initialized
 * elsewhere does not run its block again. The calls run top to bottom, starting with the base
 * package and then grouped mostly by application and package.
 */
package com.lanbelor.gwt.module.susi;

import com.lanbelor.gwt.module.clientconfiguration.application.admincentre.SpiritAdminCentreConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.admincentre.SpiritAdminCentreLicensingConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.announcementportal.AnnouncementPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.applicationcockpit.SpiritApplicationCockpitConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.clearingmanager.SpiritClearingManagerConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.consultationportal.SpiritConsultationPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.healthportal.SpiritHealthPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.hpdadministrator.SpiritHpdAdministratorConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.patientportal.SpiritPatientPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.solvovik.SolvoVikConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.transaktionslognoebis.SpiritTransaktionslogNoebisConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationInitConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.admincentre.about.AboutModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.admincentre.log.LogModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.admincentre.overview.OverviewModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.admincentre.tools.ToolsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.announcement.DeathAnnouncementDataEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.announcement.DeathAnnouncementOverviewModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.auditviewer.AuditViewerModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.clearingmanager.ClearingManagerDuplicateSearchDetailsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.clearingmanager.ClearingManagerDuplicateSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.clearingmanager.ClearingManagerNZSearchDetailsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.clearingmanager.ClearingManagerNZSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.consultation.ConsultationReceiveModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.consultation.ConsultationRequestModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.cplocate.CareProviderLocateModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.cpsearch.CareProviderSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.dashboard.DashboardModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentdetail.DocumentDetailModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchEBMPModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchFavoritesModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchFilteredModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchMedictionListModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchVaccinationListModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchVaccinationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentFormFillerModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentTemplateSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.FormEditorModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.dsubmanagement.DsubManagementModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.eventdata.EventDataModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard.FitnessDashboardModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard.FitnessDetailsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.forwardqueue.ForwardQueueDetailModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.forwardqueue.ForwardQueueGranularModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.forwardqueue.ForwardQueueOverviewModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataAdministrativeItemsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataAllergiesModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataClinicalItemsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataEncountersModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataImmunisationsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataMedicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataObservationsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataProblemsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataReferralsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataSumarryModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.home.HomeModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HealthcareServiceEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdHealthcareServiceEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdImporterModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdOrganizationEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.HpdPractitionerEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.McsdHealthcareServiceEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.McsdOrganizationEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.McsdOrganizationFacilityEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.McsdPractitionerEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.OrganizationEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdedit.PractitionerEditModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdPractitionerSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.McsdOrganizationFacilitySearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.McsdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.McsdPractitionerSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.OrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.PractitionerSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.licensing.LicenseCreationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.licensing.LicensingManagementModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.onboarding.OnboardingModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdetails.PatientDetailModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientmerge.PatientMergeModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.PatientRegistrationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patienttrace.PatientTraceModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.smartonboarding.SmartOnboardingModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.startpage.StartPageModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.TransactionlogDetailModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.transactionlog.TransactionlogOverviewModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.transaktionslognoebis.TransaktionslogNoebisDetailsModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.transaktionslognoebis.TransaktionslogNoebisModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.treatmentrelationshipservice.TreatmentRelationshipServiceModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.userprofile.UserProfileModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit.VaccinationImportModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit.VaccinationSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.xdsviewer.XdsViewerModuleConfig;

/*
 * Helper class to get all compile time CodeSystem classes integrated into the GWTModuleApplication
 * CodeSystem.
 */
public final class COBClassModelGwtModuleClientConfiguration {
  /**
   * Statically load all classes so their COBClassDef will be added to the global COBClassModel.
   */
  static {
    // These three base-package classes come first. For a listed subclass such as
    // VaccinationSubmitModuleConfig, Java would initialize SpiritGwtApplicationModuleConfig first
    // anyway. If any static initializer in this block throws, the error surfaces as
    // ExceptionInInitializerError, the remaining calls are skipped, and later references to this
    // class fail with NoClassDefFoundError.
    SpiritGwtApplicationConfig.init();
    SpiritGwtApplicationInitConfig.init();
    SpiritGwtApplicationModuleConfig.init();
    // The admin centre group is the application config and its licensing config, followed by the
    // about, log, overview and tools configs from the admincentre packages.
    SpiritAdminCentreConfig.init();
    SpiritAdminCentreLicensingConfig.init();
    AboutModuleConfig.init();
    LogModuleConfig.init();
    OverviewModuleConfig.init();
    ToolsModuleConfig.init();
    // The two licensing configs come next, then the three forward queue configs. These are
    // independent initializations, so their relative order only sets the order of any
    // registrations they make.
    LicensingManagementModuleConfig.init();
    LicenseCreationModuleConfig.init();
    ForwardQueueOverviewModuleConfig.init();
    ForwardQueueGranularModuleConfig.init();
    ForwardQueueDetailModuleConfig.init();
    // These are single-module configs from separate packages, none with a sibling in this list.
    DashboardModuleConfig.init();
    AuditViewerModuleConfig.init();
    HomeModuleConfig.init();
    TreatmentRelationshipServiceModuleConfig.init();
    // The transaction-log group starts with the transaktionslognoebis application and module
    // configs. The detail and overview configs from the transactionlog package are interleaved
    // with the noebis details config.
    SpiritTransaktionslogNoebisConfig.init();
    TransaktionslogNoebisModuleConfig.init();
    TransactionlogDetailModuleConfig.init();
    TransaktionslogNoebisDetailsModuleConfig.init();
    TransactionlogOverviewModuleConfig.init();
    // The clearing manager application config comes first, then its duplicate search and NZ search
    // configs, each as a detail and search pair.
    SpiritClearingManagerConfig.init();
    ClearingManagerDuplicateSearchDetailsModuleConfig.init();
    ClearingManagerDuplicateSearchModuleConfig.init();
    ClearingManagerNZSearchDetailsModuleConfig.init();
    ClearingManagerNZSearchModuleConfig.init();
    // Two portal application configs are followed by the patient search, detail and registration
    // configs.
    SpiritPatientPortalConfig.init();
    SpiritHealthPortalConfig.init();
    PatientSearchModuleConfig.init();
    PatientDetailModuleConfig.init();
    PatientRegistrationModuleConfig.init();
    // Seven documentsearch variants come here, then the four documentsubmit configs and the
    // document detail config.
    DocumentSearchModuleConfig.init();
    DocumentSearchFilteredModuleConfig.init();
    DocumentSearchMedictionListModuleConfig.init();
    DocumentSearchVaccinationModuleConfig.init();
    DocumentSearchVaccinationListModuleConfig.init();
    DocumentSearchFavoritesModuleConfig.init();
    DocumentSearchEBMPModuleConfig.init();
    DocumentSubmitModuleConfig.init();
    DocumentTemplateSubmitModuleConfig.init();
    DocumentFormFillerModuleConfig.init();
    FormEditorModuleConfig.init();
    DocumentDetailModuleConfig.init();
    // This initializes the vaccination submit config whose static block registers it under the
    // MODULE_VACCINATION_SUBMIT name and initializes VaccinationRoleMappings. The import config
    // from the same package follows.
    VaccinationSubmitModuleConfig.init();
    VaccinationImportModuleConfig.init();
    // PatientMergeModuleConfig stands alone, and GPDataModuleConfig precedes the ten section
    // configs from the gpdata package.
    PatientMergeModuleConfig.init();
    GPDataModuleConfig.init();
    GPDataAdministrativeItemsModuleConfig.init();
    GPDataAllergiesModuleConfig.init();
    GPDataClinicalItemsModuleConfig.init();
    GPDataEncountersModuleConfig.init();
    GPDataImmunisationsModuleConfig.init();
    GPDataMedicationModuleConfig.init();
    GPDataObservationsModuleConfig.init();
    GPDataProblemsModuleConfig.init();
    GPDataReferralsModuleConfig.init();
    GPDataSumarryModuleConfig.init();
    // The event data and two fitness configs come here, then the SolvoVik application config and
    // further standalone configs up to the user profile.
    EventDataModuleConfig.init();
    FitnessDashboardModuleConfig.init();
    FitnessDetailsModuleConfig.init();
    SolvoVikConfig.init();
    ConsentManagementModuleConfig.init();
    OnboardingModuleConfig.init();
    A2R2ModuleConfig.init();
    StartPageModuleConfig.init();
    UserProfileModuleConfig.init();
    // The HPD administrator application config is followed by the organization, facility and
    // practitioner search configs in their generic, Hpd and Mcsd variants.
    SpiritHpdAdministratorConfig.init();
    OrganizationSearchModuleConfig.init();
    HpdOrganizationSearchModuleConfig.init();
    McsdOrganizationSearchModuleConfig.init();
    McsdOrganizationFacilitySearchModuleConfig.init();
    PractitionerSearchModuleConfig.init();
    HpdPractitionerSearchModuleConfig.init();
    McsdPractitionerSearchModuleConfig.init();
    // The edit configs follow the same generic, Hpd and Mcsd pattern for organizations,
    // facilities, healthcare services and practitioners, ending with the HPD importer.
    OrganizationEditModuleConfig.init();
    HpdOrganizationEditModuleConfig.init();
    McsdOrganizationEditModuleConfig.init();
    McsdOrganizationFacilityEditModuleConfig.init();
    HealthcareServiceEditModuleConfig.init();
    HpdHealthcareServiceEditModuleConfig.init();
    McsdHealthcareServiceEditModuleConfig.init();
    PractitionerEditModuleConfig.init();
    HpdPractitionerEditModuleConfig.init();
    McsdPractitionerEditModuleConfig.init();
    HpdImporterModuleConfig.init();
    // The application cockpit config comes here with the care provider, smart onboarding, XDS
    // viewer, DSUB and patient trace configs.
    SpiritApplicationCockpitConfig.init();
    CareProviderSearchModuleConfig.init();
    CareProviderLocateModuleConfig.init();
    SmartOnboardingModuleConfig.init();
    XdsViewerModuleConfig.init();
    DsubManagementModuleConfig.init();
    PatientTraceModuleConfig.init();
    // The announcement portal comes with its two death announcement configs, then the consultation
    // portal with its request and receive configs.
    AnnouncementPortalConfig.init();
    DeathAnnouncementDataEditModuleConfig.init();
    DeathAnnouncementOverviewModuleConfig.init();
    // A new client-configuration class needs an import and an init() call in this block. Otherwise
    // its static registration only happens when some other code first touches that class.
    SpiritConsultationPortalConfig.init();
    ConsultationRequestModuleConfig.init();
    ConsultationReceiveModuleConfig.init();
  }

  /**
   * A method to invoke the static init method.
   */
  public static void init() {
    // Do nothing since we only need a reference to the class to initialize the static part
  }

  /**
   * The body is empty. Creating an instance through the implicit public constructor would also run
   * the static block, but init() does that without needing an instance.
   */
  public void initNonStatic() {

  }
}
