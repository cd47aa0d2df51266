/*
 * Provides a collapsible form for adding a patient identifier: a text box for the ID and a list
 * for choosing a Domain. A click on the add link validates both fields, maps the entry and the
 * chosen Domain into an EhrPIDClientDto and a PatientIdentifier, passes the result to the parent
 * collapsible, and then collapses the form. setDomains fills the domain list and shows or hides
 * the form body depending on whether any domains exist. onLanguageChange stores the
 * LanguageProperties that the validators use for their messages, so it must run before a field
 * fails validation.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleHeader;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;

public class PatientIdentifierAdd extends Composite implements LanguageListener
{
	private static PatientIdentifierAddUiBinder uiBinder = GWT.create(PatientIdentifierAddUiBinder.class);
	
	interface PatientIdentifierAddUiBinder extends UiBinder<Widget, PatientIdentifierAdd>
	{
	}
	
	// Keeps a reference to the rendered sub-tree.
	@UiField
	protected MaterialCollapsibleItem rootCollapsibleItem=null;
	
	@UiField
	protected MaterialLink labelHeader=null;
	
	@UiField
	protected MaterialTextBox textBoxAddPidPatientId=null;
	
	/**
	 * Marked provided, so the constructor must create this list box before createAndBindUi runs.
	 */
	@UiField(provided = true )
	protected SpiritMaterialListValueBoxDomain listBoxAddPidDomain=null;
	protected ArrayList<Domain> listAvailableDomains=null;
	
	@UiField
	protected MaterialLink linkAddPidAdd =null;
	
	@UiField
	protected MaterialCollapsibleBody collapsibleBody=null;
	
	@UiField
	protected MaterialCollapsibleHeader collapsibleHeader=null;
	
	/**
	 * onAddPidAdd only checks that this handler is not null; until one is set, a click adds
	 * nothing.
	 */
	protected PatientIdentifierAddHandler patientIdentifierAddHandler=null;
	
	private LanguageProperties language = null;
	
	public PatientIdentifierAdd()
	{
		this.listAvailableDomains=new ArrayList<>();
		// Must come before createAndBindUi, because the binder uses this instance instead of
		// creating one.
		this.listBoxAddPidDomain=new SpiritMaterialListValueBoxDomain();
		final Widget widget = uiBinder.createAndBindUi(this);
		initWidget(widget.asWidget());
		
		// Validators are attached after binding, since the bound fields are null before that
		// point.
		this.textBoxAddPidPatientId.addValidator(getNotEmptyValidator());
		this.listBoxAddPidDomain.setPlaceholder("Domain");
		this.listBoxAddPidDomain.addValidator(getDomainValidator());
	}
	
	private Validator<String> getNotEmptyValidator()
	{
		return new AbstractValidator<String>("")
		{
			// Holds the value from the last isValid call so that getInvalidMessage can test the
			// same input.
			private String value;
			@Override
			public int getPriority()
			{
				return 0;
			}
			@Override
			public boolean isValid(String value)
			{
				//
				// Mandatory field
				//
				this.value=value;
				// Input made only of whitespace counts as empty: "  " trims to length 0 and is
				// invalid.
				if (value==null || value.trim().length()==0)
					return false;
				else
					return true;
			}
			
			@Override
			public String getInvalidMessage(String value)
			{
				//
				// Mandatory field
				//
				if(this.value==null || this.value.trim().length()==0)
					return language.getString("general.field.mandatory");
				// A non-empty value gets no message.
				return "";
			}
		};
	}
	
	private Validator<Domain> getDomainValidator()
	{
		return new AbstractValidator<Domain>("")
		{
			@Override
			public int getPriority()
			{
				return 0;
			}
			@Override
			public boolean isValid(Domain value)
			{
				//
				// Mandatory field
				//
				if (value==null)
					return false;
				else
					return true;
			}
			
			// This validator has only one way to fail, so the message is always the
			// mandatory-field text.
			@Override
			public String getInvalidMessage(String value)
			{
				//
				// Mandatory field
				//
				return language.getString("general.field.mandatory");
			}
		};
	}
	
	@UiHandler(value = { "linkAddPidAdd" } )
	void onAddPidAdd(ClickEvent event)
	{
		if (this.textBoxAddPidPatientId==null)
			return;
		
		// Validation runs before the handler check, so error markers appear even when no handler
		// is set.
		if (!validateData())
			return;
		
		if (this.patientIdentifierAddHandler==null)
			return;
		
		PatientIdentifier newPatientIdentifierItem=new PatientIdentifier(true);
		
		// The domain validator has already ensured that a Domain is selected.
		Domain selectedDomain=this.listBoxAddPidDomain.getSelectedValue();
		EhrPIDClientDto newPid=new EhrPIDClientDto();
		newPid.setPatientID(this.textBoxAddPidPatientId.getText());
		// The Domain is mapped onto the DTO: domain() becomes the universal ID, domainType() its
		// type and nameSpace() the namespace ID.
		newPid.setPatientIDType(selectedDomain.patientIDType());
		// Only the domain(), domainType() and nameSpace() values of the selected Domain are copied
		// into the DTO's authority fields.
		EhrDomainClientDto domain=new EhrDomainClientDto();
		domain.setAuthUniversalID(selectedDomain.domain());
		domain.setAuthUniversalIDType(selectedDomain.domainType());
		domain.setAuthNamespaceID(selectedDomain.nameSpace());
		newPid.setDomain(domain);
		
		// The item is then passed to the parent widget. The parent must be a
		// SpiritMaterialPatientIdentifierCollapsible, or the cast throws ClassCastException.
		newPatientIdentifierItem.setPid(newPid);
		
		//
		// Add patient identifier
		//
		((SpiritMaterialPatientIdentifierCollapsible) (Object) getParent()).addPatientIdentifier(newPatientIdentifierItem);
		
		//
		// Collapse add item
		//
		this.rootCollapsibleItem.collapse();
	}
	
	protected void enablePatientIdentifierAdd(boolean enable)
	{
		if (enable)
		{
			//
			// Enable
			//
	        if (rootCollapsibleItem.getWidgetIndex(collapsibleBody)<0)
	        {
	        	// The index check stops the body from being added twice. The body is collapsed
	        	// when re-added, so it reappears closed.
	        	rootCollapsibleItem.add(collapsibleBody);
		        rootCollapsibleItem.collapse();
	        }
		}
		else
		{
			//
			// Disable
			//
			rootCollapsibleItem.remove(collapsibleBody);
		}
		
		//
		// Enable/disable the header as well
		//
		labelHeader.setEnabled(enable);
		// The header icon is enabled or disabled separately, together with the link.
		labelHeader.getIcon().setEnabled(enable);
		
		// Disabling the header as well as removing the body keeps the item from being opened.
		collapsibleHeader.setEnabled(enable);
	}
	
	public void enablePatientIdentifierAdd()
	{
		 enablePatientIdentifierAdd(true);
	}
	
	public void disablePatientIdentifierAdd()
	{
		enablePatientIdentifierAdd(false);
	}
	
	protected boolean validateData()
	{
		boolean isValid=true;
		
		// Both fields are validated before the results are combined: placing isValid last in each
		// && prevents short-circuiting, so every invalid field shows its error.
		isValid=this.textBoxAddPidPatientId.validate() && isValid;
		isValid=this.listBoxAddPidDomain.validate() && isValid;
		
		return isValid;
	}
	
	public void setDomains(final List<Domain> domainsToSet)
	{
		//
		// if there is no Domain available user should not be able to add new pid
		//
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
			@Override
			public void execute()
			{
				// domainsToSet must be non-null. An empty list disables the form, so no identifier
				// can be added without a domain.
				if (domainsToSet.isEmpty())
				{
					enablePatientIdentifierAdd(false);
				}
				else
				{
					enablePatientIdentifierAdd(true);
				}
				// The list is reset, cleared and then refilled, so only the new domains remain and
				// any earlier selection is dropped.
				listBoxAddPidDomain.reset();
				listBoxAddPidDomain.clear();
				listBoxAddPidDomain.addItems(domainsToSet);
			}
		});
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		if(languageEvent != null)
		{
			// Kept for the validators, which read their messages from these properties.
			this.language = languageEvent.getLanguageProperties();
			
			this.labelHeader.setText(this.language.getString("patient.identifier.data"));
			
			this.textBoxAddPidPatientId.setLabel(this.language.getString("patient.identifier.id"));
			this.listBoxAddPidDomain.setPlaceholder(this.language.getString("patient.identifier.domain"));
			
			this.linkAddPidAdd.setText(this.language.getString("patient.identifier.add"));
		}
	}
	
	public interface PatientIdentifierAddLoadHandler
	{
		void onLoad();
	}
	
	public void setPatientIdentifierAddHandler(PatientIdentifierAddHandler patientIdentifierAddHandler)
	{
		this.patientIdentifierAddHandler=patientIdentifierAddHandler;
	}
	
	/**
	 * The callback that onAddPidAdd requires to be set before it builds and adds an identifier.
	 */
	public interface PatientIdentifierAddHandler
	{
		void onAdd(PatientIdentifier newPatientIdentifier);
	}
}
