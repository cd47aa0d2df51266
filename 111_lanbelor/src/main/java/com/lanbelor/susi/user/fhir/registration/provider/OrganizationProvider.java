/*
 * Serves FHIR Organization resources by handing EntityProvider the Organization class and a new
 * OrganizationRegistrationManager built from the service configuration.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Organization;

public class OrganizationProvider extends EntityProvider<Organization, UserRegistrationServiceCfg>
{
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IBaseResource> getResourceType()
	{
		return Organization.class;
	}

	@Override
	protected EntityRegistrationManager<Organization> getManager(UserRegistrationServiceCfg configuration)
	{
		return new OrganizationRegistrationManager(configuration);
	}
}
