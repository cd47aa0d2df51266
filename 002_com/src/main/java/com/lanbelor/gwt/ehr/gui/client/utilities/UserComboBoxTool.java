package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that enables to create a listbox with
 * users.
 */
public class UserComboBoxTool {

	/**
	 * Creates a combobox with the the Users of
     * the server.
     * <p />
	 * @param users the array of users.
	 */
	public static SpiritSortableListBox createComboBox(SpiritUserClientDto[] users) {
		// Passing a null organisation turns off organisation filtering.
		return createComboBox(users, false, false);
	}
	
	
	/**
	 * Creates a combobox with the the Users of
     * the server.
     * <p />
	 * @param users the array of users.
	 * @param filter_legal_authenticator filter for legal authenticator.
	 */
	public static SpiritSortableListBox createComboBox(SpiritUserClientDto[] users, 
														  boolean filter_legal_authenticator) {
    	return createComboBox(users, filter_legal_authenticator, false);
    }
    
	
	/**
	 * Creates a combobox with the the Users of
     * the server.
     * <p />
	 * @param users the array of users.
	 * @param filter_legal_authenticator filter for legal authenticator.
	 * @param multi True to make it multi select choice.
	 */
	public static SpiritSortableListBox createComboBox(SpiritUserClientDto[] users, 
														  boolean filter_legal_authenticator, 
														  boolean multi) {
		// Items are built before the listbox and sorted once after it is created.
		SpiritSortableListBox listbox = new SpiritSortableListBox("users",
																	     multi,
																	     createSpiritListBoxItems(filter_legal_authenticator, 
																	    		 					  null, 
																	    		 					  users));
		listbox.setWidth("300px");
		listbox.sort();
		
		return listbox;
	}
    
	private static List<SpiritListBoxItem> createSpiritListBoxItems(boolean filter_legal_authenticator, 
																	String organisation, 
																	SpiritUserClientDto[] users) {
		
    	
    	final List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
    	
    	if(users == null || users.length == 0) {
    		// Unlike the organisation tool, no users gives an empty list, not null, and without
    		// the blank entry.
    		return items;
    	}
    	
    	// A blank first entry lets the user pick no user.
    	items.add(new SpiritListBoxItem("", "", null));
    	
		for(int i = 0; i < users.length; i++) {
			
			StringBuffer buffer = new StringBuffer();
			
			// The label is the first title, first surname and first given name, for example "T S
			// G". A user with a null or empty surname array throws here.
			if(users[i].getTitle() != null && users[i].getTitle().length != 0) {
				buffer.append(users[i].getTitle()[0]);
				buffer.append(" ");
			}
			
			buffer.append(users[i].getSurname()[0]);
			
			if(users[i].getGivenName() != null && users[i].getGivenName().length != 0) {
				buffer.append(" ");
				buffer.append(users[i].getGivenName()[0]);
			}
			
			if (organisation == null) {
				if (!filter_legal_authenticator) {
					items.add(new SpiritListBoxItem(buffer.toString(), users[i].getXCNFormat(), users[i]));
					
				} else {
					if (users[i].isLegalAuthenticatorBooleanValue()) {
						items.add(new SpiritListBoxItem(buffer.toString(), users[i].getXCNFormat(), users[i]));
					}
				}
				
			} else {
				
				// When filtering by organisation, users without organisations are skipped.
				if(users[i].getOrganisation() == null || users[i].getOrganisation().length == 0) {
					continue;
				}
				
				// A user is added once per matching organisation reference, so a repeated
				// reference gives duplicate items.
				for (int j = 0; j < users[i].getOrganisation().length; j++) {
					
					String orgRef = users[i].getOrganisation()[j];
					
					if(orgRef.equals(organisation)) { // Organisation found
						
						if (!filter_legal_authenticator) {
							items.add(new SpiritListBoxItem(buffer.toString(), users[i].getXCNFormat(), users[i]));
							
						} else {
							
							if (users[i].isLegalAuthenticatorBooleanValue()) {
								items.add(new SpiritListBoxItem(buffer.toString(), users[i].getXCNFormat(), users[i]));
							}
						}
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * Updates the combo box.
	 * <p />
	 * @param listbox the listbox.
	 * @param filter_legal_authenticator filter for legal authenticator.
	 * @param organisation the organisation to filter the users by.
	 * @param users the array of users.
	 * @return the updated listbox.
	 */
    public static SpiritSortableListBox updateComboBox(SpiritSortableListBox listbox, 
														  boolean filter_legal_authenticator, 
														  String organisation, 
														  SpiritUserClientDto[] users) {
			
			// The selected value is read before the items are replaced, then reselection is tried
			// after the update.
			String selected = listbox.getSelectedValue();
			List<SpiritListBoxItem> listBoxItems = createSpiritListBoxItems(filter_legal_authenticator, 
																		organisation, 
																		users);
			
			listbox.updateListBox(listBoxItems);
			listbox.setSelectedValue(selected);
			
			return listbox;
    }
	
}
