/*
 * Renders one target action as a one-column stack. An optional bold description row comes first,
 * then one PatientPolicyAttribute row for each visible attribute; hidden attributes are skipped.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Action;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;

import java.util.Iterator;
import java.util.List;

public class PatientPolicyAction extends Grid
{	
	public PatientPolicyAction(Action action) throws Exception
	{
		super(0, 0);
		
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		if(action.getDescription() != null && action.getDescription().length() != 0)
		{
			Label description = new Label(action.getDescription());
			description.setStyleName("label_normal_bold");
			
			int rows = this.getRowCount();
			// Two rows are added for the description but only the first is filled. The empty
			// second row is a gap before the attributes: the grid goes from 0 to 2 rows.
			this.resize(rows + 2, 1);
			
			this.setWidget(rows, 0, description);
		}
		
	   List<Attribute> attribute = action.getAttributeList();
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
