package com.lanbelor.susi.registration.handler;

import org.hl7.fhir.dstu3.model.Organization;

/**
 * The Handler for Organization Registration.
 *
 */
public class OrganizationRegistrationHandler extends EntityRegistrationHandler<Organization> {
}
