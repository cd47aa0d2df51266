/*
 * Renders one target resource as a one-column stack. An optional bold description row comes first,
 * then one PatientPolicyAttribute row for each visible attribute in list order; hidden attributes
 * add no row.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;

import java.util.Iterator;
import java.util.List;

public class PatientPolicyResource extends Grid
{
	public PatientPolicyResource(Resource resource) throws Exception
	{
		super(0, 0);
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		if(resource.getDescription() != null && resource.getDescription().length() != 0)
		{
			Label description = new Label(resource.getDescription());
			description.setStyleName("label_normal_bold");
			
			int rows = this.getRowCount();
			// The description takes the first of two new rows, and the second stays empty as
			// spacing. The grid goes from 0 to 2 rows.
			this.resize(rows + 2, 1);
			
			this.setWidget(rows, 0, description);
		}
		
		   List<Attribute> attribute = resource.getAttributeList();
		   Iterator<Attribute> itr = attribute.iterator();
		   while(itr.hasNext())
		   {
			   Attribute temp = itr.next();
			   
			   if(temp.isVisible() == true)
			   {
				   int rows = this.getRowCount();
				   this.resize(rows + 1, 1);
				   
				   PatientPolicyAttribute patientResourceAttribute = new PatientPolicyAttribute(temp);
				   this.setWidget(rows, 0, patientResourceAttribute);
			   }
		   }
	} 
}
