/*
 * A five-row, two-column grid that shows or edits one author's metadata: institution, person,
 * role, speciality and e-mail. Column 0 holds the captions, and column 1 holds either the edit
 * widgets or read-only tooltip labels, which setMode swaps. setDataObject fills the edit widgets
 * from an AuthorMetadataClientDto and getDataObject builds one back from them. Each change in an
 * edit widget notifies the listener given to addTabListener. Choosing an institution starts a
 * remote user lookup, and only the latest reply replaces the person list.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.DocumentDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.utilities.OrganizationComboBoxTool;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabListener;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidget;
import com.lanbelor.gwt.gui.client.widget.textbox.SpiritEmailTextBox;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * This widget is visible when the user press the Author Tab.
 *
 */
public class AuthorMetadataTabWidget<T> extends Grid implements SpiritTabWidget<AuthorMetadataClientDto>, LanguageChangeListener
{
	
	/**
	 * Returned by getTabTitle and replaced by the localised text when either language callback
	 * runs.
	 */
	private String tabTitle = "Author";
	
	private Label labelAuthorInstitution = null;
	private Label labelAuthorPerson = null;
	private Label labelAuthorRole = null;
	private Label labelAuthorSpeciality = null;
	private Label labelAuthorTelecommunication = null;
	
	/**
	 * Read-only counterparts shown in column 1 in view mode; setMode copies the current edit
	 * values into them each time view mode is chosen.
	 */
	private SpiritTooltipLabel labelAuthorInstitutionData = null;
	private SpiritTooltipLabel labelAuthorPersonData = null;
	private SpiritTooltipLabel labelAuthorRoleData = null;
	private SpiritTooltipLabel labelAuthorSpecialityData = null;
	private SpiritTooltipLabel labelAuthorTelecommunicationData = null;
	
	/**
	 * Edit widgets placed in column 1 by the constructor and by setMode(MODE_EDIT).
	 */
	private SpiritSortableListBox comboAuthorInstitution = null;
	private SpiritSortableListBox comboAuthorPerson = null;
	private TextBox textBoxAuthorRole = null;
	private TextBox textBoxAuthorSpeciality = null;
	private SpiritEmailTextBox textBoxAuthorTelecommunication = null;
	
	/**
	 * Values accepted by setMode; any other value leaves the grid unchanged.
	 */
	public static final int MODE_EDIT = 0;
	public static final int MODE_VIEW = 1;
	
	private SpiritTabListener<AuthorMetadataClientDto> tabListener = null;
	
