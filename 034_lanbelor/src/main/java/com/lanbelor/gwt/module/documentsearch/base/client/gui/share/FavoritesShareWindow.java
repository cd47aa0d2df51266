/*
 * Lets the user pick recipients for a favorites worklist and sends each of them a copy. open()
 * stores the worklist settings, resets the form and starts the asynchronous organization lookup.
 * Choosing an organization loads its practitioners into the second combobox, and choosing a
 * practitioner adds a RecipientChip to rowAddress, the row that getRecipients reads as the
 * recipient list. The send handler validates the title, fires one SettingsWriteEvent per recipient
 * under that recipient's favorites path, and requests a consent delegation for every worklist
 * entry and recipient. Language events replace the German default labels.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.settings.SettingsWriteEvent;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.resources.ShareWindowResource;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Window for sharing a favorites worklist with selected recipients.
 */
public class FavoritesShareWindow extends SpiritContextWindow implements LanguageListener
{
	/** The module configuration. */
	private DocumentSearchBaseModuleConfig config = null;
	
	/** Path and name of setting file to be shared. @see SettingProperties */
	private SettingProperties settingProperties = null;
	
	/** Name of the worklist. */
	private MaterialTextBox worklistTitle = null;
	
	/** The organization of the worklist recipient. */
	private MaterialComboBox<HPDOrganizationItem> comboBoxOrganization = new MaterialComboBox<>();
	
	/** The practitioner of the worklist recipient. */
	private MaterialComboBox<HPDPractitionerItem> comboBoxPractitioner = new MaterialComboBox<>();
	
	/** Row holding the chips of the selected recipients. */
	private MaterialRow rowAddress = null;
	
