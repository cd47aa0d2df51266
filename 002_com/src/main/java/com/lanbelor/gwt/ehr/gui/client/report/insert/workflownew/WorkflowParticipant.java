/*
 * Builds a GWT section that lists workflow participants as rows, each with an organization list
 * box and a person list box, and converts those rows to and from author and intended-recipient
 * DTOs. The outer grid stacks a title, a column header, an inner grid holding one Participant per
 * row and, outside display mode, an add button. setParticipant preloads rows by matching the
 * assigning authority in each XCN person string against the OIDs of the given organizations, and
 * each preloaded row then fetches that organization's users asynchronously. changeLanguage caches
 * the language properties so that rows created later get the same texts. getParticipants and
 * getRecipients throw as soon as one row is incomplete.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class WorkflowParticipant extends Grid implements LanguageChangeListener
{
	// ************************************ private members ************************************************
	private SpiritOrganisationClientDto[] organizations = null;
	/**
	 * When true the section is read-only: there is no add-button row, and each row swaps its list
	 * boxes for labels and drops its remove button once its users have loaded.
	 */
	private boolean isDisplayMode = false;
	
	// ************************************** strings *******************************************************
	private String workflowParticpantLanguageKey = null;

	// ************************************ gui elements ****************************************************
	private Label labelParticipantTitle = null;

	/**
	 * Column header row. It is hidden while there are no participant rows and shown again when a
	 * row is added or preselected.
	 */
	private Grid gridParticipantHeader = null;
	private Label labelOrganization = null;
	private Label labelPerson = null;

	/**
	 * Holds one participant per row, always in cell (row, 0). The casts to Participant in
	 * setEnabled, getParticipants, getRecipients and changeLanguage depend on this layout.
	 */
	private Grid gridParticipant = null;
	
	private Button buttonAddParticipant = null;
	
	/**
	 * Last direction and language properties received. They stay null until changeLanguage first
	 * runs, and rows created before then pass null on to Participant, which leaves its
	 * remove-button text unchanged.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language  = null;
	
	// ************************************ private members ************************************************
	// ************************************* constructor ***************************************************
	public WorkflowParticipant(Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, String workflowParticpantLanguageKey, boolean isDisplayMode) throws Exception
		{
		// store the organization
		this.organizations = organizations;
		
        this.workflowParticpantLanguageKey = workflowParticpantLanguageKey;
    	this.isDisplayMode = isDisplayMode;
    	
        // Shows the raw key until changeLanguage replaces it with the translated text looked up by
        // the same key.
        labelParticipantTitle = new Label(workflowParticpantLanguageKey);
        labelParticipantTitle.setStyleName("label_title");
        Grid headerGrid = EhrConstants.createTitleGrid();
        headerGrid.setWidget(0, 0, labelParticipantTitle);

        gridParticipantHeader = new Grid(1,2);
        gridParticipantHeader.setCellSpacing(1);
        gridParticipantHeader.setCellPadding(2);
		// English placeholder texts, replaced by changeLanguage.
		labelOrganization = new Label("Organization");
		labelOrganization.setStyleName("label_normal_bold");
		labelPerson = new Label("Person");
		labelPerson.setStyleName("label_normal_bold");
		
		gridParticipant = new Grid();
		gridParticipant.setCellPadding(0);
		gridParticipant.setCellSpacing(0);
		
		
        // add participant button
		buttonAddParticipant = new Button("+ add recipient");
        buttonAddParticipant.addClickHandler(new ClickHandler() 
            {
            @Override
            public void onClick(ClickEvent event)
                {
                try
                    {
                    addNewParticipant();
                    }
                catch (Exception e)
                    {
                    e.printStackTrace();
                    }
                }
            });
		
		// layout
		gridParticipantHeader.setWidget(0, 0,labelOrganization);
		gridParticipantHeader.setWidget(0, 1,labelPerson);
		gridParticipantHeader.getCellFormatter().setWidth(0, 0, "200px");
		gridParticipantHeader.getCellFormatter().setWidth(0, 1, "200px");
		// Display mode needs three rows (title, column header, participant rows); edit mode adds a
		// fourth row for the add button.
		if(isDisplayMode)
			resize(3,1);
		else
			resize(4,1);
		setWidget(0, 0,headerGrid);
		setWidget(1, 0,gridParticipantHeader);
		setWidget(2, 0,gridParticipant);
		if(!isDisplayMode)
			setWidget(3, 0,buttonAddParticipant);
		
		// The section starts with zero participant rows and a hidden header, so hasParticipants
		// returns false.
		clearData();
		}
	
	// ****************************** methods to get and to set values ************************************
	private void addNewParticipant() 	throws Exception
		{
		// A new row makes the column header visible again, even if a previous clearData or remove
		// hid it.
		gridParticipantHeader.setVisible(true);

		// The current row count is also the index of the new row. For example, with 2 rows the
		// grid grows to 3 and the new Participant goes into row 2.
		int rows = gridParticipant.getRowCount();
		Participant workflowParticipant = null;

		workflowParticipant = new Participant(organizations);
		// Applies the cached language so the new row's remove button matches the existing rows.
		workflowParticipant.onLanguageChange(null, direction, language);

		gridParticipant.resize(rows+1, 1);
		gridParticipant.setWidget(rows, 0,workflowParticipant);
		}

	public boolean hasParticipants()
		{
		// True once at least one row exists, whether it was added empty, preselected or is still
		// waiting for its user lookup.
		return gridParticipant!=null && gridParticipant.getRowCount()!=0;
		}

	public void clearData()
		{
		// clear() detaches the row widgets and resize(0, 0) drops the rows themselves, so
		// getRowCount afterwards returns 0.
		gridParticipantHeader.setVisible(false);
		gridParticipant.clear();
		gridParticipant.resize(0, 0);
		}
	
	public void setEnabled(boolean isEnabled)
		{
		// Also disables each existing row; rows added later start enabled.
		buttonAddParticipant.setEnabled(isEnabled);
		int rows = gridParticipant.getRowCount();
		
		for(int i=0; i<rows; i++)
			{
			Participant participant = (Participant)gridParticipant.getWidget(i, 0);
			participant.setEnabled(isEnabled);
			}
		}

	
    /**
     * Authors and recipients are appended to the same row list, authors first. A null list is
     * skipped, and an entry whose authority matches no known organization adds no row.
     */
    public void setParticipant(List<AuthorMetadataClientDto> authors, List<IntendedRecipientClientDto> recipients)
        {
    	if(authors != null)
    		{
	        for(AuthorMetadataClientDto author : authors)
	            setSelected(author.getInstitution(), author.getPerson());
    		}
    	
        if(recipients!= null)
    		{
        	for(IntendedRecipientClientDto recipient : recipients)
        		setSelected(recipient.getOrganisation(), recipient.getPerson());
    		}
        }

    /**
     * Only the first XON organization string is used. A null or empty list falls back to an empty
     * string, which is then parsed for an OID only if the person carries no '&'-separated
     * authority.
     */
    private void setSelected(List<String> xonOrganizations, String xcnUser)
        {
        if(xonOrganizations == null || xonOrganizations.size() == 0)
            setSelected("",xcnUser);
        else
            setSelected(xonOrganizations.get(0),xcnUser);
        }

    private void setSelected(String xonOrganization, String xcnUser)
        {
        gridParticipantHeader.setVisible(true);
        
        // split the xcn to get the assigning authority to compare with the oid
        String assigningAutority = null;
        // The person string is split on '^' and the ninth component (index 8) is taken as the
        // assigning authority. With fewer than nine components the authority stays null and the
        // else branch below is used.
        String[] userFragments = xcnUser.split("\\^");
        if(userFragments!=null && userFragments.length>=9)
        	assigningAutority = userFragments[8];
        if(assigningAutority!=null && assigningAutority.contains("&"))
        	{
        	// Example of a leading '&': "&1.2.3&ISO" has its last '&' at index 6, so substring(1,
        	// 6) gives "1.2.3". A lone "&1.2.3" has its last '&' at 0 and becomes "1.2.3".
        	if(assigningAutority.startsWith("&"))
        		{
            	if(assigningAutority.lastIndexOf("&")>0)
            		assigningAutority = assigningAutority.substring(1, assigningAutority.lastIndexOf("&"));
            	else
            		assigningAutority = assigningAutority.substring(1, assigningAutority.length());
        		}
        	else
        		{
	        	// Without a leading '&', everything before the last '&' is kept, e.g. "1.2.3&ISO"
	        	// becomes "1.2.3".
	        	if(assigningAutority.lastIndexOf("&")!=-1)
	        		assigningAutority = assigningAutority.substring(0, assigningAutority.lastIndexOf("&"));
        		}
        	}
        else
        	assigningAutority = new SpiritOrganisationClientDto(xonOrganization).getOid();
        
        // find the organization
        SpiritOrganisationClientDto selectedOrganization = null;
        // Compares each organization's non-null OID with the authority. Because the loop does not
        // stop, the last match is the one kept.
        for(SpiritOrganisationClientDto organization : organizations)
        	{
        	if(organization.getOid()!=null && organization.getOid().equals(assigningAutority))
        		selectedOrganization = organization;
        	}
        
        // An unmatched authority adds no row, but the header was already made visible above.
        if(selectedOrganization==null)
        	return;
        
        // add the participant
		Participant workflowParticipant = new Participant(organizations,selectedOrganization,new SpiritUserClientDto(xcnUser));
		workflowParticipant.onLanguageChange(null, direction, language);
		int rows = gridParticipant.getRowCount();
		gridParticipant.resize(rows+1, 1);
		gridParticipant.setWidget(rows, 0,workflowParticipant);
		}
    
    
    /**
     * Converts every row, in row order, to author metadata. The first incomplete row makes the
     * call throw, so no partial list is returned, though the rows checked before it have already
     * been re-validated.
     */
    public ArrayList<AuthorMetadataClientDto> getParticipants() 
    		throws Exception
		{
		// generate the participant list
		ArrayList<AuthorMetadataClientDto> participants = new ArrayList<AuthorMetadataClientDto>();
		
		int rows = gridParticipant.getRowCount();
		for(int i=0; i<rows; i++)
			{
			Participant participant = (Participant)gridParticipant.getWidget(i, 0);
			participants.add(participant.getSelectedParticipantAuthorMetadataFormat());
			}
		
		return participants;
		}
    
    /**
     * Same traversal as getParticipants, producing intended recipients; it throws on the first
     * incomplete row.
     */
    public ArrayList<IntendedRecipientClientDto> getRecipients() 
			throws Exception
		{
		// generate the recipient list
    	ArrayList<IntendedRecipientClientDto> recipients = new ArrayList<IntendedRecipientClientDto>();
		
		int rows = gridParticipant.getRowCount();
		for(int i=0; i<rows; i++)
			{
			Participant participant = (Participant)gridParticipant.getWidget(i, 0);
			recipients.add(participant.getSelectedParticipantIntendedRecipientFormat());
			}
		
		return recipients;
		}
	
	// ************************************* language methods **********************************************
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
		{
		// The initial language and later changes are handled the same way.
		changeLanguage(selectedLanguageCode, direction, languageProperties);
		}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
		{
		changeLanguage(selectedLanguageCode, direction, languageProperties);
		}
	
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
		{
		// store the current direction
		this.direction = direction;
		// Cached for addNewParticipant and setSelected, which pass these values to rows created
		// afterwards.
		this.language = languageProperties;
		
		// set the label for the header
		labelParticipantTitle.setText(languageProperties.getString(workflowParticpantLanguageKey));
		
		// labels for the header grid
		labelOrganization.setText(languageProperties.getString("efa.consent.organization"));
		labelPerson.setText(languageProperties.getString("efa.consent.person"));
	
		// Replaces the "+ add recipient" placeholder, even in display mode where the button is not
		// placed in the grid.
		buttonAddParticipant.setText(languageProperties.getString("workflow.add.participant"));
		
		// we also need to tell all the participants
		int rows = gridParticipant.getRowCount();
		for(int i=0; i<rows; i++)
			{
			Participant consent = (Participant)gridParticipant.getWidget(i, 0);
			consent.onLanguageChange(selectedLanguageCode, direction, languageProperties);
			}
		}    
	
	// ************************************* inner classes *************************************************
	class Participant extends Grid implements LanguageChangeListener
		{
		// ********************************* gui elements *******************************************************
		private SpiritSortableListBox listBoxOrganization = null; 
		/**
		 * Filled only after the asynchronous user lookup for the chosen organization returns;
		 * until then it is empty.
		 */
		private SpiritSortableListBox listBoxPerson = null; 
		private Button buttonRemove = null; 
		/**
		 * Counts user lookups started by this row. Each request captures its own id, and a reply
		 * is applied only if no newer request has started since, so a slow reply for an earlier
		 * organization cannot overwrite the person list.
		 */
		private int userRequestId = 0;

		// *********************************** constructor ********************************************************
		public Participant(SpiritOrganisationClientDto[] organizations, SpiritOrganisationClientDto selectedOrganization, SpiritUserClientDto selectedPerson)
			{
			// Builds the editable row first, then tries to preselect the organization.
			this(organizations);
			
			// set the organization
			if(listBoxOrganization.setSelectedValue(selectedOrganization.getOid()))
				{
				// populate the person combo box
				getUsersRelatedToOrganization(selectedOrganization,selectedPerson);
				}
			else
				{
				// If the organization's OID is not among the list items, labels replace the list
				// boxes in cells 0 and 1 and no user lookup is made. The organization label is
				// skipped when its name is null.
				if(selectedOrganization.getOrganisationName()!=null)
					setWidget(0, 0,new Label(selectedOrganization.getOrganisationName()));
				setWidget(0, 1, new Label(selectedPerson.getStringFormat()));
				}
			}
		
		public Participant(SpiritOrganisationClientDto[] organizations)
			{
			// One row with three cells: organization, person and the remove button.
			super(1,3);

			// populate the combo box
			List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
			// A leading blank item carrying a null object lets the user pick no organization;
			// choosing it clears the person list through the change handler below.
			items.add(new SpiritListBoxItem("", "", null));
			for(SpiritOrganisationClientDto organization : organizations)
				items.add(new SpiritListBoxItem(organization.getOrganisationName(), organization.getOid(), organization));
			listBoxOrganization = new SpiritSortableListBox();
			listBoxOrganization.initListBox(items);
			listBoxOrganization.addChangeHandler(new ChangeHandler()
				{
				public void onChange(ChangeEvent event)
					{
					// A real organization starts a new lookup with no preselected person, and that
					// lookup replaces the person items when it returns.
					SpiritOrganisationClientDto organization = (SpiritOrganisationClientDto)listBoxOrganization.getSelectedObject();
					if(organization==null)
						listBoxPerson.clear();
					else
						getUsersRelatedToOrganization(organization,null);
					}
				});
			listBoxOrganization.setWidth("200px");

			listBoxPerson = new SpiritSortableListBox();
			listBoxPerson.addChangeHandler(new ChangeHandler()
				{
				@Override
				public void onChange(ChangeEvent event)
					{
					SpiritUserClientDto user = (SpiritUserClientDto)listBoxPerson.getSelectedObject();
					if(user==null)
						return;
					}
				});
			listBoxPerson.setWidth("200px");
			
			// English placeholder, replaced by onLanguageChange when language properties are
			// available.
			buttonRemove = new Button("remove");
			buttonRemove.addClickHandler(new ClickHandler() 
				{
				public void onClick(ClickEvent event) 
					{
					// remove the row holding this participant
					for(int i=0; i<gridParticipant.getRowCount(); i++)
						{
						// Finds the outer-grid row holding this Participant and removes it, then
						// hides the header once no rows remain.
						Widget w = gridParticipant.getWidget(i, 0);
						if(w!=null && w.equals(Participant.this))
							gridParticipant.removeRow(i);
						}
				
					// if the participant section is empty make the header invisible
					if(gridParticipant.getRowCount()==0)
						gridParticipantHeader.setVisible(false);
					}
				});
			
			setWidget(0, 0,listBoxOrganization);
			setWidget(0, 1,listBoxPerson);
			// Each cell holds one widget, and the first two columns are 200px wide to line up with
			// the column header grid.
			setWidget(0, 2,buttonRemove);
			getCellFormatter().setWidth(0, 0, "200px");
			getCellFormatter().setWidth(0, 1, "200px");
			}
		
		public void setEnabled(boolean isEnabled)
			{
			// Only affects the widgets still in the row; the labels shown in display mode are not
			// touched.
			listBoxOrganization.setEnabled(isEnabled);
			listBoxPerson.setEnabled(isEnabled);
			buttonRemove.setEnabled(isEnabled);
			}
		
		// ***************************** methods to get infos from server ***************************************
		private void getUsersRelatedToOrganization(SpiritOrganisationClientDto organization, final SpiritUserClientDto selectedPerson)
			{
			// check the parameter
			if(organization == null)
				return;
			
			// create the request
			final int requestId = ++userRequestId;
			// The query is expressed as a user object whose login organization is the chosen one
			// and whose login application is fixed.
			SpiritUserClientDto userOrganization = new SpiritUserClientDto();
			userOrganization.setLoginOrganisation(organization);
			userOrganization.setLoginApplication("SpiritEHR");
			
			// request the attributes
			UserRq request = new UserRq(userOrganization);
			// Restricts the attributes the user-management service returns to these names.
			request.setReturnAttributes(new String[]
				{
				"cn", 
				"sn", 
				"givenName", 
				"displayName", 
				"title", 
				"uid", 
				"employeeType", 
				"businessCategory", 
				"o", 
				"mail"
				});

			EhrRS_UserManagement.Util.getInstance().getUsersRelatedToOrganization(request, new EhrPortalCallback(new AsyncCallback<UserMultiRsp>()
				{
				@Override
				public void onSuccess(UserMultiRsp result)
					{
					// Drops replies from superseded requests, for example when the organization
					// was changed again before this reply arrived.
					if(requestId!=userRequestId)
						return;
					// show the result
					SpiritUserClientDto[] users = result.getUsers();
					// A null user array leaves the person list as it was. Otherwise each item's
					// value is the user's first uid, which setSelectedValue matches below, so
					// every returned user needs at least one uid.
					if(users!=null)
						{
						// populate the person combo box
						List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
						items.add(new SpiritListBoxItem("", "", null));
						for(SpiritUserClientDto user : users)
							items.add(new SpiritListBoxItem(user.getStringFormat(), user.getUid()[0]   , user));
						listBoxPerson.initListBox(items);
						}
					
					// check if we have a preselected user
					if(selectedPerson!=null)
						{
						// If the preselected person's first uid is not among the returned users, a
						// label with the person's text replaces the person list box so the value
						// stays visible.
						if(!listBoxPerson.setSelectedValue(selectedPerson.getUid()[0]))
							setWidget(0, 1, new Label(selectedPerson.getStringFormat()));
						}
					
					// change to labels in display mode
					if(isDisplayMode)
						{
						// In display mode the current selections are frozen into labels and the
						// remove button is taken out of the row. This only happens after a
						// successful lookup.
						if(listBoxOrganization.getSelectedLabel()!=null)
							setWidget(0, 0,new Label(listBoxOrganization.getSelectedLabel()));
						if(listBoxPerson.getSelectedLabel()!=null)
							setWidget(0, 1,new Label(listBoxPerson.getSelectedLabel()));
						remove(buttonRemove);
						}
					}
				
				@Override
				public void onFailure(Throwable caught)
					{
					}
				}));
			}
		// ***************************** methods to get infos from server ***************************************
		// ************************************* client validation
		public boolean isParticipantComplete()
			{
			// return value
			boolean isComplete = true;
			
			// validate all values
			if(listBoxOrganization.getSelectedValue()==null)
				{
				// addStyleName keeps the other style names of the list box; the border is
				// cleared only when both fields are filled.
				listBoxOrganization.addStyleName("validationFailedBorder");
				isComplete = false;
				}

			// The person is checked even when the organization already failed, so both missing
			// fields get marked in one pass.
			if(listBoxPerson.getSelectedValue()==null)
				{
				listBoxPerson.addStyleName("validationFailedBorder");
				isComplete = false;
				}
			
			if(isComplete)
				clearValidationBorder();
			
			// return the value
			return isComplete;
			}
		
		/**
		 * Removes the markers that isParticipantComplete added.
		 */
		private void clearValidationBorder()
			{
			listBoxOrganization.removeStyleName("validationFailedBorder");
			listBoxPerson.removeStyleName("validationFailedBorder");
			}
		// ************************************* client validation
		public AuthorMetadataClientDto getSelectedParticipantAuthorMetadataFormat()
				throws Exception
			{
			// check the given parameter
			if(!isParticipantComplete())
				throw new Exception("Participant data is not complete!");
			
			// get the selected organization
	    	SpiritOrganisationClientDto selectedOrganization = (SpiritOrganisationClientDto)listBoxOrganization.getSelectedObject();
	    	
	    	// get the selected user
	    	SpiritUserClientDto selectedPerson = (SpiritUserClientDto)listBoxPerson.getSelectedObject();
	    	
			// generate the author
			AuthorMetadataClientDto author = new AuthorMetadataClientDto();
			// The person becomes an XCN string, and every mail address becomes a telecommunication
			// entry; a user without mail gets no entry.
			author.setPerson(selectedPerson.getXCNFormat());
			String[] mail = selectedPerson.getMail();
			if(mail!=null && mail.length!=0)
				{
				ArrayList<String> mailAddresses = new ArrayList<String>();
				for(int i=0; i<mail.length; i++)
					mailAddresses.add(mail[i]);
				author.setTelecommunication(mailAddresses);
				}
			// The institution list holds the single XON string of the organization, matching the
			// first-element read in setSelected.
			ArrayList<String> institutions = new ArrayList<String>();
			institutions.add(selectedOrganization.getXONFormat());
			author.setInstitution(institutions);

			return author;
			}
		
		public IntendedRecipientClientDto getSelectedParticipantIntendedRecipientFormat()
				throws Exception
			{
			// check the given parameter
			if(!isParticipantComplete())
				throw new Exception("Participant data is not complete!");
			
			// get the selected organization
	    	SpiritOrganisationClientDto selectedOrganization = (SpiritOrganisationClientDto)listBoxOrganization.getSelectedObject();
	    	
	    	// get the selected user
	    	SpiritUserClientDto selectedPerson = (SpiritUserClientDto)listBoxPerson.getSelectedObject();
	    	
			// generate the recipient
			IntendedRecipientClientDto recipient = new IntendedRecipientClientDto();
			// Unlike the author form, only the first mail address is kept, as the internet
			// address.
			recipient.setPerson(selectedPerson.getXCNFormat());
			String[] mail = selectedPerson.getMail();
			if(mail!=null && mail.length!=0)
				recipient.setINet(mail[0]);
			recipient.setOrganisation(selectedOrganization.getXONFormat());

			return recipient;
			}

		/**
		 * Only the remove button is language-dependent. A null properties object, as passed by
		 * rows created before any language arrives, leaves the current text.
		 */
		@Override
		public void	onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
			{
			// set the text of the remove button
			if(languageProperties!=null)
				buttonRemove.setText(languageProperties.getString("efa.consent.remove"));
			}

		@Override
		public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
			{
			if(languageProperties!=null)
				buttonRemove.setText(languageProperties.getString("efa.consent.remove"));
			}
		// *********************************************** inner classes
		}

	// *********************************************** inner classes
	}
