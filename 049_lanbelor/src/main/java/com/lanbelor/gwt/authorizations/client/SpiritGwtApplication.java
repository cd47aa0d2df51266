/*
 * Names each GWT application as a plain enum constant with no fields or methods, so callers can
 * pick out an application by constant.
 */
package com.lanbelor.gwt.authorizations.client;

/**
 * Enumeration to provide the application specific constant.
 */
public enum SpiritGwtApplication {

	SpiritAdminCentre,
	SpiritAdminCentreLicensing,
	SpiritHealthPortal,
	SpiritPatientPortal,
	SpiritTransaktionslogNoebis,
	SpiritClearingManager,
	SolvoVik,
	SpiritHpdAdministrator,
	SpiritApplicationCockpit,
	SpiritMassScanPortal,
	AnnouncementPortal,
	SpiritConsultationPortal;
	
}
