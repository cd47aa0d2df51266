/*
 * Renders one apply node of a condition tree and recurses into nested applies, so the on-screen
 * nesting follows the data. The order is the description row, then the node's own attribute if it
 * is visible, then each child apply in list order.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Apply;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;

import java.util.Iterator;
import java.util.List;

public class PatientPolicyApply extends Grid
{
	public PatientPolicyApply(Apply apply) throws Exception
	{
		super(0, 0);
		
		this.setCellSpacing(0);
		this.setCellPadding(0);
		
		if(apply.getDescription() != null && apply.getDescription().length() != 0)
		{
			Label label = new Label(apply.getDescription());
			label.setStyleName("label_normal_bold");
			
			// The description sits in column 1 of a two-cell grid whose empty 20px first cell
			// indents it.
			Grid patientApply = new Grid(1, 2);
			patientApply.setCellPadding(0);
			patientApply.setCellSpacing(0);
			patientApply.getCellFormatter().setWidth(0, 0, "20px");
			patientApply.setWidget(0, 1, label);
			
			int rows = this.getRowCount();
			// Two rows are added but only the first is filled, which leaves a blank row after the
			// description.
			this.resize(rows + 2, 1);
			this.setWidget(rows, 0, patientApply);
		}
		
		Attribute attribute = apply.getAttribute();
		if(attribute != null && attribute.isVisible() == true)
		{
			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			
			// The repeatable flag of the apply, not of the attribute, decides whether the editor
			// gets its extra "+" column.
			PatientPolicyAttribute patientAttr = new PatientPolicyAttribute(attribute, apply.isRepeatable());
			this.setWidget(rows, 0, patientAttr);
		}
		
		List<Apply> applyList = apply.getApplyList();
		Iterator<Apply> itr = applyList.iterator();
		while(itr.hasNext())
		{
			Apply temp = itr.next();
			
			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			
			// Recursion stops at applies whose child list is empty. Each level is a new Grid
			// nested in one row of its parent.
			PatientPolicyApply patientApply = new PatientPolicyApply(temp);
			this.setWidget(rows, 0, patientApply);
		}
	}
}
