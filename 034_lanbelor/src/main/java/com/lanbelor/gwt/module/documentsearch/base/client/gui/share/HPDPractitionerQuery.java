package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdIdentifierValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class HPDPractitionerQuery
{
	private String hpdPractitionerRoleApplicationIdentifierSystem = null;

	public HPDPractitionerQuery(String hpdPractitionerRoleApplicationIdentifierSystem)
	{
		this.hpdPractitionerRoleApplicationIdentifierSystem = hpdPractitionerRoleApplicationIdentifierSystem;

	}

	public void queryPractitionerForOrganization(final MaterialComboBox<HPDPractitionerItem> comboBoxPractitioner, final HPDOrganizationItem organization)
	{
		if (organization == null)
		{
			comboBoxPractitioner.clear();
			return;
		}

		HpdSearchRequest request = new HpdSearchRequest("PractitionerRole", 0);
		request.addParameter("organization", new HpdStringValue(organization.getID()));
		request.addParameter("identifier",
			new HpdIdentifierValue(hpdPractitionerRoleApplicationIdentifierSystem, "SpiritEHR"));

		final HashMap<String, String> includeResourceMap = new HashMap<String, String>();
		includeResourceMap.put("practitioner", "Practitioner");
		request.setIncludeResourceMap(includeResourceMap);

		MaterialLoader.progress(true);
		EhrRS_HpdConsumer.Util.getInstance().search(request, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>()
		{
			@Override
			public void onSuccess(HpdBundleResponse response)
			{
				MaterialLoader.progress(false);

				if (response != null)
				{
					addHPDPractitioners(comboBoxPractitioner, XMLParser.parse(response.getBundle()).getElementsByTagName("Practitioner"));
				}
			}

			@Override
			public void onFailure(Throwable e)
			{
				MaterialLoader.progress(false);
			}
		}));
	}

	private void addHPDPractitioners(MaterialComboBox<HPDPractitionerItem> comboBoxPractitioner, NodeList practitioners)
	{
		comboBoxPractitioner.clear();
		comboBoxPractitioner.addItem("", new HPDPractitionerItem("", "", "", "", "", ""));

		if (practitioners == null || practitioners.getLength() == 0)
			return;

		TreeMap<String, HPDPractitionerItem> sortedMap = new TreeMap<String, HPDPractitionerItem>();

		for (int i = 0; i < practitioners.getLength(); i++)
		{
			NodeList nl = ((Element) practitioners.item(i)).getElementsByTagName("id");
			NodeList identifierList = ((Element) practitioners.item(i)).getElementsByTagName("identifier");

			if (identifierList == null)
				continue;
			if (identifierList.getLength() == 0)
				continue;

			String practitionerID = null;
			for (int x = 0; x < identifierList.getLength(); x++)
			{
				NodeList system = ((Element) identifierList.item(x)).getElementsByTagName("system");
				if (system != null && system.getLength() != 0)
				{
					String val = ((Element) system.item(0)).getAttribute("value");
					if (val != null && val.equals("urn:noe:lkh:activedirectory:id"))
					{
						NodeList value = ((Element) identifierList.item(x)).getElementsByTagName("value");

						if (value != null && value.getLength() != 0)
							practitionerID = ((Element) value.item(0)).getAttribute("value");
					}
				}
			}

			if (practitionerID == null || practitionerID.length() == 0)
				continue;

			String surname = null;
			String name = null;
			String prefix = null;
			String suffix = null;
			String email = null;

			nl = ((Element) practitioners.item(i)).getElementsByTagName("name");

			if (nl != null && nl.getLength() != 0)
			{
				NodeList familyList = ((Element) practitioners.item(i)).getElementsByTagName("family");
				if (familyList != null && familyList.getLength() != 0)
				{
					surname = ((Element) familyList.item(0)).getAttribute("value");
				}

				NodeList givenList = ((Element) practitioners.item(i)).getElementsByTagName("given");
				if (givenList != null && givenList.getLength() != 0)
				{
					name = ((Element) givenList.item(0)).getAttribute("value");
				}

				NodeList prefixList = ((Element) practitioners.item(i)).getElementsByTagName("prefix");
				if (prefixList != null && prefixList.getLength() != 0)
				{
					prefix = ((Element) prefixList.item(0)).getAttribute("value");
				}

				NodeList suffixList = ((Element) practitioners.item(i)).getElementsByTagName("suffix");
				if (suffixList != null && suffixList.getLength() != 0)
				{
					suffix = ((Element) suffixList.item(0)).getAttribute("value");
				}
			}

			NodeList telecomList = ((Element) practitioners.item(i)).getElementsByTagName("telecom");
			if (telecomList != null)
			{
				for (int x = 0; x < telecomList.getLength(); x++)
				{
					Element telecomNode = (Element) telecomList.item(x);

					NodeList system = telecomNode.getElementsByTagName("system");
					if (system == null || system.getLength() == 0)
						continue;

					String val = ((Element) system.item(0)).getAttribute("value");
					if (!val.equals("email"))
						continue;

					NodeList value = telecomNode.getElementsByTagName("value");

					if (value != null && value.getLength() != 0)
						email = ((Element) value.item(0)).getAttribute("value");
				}
			}

			if (email == null || email.isEmpty())
				continue;

			HPDPractitionerItem item = new HPDPractitionerItem(practitionerID, surname, name, prefix, suffix, email);

			// create treemap for sorting by surname; the id keeps practitioners with the same surname apart
			sortedMap.put((surname != null ? surname : "") + "\u0000" + practitionerID, item);
		}

		if (sortedMap == null)
			return;

		Iterator<HPDPractitionerItem> it = sortedMap.values().iterator();
		while (it.hasNext())
		{
			HPDPractitionerItem item = it.next();
			comboBoxPractitioner.addItem(item.getText(), item);
		}
	}

}
