package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that enables to create a listbox with
 * organisations.
 */
public class OrganizationComboBoxTool {
	
	
	/**
     * Creates a sorted combobox with the given organisations.
     * 
     * @param organizations the array of organizations for the combobox.
     * @param multi_select true to be a multi select combo otherwise false.
     */
    public static SpiritSortableListBox createCombobox(SpiritOrganisationClientDto[] organizations, 
    												   boolean multi_select) throws Exception {
    	
    	// The listbox is sorted once here, after all items are added.
    	final SpiritSortableListBox listbox = createCombBox(organizations, multi_select);
		listbox.sort();
		
		return listbox;
    }
    
    
    /**
     * Creates the list box with organizations.
     * 
     * @param organizations the array of organizations.
     * @param multi_select true to make it multi select on false.
     * @return the listbox.
     */
    private static SpiritSortableListBox createCombBox(SpiritOrganisationClientDto[] organizations, 
    												   boolean multi_select) {
    	
    	SpiritSortableListBox newCombo = new SpiritSortableListBox("organizations",
    															    multi_select, 
    															    createSpiritListBoxItems(organizations));
		newCombo.setWidth("300px");
		
		if(multi_select) {
			// Five rows are shown only in multi-select mode. A single-select box keeps its default
			// height.
			newCombo.setVisibleItemCount(5);
		}
		
		return newCombo;
    }
    
    
    /**
     * Creates spirit listbox items.
     * 
     * @param organizations the array of organizations.
     * @return the list of items.
     */
    private static List<SpiritListBoxItem> createSpiritListBoxItems(SpiritOrganisationClientDto[] organizations) {
    	
    	// For no organisations this returns null, not an empty list.
    	if(organizations == null || organizations.length == 0) {
    		return null;
    	}
    	
    	final List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
    	
    	// A blank first entry lets the user pick no organisation.
    	items.add(new SpiritListBoxItem("", "", null));
    	
    	for(SpiritOrganisationClientDto org : organizations) {
    		
    		// Organisations that are not displayable are left out. Each shown item has the name as
    		// its label, the XON format as its value, and the DTO as its payload.
    		if(org.isDisplayableBooleanValue()) {
    			items.add(new SpiritListBoxItem(org.getOrganisationName(), org.getXONFormat(), org));
    		}
    	}
    	
    	return items;
    }
}
