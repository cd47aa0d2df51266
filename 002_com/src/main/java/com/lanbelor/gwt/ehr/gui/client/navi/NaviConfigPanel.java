/*
 * Builds the lower navigation block of the portal: links for the user's third-party applications,
 * followed by the Contact, Version and Settings links, one link per row in a single-column grid.
 * The constructor reads the third-party entries from the configuration once and creates the fixed
 * labels. The grid is filled and shown only when setAuthorizationUser runs, which clears and
 * rebuilds it for the given user and rights. Click handlers ask the shared NaviMainPanel to clear
 * every panel's highlight before marking their own label. Language events relabel the fixed links,
 * re-mirror the grid and are passed on to the third-party links found in the grid.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.OrganisationalRolesClientDto;
import com.melvitro.cldtouser.PolicyModuleRolesClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * Navigation panel with the configuration links and the configured thirdparty applications.
 */
public class NaviConfigPanel extends SpiritBorderPanel implements LanguageChangeListener, CustomLayoutMirror {

	/**
	 * Entries under Client / Thirdparty Applications that carry an Application Name key, read once
	 * in the constructor and reused by every setAuthorizationUser call.
	 */
	private ConfigEntry[] thirdpartyApplications = null;
	/**
	 * Records the direction the grid was last laid out in, so mirror can skip a reflow when the
	 * direction has not changed.
	 */
	private SpiritLayoutMirror mirror = null;

	/**
	 * Single-column grid with one link per row; it becomes this panel's widget only in
	 * setAuthorizationUser.
	 */
	private Grid gridConfigNavi = null;
	
	/**
	 * The fixed links are kept as fields so removeSelection and changeLanguage can reach them
	 * whether or not they are currently in the grid.
	 */
	private Label labelContact = null;
	private Label labelVersion = null;
	private Label labelSettings = null;
	
	public NaviConfigPanel(Configuration portalConfiguration, final NaviMainPanel naviMainPanelReference) throws ConfigurationException {
		super("2", false);

		// Retrieve all configured thirdparty applications
		thirdpartyApplications = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[] { "Client", "Thirdparty Applications" }, "Application Name");

