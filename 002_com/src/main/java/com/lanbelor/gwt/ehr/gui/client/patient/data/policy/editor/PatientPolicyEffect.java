/*
 * Shows a rule's effect as a checkbox labelled "Permit" and keeps the attribute's value at exactly
 * "Permit" or "Deny". Building the widget already normalizes the attribute, and each click
 * rewrites it from the checkbox state.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

public class PatientPolicyEffect extends Grid implements LanguageChangeListener
{
	public PatientPolicyEffect(Attribute attribute) throws Exception
	{
		super(2, 2);
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		// The label text is fixed here and is not looked up in language properties.
		Label label = new Label("Permit");
		label.setStyleName("label_normal");
		this.setWidget(0, 0, label);
		
		this.setWidget(0, 1, createComponent(attribute));
		
		this.getCellFormatter().setWidth(0, 0, "250");
	}
	
	private Widget createComponent(final Attribute attribute) throws Exception
	{
		final CheckBox check = new CheckBox();
		check.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// The click handler reads the state after the toggle, so checking stores "Permit"
				// and unchecking stores "Deny".
				if(check.getValue() == true)
					attribute.setValueList("Permit");
				else
					attribute.setValueList("Deny");
			}
		});
		
		List<String> valueList = attribute.getValueList();
		// Only a first value equal to "Permit" in any letter case checks the box. A null or empty
		// list, or any other first value, counts as deny. Either way the attribute is rewritten,
		// so "permit" becomes "Permit" before the user touches anything.
		if(valueList != null && valueList.size() != 0 && valueList.get(0).equalsIgnoreCase("Permit") == true)
		{
			check.setValue(true);
			attribute.setValueList("Permit");
		}
		else
		{
			check.setValue(false);
			attribute.setValueList("Deny");
		}
		
		return check;
	}
	
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction selected_language_direction, LanguageProperties main_language_properities)
	{
		 
	}
	
	public void onLanguageChange(String selected_language_code, HasDirection.Direction selected_language_direction, LanguageProperties main_language_properities)
	{
		
	}
}
