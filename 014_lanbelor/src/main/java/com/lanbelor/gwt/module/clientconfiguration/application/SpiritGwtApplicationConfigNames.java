/*
 * Constants that name client-side application configurations; a configuration class registers its
 * class definition with COBClassModel under the name() string of one of these constants.
 */
package com.lanbelor.gwt.module.clientconfiguration.application;

public enum SpiritGwtApplicationConfigNames
{
    SpiritAdminCentreUiCfg, SpiritAdminCentreLicensingUiCfg, SpiritHealthPortalUiCfg, SpiritPatientPortalUiCfg,
    SpiritTransaktionslogNoebisUiCfg, SpiritClearingManagerUiCfg, SolvoVikUiCfg, SpiritHpdAdministratorUiCfg,
    SpiritApplicationCockpitUiCfg, SpiritMassScanPortalUiCfg, AnnouncementPortalUiCfg, SpiritConsultationPortalUiCfg,
    SpiritCovid19OrganizerPortalUiCfg, SpiritCovidStayFreePortalUiCfg
}
