/*
 * Shows the logged-in user's photo, name, organisation and role above a logout button and a
 * separator line, in a single-column grid of six rows. setAuthorizationUser fills the labels from
 * the user object and loads the photo from the loader servlet. Language callbacks relabel the
 * button, and once a user is set they also prefix organisation and role with translated captions,
 * looking up the values themselves as keys. The two kinds of call can come in either order,
 * because each stores its input for the other to use.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class UserInfoPanel extends Grid  implements LanguageChangeListener {
	
	private Label labelUserName = null;
	private Label labelUserOrganisation = null;
	private Label labelUserRole = null;
	private Image imageUser = null;
	private Button buttonLogOut = null;
	
	private SpiritUserClientDto loggedInUser = null;	// Logged in User
	
	private LanguageProperties language = null;
	
	/**
	 * Lets the photo error handler swap in the fallback image at most once, so a failing fallback
	 * URL cannot start an endless reload; it is never reset, so any later photo error leaves the
	 * image as it is.
	 */
	private boolean handle_error_one_time = true;
	
	/**
	 *	Constructor UserInfoPanel
	 */
	
	public UserInfoPanel(){
		super(6, 1);
		
		this.setWidth("150px");
		this.setCellPadding(0);
		this.setCellSpacing(0);
		
		// Label User Name
		this.labelUserName = new Label();
		this.labelUserName.setStyleName("label_normal_bold");
		
		// Label User Organisation
		this.labelUserOrganisation = new Label();
		this.labelUserOrganisation.setStyleName("label_normal");
		
		this.labelUserRole = new Label();
		this.labelUserRole.setStyleName("label_normal");
		
		// Image User
		this.imageUser = new Image();
		this.imageUser.setPixelSize(60, 60);
		this.imageUser.addErrorHandler(new ErrorHandler() {
			public void onError(ErrorEvent event) {
				if(handle_error_one_time) {
					imageUser.setUrl(GWT.getModuleBaseURL() + "Spirit/images/user/user_unknown.jpg");
					handle_error_one_time = false;
				}
			}
		});
		
		this.buttonLogOut = new Button("Logout");
		this.buttonLogOut.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				((PortalMainPanel)(PortalMainPanel.getInstance())).doLogout();
			}});
		
		// Seperator
		final Grid seperator = new Grid(1, 1);
		seperator.setStyleName("line_seperator");
		seperator.setWidth("120");
		
		// Add the widgets into the grid
		this.setWidget(0, 0, this.imageUser);
		this.setWidget(1, 0, this.labelUserName);
		this.setWidget(2, 0, this.labelUserOrganisation);
		this.setWidget(3, 0, this.labelUserRole);
		this.setWidget(4, 0, this.buttonLogOut);
		this.setWidget(5, 0, seperator);
		
		// Set cell format to the top image and bottom widgets
		final CellFormatter cellFormatter = this.getCellFormatter();
		// Row 0 holds the 60-pixel photo in a 70-pixel, top-aligned cell, and bottom alignment in
		// row 3 keeps the role label next to the logout button below it.
		cellFormatter.setHeight(0, 0, "70");
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		cellFormatter.setHeight(4, 0, "25");
		cellFormatter.setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		cellFormatter.setVerticalAlignment(4, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setHeight(5, 0, "25");
	}
	
	
	/**
	 * Expects surname and given name arrays with at least one entry each and a non-null login
	 * organisation. The name is shown surname first, so surname A and given name B give "A B".
	 */
	public void setAuthorizationUser(Authorization authorization, SpiritUserClientDto user){
		
		// Set Global User data
		this.loggedInUser = user;
		
		// Label User Name
		String username = this.loggedInUser.getSurname()[0] + " " + this.loggedInUser.getGivenName()[0];
		// A title is prefixed only when exactly one is present; with surname A, given name B and
		// title T the label reads "T A B", while two titles add nothing.
		if (this.loggedInUser.getTitle() != null && this.loggedInUser.getTitle().length == 1) {
			username = this.loggedInUser.getTitle()[0] + " " + username;
		}
		this.labelUserName.setText(username);
		
		// Label User Organisation and Role
		if (language != null){
			labelUserOrganisation.setText(language.getString("navi.user.organisation") + ": " + language.getString(this.loggedInUser.getLoginOrganisation().getOrganisationName()));					
			labelUserRole.setText(language.getString("navi.user.role") + ": " + language.getString(this.loggedInUser.getLoginRole()));					
		}
		else {
			this.labelUserOrganisation.setText(this.loggedInUser.getLoginOrganisation().getOrganisationName());
			this.labelUserRole.setText(this.loggedInUser.getLoginRole());
		}

		// Image User
		this.imageUser.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=usrPhoto&photoIndex=" + 0 + "&preventCaching=" + System.currentTimeMillis());
		this.imageUser.setStyleName("user-border");
		
	}
	
	
	
	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		changeLanguage(main_language_properties);		
	}

	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		changeLanguage(main_language_properties);
		
	}

	private void changeLanguage(LanguageProperties language) {
		this.language = language;

		// Organisation and role are rebuilt only once a user has been set; before that,
		// setAuthorizationUser applies the stored language when it runs.
		this.buttonLogOut.setText(language.getString("navi.user.logout.btn"));
		if (loggedInUser != null) {
			labelUserOrganisation.setText(language.getString("navi.user.organisation") + ": " + language.getString(this.loggedInUser.getLoginOrganisation().getOrganisationName()));
			labelUserRole.setText(language.getString("navi.user.role") + ": " + language.getString(this.loggedInUser.getLoginRole()));
		}
	}
}
