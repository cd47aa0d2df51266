/*
 * Edits or displays one intended recipient of a submission in a 3x2 grid. The rows are
 * organisation, person and internet address, with labels on the left and, on the right, either
 * editors or read-only labels. Picking an organisation reloads that organisation's person list
 * asynchronously, and picking a person copies the person's first mail address into the address
 * box; every edit notifies the registered tab listener. setDataObject and getDataObject convert
 * between the widgets and an IntendedRecipientClientDto, stripping or adding the "^^Internet^"
 * marker on the address. Language callbacks replace the default English texts.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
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
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Tab-Widget for an IntendedRecipientClientDto dataobject. It is used i.e. in a tab-panel.
 */
public class IntendedRecipientTabWidget<T> extends Grid implements SpiritTabWidget<IntendedRecipientClientDto>, LanguageChangeListener {
	
	//Reference: Translation
	private String tabTitle = "Recipient";
	
	//Reference: Layout
	private Label labelRecipientOrganization = null;
	private Label labelRecipientPerson = null;
	private Label labelRecipientINet = null;
	
	//Reference: Layout, Data
	private SpiritTooltipLabel labelRecipientOrganizationData = null;
	private SpiritTooltipLabel labelRecipientPersonData = null;
	private SpiritTooltipLabel labelRecipientINetData = null;
	
	//Reference: Layout, Edit
	private SpiritSortableListBox comboRecipientOrganization = null;
	private SpiritSortableListBox comboRecipientPerson = null;
	private SpiritEmailTextBox textBoxRecipientINet = null;
	
	//Reference: Layout
	public static final int MODE_EDIT = 0;
	/**
	 * Modes accepted by setMode; any other value leaves the grid unchanged.
	 */
	public static final int MODE_VIEW = 1;
	
	//Reference: Tab
	private SpiritTabListener<IntendedRecipientClientDto> tabListener = null;
	
	//Reference: latest person list request
	private UserListRequest currentUserListRequest = null;
	
