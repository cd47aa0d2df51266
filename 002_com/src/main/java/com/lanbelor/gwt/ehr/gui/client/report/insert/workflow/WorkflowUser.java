/*
 * Pairs a user with an optional organization and renders the pair as author data. toString gives
 * the user's XCN text and, when an organization is present, appends "&", its OID and "&ISO".
 * toAuthorMetadata sets the XCN text as the person and, with an organization, adds a one-element
 * institution list holding its XON text. The user must be non-null for both methods.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class WorkflowUser
{
	private SpiritOrganisationClientDto organization = null;
	private SpiritUserClientDto user = null;

	public WorkflowUser(SpiritOrganisationClientDto organization, SpiritUserClientDto user)
	{
		this.organization = organization;
		this.user = user;
	}

	public SpiritOrganisationClientDto getOrganization()
	{
		return organization;
	}

	public SpiritUserClientDto getUser()
	{
		return user;
	}

	public String toString()
	{
		String xcnPerson = user.getXCNFormat();
		if (organization == null)
			return xcnPerson;
		String assigningAuthority = organization.getOid();

		// Example: XCN text P and OID 1.2.3 give P&1.2.3&ISO.
		return xcnPerson + "&" + assigningAuthority + "&ISO";
	}

	public AuthorMetadataClientDto toAuthorMetadata()
    {
        AuthorMetadataClientDto author = new AuthorMetadataClientDto();
        author.setPerson(user.getXCNFormat());
        if (organization != null)
        {
	        ArrayList<String> institutions = new ArrayList<String>();
            institutions.add(organization.getXONFormat());
	        author.setInstitution(institutions);
        }
        return author;
    }
}
