/*
 * Builds a tab panel titled XUA with one tab, IdentityProvider, that wraps a ServerConfiguration
 * widget. Both language callbacks are passed straight on to that widget so it follows the
 * application's language.
 */
package com.lanbelor.gwt.configuration.client.tool.tab;

import com.google.gwt.i18n.client.HasDirection;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.TabPanel;
import com.lanbelor.gwt.configuration.client.tool.ServerConfiguration;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

public class XuaTabPanel extends TabPanel implements LanguageChangeListener {
	
	
	private ServerConfiguration identityProvider = null;
	
	public XuaTabPanel (String[] user, String control) {
		
		// Tabs resize between a minimum of 115 and a preferred 135 pixels wide.
		setResizeTabs(true);
		setMinTabWidth(115);
		setTabWidth(135);
		setTitle("XUA");
		setHeight(800);
		
		// user must hold at least two elements, since indexes 0 and 1 are passed on unchanged.
		// control is passed as the last argument.
		identityProvider = new ServerConfiguration(
				"IdentityProvider3", user[0], user[1] , "com.lanbelor.configuration.provider.ObjectProvider", 
				"IdentityProvider3", control);
		

		
		Panel ws = new Panel();
		ws.setTitle("IdentityProvider");
		ws.add(identityProvider);
		add(ws);
		
		
	}
	
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction,
			LanguageProperties main_language_properties) {

		identityProvider.onLanguageInitialRecieve(selected_language_code, direction, main_language_properties);
		
	}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction,
			LanguageProperties main_language_properties) {

		identityProvider.onLanguageChange(selected_language_code, direction, main_language_properties);
		
	}

	
}
