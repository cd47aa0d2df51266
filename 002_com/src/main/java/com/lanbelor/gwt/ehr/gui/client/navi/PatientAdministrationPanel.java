/*
 * Builds a one-column grid of navigation links (patient search, registration, update and consent)
 * plus a treatment menu. It rebuilds which rows appear each time setAuthorizationUser is called
 * with the user's rights. Each link click asks the shared PortalMainPanel to show its view, clears
 * the selection through NaviMainPanel, and then highlights itself. The update link highlights only
 * when its view actually opened. All widgets are created once in the constructor and re-added on
 * each rebuild, so removeSelection and the language calls work on them even while they are not in
 * the grid.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class PatientAdministrationPanel extends Grid implements LanguageChangeListener {

	private boolean hasEFAInsert = false;

	private Label labelPatientSearch = null;
	private Label labelPatientRegistration = null;
	private Label labelPatientUpdate = null;
	private Label labelPatientConsent = null;
	private PatientTreatmentMenu menuPatientContact = null;

	public PatientAdministrationPanel(final Configuration portalConfiguration, final NaviMainPanel naviMain) throws ConfigurationException
	{
		super(0,0);
		setWidth("150px");
		setCellPadding(0);
		setCellSpacing(0);

		// Read once at construction; when true, the consent link is never added, whatever the
		// user's rights.
		hasEFAInsert = portalConfiguration.getBooleanValue(new String[]{"Document Insert", "General"}, "EFAReportInsert");

		labelPatientSearch = new SpiritLinkLabel("Patientsearch");
		labelPatientSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showPatientSearchView();
				// The selection is cleared through naviMain before this label is marked, so the
				// clearing cannot undo the new highlight.
				naviMain.removeSelection();
				labelPatientSearch.addStyleName("hyperlinkSelected");
			}
		});

		labelPatientRegistration = new SpiritLinkLabel("Patientregistration");
		labelPatientRegistration.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showPatientRegistration(true);
				naviMain.removeSelection();
				labelPatientRegistration.addStyleName("hyperlinkSelected");
			}
		});

		labelPatientUpdate = new SpiritLinkLabel("Patientupdate");
		labelPatientUpdate.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// showPatientUpdate reports whether the view was shown. On false, both the
				// highlight and underline styles are dropped so the link does not look active.
				boolean success = PortalMainPanel.getInstance().showPatientUpdate();
				if (success) {
					naviMain.removeSelection();
					labelPatientUpdate.addStyleName("hyperlinkSelected");
				}
				else {
					labelPatientUpdate.removeStyleName("hyperlinkSelected");
					labelPatientUpdate.removeStyleName("hyperlinkUnderline");
				}
			}
		});

		labelPatientConsent = new SpiritLinkLabel("Patientconsent");
		labelPatientConsent.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				PortalMainPanel.getInstance().showPatientConsent();
				naviMain.removeSelection();
				labelPatientConsent.addStyleName("hyperlinkSelected");
			}
		});

		menuPatientContact = new PatientTreatmentMenu(naviMain);
	}

	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user, boolean isElgaAssertion) {

		// authorizations menu
		resize(0,0);

		// The grid was emptied just above, so calling this again rebuilds the rows instead of
		// duplicating them. Rows are appended in a fixed order: search, registration, update,
		// consent, then the treatment menu.
		if (authorization.get("PatientQuery")) {
			addNavigation(labelPatientSearch);
		}
		if (authorization.get("PatientInsert")) {
			addNavigation(labelPatientRegistration);
		}
		if (authorization.get("PatientUpdate")) {
			addNavigation(labelPatientUpdate);
		}
		// An exception from the consent rights lookup is only logged and skips the consent row;
		// the menu and the separator handling below still run. Example: with Profile.BPPC and
		// ConsentDisplay granted but EFAReportInsert true, no consent row is added.
		try {
			if ((authorization.get("Profile.BPPC")) && authorization.get("ConsentDisplay") && !hasEFAInsert) {
				addNavigation(labelPatientConsent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// add patient contact menu only if the user's SAML assertion was issued by ELGA
		if (isElgaAssertion)
			addNavigation(menuPatientContact);

		// addNavigation gives every row the separator style, and the last row's is removed so
		// nothing trails the final link. The guard avoids row index -1 on an empty grid.
		if (getRowCount() != 0) {
			getCellFormatter().removeStyleName(getRowCount()-1, 0, "seperator");
		}
		// The whole panel is hidden when the user's rights produced no rows.
		setVisible(getRowCount() != 0);
	}

	/**
	 * Appends a single row at the current end. Example: with two rows present, the widget goes to
	 * row 2 and the grid grows to 3x1, with a 20-pixel height, middle alignment and the separator
	 * style.
	 */
	private void addNavigation(Widget w) {
		int row = getRowCount();
		resize(row + 1,1);
		setWidget(row,0,w);
		getCellFormatter().setHeight(row, 0, "20");
		getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		getCellFormatter().setStyleName(row, 0, "seperator");
	}

	public void removeSelection()
	{
		// Clears all four labels, including any not currently in the grid; the treatment menu's
		// state is not touched here.
		labelPatientSearch.removeStyleName("hyperlinkSelected");
		labelPatientRegistration.removeStyleName("hyperlinkSelected");
		labelPatientUpdate.removeStyleName("hyperlinkSelected");
		labelPatientConsent.removeStyleName("hyperlinkSelected");
	}

	public void setPatientConsentSelected()
	{
		// Like the other setters, this only adds the highlight.
		labelPatientConsent.addStyleName("hyperlinkSelected");
	}

	public void setPatientSearchSelected()
	{
		labelPatientSearch.addStyleName("hyperlinkSelected");
	}

	public void setPatientRegistrationSelected()
	{
		labelPatientRegistration.addStyleName("hyperlinkSelected");
	}

	@Override
	public void onLanguageChange(String languageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(direction, languageProperties);
		if (menuPatientContact != null)
			menuPatientContact.onLanguageChange(languageCode, direction, languageProperties);
	}

	@Override
	public void onLanguageInitialRecieve(String languageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(direction, languageProperties);
		if (menuPatientContact != null)
			menuPatientContact.onLanguageInitialRecieve(languageCode, direction, languageProperties);
	}

	/**
	 * Only the four link texts are set here; the treatment menu updates its own texts through the
	 * forwarded language call.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		labelPatientSearch.setText(language.getString("navi.link.patient.search"));
		labelPatientRegistration.setText(language.getString("navi.link.patient.registration"));
		labelPatientUpdate.setText(language.getString("navi.link.patient.update"));
		labelPatientConsent.setText(language.getString("navi.info.patient.agreement"));
	}
}
