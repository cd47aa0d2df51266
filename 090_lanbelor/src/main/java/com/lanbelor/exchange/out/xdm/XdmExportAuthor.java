package com.lanbelor.exchange.out.xdm;

/**
 * The creator of an XDM export as the index page (INDEX.HTM) names it: author, organization,
 * its address and state.
 */
public class XdmExportAuthor {
	private String author = null;
	private String organization = null;
	private String organization_address = null;
	private String organization_state = null;
	
	public XdmExportAuthor (final String author,
							final String organization,
							final String organization_address,
							final String organization_state) {
		this.author = author;
		this.organization = organization;
		this.organization_address = organization_address;
		this.organization_state = organization_state;
	}
	
	public String getAuthor () {
		return author;
	}
	
	public String getOrganization () {
		return organization;
	}
	
	public String getOrganizationAddress () {
		return organization_address;
	}
	
	public String getOrganizationState () {
		return organization_state;
	}
}
