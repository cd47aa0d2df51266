/*
 * Reads the organisations matching the request's filter from the user directory and returns them
 * mapped to client DTOs, index for index in the order the directory manager returned them.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.user.mapper.SpiritOrganisationClientDtoMapper;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_OrganisationManagement;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.ldap.user.OrganisationManager;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

/**
 * The organisations of the user directory (LDAP) that match the request's filter.
 */
public class EhrRS_OrganisationManagementImpl extends SpiritRemoteServiceServlet implements EhrRS_OrganisationManagement {

	private static final long serialVersionUID = 1L;

	@Override
	public SpiritOrganisationMultiResponse getOrganisationList(SpiritOrganisationRequest rq) throws EhrException {
		try {
			Organization[] organisations = new OrganisationManager().getOrganisationList(rq.getFilter());
			// Sized to the result, so an empty result gives a response with an empty array.
			SpiritOrganisationClientDto[] dtos = new SpiritOrganisationClientDto[organisations.length];
			SpiritOrganisationClientDtoMapper mapper = new SpiritOrganisationClientDtoMapper();
			for (int i = 0; i < organisations.length; i++)
				dtos[i] = mapper.toDto(organisations[i]);
			return new SpiritOrganisationMultiResponse(dtos);
		} catch (Exception e) {
			throw new EhrException(EhrExceptionCode.CONFIG, e);
		}
	}
}
