/*
 * A row that shows a patient's name next to an icon reflecting their consent status. The
 * constructor binds the UiBinder template first, and then applies the name and the status through
 * the public setters. setStatus both stores the enum and restyles the icon. The name is not stored
 * separately: it lives only in the label text.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.patient;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp.Status;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

public class PatientStatus extends Composite
{
	private static PatientStatusUiBinder uiBinder = GWT.create(PatientStatusUiBinder.class);

	interface PatientStatusUiBinder extends UiBinder<Widget, PatientStatus> 
	{
		
	}
	
	/**
	 * These fields are filled during createAndBindUi and are null before it.
	 */
	protected @UiField MaterialPanel panelRoot = null;
	protected @UiField MaterialIcon iconStatus = null;
	protected @UiField MaterialLabel labelName = null;
	
	/**
	 * Starts as UNKOWN to match what the no-argument constructor applies.
	 */
	protected Status status = Status.UNKOWN;
	
	public PatientStatus()
	{
		// Empty name and UNKOWN status, which shows the help icon.
		this("", Status.UNKOWN);
	}
	
	public PatientStatus(String name, Status status)
	{
		// Has to run before setName and setStatus, because both dereference fields that binding
		// fills.
		initWidget(uiBinder.createAndBindUi(this));
		
		setName(name);
		setStatus(status);
	}
	
	public Status getStatus()
	{
		return status;
	}
	
	/**
	 * The field is assigned before the switch, so a null status is stored and then throws
	 * NullPointerException at the switch.
	 */
	public void setStatus(Status status)
	{
		this.status = status;
		
		// Each case sets an icon type and a fixed inline color on the icon element.
		switch(status)
		{
			case ACTIVE:
			{
				iconStatus.setIconType(IconType.CHECK_CIRCLE);
				iconStatus.getElement().getStyle().setColor("#00a551");
				
				break;
			}
			case INACTIVE:
			{
				iconStatus.setIconType(IconType.REMOVE_CIRCLE);
				iconStatus.getElement().getStyle().setColor("#e51313");
				
				break;
			}
			
			// default catches UNKOWN and any other constant of the enum, giving the help icon.
			case UNKOWN:
			default:
			{
				iconStatus.setIconType(IconType.HELP);
				iconStatus.getElement().getStyle().setColor("#6a6b6d");
				
				break;
			}
		}
	}
	
	public String getName()
	{
		return labelName.getText();
	}
	
	public void setName(String name)
	{
		labelName.setText(name);
	}
}
