/*
 * Tab panel that holds one AuthorMetadataTabWidget per author, with tabs made by an
 * AuthorMetadataTabFactory built from the given organisation and user arrays. One listener, set
 * through setTabListener, is attached to each tab, either when setAuthors rebuilds the tabs or
 * when the panel's onAdd callback reports a new tab. Value changes from the tabs come back through
 * onValueChange and are passed on to that listener. setMode and setUser push the view or edit
 * state and a user's data down to the tab widgets.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabListener;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabPanel;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidget;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * TabPanel Widget that handles multiple author metadata tabs.
 *
 */
public class AuthorMetadataTabPanel extends SpiritTabPanel<AuthorMetadataClientDto, AuthorMetadataTabWidget<AuthorMetadataClientDto>>
{
	
	/**
	 * Shared by all tabs, but each tab keeps the reference it had when it was added, so set it
	 * before adding authors or creating tabs.
	 */
	private SpiritTabListener<AuthorMetadataClientDto> tabListener = null;
	
	public AuthorMetadataTabPanel(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users)
	{
		super(new AuthorMetadataTabFactory(organisations, users), null, true, 5);
	}
	
	public AuthorMetadataTabPanel(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users, List<AuthorMetadataClientDto> authors)
	{
		super(new AuthorMetadataTabFactory(organisations, users), authors, true, 5);
	}

	public void setTabListener(SpiritTabListener<AuthorMetadataClientDto> tabListener)
	{
		this.tabListener = tabListener;
	}
	
	/**
	 * A null list leaves the current tabs untouched, while an empty list removes every tab and
	 * adds none.
	 */
	public void setAuthors(List<AuthorMetadataClientDto> authors)
	{
		if (authors == null)
			return;
		
		removeTabs();
		
		for (AuthorMetadataClientDto author : authors)
		{
			// The cast gives access to addTabListener, which hands this panel's listener to the
			// new tab.
			AuthorMetadataTabWidget widget = (AuthorMetadataTabWidget) addTab(author);
			widget.addTabListener(tabListener);
		}
	}
	
	public void setMode(int mode)
	{
		List<AuthorMetadataTabWidget<AuthorMetadataClientDto>> widgets = this.getTabWidgetList();
	
		for (AuthorMetadataTabWidget<AuthorMetadataClientDto> widget : widgets)
			widget.setMode(mode);
	}

	/**
	 * Changes the data on the first author tab.
	 * @param user
	 */
	public void setUser(SpiritUserClientDto user)
	{
		List<AuthorMetadataTabWidget<AuthorMetadataClientDto>> widgets = this.getTabWidgetList();
		
		if (widgets == null || widgets.size() == 0)
			return;
		
		// Only the first tab receives the user, and the other authors keep their data; with no
		// tabs nothing happens.
		widgets.get(0).setUser(user);		
	}
	
	public void onAdd(SpiritTabWidget<AuthorMetadataTabWidget<AuthorMetadataClientDto>> tabWidget)
	{
		if (tabWidget != null)
			((AuthorMetadataTabWidget) tabWidget).addTabListener(tabListener);
	}

	public void onValueChange(SpiritTabWidget<AuthorMetadataTabWidget<AuthorMetadataClientDto>> tabWidget)
	{
		// A null tab is forwarded as null, so the listener must handle a change with no source
		// tab.
		if (tabWidget == null)
			tabListener.onValueChange(null);
		else 
			tabListener.onValueChange((AuthorMetadataTabWidget) tabWidget);
	}

}
