package com.lanbelor.translog.log.obj;

/**
 * @name				STLActor
 * @description			the actor (service or client role) that runs a transaction
 */
public enum STLActor
{
	HL7V2Service,
	SpiritAdminCentre,
	MXDE,
	A2R2QueryClient,
	DCMService,
	KOSCreator,
	HealthPortalRemoteAccess,
	XDS,
	/** the Health Service Bus (the susi host) */
	HSB,
	CDMClient,
	/** the patient portal's services (video identification, smart onboarding) */
	PatientPortalVideoIdentService
}
