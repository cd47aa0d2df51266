/*
 * A 150-pixel-wide side panel that shows the logged-in user's photo, name, organisation and role,
 * plus a logout button that calls the main panel's logout. It keeps the last user and the last
 * language properties, so user data and translated labels can arrive in either order and the text
 * still ends up prefixed.
 */
package com.lanbelor.gwt.ehr.gui.client.config;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class ConfigurationUserPanel extends SpiritBorderPanel implements LanguageChangeListener
{
	private Label labelUserName = null;
	private Label labelUserOrganisation = null;
	private Label labelUserRole = null;

	private Image imageUser = null;

	private Button buttonLogOut = null;
	
	private SpiritUserClientDto loggedInUser = null;

	private LanguageProperties language = null; 

	public ConfigurationUserPanel()
	{
		super("1");
		
		setWidth("150px");

		// Six rows are created but only rows 0 to 4 are filled: photo, name, organisation, role
		// and logout button. Row 0 is 70 pixels high for the 60-pixel photo, and row 4 is 25
		// pixels high.
		Grid mainGrid = new Grid(6, 1);
		mainGrid.setWidth("130px");
		mainGrid.setCellPadding(0);
		mainGrid.setCellSpacing(0);

		this.labelUserName = new Label();
		this.labelUserName.setStyleName("label_normal_bold");

		this.labelUserOrganisation = new Label();
		this.labelUserOrganisation.setStyleName("label_normal");

		this.labelUserRole = new Label();
		this.labelUserRole.setStyleName("label_normal");

		this.imageUser = new Image();
		this.imageUser.setPixelSize(60, 60);

		
		// The literal text is shown only until the first language event replaces it with a
		// translated label.
		this.buttonLogOut = new Button("Logout");
		this.buttonLogOut.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				ConfigurationMainPanel.getInstance ().doLogout ();
			}
		});

		Grid seperator = new Grid(1, 1);
		seperator.setStyleName("line_seperator");
		seperator.setWidth("120");

		mainGrid.setWidget (0, 0, this.imageUser);
		mainGrid.setWidget (1, 0, this.labelUserName);
		mainGrid.setWidget (2, 0, this.labelUserOrganisation);
		mainGrid.setWidget (3, 0, this.labelUserRole);
		mainGrid.setWidget (4, 0, this.buttonLogOut);

		mainGrid.getCellFormatter().setHeight(0, 0, "70");
		mainGrid.getCellFormatter().setHeight(4, 0, "25");

		mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		mainGrid.getCellFormatter().setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_MIDDLE);

		setWidget(mainGrid);
	}
	
	/**
	 * Only the first element of the surname and given-name arrays is used. For example, surname
	 * {"X"} and given name {"Y"} give "X Y". An empty array would throw an index exception.
	 */
	public void setLoggedInUser (SpiritUserClientDto user)
	{
		this.loggedInUser = user;
		
		this.labelUserName.setText (user.getSurname()[0] + " " + user.getGivenName()[0]);

		// If no language has arrived yet, raw values are shown without prefixes. changeLanguage
		// adds the prefixes later, using the stored user.
		if (this.language != null)
		{
			this.labelUserOrganisation.setText (this.language.getString("navi.user.organisation") + ": " + user.getLoginOrganisation().getOrganisationName());
			this.labelUserRole.setText (this.language.getString("navi.user.role") + ": " + user.getLoginRole());
		}
		else
		{
			this.labelUserOrganisation.setText (user.getLoginOrganisation().getOrganisationName());
			this.labelUserRole.setText (user.getLoginRole());
		}

		// The current-time parameter makes every URL unique, so the browser fetches the photo
		// again instead of showing a cached picture of an earlier user.
		this.imageUser.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=usrPhoto&photoIndex=0&preventCaching=" + System.currentTimeMillis());
		this.imageUser.setStyleName("user-border");
	}

	public void onLanguageChange (String selected_language_code, Direction direction, LanguageProperties main_language_properties)
	{
		changeLanguage (main_language_properties);
	}


	public void onLanguageInitialRecieve (String selected_language_code, Direction direction, LanguageProperties main_language_properties)
	{
		changeLanguage (main_language_properties);
	}


	/**
	 * The properties are stored so that a later setLoggedInUser call also uses translated
	 * prefixes. The user's labels are refreshed only if a user has already been set.
	 */
	private void changeLanguage (LanguageProperties language)
	{
		this.language = language;
		
		this.buttonLogOut.setText(language.getString("navi.user.logout.btn"));
		
		if (this.loggedInUser != null)
		{
			this.labelUserOrganisation.setText (language.getString("navi.user.organisation") + ": " + loggedInUser.getLoginOrganisation().getOrganisationName());
			this.labelUserRole.setText (language.getString("navi.user.role") + ": " + loggedInUser.getLoginRole());
		}
	}
}
