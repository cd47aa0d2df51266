/*
 * Lays out one policy rule as a single-column grid 1024 pixels wide, appending one row per part in
 * a fixed order: a header with the rule's title, then its effect and condition, then its target
 * split into subject, resource, action and environment sections. Each row is added the same way:
 * read the current row count, grow the grid by one row, then fill the new last row. A target
 * section appears only when one of its entries has a visible attribute, and it ends with a thin
 * separator row.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Action;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Rule;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;

import java.util.List;

public class PatientPolicyRule
	extends Grid
{
	public PatientPolicyRule(Rule ruleToDisplay)
		throws Exception
	{
		// Starts with no rows; every part is appended below with resize, so row indexes stay
		// contiguous.
		super(0, 0);

		this.setCellSpacing(0);
		this.setCellPadding(0);
		this.setSize("1024", "1");

		boolean addSeperator = false;
		int rows = this.getRowCount();
		this.resize(rows + 1, 1);

		// Column widths 250 + 774 add up to the 1024 width set on the rule grid.
		Grid header_grid = new Grid(1, 2);
		header_grid.getCellFormatter().setWidth(0, 0, "250");
		header_grid.getCellFormatter().setWidth(0, 1, "774");
		header_grid.getCellFormatter().setHeight(0, 0, "20");
		header_grid.setCellSpacing(0);
		header_grid.setCellPadding(0);

		Label l = new Label();
		l.setStyleName("label_normal_bold");
		header_grid.setWidget(0, 0, l);

		// Header shows the first description value, otherwise the rule id
		if(ruleToDisplay.getDescription() != null && ruleToDisplay.getDescription().isVisible())
		{
			List<String> values = ruleToDisplay.getDescription().getValueList();
			// A visible description with an empty value list falls back to the rule id as well.
			if(values.size() != 0)
			{
				l.setText(values.get(0));
			}
			else
			{
				l.setText(ruleToDisplay.getRuleId());
			}
		}
		else
		{
			l.setText(ruleToDisplay.getRuleId());
		}


		this.setWidget(rows, 0, header_grid);

		rows = this.getRowCount();
		this.resize(rows + 1, 1);

		// Effect is shown only when present and marked visible, while condition only needs to be
		// non-null.
		if(ruleToDisplay.getEffect() != null && ruleToDisplay.getEffect().isVisible())
		{
			rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, new PatientPolicyEffect(ruleToDisplay.getEffect()));

			addSeperator = true;
		}

		if(ruleToDisplay.getCondition() != null)
		{
			rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, new PatientPolicyCondition(ruleToDisplay.getCondition()));

			addSeperator = true;
		}

		Target target = ruleToDisplay.getTarget();
		// Without a target the rule shows only header, effect and condition, with no section or
		// separator rows.
		if(target == null)
		{
			return;
		}

		List<Subject> subjects = target.getSubjectList();
		List<Resource> resources = target.getResourceList();
		List<Action> actions = target.getActionList();
		List<Environment> environments = target.getEnvironmentList();

		// This call order fixes the on-screen order of the four sections.
		this.addSubject(subjects);
		this.addResource(resources);
		this.addAction(actions);
		this.addEnvironment(environments);
	}

	/**
	 * Scans the attributes of every subject, and if any one is visible it adds a row for each
	 * subject, including subjects with no visible attribute, then one separator row. Example: two
	 * subjects with only one visible attribute between them give three rows, while no visible
	 * attribute gives no rows. An empty list adds nothing.
	 */
	private void addSubject(List<Subject> subjects)
		throws Exception
	{
		boolean hasVisibleSubject = false;
		for(Subject subject : subjects)
		{
			List<Attribute> attributes = subject.getAttributeList();
			for(Attribute attribute : attributes)
			{
				if(attribute.isVisible())
				{
					hasVisibleSubject = true;
				}
			}
		}

		if(hasVisibleSubject)
		{
			for(Subject subject : subjects)
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				this.setWidget(rows, 0, new PatientPolicySubject(subject));
			}

			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, this.getLineSeperator());
		}
	}

	/**
	 * Same rule as addSubject, applied to resources.
	 */
	private void addResource(List<Resource> resources)
		throws Exception
	{
		boolean hasVisibleResource = false;
		for(Resource resource : resources)
		{
			List<Attribute> attributes = resource.getAttributeList();
			for(Attribute attribute : attributes)
			{
				if(attribute.isVisible())
				{
					hasVisibleResource = true;
				}
			}
		}

		if(hasVisibleResource)
		{
			for(Resource resource : resources)
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				this.setWidget(rows, 0, new PatientPolicyResource(resource));
			}

			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, this.getLineSeperator());
		}
	}

	/**
	 * Same rule as addSubject, applied to actions.
	 */
	private void addAction(List<Action> actions)
		throws Exception
	{
		boolean hasVisibleAction = false;
		for(Action action : actions)
		{
			List<Attribute> attributes = action.getAttributeList();
			for(Attribute attribute : attributes)
			{
				if(attribute.isVisible())
				{
					hasVisibleAction = true;
				}
			}
		}

		if(hasVisibleAction)
		{
			for(Action action : actions)
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				this.setWidget(rows, 0, new PatientPolicyAction(action));
			}

			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, this.getLineSeperator());
		}
	}

	/**
	 * Same rule as addSubject, applied to environments.
	 */
	private void addEnvironment(List<Environment> environments)
		throws Exception
	{
		boolean hasVisibleAction = false;
		for(Environment environment : environments)
		{
			List<Attribute> attributes = environment.getAttributeList();
			for(Attribute attribute : attributes)
			{
				if(attribute.isVisible())
				{
					hasVisibleAction = true;
				}
			}
		}

		if(hasVisibleAction)
		{
			for(Environment environment : environments)
			{
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);
				this.setWidget(rows, 0, new PatientPolicyEnvironment(environment));
			}

			int rows = this.getRowCount();
			this.resize(rows + 1, 1);
			this.setWidget(rows, 0, this.getLineSeperator());
		}
	}

	/**
	 * Builds a new 10-pixel-high single-cell grid styled as a thin line on every call, because a
	 * GWT widget can have only one parent and so cannot be reused between sections.
	 */
	private Grid getLineSeperator()
	{
		Grid space = new Grid(1, 1);
		space.setCellPadding(0);
		space.setCellSpacing(0);
		space.setHeight("10");
		space.setStyleName("line_seperator_thin");

		space.setWidget(0, 0, new Label(""));

		return space;
	}
}
