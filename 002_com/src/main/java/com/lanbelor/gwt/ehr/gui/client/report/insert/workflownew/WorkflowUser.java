/*
 * Pairs a user with an optional organisation and renders the pair in two forms. toString joins the
 * user's XCN text with the organisation OID and an ISO suffix. toAuthorMetadata fills an author
 * record with the person's XCN text and, when an organisation exists, a one-element institution
 * list holding its XON text.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class WorkflowUser {

	private SpiritOrganisationClientDto 	organization				= null;
	private SpiritUserClientDto 			user						= null;

	public WorkflowUser(SpiritOrganisationClientDto organization, SpiritUserClientDto user) {
		
		this.organization 	= organization;
		this.user 			= user;
	}

	public SpiritOrganisationClientDto getOrganization() {
		return organization;
	}

	public SpiritUserClientDto getUser() {
		return user;
	}

	@Override
	public String toString() {
		
		String xcnPerson = user.getXCNFormat();
		// With no organisation, only the XCN text is returned. Otherwise, XCN text X and OID 1.2.3
		// give X&1.2.3&ISO.
		if (organization == null)	return xcnPerson;
		
		String assigningAuthority = organization.getOid();
		return xcnPerson +"&"+ assigningAuthority +"&ISO";
	}

	public AuthorMetadataClientDto toAuthorMetadata() {

		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getXCNFormat());
		if (organization != null) {
			ArrayList<String> institutions = new ArrayList<String>();
			institutions.add(organization.getXONFormat());
			author.setInstitution(institutions);
		}
		
		return author;
	}

}
