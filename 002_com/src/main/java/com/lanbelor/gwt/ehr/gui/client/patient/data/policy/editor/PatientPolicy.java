/*
 * Builds the full view of one access policy as a one-column stack of rows. The title comes first,
 * then the target's subjects, resources, actions and environments, then one PatientPolicyRule
 * widget per rule. Each section grows the grid one row at a time by reading getRowCount and
 * resizing to one more, so rows appear in the order they are added. The nested attribute editors
 * write user input back into the attribute objects they were built from, so the passed Policy is
 * the model being edited. Any exception from a child widget's constructor leaves this constructor.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Action;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Rule;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;

import java.util.Iterator;
import java.util.List;

public class PatientPolicy extends Grid
{
	public PatientPolicy(Policy dataPolicy) throws Exception
	{
		// Starts at zero rows and zero columns. Every section below appends rows after what is
		// already there, so the grid always has exactly one column.
		super(0, 0);
		
		this.setCellSpacing(0);
		this.setCellPadding(0);
		this.setSize("1024", "1");
		
		// Add Policy title
		int rows = this.getRowCount();
		this.resize(rows + 1, 1);
		
		{
			// The title is a one-row, two-column grid: an empty 250-wide left cell that indents
			// the text, and a styled 774-wide cell holding the text. Together they match the 1024
			// width set above.
			Grid patientPolicyTitle = new Grid(1, 2);
			patientPolicyTitle.getCellFormatter().setWidth(0, 0, "250");
			patientPolicyTitle.getCellFormatter().setWidth(0, 1, "774");
			patientPolicyTitle.getCellFormatter().setHeight(0, 0, "20");
			patientPolicyTitle.getCellFormatter().setStyleName(0, 1, "title_bg_4 bg_title");
	        patientPolicyTitle.setCellSpacing(0);
	        patientPolicyTitle.setCellPadding(0);
			
			Label titleText = new Label();
			titleText.setStyleName("label_title");
			
			patientPolicyTitle.setWidget(0, 1, titleText);
			
			// A visible description with at least one value shows its first value. A visible
			// description with an empty value list, a hidden description or no description shows
			// the policy id instead.
			if(dataPolicy.getDescription() != null && 
			   dataPolicy.getDescription().isVisible() == true)
			{
				List<String> descriptionList = dataPolicy.getDescription().getValueList();
				if(descriptionList.size() != 0)
					titleText.setText(descriptionList.get(0));
				else
					titleText.setText(dataPolicy.getPolicyId());
			}
			else
				titleText.setText(dataPolicy.getPolicyId());
			
			this.setWidget(rows, 0, patientPolicyTitle);
		}
		
		// Add Target
		rows = this.getRowCount();
		// This row gets no widget, so an empty row separates the title from the first target
		// widget. The add methods append their own rows after it.
		this.resize(rows + 1, 1);
		{
			// Target groups are added in a fixed order, and any group may add zero rows.
			Target target = dataPolicy.getTarget();
			
			List<Subject> model = target.getSubjectList();
			List<Resource> constraint = target.getResourceList();
			List<Action> privilege = target.getActionList();
			List<Environment> environment = target.getEnvironmentList();
			
			addSubject(model);
			addResource(constraint);
			addAction(privilege);
			addEnvironment(environment);
		}
		
		// Add Rule
		{
			List<Rule> rule = dataPolicy.getRuleList();
			Iterator<Rule> itr = rule.iterator();
			while(itr.hasNext())
			{
				Rule temp = itr.next();
				
				// One row per rule, in list order, placed after all target rows.
				rows = this.getRowCount();
				this.resize(rows + 1, 1);
				
				PatientPolicyRule patientRule = new PatientPolicyRule(temp);
				this.setWidget(rows, 0, patientRule);
			}
		}
	}
	
	/**
	 * Subjects are shown only if at least one attribute of at least one subject is visible. Then
	 * every subject gets a row, including subjects whose own attributes are all hidden. For
	 * example, two subjects where only the second has a visible attribute yield two rows. An empty
	 * list adds nothing.
	 */
	private void addSubject(List<Subject> subject) throws Exception
	{
		boolean isVisible = false;
		
		Iterator<Subject> outer_itr = subject.iterator();
		while(outer_itr.hasNext())
		{
			Subject temp_subject = outer_itr.next();
			
			List<Attribute> attribute = temp_subject.getAttributeList();
			Iterator<Attribute> inner_itr = attribute.iterator();
			while(inner_itr.hasNext())
			{
				Attribute temp_attribute = inner_itr.next();
				
				if(temp_attribute.isVisible() == true)
					isVisible = true;
			}
		}
		
		if(isVisible == true)
		{
			// The second pass walks the same list. The first pass only decided visibility and did
			// not touch the grid.
			Iterator<Subject> itr = subject.iterator();
			while(itr.hasNext())
			{
				Subject temp = itr.next();
				
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);

				PatientPolicySubject patientSubject = new PatientPolicySubject(temp);
				this.setWidget(rows, 0, patientSubject);
			}
		}
	}
	
	/**
	 * Resources follow the same two-pass visibility rule as addSubject, with each one rendered by
	 * PatientPolicyResource.
	 */
	private void addResource(List<Resource> resource) throws Exception
	{
		boolean isVisible = false;
		
		Iterator<Resource> outer_itr = resource.iterator();
		while(outer_itr.hasNext())
		{
			Resource temp_resource = outer_itr.next();
			
			List<Attribute> attribute = temp_resource.getAttributeList();
			Iterator<Attribute> inner_itr = attribute.iterator();
			while(inner_itr.hasNext())
			{
				Attribute temp_attribute = inner_itr.next();
				
				if(temp_attribute.isVisible() == true)
					isVisible = true;
			}
		}
		
		if(isVisible == true)
		{
			Iterator<Resource> itr = resource.iterator();
			while(itr.hasNext())
			{
				Resource temp = itr.next();
				
				int rows = this.getRowCount();
				this.resize(rows + 1, 1);

				PatientPolicyResource patientResource = new PatientPolicyResource(temp);
			    this.setWidget(rows, 0, patientResource);
			}
		}
	}
	
	/**
	 * Actions follow the same rule, with each one rendered by PatientPolicyAction.
	 */
	private void addAction(List<Action> action) throws Exception
	{
		boolean isVisible = false;
		
		Iterator<Action> outer_itr = action.iterator();
		while(outer_itr.hasNext())
		{
			Action temp_action = outer_itr.next();
			
			List<Attribute> attribute = temp_action.getAttributeList();
			Iterator<Attribute> inner_itr = attribute.iterator();
			while(inner_itr.hasNext())
			{
				Attribute temp_attribute = inner_itr.next();
				
				if(temp_attribute.isVisible() == true)
					isVisible = true;
			}
		}
		
		if(isVisible == true)
		{
			Iterator<Action> itr = action.iterator();
			while(itr.hasNext())
			{
				Action temp = itr.next();
				
				int rows = this.getRowCount();
			    this.resize(rows + 1, 1);

			    PatientPolicyAction patientAction = new PatientPolicyAction(temp);
			    this.setWidget(rows, 0, patientAction);
			}
		}
	}
	
	/**
	 * Environments follow the same rule, with each one rendered by PatientPolicyEnvironment.
	 */
	private void addEnvironment(List<Environment> environment) throws Exception
	{
		boolean isVisible = false;
		
		Iterator<Environment> outer_itr = environment.iterator();
		while(outer_itr.hasNext())
		{
			Environment temp_environment = outer_itr.next();
			
			List<Attribute> attribute = temp_environment.getAttributeList();
			Iterator<Attribute> inner_itr = attribute.iterator();
			while(inner_itr.hasNext())
			{
				Attribute temp_attribute = inner_itr.next();
				
				if(temp_attribute.isVisible() == true)
					isVisible = true;
			}
		}
		
		if(isVisible == true)
		{
			Iterator<Environment> itr = environment.iterator();
			while(itr.hasNext())
			{
				Environment temp = itr.next();
				
				int rows = this.getRowCount();
			    this.resize(rows + 1, 1);

			    PatientPolicyEnvironment patientEnvironment = new PatientPolicyEnvironment(temp);
			    this.setWidget(rows, 0, patientEnvironment);
			}
		}
	}
}
