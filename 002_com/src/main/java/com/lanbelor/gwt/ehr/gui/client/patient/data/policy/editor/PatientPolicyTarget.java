/*
 * Shows a target as a collapsible block: a title row holding a clickable "Target" label, and below
 * it an inner grid listing every subject, resource, action and environment, in that order. Unlike
 * the rule view, entries are listed without checking attribute visibility and no separators are
 * added. Clicking the title flips the inner grid between shown and hidden.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.pap.data.template.Action;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;

import java.util.List;

public class PatientPolicyTarget
	extends Grid
{
	/**
	 * Shared by the constructor and the click handler; it is assigned after the label is built but
	 * before any click can reach the handler.
	 */
	private Grid targetGrid = null;

	public PatientPolicyTarget(Target target)
		throws Exception
	{
		// Starts with two rows, and the inner grid is later appended as a third row, which leaves
		// row 1 without a widget.
		super(2, 1);

		this.setCellSpacing(0);
		this.setCellPadding(0);

		// Clicking the title toggles the target details
		SpiritCollabsibleLabel collabsiblePolicy = new SpiritCollabsibleLabel("Target")
		{
			public void onClick(ClickEvent event)
			{
				targetGrid.setVisible(!targetGrid.isVisible());
			}
		};

		collabsiblePolicy.open();

		Grid title = new Grid(1, 1);
		title.setCellSpacing(0);
		title.setCellPadding(0);
		title.setWidth("774");
		title.setStyleName("title_bg_4 bg_title");
		title.setWidget(0, 0, collabsiblePolicy);

		this.setWidget(0, 0, title);

		// Grows from zero rows, with one row appended per entry.
		targetGrid = new Grid(0, 0);
		targetGrid.setCellSpacing(0);
		targetGrid.setCellPadding(0);

		List<Subject> subjects = target.getSubjectList();
		List<Resource> resources = target.getResourceList();
		List<Action> actions = target.getActionList();
		List<Environment> environments = target.getEnvironmentList();

		for(Subject subject : subjects)
		{
			int rows = targetGrid.getRowCount();
			targetGrid.resize(rows + 1, 1);

			targetGrid.setWidget(rows, 0, new PatientPolicySubject(subject));
		}

		for(Resource resource : resources)
		{
			int rows = targetGrid.getRowCount();
			targetGrid.resize(rows + 1, 1);

			targetGrid.setWidget(rows, 0, new PatientPolicyResource(resource));
		}

		for(Action action : actions)
		{
			int rows = targetGrid.getRowCount();
			targetGrid.resize(rows + 1, 1);

			targetGrid.setWidget(rows, 0, new PatientPolicyAction(action));
		}

		for(Environment environment : environments)
		{
			int rows = targetGrid.getRowCount();
			targetGrid.resize(rows + 1, 1);

			targetGrid.setWidget(rows, 0, new PatientPolicyEnvironment(environment));
		}

		int rows = this.getRowCount();
		this.resize(rows + 1, 1);

		this.setWidget(rows, 0, targetGrid);
	}
}