	/**
	 * The arrays seed the two combo boxes, and the grid starts in edit mode with the editors in
	 * column 1.
	 */
	public IntendedRecipientTabWidget(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
		super(3, 2);
		
        this.labelRecipientOrganization = createLabel("Recipient Organization:");
        this.labelRecipientPerson = createLabel("Recipient Person:");
        this.labelRecipientINet = createLabel("Recipient INet:");
        
        this.labelRecipientOrganizationData = createLabelData("");
        this.labelRecipientPersonData = createLabelData("");
        this.labelRecipientINetData = createLabelData("");

        this.comboRecipientOrganization = OrganizationComboBoxTool.createCombobox(organisations, false);
        this.comboRecipientOrganization.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// The person list is reloaded asynchronously, so the listener hears of the change
				// before the new persons arrive.
				filterAuthorPerson((SpiritOrganisationClientDto) comboRecipientOrganization.getSelectedObject());
				if (tabListener != null) {
					tabListener.onValueChange(IntendedRecipientTabWidget.this);
				}
			}
		});
        this.comboRecipientPerson = UserComboBoxTool.createComboBox(users, false);
        this.comboRecipientPerson.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
                SpiritUserClientDto user = (SpiritUserClientDto) comboRecipientPerson.getSelectedObject();
                // With no user or no mail address, the text box keeps what it held; otherwise the
                // first address replaces it.
                if (user == null || user.getMail() == null || user.getMail().length == 0) {
                	//nothing
                } else {
                	textBoxRecipientINet.setText(user.getMail()[0]);
                }
				if (tabListener != null) {
					tabListener.onValueChange(IntendedRecipientTabWidget.this);
				}
			}
		});
        // This box is created after the person handler that writes to it is registered; that
        // handler only reads the field when a change fires, which is after construction has
        // finished.
        this.textBoxRecipientINet = createEmailTextBox();
        this.textBoxRecipientINet.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				if (tabListener != null) {
					tabListener.onValueChange(IntendedRecipientTabWidget.this);
				}
			}
		});
        
        // Column widths are set only through the cells of row 0.
        this.getCellFormatter().setWidth(0, 0, "200");
        this.getCellFormatter().setWidth(0, 1, "300");
        
        this.setWidget(0, 0, this.labelRecipientOrganization);
        this.setWidget(1, 0, this.labelRecipientPerson);
        this.setWidget(2, 0, this.labelRecipientINet);
        
        this.setWidget(0, 1, comboRecipientOrganization);
        this.setWidget(1, 1, comboRecipientPerson);
        this.setWidget(2, 1, textBoxRecipientINet);
        
		this.getCellFormatter().setHeight(0, 0, "20");
		this.getCellFormatter().setHeight(1, 0, "20");
		this.getCellFormatter().setHeight(2, 0, "20");
	}
	
	/**
	 * Swaps the widgets in column 1 without changing any data. Edit mode puts the editors back,
	 * while view mode first copies the current selections and the trimmed address into the
	 * read-only labels, so it must be called again to refresh the view after the data changes.
	 */
	public void setMode(int mode) {
		if (mode == MODE_EDIT) {
	        this.setWidget(0, 1, comboRecipientOrganization);
	        this.setWidget(1, 1, comboRecipientPerson);
	        this.setWidget(2, 1, textBoxRecipientINet);
		} else if (mode == MODE_VIEW) {
			// A null label means nothing is selected; only the text is cleared then, and the
			// tooltip keeps whatever it held before.
			if (comboRecipientOrganization.getSelectedLabel() == null) {
				labelRecipientOrganizationData.setText("");
			} else {
				labelRecipientOrganizationData.setText(comboRecipientOrganization.getSelectedLabel());
				// The tooltip shows the item's value behind the displayed name.
				labelRecipientOrganizationData.setTooltipText(comboRecipientOrganization.getSelectedValue());
			}
			if (comboRecipientPerson.getSelectedLabel() == null) {
				labelRecipientPersonData.setText("");
			} else {
				labelRecipientPersonData.setText(comboRecipientPerson.getSelectedLabel());
				labelRecipientPersonData.setTooltipText(comboRecipientPerson.getSelectedValue());
			}
			
			labelRecipientINetData.setText(textBoxRecipientINet.getText().trim());
			
	        this.setWidget(0, 1, labelRecipientOrganizationData);
	        this.setWidget(1, 1, labelRecipientPersonData);
	        this.setWidget(2, 1, labelRecipientINetData);
		}
	}

	/**
	 * Selects the user's login organisation and the user, first adding either one to its combo box
	 * when its value, the XON or XCN string, is not yet present. user and its login organisation
	 * must be non-null.
	 */
	public void setUser(SpiritUserClientDto user) {
		//Organization
		if (comboRecipientOrganization.containsValue(user.getLoginOrganisation().getXONFormat()) == false) {
			// An empty list gets a blank entry first, so "no organisation" remains selectable
			// after the user's entry is added.
			if (comboRecipientOrganization.getItemCount() == 0) {
				comboRecipientOrganization.addItem("", "");	
			}
			comboRecipientOrganization.addItem(user.getLoginOrganisation().getOrganisationName(), user.getLoginOrganisation().getXONFormat());
			// Sorting comes before selecting by value, so the selection lands on the right item
			// wherever sorting moved it.
			comboRecipientOrganization.sort();
		}
		comboRecipientOrganization.setSelectedValue(user.getLoginOrganisation().getXONFormat());
		
		//Person
		if (comboRecipientPerson.containsValue(user.getXCNFormat()) == false) {
			if (comboRecipientPerson.getItemCount() == 0) {
				comboRecipientPerson.addItem("", "");	
			}

			comboRecipientPerson.addItem(user.getStringFormat(), user.getXCNFormat());
			comboRecipientPerson.sort();
		}
		comboRecipientPerson.setSelectedValue(user.getXCNFormat());
	}
	
    /**
     * Resets the three editors only; the view labels keep their text until setMode(MODE_VIEW) runs
     * again.
     */
    public void clearData() {
    	comboRecipientOrganization.setSelectedIndex(-1);
    	comboRecipientPerson.setSelectedIndex(-1);
    	textBoxRecipientINet.setText("");
    }

	private Label createLabel(String text) {
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		return label;
	}

	protected SpiritTooltipLabel createLabelData(String text) {
		// The tooltip starts as null; setMode fills it in view mode.
		SpiritTooltipLabel label = new SpiritTooltipLabel(text, null);
		label.setStyleName("label_normal");
		return label;
	}
	
	private SpiritEmailTextBox createEmailTextBox() {
        SpiritEmailTextBox textBox = new SpiritEmailTextBox();
        textBox.setMaxLength(128);
        textBox.setWidth("300px");
        return textBox;
    }

    /**
     * Requests the users of the given organization and fills the person combobox with them.
     */
    public void filterAuthorPerson(SpiritOrganisationClientDto organization) {
    	//Prepare search user
    	SpiritUserClientDto userOrganization = new SpiritUserClientDto();
    	// The query is a new user object whose only field set here is the organisation.
    	userOrganization.setLoginOrganisation(organization);

    	//Create Request object
    	UserRq request = new UserRq(userOrganization);
		// Limits which user attributes the service is asked to return.
		request.setReturnAttributes(new String[]{"cn", "sn", "givenName", 
									"displayName", "title", "uid", 
									"employeeType", "businessCategory", "o"});

		//Execute
		UserListRequest userListRequest = new UserListRequest(organization);
		// This is recorded before the call is sent, so the response handler can tell whether a
		// newer request has replaced it.
		currentUserListRequest = userListRequest;
		EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(request,	
				new EhrPortalCallback<UserMultiRsp>(userListRequest));
    }
	
	/*----------------------------------------------------------------------------------------------------------*/

	class UserListRequest implements AsyncCallback<UserMultiRsp> {

		/**
		 * The organisation this request was made for; its name is passed in when the person list
		 * is rebuilt.
		 */
		private SpiritOrganisationClientDto organization = null;
		
		public UserListRequest(SpiritOrganisationClientDto organization) {
			this.organization = organization;
		}
		
		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(UserMultiRsp result) {
			// Drops stale responses. For example, choosing A and then B sends two requests; if A's
			// answer comes last, it is ignored because currentUserListRequest already points to
			// B's request.
			if (currentUserListRequest != this) {
				return;
			}
			SpiritUserClientDto[] users = result.getUsers();
			// A null user array still rebuilds the combo box, with no organisation name and no
			// users.
			if (users == null) {
				UserComboBoxTool.updateComboBox(comboRecipientPerson, false, null, null);
			} else {
				UserComboBoxTool.updateComboBox(comboRecipientPerson, false, organization.getOrganisationName(), users);
			}
		}	
	}

	/*----------------------------------------------------------------------------------------------------------*/
	
	@Override
	public String getTabTitle() {
		return tabTitle;
	}
	
	@Override
	public IsWidget getTabWidget() {
		return this;
	}
	
	@Override
	public String getTabTooltip() {
		// Builds one line per filled field, each ending in a newline, or an empty string if
		// nothing is set. The address is tested trimmed but appended as typed.
		StringBuffer buffer = new StringBuffer();
		if (comboRecipientOrganization.getSelectedLabel() != null) {
			buffer.append(comboRecipientOrganization.getSelectedLabel() + "\n");
		}
		if (comboRecipientPerson.getSelectedLabel() != null) {
			buffer.append(comboRecipientPerson.getSelectedLabel() + "\n");
		}
		if (textBoxRecipientINet.getText().trim().length() != 0) {
			buffer.append(textBoxRecipientINet.getText() + "\n");
		}
		return buffer.toString();
	}
	
	/*----------------------------------------------------------------------------------------------------------*/

	@Override
	public void setDataObject(IntendedRecipientClientDto dataObject) {
		// A null object leaves every field unchanged.
		if (dataObject == null) {
			return;
		}
		
		comboRecipientOrganization.setSelectedValue(dataObject.getOrganisation());
		comboRecipientPerson.setSelectedValue(dataObject.getPerson());
		setTelecommunication(dataObject.getINet());
	}
	
	private void setTelecommunication(String emailXTN) {
		// A null or empty value clears the box.
		if (emailXTN == null || emailXTN.length() == 0) {
			textBoxRecipientINet.setText("");
			return;
		} 
		
		if (emailXTN.indexOf("^^Internet^") == -1) {
			textBoxRecipientINet.setText(emailXTN);
		} else {
			String email = emailXTN.substring(11, emailXTN.length());
			textBoxRecipientINet.setText(email);
		}
	}
	
	@Override
	public IntendedRecipientClientDto getDataObject() {
		// Stays null when there is no organisation, no person and no valid address, so an
		// untouched tab yields no recipient.
		IntendedRecipientClientDto recipient = null;
		if (comboRecipientOrganization.getSelectedValue() != null ||  
			comboRecipientPerson.getSelectedValue() != null || 
		textBoxRecipientINet.hasValidEMail()) {
			recipient = new IntendedRecipientClientDto();
			recipient.setOrganisation(comboRecipientOrganization.getSelectedValue());
			recipient.setPerson(comboRecipientPerson.getSelectedValue());
			
			// An invalid address is left out and INet stays unset, while the organisation and
			// person are still returned.
			if (textBoxRecipientINet.hasValidEMail() == true) {
				String inet = textBoxRecipientINet.getText();
				if (inet.contains("^^Internet^") == false) {
					inet = "^^Internet^" + inet;
				}
				
				recipient.setINet(inet);
			}
		}

		return recipient;
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		comboRecipientOrganization.setEnabled(isEnabled);
		comboRecipientPerson.setEnabled(isEnabled);
		textBoxRecipientINet.setEnabled(isEnabled);
	}
	
	@Override
	public boolean isEnabled() {
		// Reports only the organisation combo's state; setEnabled keeps all three editors in step.
		return comboRecipientOrganization.isEnabled();
	}
	
	@Override
	public void addTabListener(SpiritTabListener<IntendedRecipientClientDto> tabListener) {
		this.tabListener = tabListener;
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		// Makes the same updates as onLanguageChange; getTabTitle returns the new title from now
		// on.
		tabTitle = language.getString("report.submission.recipient");
		labelRecipientOrganization.setText(language.getString("report.submission.recipient.organisation"));
        labelRecipientPerson.setText(language.getString("report.submission.recipient.person"));
        labelRecipientINet.setText(language.getString("report.submission.recipient.inet"));
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		tabTitle = language.getString("report.submission.recipient");
		labelRecipientOrganization.setText(language.getString("report.submission.recipient.organisation"));
		labelRecipientPerson.setText(language.getString("report.submission.recipient.person"));
		labelRecipientINet.setText(language.getString("report.submission.recipient.inet"));
	}
	
	/*----------------------------------------------------------------------------------------------------------*/
}
