/*
 * Shows a login form on a fixed-size background panel and hands a successful organisation-and-role
 * login to the ConfigurationMainPanel singleton, which builds the logged-in view. It also starts
 * the server-side logout for that panel and passes language and reading-direction changes on to
 * the login widget.
 */
package com.lanbelor.gwt.ehr.gui.client.config;

import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.login.client.widget.SpiritLoginWidget;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class ConfigurationLoginComposite extends SpiritBorderPanel implements LanguageChangeListener
{
	private SpiritLoginWidget login = null;
	private AbsolutePanel layout_panel = null;
	
	
	public ConfigurationLoginComposite()
	{
		// The arguments are passed to SpiritBorderPanel unchanged.
		super("9",false);
		
		Grid background_grid = null;
		
		
		// Absolute layout: the login widget is pinned at x=787, y=140 inside a 1184 by 460 pixel
		// area. Moving or resizing it means changing these numbers together.
		this.layout_panel = new AbsolutePanel();
		layout_panel.setSize("1184px", "460px");
		
		background_grid = getBackgroundGrid();
		
		layout_panel.add(getLogin(),  787, 140);
		
		background_grid.setWidget(0, 0, layout_panel);
		
		setWidget(background_grid);
	}
	
	
	
    /**
     * Also stores the widget in the login field, which the language handlers need. It must run
     * before those handlers are called.
     */
    private Widget getLogin()
    {
		this.login = new SpiritLoginWidget ("SpiritEhr", true, null); // organisation and role too: the log-in plug-in needs the role
		
		this.login.addLoginListener(new SpiritLoginListener()
		{	
			public void onUserLogin(SpiritUserClientDto user){}
			public void onXUALogin(SpiritUserClientDto user) {}
			
			// Only the organisation-and-role step leads anywhere. Plain user, XUA and failed
			// logins are ignored, so the main panel changes only once a role is chosen.
			public void onOrganisationRoleLogin(SpiritUserClientDto user)
			{
				ConfigurationMainPanel.getInstance ().setUser (user);
				ConfigurationMainPanel.getInstance ().loginDone ();
			}
			
			public void onLoginFailed(){}
		});
		
		return this.login;
    }
	
	
    private Grid getBackgroundGrid()
    {
		Grid grid = new Grid(1, 1);
		grid.setStyleName("bg_login");
		grid.setCellPadding(0);
		grid.setCellSpacing(0);
		return grid;
    }
	
    
	/** Perform a logout **/
	public void performLogout()
	{
		// Both outcomes of the logout call are ignored by Logout. The caller clears its own state
		// without waiting for the reply.
		AuthenticationService.Util.getInstance().logout(new EhrPortalCallback<SpiritUserResponse>(new Logout()));
	}
	
	
	static class Logout implements AsyncCallback<SpiritUserResponse>
	{
			
		public void onFailure(Throwable caught) {}
		public void onSuccess(SpiritUserResponse result) {}
	}
	
	
	public void onLanguageChange (String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties)
	{
		if (this.login != null)
		{	
			// A null language code is passed on, so the login widget relies only on the direction
			// and properties. After that it is mirrored to match the direction.
			this.login.onLanguageChange(null, direction, mainLanguageProperties);
			this.login.mirror (direction);
		}
	}
	
	
	public void onLanguageInitialRecieve (String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties)
	{
		
		if (this.login != null) 
		{
			this.login.onLanguageChange(null, direction, mainLanguageProperties);
			this.login.mirror (direction);
		}
	}
}
