/*
 * Lets the user build a list of workflow participants, each an organization paired with a user,
 * and tells registered listeners about every participant added or removed through the buttons. The
 * widget is one row holding a label, a middle cell and a two-button column. The middle cell shows
 * either the participant list with add/remove buttons, or an organization/user picker with
 * ok/cancel buttons. Picking an organization starts an asynchronous user load that fills the user
 * combo, and ok turns the chosen users into list items. The same list can be filled from, and
 * exported to, author and intended-recipient DTOs.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.user.gwt.remoting.client.EhrRS_UserManagement;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.utilities.OrganizationComboBoxTool;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.ehr.base.plugin.user.data.UserRq;
import com.lanbelor.ehr.base.plugin.user.data.UserMultiRsp;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class WorkflowUserSelector extends Grid
{
  private Label labelUserType = null;
  private SpiritSortableListBox comboSelectedParticipants = null;
  private SpiritSortableListBox comboOrganization = null;
  private SpiritSortableListBox comboUser = null;
  private Button buttonAdd = null;
  private Button buttonRemove = null;
  private Button buttonOk = null;
  private Button buttonCancel = null;
  /**
   * Identity of the most recent user-load callback; responses from any older callback compare
   * unequal to it and are ignored.
   */
  private UserListRequest latestUserListRequest = null;
  
  /**
   * Notified in registration order, once per user, by the add and remove buttons only.
   */
  private List <WorkflowUserSelectorListener> listeners = new ArrayList <WorkflowUserSelectorListener> ();
  
  public WorkflowUserSelector (SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users)
    throws Exception 
  {
    // One row with three cells: label, participant list or picker, and button column.
    super (1, 3);
    this.setCellPadding (0);
    this.setCellSpacing (0);
    
    this.labelUserType = new Label ("user");
    this.labelUserType.setStyleName ("label_normal_bold");
    this.labelUserType.setWidth ("200px");
    
    this.comboSelectedParticipants = new SpiritSortableListBox ("user", true, new ArrayList ());
    this.comboSelectedParticipants.setWidth ("100%");
    
    // Picker shown in cell (0,1) in place of the participant list while adding; final so the click
    // handlers can swap it in.
    final Grid selectorGrid = new Grid (2, 1);
    selectorGrid.setCellPadding (0);
    selectorGrid.setCellSpacing (0);
    selectorGrid.setWidth ("100%");
    
    this.comboOrganization = OrganizationComboBoxTool.createCombobox (organizations, false);
    this.comboOrganization.setWidth ("100%");
    this.comboOrganization.addChangeHandler (new ChangeHandler ()
      {
        public void onChange (ChangeEvent eventChanging)
        {
          String selectedOrganization = WorkflowUserSelector.this.comboOrganization.getSelectedLabel ();
          // An empty selection disables the user combo but leaves its previously loaded items in
          // place.
          if (selectedOrganization == null || selectedOrganization.equals (""))
          {
            WorkflowUserSelector.this.comboUser.setEnabled (false);
            return;
          }
          loadUserAndUpdateListBox ((SpiritOrganisationClientDto) WorkflowUserSelector.this.comboOrganization.getSelectedObject ());
        }
      });
    
    // Starts empty and disabled; only a successful load for a chosen organization enables it.
    this.comboUser = UserComboBoxTool.createComboBox (null, false, true);
    this.comboUser.setWidth ("100%");
    this.comboUser.setEnabled (false);
    
    selectorGrid.setWidget (0, 0, this.comboOrganization);
    selectorGrid.setWidget (1, 0, this.comboUser);
    // Its two rows hold either add/remove (list mode) or ok/cancel (picker mode).
    final Grid buttonGrid = new Grid (2, 1);
    
    this.buttonAdd = new Button ("+");
    this.buttonAdd.setWidth ("25px");
    this.buttonAdd.addClickHandler (new ClickHandler ()
      {
        public void onClick (ClickEvent eventClick)
        {
          // Only switches to picker mode; nothing is added until ok is clicked.
          WorkflowUserSelector.this.setWidget (0, 1, selectorGrid);
          buttonGrid.setWidget (0, 0, WorkflowUserSelector.this.buttonOk);
          buttonGrid.setWidget (1, 0, WorkflowUserSelector.this.buttonCancel);
        }
      });
    
    this.buttonRemove = new Button ("-");
    this.buttonRemove.setWidth ("25px");
    this.buttonRemove.addClickHandler (new ClickHandler ()
      {
        public void onClick (ClickEvent eventClick)
        {
          // Listeners hear about each selected participant before the items are removed from the
          // list.
          List <WorkflowUser> selectedForRemove = WorkflowUserSelector.this.comboSelectedParticipants.getSelectedObjects ();
          for (WorkflowUser workflowUser : selectedForRemove)
          {
            for (WorkflowUserSelectorListener listener : WorkflowUserSelector.this.listeners)
            {
              listener.onUserRemove (workflowUser);
            }
          }
          
          WorkflowUserSelector.this.comboSelectedParticipants.removeSelectedValues ();
        }
      });
    
    this.buttonOk = new Button ("+");
    this.buttonOk.setWidth ("25px");
    this.buttonOk.addClickHandler (new ClickHandler ()
      {
        public void onClick (ClickEvent eventClick)
        {
          // The one selected organization is paired with every selected user.
          SpiritOrganisationClientDto selectedOrganization = (SpiritOrganisationClientDto) WorkflowUserSelector.this.comboOrganization.getSelectedObject ();
          List <SpiritUserClientDto> selectedUsers = WorkflowUserSelector.this.comboUser.getSelectedObjects ();
          
          List <SpiritListBoxItem> items = new ArrayList <SpiritListBoxItem> ();
          for (SpiritUserClientDto selectedUser : selectedUsers)
          {
            WorkflowUser workflowUser = new WorkflowUser (selectedOrganization, selectedUser);
            for (WorkflowUserSelectorListener listener : WorkflowUserSelector.this.listeners)
            {
              listener.onUserAdd (workflowUser);  
            }
            
            // The XCN string is the item's value, which removeSelected later uses to find the item
            // again.
            items.add (new SpiritListBoxItem (selectedUser.getStringFormat (), selectedUser.getXCNFormat (), workflowUser));
          }
            
          WorkflowUserSelector.this.comboSelectedParticipants.addItem (items);
          
          // Returns to list mode; cancel does the same without adding anything.
          WorkflowUserSelector.this.setWidget (0, 1, WorkflowUserSelector.this.comboSelectedParticipants);
          buttonGrid.setWidget (0, 0, WorkflowUserSelector.this.buttonAdd);
          buttonGrid.setWidget (1, 0, WorkflowUserSelector.this.buttonRemove);
        }
      });
    
    this.buttonCancel = new Button ("x");
    this.buttonCancel.setWidth ("25px");
    this.buttonCancel.addClickHandler (new ClickHandler ()
      {
        public void onClick (ClickEvent eventClick)
        {
          WorkflowUserSelector.this.setWidget (0, 1, WorkflowUserSelector.this.comboSelectedParticipants);
          buttonGrid.setWidget (0, 0, WorkflowUserSelector.this.buttonAdd);
          buttonGrid.setWidget (1, 0, WorkflowUserSelector.this.buttonRemove);
        }
      });
    
    buttonGrid.setWidget (0, 0, this.buttonAdd);
    buttonGrid.setWidget (1, 0, this.buttonRemove);
    
    this.setWidget (0, 0, this.labelUserType);
    this.setWidget (0, 1, this.comboSelectedParticipants);
    this.setWidget (0, 2, buttonGrid);
    
    this.getCellFormatter ().setWidth (0, 0, "200px");
    this.getCellFormatter ().setWidth (0, 1, "100%");
    this.getCellFormatter ().setWidth (0, 2, "25px");
    
    this.getCellFormatter ().setVerticalAlignment (0, 0, HasVerticalAlignment.ALIGN_TOP);
  }
  
  public void addWorkflowUserSelectorListener (WorkflowUserSelectorListener listener)
  {
    this.listeners.add (listener);
  }
  
  public void removeWorkflowUserSelectorListener (WorkflowUserSelectorListener listener)
  {
    this.listeners.remove (listener);
  }
  
  /**
   * Queries with a blank user that carries only the organization as login organization. The
   * requested attributes include mail, which the author and recipient exports read.
   */
  private void loadUserAndUpdateListBox (SpiritOrganisationClientDto organization)
  {
   //request the server to return the list of users related to the selected organization
   SpiritUserClientDto userOrganization = new SpiritUserClientDto ();
   userOrganization.setLoginOrganisation (organization);
   
   UserRq request = new UserRq (userOrganization);
   request.setReturnAttributes (new String [] {"cn", "sn", "givenName", "displayName", "title", "uid", "employeeType", "businessCategory", "o", "mail"});
   
   // The callback keeps the organization it was requested for, so the label passed to
   // updateComboBox does not follow later changes to the combo. Only the latest callback
   // updates the user list.
   this.latestUserListRequest = new UserListRequest (organization);
   // The response goes to the new UserListRequest through EhrPortalCallback.
   EhrRS_UserManagement.Util.getInstance ().getUsersRelatedToOrganization (request, new EhrPortalCallback (this.latestUserListRequest));
  }
  
  /**
   * Callback for one organization's user load. Choosing organization A and then B makes A's
   * callback stale, so a late reply for A cannot overwrite B's users.
   */
  class UserListRequest implements AsyncCallback <UserMultiRsp>
  {
   private SpiritOrganisationClientDto organization = null;
   
   public UserListRequest (SpiritOrganisationClientDto organization)
   {
     this.organization = organization;
   }
   
   public void onFailure (Throwable caught)
   {
     if (WorkflowUserSelector.this.latestUserListRequest != this)
       return;
     // on failure the previously loaded users are removed and the user list is disabled
     while (WorkflowUserSelector.this.comboUser.getItemCount () > 0)
       WorkflowUserSelector.this.comboUser.removeItem (0);
     WorkflowUserSelector.this.comboUser.setEnabled (false);
   }

   public void onSuccess (UserMultiRsp result)
   {
     if (WorkflowUserSelector.this.latestUserListRequest != this)
       return;
     // A null user array leaves the combo's items and enabled state unchanged.
     SpiritUserClientDto [] users = result.getUsers ();
     if (users == null)
      return;
     
     UserComboBoxTool.updateComboBox (WorkflowUserSelector.this.comboUser, false, this.organization.getOrganisationName (), users);
     WorkflowUserSelector.this.comboUser.removeItem (0);
     WorkflowUserSelector.this.comboUser.setEnabled (true);
   }
   
  }
  
  public void setLabel (String userType)
  {
    this.labelUserType.setText (userType);
  }
  
  /**
   * The user combo is left out here; its state follows the organization choice and the load
   * results.
   */
  public void setEnabled (boolean enable)
  {
    this.comboSelectedParticipants.setEnabled (enable);
    this.comboOrganization.setEnabled (enable);
    this.buttonAdd.setEnabled (enable);
    this.buttonRemove.setEnabled (enable);
    this.buttonOk.setEnabled (enable);
    this.buttonCancel.setEnabled (enable);
  }
  
  /**
   * Returns the WorkflowUser objects stored in the participant list's items.
   */
  public List <WorkflowUser> getSelectedObjects ()
  {
    return (this.comboSelectedParticipants.getObjects ());
  }
  
  /**
   * A null list is ignored. Each author is added through setSelected with its institutions and
   * person XCN, and listeners are not notified.
   */
  public void setSelectedAuthor (List <AuthorMetadataClientDto> authors)
  {
    if (authors == null)
      return;
    
    for (AuthorMetadataClientDto author : authors)
      setSelected (author.getInstitution (), author.getPerson ());
  }
  
  public void setSelectedRecipient (List <IntendedRecipientClientDto> recipients)
  {
    if (recipients == null)
      return;
    
    for (IntendedRecipientClientDto recipient : recipients)
      setSelected (recipient.getOrganisation (), recipient.getPerson ());
  }
  
  /**
   * Only the first organization string is used. A null or empty list passes "", which matches only
   * an organization whose XON string is "".
   */
  private void setSelected (List <String> xonOrganizations, String xcnUser)
  {
    if (xonOrganizations == null || xonOrganizations.size () == 0)
      setSelected ("", xcnUser);
    else 
      setSelected (xonOrganizations.get (0), xcnUser);
  }
  
  /**
   * Splits xcnUser at its last '^' into the user XCN and the assigning authority, so xcnUser must
   * be non-null and contain '^' or substring throws. For the sample on the branch below, xcn is
   * "2.16.840.1.113883.3.72^^" and the authority part is "&2.16.840.1.113883.1.111&ISO".
   */
  private void setSelected (String xonOrganization, String xcnUser)
  {
    String xcn = xcnUser.substring (0, xcnUser.lastIndexOf ("^"));
    String assigningAutority = xcnUser.substring (xcnUser.lastIndexOf ("^") + 1, xcnUser.length ());
    
    SpiritOrganisationClientDto organization = null;
    SpiritUserClientDto user = null;
    
    // Finds the user only if it is currently loaded in the user combo, and selects it there as a
    // side effect.
    if (this.comboUser.setSelectedValue (xcn) == true)
      user = (SpiritUserClientDto) this.comboUser.getSelectedObject ();
    
    // Strips '&' wrappers to get a bare OID. "&2.16.840.1.113883.1.111&ISO" becomes
    // "2.16.840.1.113883.1.111", "&1.2.3" becomes "1.2.3", and "1.2.3&ISO" becomes "1.2.3".
    if (assigningAutority.contains ("&")) // 2.16.840.1.113883.3.72^^^&2.16.840.1.113883.1.111&ISO
    {
      if (assigningAutority.startsWith ("&"))
      {
        if (assigningAutority.lastIndexOf ("&") > 0)
          assigningAutority = assigningAutority.substring (1, assigningAutority.lastIndexOf ("&"));
        else
          assigningAutority = assigningAutority.substring (1, assigningAutority.length ());
      }
      else
      {
        if (assigningAutority.lastIndexOf ("&") != -1)
          assigningAutority = assigningAutority.substring (0, assigningAutority.lastIndexOf ("&"));
      }
        
    }
    
    // No break, so when several entries match by OID or XON, the last one wins; null entries are
    // skipped.
    int items = this.comboOrganization.getItemCount ();
    for (int i = 0; i < items; i++)
    {
      SpiritOrganisationClientDto org = (SpiritOrganisationClientDto) this.comboOrganization.getObject (i);
      if (org != null &&
          (org.getOid ().equals (assigningAutority) || org.getXONFormat ().equals (xonOrganization)))
      {
        organization = (SpiritOrganisationClientDto) this.comboOrganization.getObject (i);
      }
    }
    
    // Without a match, an organization carrying only the OID is built. Likewise a user is built
    // from the XCN alone when the combo had no match.
    if (organization == null)
    {
      organization = new SpiritOrganisationClientDto ();
      organization.setOid (assigningAutority);
    }
    if (user == null)
      user = new SpiritUserClientDto (xcn);
    
    setSelected (new WorkflowUser (organization, user));
  }
  
  /**
   * Adds the item with no duplicate check and without notifying listeners.
   */
  public void setSelected (WorkflowUser user)
  {
    this.comboSelectedParticipants.addItem (new SpiritListBoxItem (user.getUser ().getStringFormat (), user.getUser ().getXCNFormat (), user));
  }
  
  /**
   * Finds the item by XCN string, the value given to each item when it was added.
   */
  public void removeSelected (WorkflowUser user)
  {
    this.comboSelectedParticipants.removeValue (user.getUser ().getXCNFormat ());
  }
  
  /**
   * Builds one author per participant, in list order. The person is the user's XCN, every mail
   * address goes into telecommunication, and the organization's XON is the single institution. A
   * missing user or organization leaves those fields unset.
   */
  public List <AuthorMetadataClientDto> getSelectedObjectsAuthorMetadataFormat ()
  {
    List <WorkflowUser> workflowUsers = getSelectedObjects ();
    List <AuthorMetadataClientDto> authors = new ArrayList <AuthorMetadataClientDto> ();
    for (WorkflowUser workflowUser : workflowUsers)
    {
      AuthorMetadataClientDto author = new AuthorMetadataClientDto ();
      if (workflowUser.getUser () != null)
      {
        author.setPerson (workflowUser.getUser ().getXCNFormat ());
        
        String [] mail = workflowUser.getUser ().getMail ();
        if (mail != null && mail.length != 0)
        {
          ArrayList <String> mailAddresses = new ArrayList <String> ();
          for (int i = 0; i < mail.length; i++)
            mailAddresses.add (mail [i]);
          
          author.setTelecommunication (mailAddresses);
        }
      }
      
      if (workflowUser.getOrganization () != null)
      {
        ArrayList <String> institutions = new ArrayList <String> ();
        institutions.add (workflowUser.getOrganization ().getXONFormat ());
        
        author.setInstitution (institutions);
      }
      
      authors.add (author);
    }
    
    return (authors);
  }
  
  /**
   * Same as the author export, except that only the first mail address is kept, as the INet value,
   * and the organization XON is set as a plain string.
   */
  public List <IntendedRecipientClientDto> getSelectedObjectsIntendedRecipientFormat ()
  {
    List <WorkflowUser> workflowUsers = getSelectedObjects ();
    List <IntendedRecipientClientDto> recipients = new ArrayList <IntendedRecipientClientDto> ();
    for (WorkflowUser workflowUser : workflowUsers)
    {
      IntendedRecipientClientDto recipient = new IntendedRecipientClientDto ();
      if (workflowUser.getUser () != null)
      {
        recipient.setPerson (workflowUser.getUser ().getXCNFormat ());
        
        String [] mail = workflowUser.getUser ().getMail ();
        if (mail != null && mail.length != 0)
          recipient.setINet (mail [0]);
      }
      
      if (workflowUser.getOrganization () != null)
      {
        recipient.setOrganisation (workflowUser.getOrganization ().getXONFormat ());
      }
      
      recipients.add (recipient);
    }
    
    return (recipients);
  }
}
