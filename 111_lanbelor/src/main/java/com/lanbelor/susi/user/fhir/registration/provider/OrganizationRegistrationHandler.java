package com.lanbelor.susi.user.fhir.registration.provider;

import org.hl7.fhir.r4.model.Organization;

/**
 * Handles Organization resources, with all behaviour inherited from EntityRegistrationHandler.
 */
public class OrganizationRegistrationHandler extends EntityRegistrationHandler<Organization>
{
}
