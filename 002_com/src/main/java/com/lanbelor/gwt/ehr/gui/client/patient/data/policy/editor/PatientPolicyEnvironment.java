/*
 * Renders one target environment as a one-column stack. An optional bold description row comes
 * first, then one PatientPolicyAttribute row for each visible attribute; hidden attributes are
 * skipped.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;

import java.util.Iterator;
import java.util.List;

public class PatientPolicyEnvironment extends Grid
{
	public PatientPolicyEnvironment(Environment environment) throws Exception
	{
		super(0, 0);
		
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		if(environment.getDescription() != null && environment.getDescription().length() != 0)
		{
			Label description = new Label(environment.getDescription());
			description.setStyleName("label_normal_bold");
			
			int rows = this.getRowCount();
			// Two rows are added but only the first holds the description. The empty second row is
			// a gap before the attribute rows.
			this.resize(rows + 2, 1);
			
			this.setWidget(rows, 0, description);
		}
		
		List<Attribute> attribute = environment.getAttributeList();
		Iterator<Attribute> itr = attribute.iterator();
		while(itr.hasNext())
		{
			Attribute temp = itr.next();
			
			if(temp.isVisible() == true)
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				
				PatientPolicyAttribute patientAttribute = new PatientPolicyAttribute(temp);
				this.setWidget(rows, 0, patientAttribute);
			}
		}
	}
}
