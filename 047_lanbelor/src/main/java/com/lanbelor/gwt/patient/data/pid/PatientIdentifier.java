/*
 * Shows one patient identifier as a read-only form inside a collapsible panel, with a header line
 * that sums up the ID and its domain. A UiBinder template fills the @UiField widgets, and the
 * constructor then locks every text box. setPid copies a PID transfer object into the boxes and
 * keeps it for getPid. An optional Remove link hands the widget to its parent collapsible, and
 * language events relabel the fields and that link.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialTextBox;

public class PatientIdentifier extends Composite implements LanguageListener {

	private static PatientIdentifierUiBinder uiBinder = GWT.create(PatientIdentifierUiBinder.class);
	
	interface PatientIdentifierUiBinder extends UiBinder<Widget, PatientIdentifier> { }
	
	@UiField
	protected MaterialLabel labelHeader = null;
	
	@UiField
	protected MaterialTextBox textBoxPatientIdType = null;
	@UiField
	protected MaterialTextBox textBoxPatientId = null;
	@UiField
	protected MaterialTextBox textBoxDomain = null;
	@UiField
	protected MaterialTextBox textBoxDomainType = null;
	@UiField
	protected MaterialTextBox textBoxNamespace = null;
	@UiField
	protected MaterialTextBox textBoxEhrPIDType = null;

	@UiField
	protected MaterialCollapsibleBody collapsibleBody = null;
	
	protected MaterialLink linkRemove = null;
	/**
	 * Both flags are fixed at construction; the no-argument and one-argument constructors set
	 * newlyCreated to true.
	 */
	protected boolean removable = false;
	protected boolean newlyCreated = false;
	protected EhrPIDClientDto pid = null;
	

	public PatientIdentifier() {
		this(false);
	}
	
	public PatientIdentifier(boolean removable) {
		this(removable,true);
	}
	
	public PatientIdentifier(boolean removable, boolean newlyCreated) {
		// Must run first, because the text boxes and collapsibleBody used below are only assigned
		// by the binder here.
		initWidget(uiBinder.createAndBindUi(this));
		
		textBoxPatientIdType.addStyleName("read-only");
		textBoxPatientIdType.getValueBoxBase().setReadOnly(true);
		
		textBoxPatientId.addStyleName("read-only");
		textBoxPatientId.getValueBoxBase().setReadOnly(true);
		
		textBoxDomain.addStyleName("read-only");
		textBoxDomain.getValueBoxBase().setReadOnly(true);

		textBoxDomainType.addStyleName("read-only");
		textBoxDomainType.getValueBoxBase().setReadOnly(true);
		
		textBoxNamespace.addStyleName("read-only");
		textBoxNamespace.getValueBoxBase().setReadOnly(true);
		
		textBoxEhrPIDType.addStyleName("read-only");
		textBoxEhrPIDType.getValueBoxBase().setReadOnly(true);

		
		this.newlyCreated = newlyCreated;
		this.removable = removable;
		if (removable ) {
			addRemovable();
		} 
		
	}
	
	/**
	 * Builds the delete link at runtime and appends it to collapsibleBody; its text stays the
	 * literal "Remove" until onLanguageChange supplies a translation.
	 */
	protected void addRemovable() {
		linkRemove = new MaterialLink();
		collapsibleBody.add(linkRemove);
		linkRemove.setText("Remove");
		linkRemove.setIconType(IconType.DELETE);
		linkRemove.addClickHandler( new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				removePatientIdentifier();
			}
		});
	}
	
	/**
	 * The widget must be a direct child of a SpiritMaterialPatientIdentifierCollapsible, since
	 * getParent() is cast to that type without a check.
	 */
	protected void removePatientIdentifier() {
		((SpiritMaterialPatientIdentifierCollapsible)getParent()).removePatientIdentifier(this);
	}
	
	/**
	 * A null PID is ignored, so the previous field values and the stored PID stay in place.
	 */
	public void setPid( EhrPIDClientDto pid  ) {
		if (pid == null) 
			return;
		
		this.pid = pid;
		
		StringBuilder stringBuilderHeader = new StringBuilder();
		textBoxPatientIdType.setText(pid.getPatientIDType());
		textBoxPatientId.setText(pid.getPatientID());
		// Shows the PID type in decimal followed by its binary form, e.g. 5 becomes "5(101)".
		textBoxEhrPIDType.setText(Integer.toString(pid.getEhrPIDTypeIntValue())+ "(" + Integer.toBinaryString(pid.getEhrPIDTypeIntValue()) + ")");
		
		
		if (pid.getPatientID() != null && !pid.getPatientID().isEmpty())
			stringBuilderHeader.append(pid.getPatientID());

		// Without a domain the three domain boxes are not touched and keep what they showed
		// before.
		if( pid.getDomain() != null) {
			textBoxDomain.setText(pid.getDomain().getAuthUniversalID());
			textBoxDomainType.setText(pid.getDomain().getAuthUniversalIDType());
			textBoxNamespace.setText(pid.getDomain().getAuthNamespaceID());
			
			if (pid.getDomain().getAuthUniversalID() != null && !pid.getDomain().getAuthUniversalID().isEmpty()) {
				// With ID "123" and universal ID "1.2.3" the header reads "123 (1.2.3)"; an empty
				// ID leaves just " (1.2.3)".
				stringBuilderHeader.append(" (" + pid.getDomain().getAuthUniversalID() + ")");
			}
		}
		
		labelHeader.setText(stringBuilderHeader.toString());
	}
	
	public boolean isRemovable() {
		return removable;
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null) {
			LanguageProperties language = languageEvent.getLanguageProperties();

			textBoxPatientIdType.setLabel(language.getString("patient.identifier.id.type"));
			textBoxPatientId.setLabel(language.getString("patient.identifier.id"));
			textBoxDomain.setLabel(language.getString("patient.identifier.domain"));
			textBoxDomainType.setLabel(language.getString("patient.identifier.domain.type"));
			textBoxNamespace.setLabel(language.getString("patient.identifier.domain.namespace"));
			textBoxEhrPIDType.setLabel(language.getString("patient.identifier.pid.type"));
			
			// linkRemove exists only for removable instances, so the others have no link to
			// relabel.
			if (linkRemove != null) {
				linkRemove.setText(language.getString("patient.identifier.remove"));
			}
		}	
	}
	
	/**
	 * Reads the displayed text rather than the stored PID's field.
	 */
	public String getPatientId() {
		if (textBoxPatientId != null)
			return textBoxPatientId.getText();
		
		return null;
	}
	
	/**
	 * Null until setPid receives a non-null PID.
	 */
	public EhrPIDClientDto getPid() {
		return pid;
	}
	
	public boolean isNewlyCreated() {
		return newlyCreated;
	}
	
}
