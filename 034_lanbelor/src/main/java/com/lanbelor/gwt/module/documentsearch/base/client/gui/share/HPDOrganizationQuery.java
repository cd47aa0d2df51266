/*
 * Looks up organizations in the HPD directory and loads them into a combobox.
 * queryHPDOrganizations sends an asynchronous search and parses the returned bundle as XML.
 * addHPDOrganizations turns each Organization element into an HPDOrganizationItem, sorts the items
 * by display name and fills the combobox after a blank first entry. If a login organization is
 * set, the matching entry is selected and reported to the optional select listener, which is set
 * through the chaining setter.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.List;
import java.util.TreeMap;

/**
 * Queries the HPD organizations and fills them into a combobox.
 */
public class HPDOrganizationQuery
{
	/**
	 * Only identifier elements whose system value equals this string supply an organization's
	 * identifier.
	 */
	private String hpdOrganizationIdentifierSystem = null;
	/**
	 * Compared with each item's institution ID to preselect an entry; null or empty disables
	 * preselection.
	 */
	private String loginOrganization = null;
	
	private OrganizationSelectListener selectListener = null;
	

	public HPDOrganizationQuery(String hpdOrganizationIdentifierSystem, String loginOrganization)
	{
		this.hpdOrganizationIdentifierSystem = hpdOrganizationIdentifierSystem;
		this.loginOrganization = loginOrganization;
	}

	/**
	 * Returns this so that the call can be chained onto the constructor.
	 */
	public HPDOrganizationQuery setOrganizationSelectListener(OrganizationSelectListener selectListener)
	{
		this.selectListener = selectListener;
		return this;
	}
	
	
	public void queryHPDOrganizations(MaterialComboBox<HPDOrganizationItem> comboBoxOrganization)
	{
		HpdSearchRequest request = new HpdSearchRequest("Organization", 0);
		
		// Both callback branches turn the loader off again.
		MaterialLoader.progress(true);
		EhrRS_HpdConsumer.Util.getInstance().search(request,
				new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>()
		{
			@Override
			public void onSuccess(HpdBundleResponse response)
			{
				MaterialLoader.progress(false);
				
				// A null response leaves the combobox as it was, without even the blank entry.
				if (response == null)
				{
					return;
				}
				
				Document entriesDoc = XMLParser.parse(response.getBundle());
				addHPDOrganizations(comboBoxOrganization, entriesDoc.getElementsByTagName("Organization"));
			}

            public void onFailure(Throwable e)
            {
            	MaterialLoader.progress(false);
            }
		}));
	}
	
	
	/**
	 * Fills the combobox with the given organizations sorted by name and preselects the login organization.
	 * 
	 * @param comboBoxOrganization
	 * @param organizations
	 */
	private void addHPDOrganizations(MaterialComboBox<HPDOrganizationItem> comboBoxOrganization, NodeList organizations)
	{
		comboBoxOrganization.clear();
		// Index 0 is this blank item, which the share window treats as no organization selected.
		comboBoxOrganization.addItem("", new HPDOrganizationItem("", "", ""));
		
		if (organizations == null || organizations.getLength() == 0)
		{
			return;
		}

		TreeMap<String, HPDOrganizationItem> sortedMap = new TreeMap<String, HPDOrganizationItem>();
		
		for (int i = 0; i < organizations.getLength(); i++)
		{
			// Reads the value attribute of the first id element, which each entry is expected to
			// have.
			String id = ((Element) ((Element) organizations.item(i)).getElementsByTagName("id").item(0)).getAttribute("value");
				
			String organizationName = null;
			String identifier = null;
			
			NodeList nl = ((Element) organizations.item(i)).getElementsByTagName("name");
			if (nl != null && nl.getLength() != 0)
			{
				organizationName = ((Element) nl.item(0)).getAttribute("value");
			}
			
			// A non-empty alias replaces the name as the display text.
			nl = ((Element) organizations.item(i)).getElementsByTagName("alias");
			if (nl != null && nl.getLength() != 0)
			{
				if (((Element) nl.item(0)).getAttribute("value") != null && !((Element) nl.item(0)).getAttribute("value").isEmpty())
				{
					// Use the alias as organization name instead of the name.
					organizationName = ((Element) nl.item(0)).getAttribute("value");
				}
			}
			
			NodeList identifierList = ((Element) organizations.item(i)).getElementsByTagName("identifier");
			if (identifierList != null)
			{
				// When several identifiers match the system, the last one wins.
				for (int x = 0; x < identifierList.getLength(); x++)
				{
					Element identifierNode = (Element) identifierList.item(x);
					
					NodeList system = identifierNode.getElementsByTagName("system");
					if (system != null && system.getLength() != 0)
					{
						if (((Element) system.item(0)).getAttribute("value").equals(hpdOrganizationIdentifierSystem))
						{
							NodeList value = identifierNode.getElementsByTagName("value");
							if (value != null && value.getLength() != 0)
							{
								identifier = ((Element) value.item(0)).getAttribute("value");
							}
						}
					}
				}
			}
			
			// Entries that lack a display name or a matching identifier are dropped.
			if (organizationName != null && !organizationName.isEmpty() && identifier != null)
			{
				HPDOrganizationItem item = new HPDOrganizationItem(id, organizationName, identifier);
				// Keyed by display name, so the map sorts alphabetically and a later organization
				// with the same name replaces the earlier one; two entries named Clinic give one
				// combobox entry.
				sortedMap.put(organizationName, item);
			}
		}
		
		if (sortedMap != null)
		{
			for (HPDOrganizationItem item : sortedMap.values())
			{
				comboBoxOrganization.addItem(item.getInstitutionName(), item);
			}
		}

		
		if (loginOrganization != null && !loginOrganization.isEmpty())
		{
			int index = 0;
			// getValues includes the blank item, so the index counts real combobox positions.
			List<HPDOrganizationItem> organizationListItems = comboBoxOrganization.getValues();
			for (HPDOrganizationItem organizationListItem : organizationListItems)
			{
				if (organizationListItem != null && organizationListItem.getInstitutionID().equals(loginOrganization))
				{
					// The listener is called directly after selecting; in the share window it
					// loads the practitioners of this organization.
					comboBoxOrganization.setSelectedIndex(index);
					HPDOrganizationItem organization = comboBoxOrganization.getSingleValue();
					
					if (selectListener != null)
					{
						selectListener.onSelect(organization);
					}
				}
				
				index++;
			}
		}
	}
}
