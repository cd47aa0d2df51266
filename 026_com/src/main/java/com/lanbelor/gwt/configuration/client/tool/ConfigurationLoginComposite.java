/*
 * Builds a login screen: a fixed 1184×600 pixel absolute panel holding a SpiritLoginWidget, set
 * into a one-cell grid styled as the login background, which becomes this panel's content. Each
 * login event from the widget is forwarded to every listener registered here, in the order they
 * were added. Language updates go to the widget, which is then mirrored to the new text direction.
 * performLogout sends a logout request through AuthenticationService.
 */
package com.lanbelor.gwt.configuration.client.tool;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.login.client.widget.SpiritLoginWidget;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationLoginComposite extends SpiritBorderPanel implements LanguageChangeListener {

	/**
	 * Assigned by getLogin during construction; the language handlers check it for null before
	 * use.
	 */
	private SpiritLoginWidget login = null;
	private AbsolutePanel layout_panel = null;	
	
	/**
	 * Duplicates are allowed, so a listener added twice is notified twice, and removeLoginListener
	 * drops only its first occurrence.
	 */
	private List<SpiritLoginListener> login_listener = new ArrayList<SpiritLoginListener>();
	
	
	public ConfigurationLoginComposite() {
		super("9",false);

		Grid background_grid = null;
		layout_panel = new AbsolutePanel();
		layout_panel.setSize("1184px", "600px");
		
		background_grid = getBackgroundGrid();
		
		// getLogin creates a new widget and overwrites the login field, so it must run only once,
		// or the field would stop pointing at the widget shown here.
		layout_panel.add(getLogin(), 787, 140);
		
		background_grid.setWidget(0, 0, layout_panel);		
		
		this.setWidget(background_grid);
	}	

	
	public void addLoginListener(SpiritLoginListener listener) {
		login_listener.add(listener);
	}
	
	
	public void removeLoginListener(SpiritLoginListener listener) {
		login_listener.remove(listener);
	}
	
	
	private Widget getLogin() {
		login = new SpiritLoginWidget("TransactionBroker", false, null);
		login.addLoginListener(new SpiritLoginListener() {
			
			@Override
			public void onXUALogin(SpiritUserClientDto user) {
				// The list is read when the event fires, so listeners added after construction are
				// still notified.
				for(int i = 0; i < login_listener.size(); i++) {
					login_listener.get(i).onXUALogin(user);
				}				
			}
			
			@Override
			public void onUserLogin(SpiritUserClientDto user) {
				for(int i = 0; i < login_listener.size(); i++) {
					login_listener.get(i).onUserLogin(user);
				}
			}
			
			@Override
			public void onOrganisationRoleLogin(SpiritUserClientDto user) {
				for(int i = 0; i < login_listener.size(); i++) {
					login_listener.get(i).onOrganisationRoleLogin(user);
				}				
			}
			
			@Override
			public void onLoginFailed() {
				for(int i = 0; i < login_listener.size(); i++) {
					login_listener.get(i).onLoginFailed();
				}				
			}
		});
		
		return login;
	}
	
	
	private Grid getBackgroundGrid() {
		Grid grid = new Grid(1,1);
		grid.setStyleName("bg_login");
		// Zero padding and spacing let the layout panel fill the background cell without a gap.
		grid.setCellPadding(0);
		grid.setCellSpacing(0);
		return grid;
	}


	public void performLogout() {
		AuthenticationService.Util.getInstance().logout(new LoggingCallback(new Logout()));
	}
	
	
	static class Logout implements AsyncCallback<SpiritUserResponse> {

		public Logout() {	
		}
		
		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(SpiritUserResponse result) {			
		}		
	}
	
	
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		if(login != null) {
			login.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
			// The widget first takes the new language, then mirrors its layout, for example to
			// right-to-left.
			login.mirror(direction);
		}		
	}


	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// The first language received is handled exactly like a later change.
		if(login != null) {
			login.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
			login.mirror(direction);
		}
	}
}