	/**
	 * Loads organizations into comboBoxOrganization; after filling the box it preselects the login
	 * organization and reports it through its select listener.
	 */
	private HPDOrganizationQuery hpdOrganizationQuery = null;
	/**
	 * Loads the practitioners of a chosen organization into comboBoxPractitioner; both the
	 * organization select listener and the organization value change handler call it.
	 */
	private HPDPractitionerQuery hpdPractitionerQuery = null;
	
	
	/**
	 * Constructor.
	 */
	public FavoritesShareWindow(Module module, DocumentSearchBaseModuleConfig config) throws Exception
	{
		super(IconType.PERSON_OUTLINE, null, IconType.SHARE, null);

		this.config = config;
		
		// Stays null when there is no user or no login organization, in which case the
		// organization query preselects nothing.
		String loginOrganization = null;
		SpiritUserClientDto user = module.getModuleManager().getUser();
		if (user != null)
		{
			if (user.getLoginOrganisation() != null)
			{
				// Prefilter the combobox with the organization from the login professional.
				
				loginOrganization = user.getLoginOrganisation().getOid();
			}
		}
				
		worklistTitle = new MaterialTextBox();
		worklistTitle.setLabel("Bezeichnung");
		worklistTitle.setMarginTop(20.0);
		// The validator rejects null or whitespace-only text, so the send handler stops until a
		// title is entered.
		worklistTitle.addValidator(getStringValidator());

		// The listener refers to hpdPractitionerQuery, which is assigned only below. This works
		// because the listener fires from the asynchronous organization response started in
		// open(), after construction has finished.
		hpdOrganizationQuery = new HPDOrganizationQuery(config.getHpdOrganizationIdentifierSystem(), loginOrganization)
				.setOrganizationSelectListener(new OrganizationSelectListener()
		{
			@Override
			public void onSelect(HPDOrganizationItem organization)
			{
				hpdPractitionerQuery.queryPractitionerForOrganization(comboBoxPractitioner, organization);
			}
			
		});

		hpdPractitionerQuery = new HPDPractitionerQuery(config.getHpdPractitionerRoleApplicationIdentifierSystem());

		setMaximizeOnSmall(true);

		// German defaults that onLanguageChange replaces with localized texts.
		setTitle("Empfänger auswählen");
		comboBoxOrganization.setLabel("Institution");
		comboBoxPractitioner.setLabel("Person");
		
		comboBoxOrganization.addValueChangeHandler(new ValueChangeHandler<List<HPDOrganizationItem>>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<List<HPDOrganizationItem>> event)
			{
				// Index 0 is the blank placeholder the organization query inserts first, so
				// clearing the selection empties the practitioner list instead of querying it.
				if (comboBoxOrganization.getSelectedIndex() == 0)
				{
					comboBoxPractitioner.clear();
					return;
				}
				
				HPDOrganizationItem organization = comboBoxOrganization.getSingleValue();
				hpdPractitionerQuery.queryPractitionerForOrganization(comboBoxPractitioner, organization);
			}
		});

		rowAddress = new MaterialRow();
		rowAddress.setMarginTop(0.0);
		rowAddress.setPaddingRight(15.0);
		
		comboBoxPractitioner.addValueChangeHandler(new ValueChangeHandler<List<HPDPractitionerItem>>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<List<HPDPractitionerItem>> event)
			{
				// Selecting the first entry adds no recipient.
				if (comboBoxPractitioner.getSelectedIndex() == 0) return;
				
				HPDOrganizationItem organization = comboBoxOrganization.getSingleValue();
				HPDPractitionerItem practitioner = comboBoxPractitioner.getSingleValue();

				// Check if the practitioner already exists in the recipient list.
				int addressCount = rowAddress.getWidgetCount();
				// Chips are compared by practitioner ID only, so choosing the same person again,
				// even through another organization, leaves the list unchanged. The cast holds
				// because rowAddress only ever receives RecipientChips.
				for (int i = 0; i < addressCount; i++)
				{
					RecipientChip chip = (RecipientChip) rowAddress.getWidget(i);
					if (chip.getPractitionerID().equals(practitioner.getPractitionerID()))
					{
						return;
					}
				}
				
				// The chip keeps the organization that is selected at this moment together with
				// the practitioner.
				rowAddress.add(new RecipientChip(organization, practitioner));
			}
		});


		MaterialRow rowSelection = new MaterialRow();

		// Full width on small screens and half width from medium up, so the two comboboxes stand
		// side by side.
		MaterialColumn mcSelection1 = new MaterialColumn(12, 6, 6);
		mcSelection1.setPaddingLeft(0.0);
		mcSelection1.setPaddingRight(10.0);
		mcSelection1.add(comboBoxOrganization);

		MaterialColumn mcSelection2 = new MaterialColumn(12, 6, 6);
		mcSelection2.setPaddingLeft(10.0);
		mcSelection2.setPaddingRight(0.0);
		mcSelection2.add(comboBoxPractitioner);
		
		rowSelection.add(mcSelection1);
		rowSelection.add(mcSelection2);
		
		Div wrapper = new Div();
		wrapper.add(worklistTitle);
		wrapper.add(rowSelection);
		wrapper.add(rowAddress);
		
		ClickHandler clickHandler = new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// A blank title stops here, and nothing is written or delegated.
				if (worklistTitle.validate() == false)
				{
					return;
				}

				List<RecipientChip> recipientList = getRecipients();
				// Without any recipient chip nothing is sent and the window stays open.
				if (recipientList == null || recipientList.isEmpty())
				{
					return;
				}
				
				// Copy of the worklist for each recipient.
				
				EventBus eventBus = ((ClientFactory) GWT.create(ClientFactory.class)).getEventBus();

				// Settings to be written for the recipients, sharing the internal map of the worklist.
				SettingProperties sharedSettingProperties = new SettingProperties();
				sharedSettingProperties.setInternalMap(settingProperties.getInternalMap());				
			
				// One settings object is reused for all recipients; only its path, file and
				// sharing flag change in each pass. Example: two recipients and a worklist map
				// with three keys give two SettingsWriteEvents and six delegateContact calls.
				for (RecipientChip recipient : recipientList)
				{
					// Copy of the worklist for recipient.
					String[] path = {recipient.getPractitionerID(), "favorites"};
					sharedSettingProperties.setPath(path);
					// The file name is the title as typed, so it may differ from the file name of
					// the worklist being shared.
					sharedSettingProperties.setFile(worklistTitle.getText());
					sharedSettingProperties.setIsGlobalShared(false);
					
					// The path is passed both inside the settings and as an event argument, and
					// the title is passed as the name.
					eventBus.fireEvent(new SettingsWriteEvent(sharedSettingProperties, path, worklistTitle.getText()));
					
					// Delegate the patient KBS for each entry of the worklist.
					Map<String, String> settingsMap = settingProperties.getInternalMap();
					if (settingsMap != null)
					{
						// Each key of the worklist map is passed on as a patient ID for the
						// consent delegation.
						for (String patienID : settingsMap.keySet())
						{
							delegateContact(patienID, recipient.getPractitionerID());
						}
					}
				}

				// The toast and the close run right after the requests are sent, before any
				// delegation answer arrives; delegation failures appear later as separate toasts.
				MaterialToast.fireToast(worklistTitle.getText() + " erfolgreich geteilt");
				FavoritesShareWindow.this.close();
			}
		};
		
		addButtonSend(clickHandler, false, false);
		addButtonClose(null, true, true);
		
		addHeader("Arbeitsliste teilen");
		addContext(wrapper);
	}
	
	
	/**
	 * Opens the window for the given worklist settings.
	 * 
	 * @param settingProperties	Settings of the worklist to be shared.
	 */
	public void open(SettingProperties settingProperties)
	{
		// The window is shown before the fields are reset and before the organization list
		// arrives.
		super.open();
		
		this.settingProperties = settingProperties;
		
		// A missing file name or the name documentRating leaves the title empty, so the user must
		// enter one; any other file name is offered as the title.
		if (settingProperties == null || settingProperties.getFile() == null || settingProperties.getFile().equals("documentRating"))
		{
			worklistTitle.setText("");
		}
		else
		{
			worklistTitle.setText(settingProperties.getFile());
		}

		// Clears the selections and chips of an earlier opening so that old recipients are not
		// sent again.
		comboBoxOrganization.clear();
		comboBoxPractitioner.clear();
		rowAddress.clear();

		// Get hpd organization list for institution selection.
		hpdOrganizationQuery.queryHPDOrganizations(comboBoxOrganization);
	}

	
	/**
	 * @return The chips of the selected recipients.
	 */
	public List<RecipientChip> getRecipients()
	{
		// Builds a new list, in display order, from the chips in rowAddress; the list is empty,
		// not null, when there are no chips.
		List<RecipientChip> recipientpList = new ArrayList<RecipientChip>();
		
		int addressCount = rowAddress.getWidgetCount();
		for (int i = 0; i < addressCount; i++)
		{
			RecipientChip recipient = (RecipientChip) rowAddress.getWidget(i);
			recipientpList.add(recipient);
		}
		
		return recipientpList;
	}

	
	/**
	 * Specific MaterialChip as practitioner identification.
	 */
	private class RecipientChip extends MaterialChip
	{
		/**
		 * Both items are kept so that the send handler can read the IDs back from the chip.
		 */
		private HPDOrganizationItem organization = null;
		private HPDPractitionerItem practitioner = null;
		
		/**
		 * Constructor.
		 * 
		 * @param organization
		 * @param practitioner
		 */
		public RecipientChip(HPDOrganizationItem organization, HPDPractitionerItem practitioner)
		{
			this.organization = organization;
			this.practitioner = practitioner;
			
			// The label has the form institution - prefix surname name, and a null prefix becomes
			// empty. Example: Clinic, no prefix, Muster, Max gives "Clinic -  Muster Max" with two
			// spaces.
			String recipient = organization.getInstitutionName() + " - " 
					+ (practitioner.getPrefix() == null ? "" : practitioner.getPrefix()) + " "
					+ practitioner.getSurname() + " " + practitioner.getName();

			setText(recipient);
			setIconType(IconType.CLOSE);
			setResource(ShareWindowResource.INSTANCE.iconPerson());
			setMargin(5.0);

			// Closing a chip resets both comboboxes to their first entry.
			addCloseHandler(new CloseHandler()
			{
				@Override
				public void onClose(CloseEvent event)
				{
					comboBoxOrganization.setSelectedIndex(0);
					comboBoxPractitioner.setSelectedIndex(0);
				}
			});
		}
		
		public HPDOrganizationItem getOrganization()
		{
			return organization;
		}
		
		public String getOrganizationID()
		{
			return organization.getInstitutionID();
		}
		
		public HPDPractitionerItem getPractitioner()
		{
			return practitioner;
		}
		
		public String getPractitionerID()
		{
			return practitioner.getPractitionerID();
		}
	}

	
	/**
	 * Delegation of the patient specific privacy consent.
	 * 
	 * @param patientID	Patient OID.
	 * @param recipientID	Delegation user OID.
	 */
	private void delegateContact(String patientID, String recipientID)
	{
		String kbsContext = null;
		
		try
		{
			// The KBS context is only checked for presence here; a lookup exception is logged and
			// treated like a missing context.
			kbsContext = this.config.getKBSContext();
		}
		catch (CodeSystemException e)
		{
			GWT.log("", e);
		}

		// Without a configured context no delegation request is sent at all.
		if (kbsContext == null || kbsContext.isEmpty())
		{
			return;
		}
		
		// Delegate the patient KBS for given recipient.
		
		NoeKBSRequest request = new NoeKBSRequest(patientID, NoeKBSRequest.ReasonType.DokumentenFavoritesKbs);
		request.setReasonText("Arbeitsliste teilen");
		// The recipient's practitioner ID becomes the delegation user for the patient's consent.
		request.setDelegationUserID(recipientID);
		
		// Success is ignored. A failure is logged and shown to the user as a toast.
		EhrRS_NoeKBSClient.Util.getInstance().delegateContact(request, new AsyncCallback<NoeKBSResponse>()
		{
			public void onSuccess(NoeKBSResponse response)
			{
			}

	        public void onFailure(Throwable e)
	        {
	        	GWT.log("", e);
	        	MaterialToast.fireToast("Freigabe der Einwilligung fehlgeschlagen");
	        }
		});
	}
	
	
	/**
	 * @return Validator requiring a non-blank text.
	 */
	private AbstractValidator<String> getStringValidator()
	{
		// Created with an empty message; the shown text comes from getInvalidMessage.
		return new AbstractValidator<String>("")
		{
			private String value;

			@Override
			public int getPriority() 
			{
				return 0;
			}

			@Override
			public boolean isValid(String value)
			{
				// Keeps the last checked value so that getInvalidMessage can decide which text to
				// return.
				this.value = value;
				
				if(value == null || value.trim().length() == 0)
				{
					return false;
				}
				
				return true;
			}

			@Override
			public String getInvalidMessage(String message)
			{
				if(value == null || value.trim().length() == 0)
				{
					// Returns the localized mandatory-field text from the language properties.
					return languageEvent.getLanguageProperties().getString("general.field.mandatory");
				}
					
				return "";
			}
		};
	}

	
	/*************************************************************************
	 * LanguageListener implementation
	 *************************************************************************/

	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// The superclass is notified before the null check, so it receives null events too.
		super.onLanguageChange(languageEvent);

		if (languageEvent == null)
		{
			return;
		}

		// Replaces the German title set in the constructor.
		setTitle(languageEvent.getLanguageProperties().getString("document.share.select"));

		if (this.comboBoxOrganization != null)
		{
			this.comboBoxOrganization.setLabel(languageEvent.getLanguageProperties().getString("document.source.author.institution"));
		}

		if (this.comboBoxPractitioner != null)
		{
			this.comboBoxPractitioner.setLabel(languageEvent.getLanguageProperties().getString("document.source.author.person"));
		}
	}
}
