/*
 * Header widget, bound from a UiBinder template, that shows a patient's name, birthdate and id in
 * labels that callers fill through the getters. When a photo is enabled, an image inside a styled
 * panel is inserted at the placeholder's position in its parent. In both cases the placeholder is
 * then removed. getImagePatient therefore returns null unless the header was built with the photo
 * enabled.
 */
package com.lanbelor.patientportal.application.client.gui.widget.patient.profile;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.patientportal.application.client.gui.widget.patient.profile.resources.HeaderPatientProfileResources;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialPanel;

/**
 * Header which shows selected patient data.
 *
 */
public class HeaderPatientProfile extends Composite {

	private static HeaderPatientProfileUiBinder uiBinder = GWT.create(HeaderPatientProfileUiBinder.class);

	protected static HeaderPatientProfileResources resources = GWT.create(HeaderPatientProfileResources.class);

	@UiField
	protected MaterialPanel panel;
	@UiField
	protected Label labelPatientName;
	@UiField
	protected MaterialPanel placeHolderPanelImagePatient;
	@UiField
	protected Label labelPatientBirthdate;
	@UiField
	protected Label labelPatientId;
	
	protected MaterialImage imagePatient = null;
	
	/**
	 * Builds the header without a patient photo.
	 */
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
			// The parent is cast to MaterialWidget so that insert can take an index. The index is
			// read before the placeholder is removed, so the photo panel lands exactly where the
			// placeholder was.
			MaterialWidget parent = (MaterialWidget) placeHolderPanelImagePatient.getParent();
			parent.insert(panelPatientProfileImage, parent.getWidgetIndex(placeHolderPanelImagePatient));
		}
		// Removal runs in both cases, so the placeholder never stays in the rendered header.
		placeHolderPanelImagePatient.removeFromParent();
	}
	
	/**
	 * @return the panel
	 */
	public MaterialPanel getPanel() {
		return panel;
	}

	/**
	 * @return the labelPatientName
	 */
	public Label getLabelPatientName() {
		return labelPatientName;
	}

	/**
	 * @return the labelPatientBirthdate
	 */
	public Label getLabelPatientBirthdate() {
		return labelPatientBirthdate;
	}

	/**
	 * @return the labelPatientId
	 */
	public Label getLabelPatientId() {
		return labelPatientId;
	}

	/**
	 * @return the imagePatient
	 */
	public MaterialImage getImagePatient() {
		return imagePatient;
	}

	interface HeaderPatientProfileUiBinder extends UiBinder<IsWidget, HeaderPatientProfile> {
	}
}