		// Layout starts as left-to-right; a later RTL event mirrors the grid once.
		mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);

		gridConfigNavi = new Grid();
		gridConfigNavi.setWidth(NaviMainPanel.NAVIGATION_CELL_WIDTH);
		gridConfigNavi.setCellPadding(0);
		gridConfigNavi.setCellSpacing(0);

		labelContact = new SpiritLinkLabel("Contact - Help");
		labelContact.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showContact();
				// Clearing must come before addStyleName, because the main panel's removeSelection
				// also calls this panel's removeSelection and would strip the new highlight if it
				// ran afterwards.
				naviMainPanelReference.removeSelection();
				labelContact.addStyleName("hyperlinkSelected");
			}
		});

		labelVersion = new SpiritLinkLabel("Version Info");
		labelVersion.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Version Info opens its view without touching any highlight, so the previously
				// selected link stays marked.
				PortalMainPanel.getInstance().showVersionInfo();
			}
		});

		labelSettings = new SpiritLinkLabel("Settings");
		labelSettings.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showSettings();
				naviMainPanelReference.removeSelection();
				labelSettings.addStyleName("hyperlinkSelected");
			}
		});
	}

	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user) {
		// Shrinking to zero rows makes repeated calls rebuild the list instead of appending to
		// links from an earlier user.
		gridConfigNavi.resize(0, 0);
		
		// Add the active thirdparty applications if the user has an identity assertion
		try {
			// Third-party links are offered only when the user has a non-null, non-empty identity
			// assertion; otherwise the whole loop is skipped.
			if (user.getBase64IdentityAssertion() != null && user.getBase64IdentityAssertion().length() != 0) {
				for (ConfigEntry thirdpartyApplication : thirdpartyApplications) {
					// Entries whose Application active flag is false are skipped.
					if (thirdpartyApplication.getBooleanValue("Application active")) {
						String applicationName = thirdpartyApplication.getStringValue("Application Name");
						String applicationURL = thirdpartyApplication.getStringValue("Application URL");
						// Construct the default server url if not already given
						if (applicationURL != null && applicationURL.length() != 0 && !applicationURL.startsWith("http")) {
							applicationURL = GWT.getHostPageBaseURL() + applicationURL;
						}
						addThirdpartyApplication(user, applicationName, applicationURL);
					}
				}
			}
		} catch (ConfigurationException e) {
			// A configuration failure is only printed. Links added before it stay in the grid, and
			// the fixed links below are still appended.
			e.printStackTrace();
		}

		// Fixed links always come after the third-party ones; Settings also needs the
		// ConfigurationAccess right.
		addNavigation(labelContact);
		addNavigation(labelVersion);
		if (authorization.get("ConfigurationAccess")) {
			addNavigation(labelSettings);
		}
		
		// addNavigation gives every row the separator style, so the last row's style is removed
		// here to leave no separator below the final link.
		if (gridConfigNavi.getRowCount() != 0) {
			gridConfigNavi.getCellFormatter().removeStyleName(gridConfigNavi.getRowCount() - 1, 0, "seperator");
		}
		
		this.setWidget(gridConfigNavi);
	}

	/**
	 * Adds the thirdparty application if one of the user's module roles matches its name.
	 */
	private void addThirdpartyApplication(SpiritUserClientDto user, String applicationName, String applicationURL) {
		// Searches each organisational role's module roles and adds the link at the first module
		// whose name equals the application name. It returns at once, so a module listed under
		// several roles still yields only one link; null role lists are skipped, and no match adds
		// nothing.
		List<OrganisationalRolesClientDto> roles = user.getOrganisationalRoles();
		if (roles != null) {
			for (OrganisationalRolesClientDto role : roles) {
				List<PolicyModuleRolesClientDto> moduleRoles = role.getModuleRoles();
				if (moduleRoles != null) {
					for (PolicyModuleRolesClientDto moduleRole : moduleRoles) {
						if (moduleRole.getModule().equals(applicationName)) {
							ThirdpartyApplication thirdpartyApplication = new ThirdpartyApplication(applicationName, applicationURL, user);
							addNavigation(thirdpartyApplication);
							return;
						}
					}
				}
			}
		}
	}

	private void addNavigation(Widget w) {
		// Grows the grid by one row and fills it: the row is 20 high, vertically centred and
		// carries the separator style.
		int row = gridConfigNavi.getRowCount();
		gridConfigNavi.resize(row + 1, 1);
		gridConfigNavi.setWidget(row, 0, w);
		gridConfigNavi.getCellFormatter().setHeight(row, 0, "20");
		gridConfigNavi.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		gridConfigNavi.getCellFormatter().setStyleName(row, 0, "seperator");
	}

	public void removeSelection() {
		// Clears the highlight from all three fixed links, whether or not Settings is shown.
		labelContact.removeStyleName("hyperlinkSelected");
		labelVersion.removeStyleName("hyperlinkSelected");
		labelSettings.removeStyleName("hyperlinkSelected");
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
		this.mirror(direction);
		
		// Call onLanguageChange for properties of dynamic navigation buttons
		int rows = gridConfigNavi.getRowCount();
		// Third-party links are created per user and held only by the grid, so they are found by
		// scanning its rows; the fixed labels were already handled by changeLanguage.
		for (int i = 0; i < rows; i++) {
			Widget w = gridConfigNavi.getWidget(i, 0);
			if (w instanceof ThirdpartyApplication) {
				((ThirdpartyApplication) w).onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
			}
		}
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
		this.mirror(direction);
		
		// Call onLanguageInitialRecieve for properties of dynamic navigation buttons
		int rows = gridConfigNavi.getRowCount();
		// Same row scan as onLanguageChange, forwarding the initial language to each third-party
		// link.
		for (int i = 0; i < rows; i++) {
			Widget w = gridConfigNavi.getWidget(i, 0);
			if (w instanceof ThirdpartyApplication) {
				((ThirdpartyApplication) w).onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
			}
		}
	}
	
	private void changeLanguage(LanguageProperties language) {
		labelContact.setText(language.getString("navi.config.contact"));
		labelVersion.setText(language.getString("navi.config.version"));
		labelSettings.setText(language.getString("navi.config.settings"));
	}

	/**
	 * The direction in wich this widget should be mirrored
	 * 
	 * @param direction
	 */
	@Override
	public void mirror(HasDirection.Direction direction) {
		// The grid is reflowed only when the direction differs from the recorded one: the first
		// RTL request mirrors it, and a second RTL request does nothing.
		if (!mirror.getDirection().equals(direction)) {
			mirror.setDirection(direction);
			mirror.mirror(gridConfigNavi);
		}
	}
}
