/*
 * Builds author tabs for a tab panel: it keeps the organisation and user arrays given to its
 * constructor and passes them to each new AuthorMetadataTabWidget, so every tab it makes starts
 * from the same organisation and person choices.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidgetFactory;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class AuthorMetadataTabFactory implements SpiritTabWidgetFactory<AuthorMetadataClientDto, AuthorMetadataTabWidget<AuthorMetadataClientDto>>
{

	private SpiritOrganisationClientDto[] organisations = null;
	private SpiritUserClientDto[] users = null;
	
	public AuthorMetadataTabFactory(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users)
	{
		this.organisations = organisations;
		this.users = users;
	}
	
	/**
	 * Each call creates a separate widget; the widget constructor declares Exception, which passes
	 * straight to the caller.
	 */
	public AuthorMetadataTabWidget<AuthorMetadataClientDto> getTabWidget() throws Exception
	{
		return new AuthorMetadataTabWidget<AuthorMetadataClientDto>(organisations, users);
	}

}
