/*
 * Gives the inherited registration handler an Organization manager once the class is loaded, built
 * from the inherited configuration field.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.codesystem.exception.CodeSystemException;

import org.hl7.fhir.r4.model.Organization;

/**
 * Handles Organization resources through an OrganizationRegistrationManager.
 */
public class OrganizationRegistrationHandler extends EntityRegistrationHandler<Organization>
{
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		// Set after the superclass load step has run, replacing whatever manager the field held.
		manager = new OrganizationRegistrationManager(configuration);
	}
}
