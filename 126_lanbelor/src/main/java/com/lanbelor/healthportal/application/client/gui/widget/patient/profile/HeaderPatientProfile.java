/*
 * Patient header composite whose main panel and labels are bound from a UiBinder template and
 * exposed through getters for callers to fill in. The constructor injects the GSS styles, binds
 * the template, and then resolves the photo placeholder, so the placeholder field is bound before
 * it is used. When the photo is enabled, an image inside a styled panel takes the placeholder's
 * position. In every case the placeholder itself is removed.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patient.profile;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.healthportal.application.client.gui.widget.patient.profile.resources.HeaderPatientProfileResources;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialPanel;

public class HeaderPatientProfile extends Composite {
	private static HeaderPatientProfileUiBinder uiBinder = GWT.create(HeaderPatientProfileUiBinder.class);
	
	protected static HeaderPatientProfileResources resources = GWT.create(HeaderPatientProfileResources.class);

	interface HeaderPatientProfileUiBinder extends UiBinder<IsWidget, HeaderPatientProfile> {}
	
	@UiField
	protected MaterialPanel panel = null;
	
	@UiField
	protected MaterialPanel placeHolderPanelImagePatient = null;
	
	/**
	 * Created only when the photo is enabled. Otherwise it stays null, and getImagePatient returns
	 * null.
	 */
	protected MaterialImage imagePatient = null;
	
	@UiField
	protected Label labelPatientName = null;
	
	@UiField
	protected Label labelPatientBirthdate = null;
	
	@UiField
	protected Label labelPatientId = null;
	
	@UiField
	protected Label labelPatientTreatmentType = null;
	
	public HeaderPatientProfile() {
		this(false);
	}

	public HeaderPatientProfile(boolean enablePatientPhoto) {
		resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		initPatientProfilePhoto(enablePatientPhoto);
	}
	
	protected void initPatientProfilePhoto(boolean enablePatientPhoto) {
		if (enablePatientPhoto) {
			MaterialPanel panelPatientProfileImage = new MaterialPanel();
			panelPatientProfileImage.addStyleName(resources.gss().headerPatientProfilePanelImage());
			
			imagePatient = new MaterialImage();
			imagePatient.addStyleName(resources.gss().headerPatientProfileImage());
			panelPatientProfileImage.add(imagePatient);
			
			// The placeholder's parent must be a MaterialWidget, or this cast throws. Inserting at
			// the placeholder's index keeps the photo in the same slot, so index 0 stays first.
			MaterialWidget parent = (MaterialWidget) placeHolderPanelImagePatient.getParent();
			parent.insert(panelPatientProfileImage, parent.getWidgetIndex(placeHolderPanelImagePatient));
		}
		// Runs whether or not the photo was added, so the empty placeholder never stays in the
		// header.
		placeHolderPanelImagePatient.removeFromParent();
	}	
	
	public MaterialPanel getPanel() {
		return panel;
	}

	public Label getLabelPatientName() {
		return labelPatientName;
	}

	public Label getLabelPatientBirthdate() {
		return labelPatientBirthdate;
	}

	public Label getLabelPatientId() {
		return labelPatientId;
	}

	public Label getLabelPatientTreatmentType() {
		return labelPatientTreatmentType;
	}
	
	public MaterialImage getImagePatient() {
		return imagePatient;
	}
}