	/**
	 * Callback of the most recent filterAuthorPerson call; replies to older requests compare
	 * themselves with it and are dropped.
	 */
	private UserListRequest latestUserListRequest = null;
	
	
	public AuthorMetadataTabWidget(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception
	{
		// Five rows, one per author field, and two columns, one for the caption and one for the
		// value.
		super(5,2);
		
		// Set labels
		labelAuthorInstitution = createLabel("AuthorInstitution:");
		labelAuthorPerson = createLabel("AuthorPerson:");
		labelAuthorRole = createLabel("AuthorRole:");
		labelAuthorSpeciality = createLabel("AuthorSpeciality:");
		labelAuthorTelecommunication = createLabel("AuthorTelecommunication:");
		
		// Set label data
		labelAuthorInstitutionData = createLabelData("");
		labelAuthorPersonData = createLabelData("");
		labelAuthorRoleData = createLabelData("");
		labelAuthorSpecialityData = createLabelData("");
		labelAuthorTelecommunicationData = createLabelData("");
		
		// Set widgets for edit, combobox
		comboAuthorInstitution = OrganizationComboBoxTool.createCombobox(organisations, false);
		comboAuthorInstitution.addChangeHandler(new ChangeHandler()
			{
				public void onChange(ChangeEvent event) 
				{
					// When the selection maps to an organisation object, the person list is
					// reloaded for it; the listener is notified whether or not that happens.
					if (comboAuthorInstitution.getSelectedObject() != null)
						filterAuthorPerson((SpiritOrganisationClientDto) comboAuthorInstitution.getSelectedObject());
					
					if (tabListener != null)
						tabListener.onValueChange(AuthorMetadataTabWidget.this);
				}
			});
		
		// Set widgets for edit, combobox
		comboAuthorPerson = UserComboBoxTool.createComboBox(users, false);
		comboAuthorPerson.addChangeHandler(new ChangeHandler()
			{
				public void onChange(ChangeEvent event) 
				{
					// Suggest e-mail if present.
					SpiritUserClientDto user = ((SpiritUserClientDto) comboAuthorPerson.getSelectedObject());
					if (user != null && user.getMail() != null && user.getMail().length != 0)
						textBoxAuthorTelecommunication.setText(user.getMail()[0]);
					
					if (tabListener != null)
						tabListener.onValueChange(AuthorMetadataTabWidget.this);
				}
			});
		
		// Role and speciality are free text limited to 128 characters, and each committed change
		// notifies the listener.
		this.textBoxAuthorRole = createTextBox();
		this.textBoxAuthorRole.addValueChangeHandler(new ValueChangeHandler<String>()
			{
				public void onValueChange(ValueChangeEvent<String> event) 
				{
					if (tabListener != null)
						tabListener.onValueChange(AuthorMetadataTabWidget.this);
				}
				
			});
		
		this.textBoxAuthorSpeciality = createTextBox();
		this.textBoxAuthorSpeciality.addValueChangeHandler(new ValueChangeHandler<String>()
			{
				public void onValueChange(ValueChangeEvent<String> event) 
				{
					if (tabListener != null)
						tabListener.onValueChange(AuthorMetadataTabWidget.this);
				}
				
			});

		this.textBoxAuthorTelecommunication = createEmailTextBox();
		this.textBoxAuthorTelecommunication.addValueChangeHandler(new ValueChangeHandler<String>()
			{
				public void onValueChange(ValueChangeEvent<String> event) 
				{
					if (tabListener != null)
						tabListener.onValueChange(AuthorMetadataTabWidget.this);
				}
				
			});
		
		// Set width
		this.getCellFormatter().setWidth(0,0,"200");
		this.getCellFormatter().setWidth(0,1,"300");
		
		// Labels in column 1
		this.setWidget(0, 0, labelAuthorInstitution);
		this.setWidget(1, 0, labelAuthorPerson);
		this.setWidget(2, 0, labelAuthorRole);
		this.setWidget(3, 0, labelAuthorSpeciality);
		this.setWidget(4, 0, labelAuthorTelecommunication);
		
		// Edit widgets in column 2
		this.setWidget(0, 1, comboAuthorInstitution);
		this.setWidget(1, 1, comboAuthorPerson);
		this.setWidget(2, 1, textBoxAuthorRole);
		this.setWidget(3, 1, textBoxAuthorSpeciality);
		this.setWidget(4, 1, textBoxAuthorTelecommunication);
		
		// Height
		this.getCellFormatter().setHeight(0,0,"20");
		this.getCellFormatter().setHeight(1,0,"20");
		this.getCellFormatter().setHeight(2,0,"20");
		this.getCellFormatter().setHeight(3,0,"20");
		this.getCellFormatter().setHeight(4,0,"20");
	}
	
	public void setMode(int mode)
	{
		// Edit mode only puts the edit widgets back, and their contents are kept from before.
		if (mode == MODE_EDIT)
		{
			// Edit widgets in column 2
			this.setWidget(0, 1, this.comboAuthorInstitution);
			this.setWidget(1, 1, this.comboAuthorPerson);
			this.setWidget(2, 1, this.textBoxAuthorRole);
			this.setWidget(3, 1, this.textBoxAuthorSpeciality);
			this.setWidget(4, 1, this.textBoxAuthorTelecommunication);
		}
		else if (mode == MODE_VIEW)
		{
			
			// A combo with no selection shows an empty label; otherwise the label shows the
			// selected display text and its tooltip shows the stored value.
			if (comboAuthorInstitution.getSelectedLabel() == null)
				this.labelAuthorInstitutionData.setText("");
			else
			{
				this.labelAuthorInstitutionData.setText(comboAuthorInstitution.getSelectedLabel());
				this.labelAuthorInstitutionData.setTooltipText(comboAuthorInstitution.getSelectedValue());
			}
			
			if (comboAuthorPerson.getSelectedLabel() == null)
				this.labelAuthorPersonData.setText("");
			else
			{
				this.labelAuthorPersonData.setText(comboAuthorPerson.getSelectedLabel());
				this.labelAuthorPersonData.setTooltipText(comboAuthorPerson.getSelectedValue());
			}
			
			// Text values are trimmed for display only, and the text boxes themselves keep any
			// surrounding spaces.
			this.labelAuthorRoleData.setText(this.textBoxAuthorRole.getText().trim());
			this.labelAuthorSpecialityData.setText(this.textBoxAuthorSpeciality.getText().trim());
			this.labelAuthorTelecommunicationData.setText(this.textBoxAuthorTelecommunication.getText().trim());
			
			// View labels in column 2
			this.setWidget(0, 1, this.labelAuthorInstitutionData);
			this.setWidget(1, 1, this.labelAuthorPersonData);
			this.setWidget(2, 1, this.labelAuthorRoleData);
			this.setWidget(3, 1, this.labelAuthorSpecialityData);
			this.setWidget(4, 1, this.labelAuthorTelecommunicationData);
		}		
	}
	
	public void setUser(SpiritUserClientDto user)
	{
		// If the login organisation's XON value is missing, it is added, with a blank first entry
		// when the combo is empty so that an unselected choice remains. The combo is then sorted
		// and the value selected. For example, an empty combo ends with two entries, the blank one
		// and the organisation, with the organisation selected.
		if(!this.comboAuthorInstitution.containsValue(user.getLoginOrganisation().getXONFormat()))
		{
			if (this.comboAuthorInstitution.getItemCount() == 0)
				this.comboAuthorInstitution.addItem("", "");
			
			this.comboAuthorInstitution.addItem(user.getLoginOrganisation().getOrganisationName(), user.getLoginOrganisation().getXONFormat());
			this.comboAuthorInstitution.sort();
		}
		
		this.comboAuthorInstitution.setSelectedValue(user.getLoginOrganisation().getXONFormat());
		
		// The same steps for the person combo, keyed by the user's XCN value and shown under
		// getStringFormat.
		if(!this.comboAuthorPerson.containsValue(user.getXCNFormat()))
		{
			if (this.comboAuthorPerson.getItemCount() == 0)
				this.comboAuthorPerson.addItem("", "");
			
			this.comboAuthorPerson.addItem(user.getStringFormat(), user.getXCNFormat());
			this.comboAuthorPerson.sort();
		}
		
		this.comboAuthorPerson.setSelectedValue(user.getXCNFormat());
	}
	
	public void clearData()
	{
		// Index -1 clears the selection in both combos without removing their entries.
		this.comboAuthorInstitution.setSelectedIndex(-1);
		this.comboAuthorPerson.setSelectedIndex(-1);
		this.textBoxAuthorRole.setText("");
		this.textBoxAuthorSpeciality.setText("");
		this.textBoxAuthorTelecommunication.setText("");
	}
	
	private Label createLabel(String text)
	{
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		
		return label;
	}
	
	protected SpiritTooltipLabel createLabelData(String text)
	{
		SpiritTooltipLabel label = new SpiritTooltipLabel(text, null);
		label.setStyleName("label_normal");
		
		return label;
	}
	
	private TextBox createTextBox()
	{
		TextBox textBox = new TextBox();
		// The same 128-character limit and width as the e-mail box.
		textBox.setMaxLength(128);
		textBox.setWidth("300px");
		
		return textBox;
	}
	
	private SpiritEmailTextBox createEmailTextBox()
	{
		SpiritEmailTextBox textBox = new SpiritEmailTextBox();
		textBox.setMaxLength(128);
		textBox.setWidth("300px");
		
		return textBox;
	}
	
	/**
	 * Asks the user service for the users of the given organisation, requesting only the listed
	 * attribute names. The reply reaches UserListRequest asynchronously, which then refreshes
	 * comboAuthorPerson.
	 */
	public void filterAuthorPerson(SpiritOrganisationClientDto organization)
	{
		SpiritUserClientDto userOrganization = new SpiritUserClientDto();
		userOrganization.setLoginOrganisation(organization);
		UserRq request = new UserRq(userOrganization);
		
		String[] attributes = new String[] {"cn","sn","givenName","displayName", "title", "uid", "employeeType", "businessCategory", "o"};
		request.setReturnAttributes(attributes);
		
		// Each callback keeps the organisation it was made for. Only the most recent callback
		// updates the person list.
		UserListRequest callback = new UserListRequest(organization);
		// Recorded before the request is sent, so that a reply to an earlier request that arrives
		// later is recognised as stale.
		latestUserListRequest = callback;
		EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(request, new EhrPortalCallback(callback));	
	}
	
	class UserListRequest implements AsyncCallback<UserMultiRsp>
	{
		private SpiritOrganisationClientDto organization = null;
		
		public UserListRequest(SpiritOrganisationClientDto organization)
		{
			this.organization = organization;
		}

		public void onFailure(Throwable caught) 
		{
		}

		public void onSuccess(UserMultiRsp result) 
		{
			// Example: choosing organisation A and then B sends two requests; if A's reply arrives
			// last, it is ignored because latestUserListRequest is B's callback.
			if (latestUserListRequest != this)
				return;
			
			SpiritUserClientDto[] users =  result.getUsers();
			// A reply without a users array passes nulls to updateComboBox; otherwise it passes
			// the organisation's name together with the users.
			if (users == null)
				UserComboBoxTool.updateComboBox(comboAuthorPerson, false, null,  null);
			else
				UserComboBoxTool.updateComboBox(comboAuthorPerson, false, organization.getOrganisationName(), users);
		}
		
	}
	
	/**
	 * This may be an organization identifier in XON format or zero or one organization name.
	 */
	private void setAuthorInstitution(ArrayList<String> institutions, SpiritSortableListBox listBox)
	{
		// A null or empty list clears the selection. Otherwise only the first entry is used: it is
		// added under the display name from DocumentDataLabelCreator if its value is not yet in
		// the combo, and is then selected by that display name.
		if (institutions == null || institutions.size() == 0)
		{
			listBox.setSelectedIndex(-1);
			
			return;
		}
			
		String institution = institutions.get(0); // Pick only one institution
		
		String writtenInstitution = getInstitution(institution);
		
		if (listBox != null)
		{
			if (!listBox.containsValue(institution))
			{
				listBox.addItem(writtenInstitution, institution);
				listBox.sort();
			}
				
			listBox.setSelectedLabel(writtenInstitution);
		}
	}
	
	private String getInstitution(String institution)
	{
		return DocumentDataLabelCreator.getInstitutionName(institution);
	}
	
	private void setPerson(String person, SpiritSortableListBox listBox)
	{
		// Same steps as setAuthorInstitution for one person value; null or empty text clears the
		// selection.
		if (person == null || person.length() == 0)
		{
			listBox.setSelectedIndex(-1);
			
			return;
		}
		
		String writtenPerson = DocumentDataLabelCreator.getPersonName(person);
		
		if (listBox != null)
		{
			if (!listBox.containsValue(person))
			{
				listBox.addItem(writtenPerson, person);
				listBox.sort();
			}
				
			listBox.setSelectedLabel(writtenPerson);
		}
	}
	
	private void setTelecommunication(List<String> emailsXTN)
	{
		// Only the first entry is used, converted by DocumentDataLabelCreator.getEMail; a null or
		// empty list clears the box.
		if (emailsXTN == null || emailsXTN.size() == 0)
		{
			textBoxAuthorTelecommunication.setText("");
			
			return;
		}
		
		textBoxAuthorTelecommunication.setText(DocumentDataLabelCreator.getEMail(emailsXTN.get(0)));
	}
	
	/**
	 * Takes the first element in the list. 
	 * @param text
	 * @param label
	 * @param textBox
	 */
	private void setTextToLabel(List<String> text, SpiritTooltipLabel label, TextBox textBox)
	{		
		// A null or empty list is treated like empty text, which clears the label, its tooltip and
		// the box.
		if (text == null || text.size() == 0)
		{
			setTextToLabel("", label, null, textBox);
			
			return;
		}
		
		setTextToLabel(text.get(0), label, null, textBox);
	}
	
	/**
	 * Set the text and tooltip to a label and to a textbox. The textbox are hidden when view mode is selected.
	 * @param text
	 * @param label
	 * @param tooltip
	 */
	private void setTextToLabel(String text, SpiritTooltipLabel label, String tooltip, TextBox textBox)
	{		
		// The label and the text box get the same text, so the value is the same in edit and view
		// mode; empty text also removes the tooltip.
		if (text == null || text.length() == 0)
		{
			label.setText("");
			label.setTooltipText(null);
			textBox.setText("");
			
			return;
		}
		
		label.setText(text);
		label.setTooltipText(tooltip);
		textBox.setText(text);
	}

	public String getTabTitle() 
	{
		return tabTitle;
	}

	public IsWidget getTabWidget() 
	{
		return this;
	}

	/**
	 * Joins the filled fields, each followed by a newline. For example, institution X and role
	 * Lead give "X", a newline, "Lead", a newline. Text boxes containing only spaces are skipped,
	 * and the others are appended untrimmed.
	 */
	public String getTabTooltip()
	{
		StringBuffer buffer = new StringBuffer();
		
		if(comboAuthorInstitution.getSelectedLabel() != null)
			buffer.append(comboAuthorInstitution.getSelectedLabel() + "\n");
		
		if(comboAuthorPerson.getSelectedLabel() != null)
			buffer.append(comboAuthorPerson.getSelectedLabel() + "\n");
		
		if(textBoxAuthorRole.getText().trim().length() != 0)
			buffer.append(textBoxAuthorRole.getText() + "\n");
		
		if(textBoxAuthorSpeciality.getText().trim().length() != 0)
			buffer.append(textBoxAuthorSpeciality.getText() + "\n");
		
		if(textBoxAuthorTelecommunication.getText().trim().length() != 0)
			buffer.append(textBoxAuthorTelecommunication.getText() + "\n");
		
		return buffer.toString();
	}

	public void setDataObject(AuthorMetadataClientDto dataObject)
	{
		// A null object leaves every field as it is; otherwise each field is overwritten, and
		// absent values clear it.
		if (dataObject == null)
			return;
		
		ArrayList<String> institutions = dataObject.getInstitution();
		
		this.setAuthorInstitution(institutions, comboAuthorInstitution);
		this.setPerson(dataObject.getPerson(), comboAuthorPerson);
		
		this.setTextToLabel(dataObject.getRole(), this.labelAuthorRoleData, this.textBoxAuthorRole);
		this.setTextToLabel(dataObject.getSpecialty(), this.labelAuthorSpecialityData, this.textBoxAuthorSpeciality);
		this.setTelecommunication(dataObject.getTelecommunication());
	}

	public AuthorMetadataClientDto getDataObject()
	{
		// Returns null only when there is no institution, no person and no valid e-mail; role or
		// speciality on its own does not produce an author.
		if (comboAuthorInstitution.getSelectedValues().size() == 0 && comboAuthorPerson.getSelectedValue() == null && this.textBoxAuthorTelecommunication.hasValidEMail() == false)
			return null;
		
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setInstitution((ArrayList<String>) comboAuthorInstitution.getSelectedValues());
		author.setPerson(comboAuthorPerson.getSelectedValue());
		author.setRole(getList(this.textBoxAuthorRole.getText()));
		author.setSpecialty(getList(this.textBoxAuthorSpeciality.getText()));
		
		if (this.textBoxAuthorTelecommunication.hasValidEMail())
		{
			String email = this.textBoxAuthorTelecommunication.getText();
			author.setTelecommunication(getList("^^Internet^"+email));			
		}

		return author;
	}
	
	/**
	 * Blank input gives null rather than an empty list, so unset fields stay null in the DTO; a
	 * non-blank value is stored untrimmed as a one-element list.
	 */
	private ArrayList<String> getList(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(value);
		
		return list;
	}

	public void setEnabled(boolean isEnabled) 
	{
		this.comboAuthorInstitution.setEnabled(isEnabled);
		this.comboAuthorPerson.setEnabled(isEnabled);
		this.textBoxAuthorRole.setEnabled(isEnabled);
		this.textBoxAuthorSpeciality.setEnabled(isEnabled);
		this.textBoxAuthorTelecommunication.setEnabled(isEnabled);		
	}

	/**
	 * Reports the institution combo's state, which setEnabled keeps in step with the other four
	 * edit widgets.
	 */
	public boolean isEnabled() 
	{
		return comboAuthorInstitution.isEnabled();
	}

	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void addTabListener(SpiritTabListener<AuthorMetadataClientDto> tabListener)
	{
		this.tabListener = tabListener;
	}

	/**
	 * Uses the same keys as onLanguageChange; the new tab title is only picked up by later calls
	 * to getTabTitle.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) 
	{
		tabTitle = language.getString("report.document.author");
		labelAuthorInstitution.setText(language.getString("report.document.author.institution"));
		labelAuthorPerson.setText(language.getString("report.document.author.person"));
		labelAuthorRole.setText(language.getString("report.document.author.role"));
		labelAuthorSpeciality.setText(language.getString("report.document.author.speciality"));
		labelAuthorTelecommunication.setText(language.getString("report.document.author.telecommunication"));
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) 
	{
		tabTitle = language.getString("report.document.author");
		labelAuthorInstitution.setText(language.getString("report.document.author.institution"));
		labelAuthorPerson.setText(language.getString("report.document.author.person"));
		labelAuthorRole.setText(language.getString("report.document.author.role"));
		labelAuthorSpeciality.setText(language.getString("report.document.author.speciality"));
		labelAuthorTelecommunication.setText(language.getString("report.document.author.telecommunication"));
	}

	
}
