/*
 * Renders one target subject as a single-column grid: an optional bold description heading, then
 * one row per visible attribute, each drawn by PatientPolicyAttribute.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;

import java.util.List;

public class PatientPolicySubject
	extends Grid
{
	public PatientPolicySubject(Subject subject)
		throws Exception
	{
		super(0, 0);

		this.setCellSpacing(0);
		this.setCellPadding(0);

		if(subject.getDescription() != null && subject.getDescription().length() != 0)
		{
			Label description = new Label(subject.getDescription());
			description.setStyleName("label_normal_bold");
			int rows = this.getRowCount();
			// Two rows are added here: the description fills the first and the second stays empty
			// above the attribute rows.
			this.resize(rows + 2, 1);
			this.setWidget(rows, 0, description);
		}
		List<Attribute> attributes = subject.getAttributeList();
		for(Attribute attribute : attributes)
		{
			if(attribute.isVisible())
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				this.setWidget(rows, 0, new PatientPolicyAttribute(attribute));
			}
		}
	}
}
