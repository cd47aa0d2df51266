/*
 * Shows a patient consent policy set as a page with a title header, a main grid filled from the
 * policy set, and a control row holding a finish button. onCreate loads the policy set: it clears
 * the main grid and rebuilds it as a title label, then the subject, resource, action and
 * environment sections from the target, then one panel per policy. Pressing finish hands the
 * current policy set to every registered listener and then switches the main panel to the consent
 * history. When authorization loads, the ConsentDisplay permission sets whether the whole editor
 * is visible.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.template.Action;
import com.lanbelor.ehr.base.plugin.pap.data.template.Attribute;
import com.lanbelor.ehr.base.plugin.pap.data.template.Environment;
import com.lanbelor.ehr.base.plugin.pap.data.template.Policy;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.base.plugin.pap.data.template.Resource;
import com.lanbelor.ehr.base.plugin.pap.data.template.Subject;
import com.lanbelor.ehr.base.plugin.pap.data.template.Target;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicyEditorListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class PatientConsentEditor extends Grid implements LanguageChangeListener, PatientPolicyEditorListener, AuthorizationListener
{
	private Label labelPatientConsentTitle = null;
	private Grid mainGrid = null;

	private Button buttonFinish = null;
	private Button buttonCancel = null;

	private PolicySet policySet = null;

	/**
	 * Notified in registration order by the finish and cancel buttons.
	 */
	private List<PatientPolicyEditorListener> listeners = new ArrayList<PatientPolicyEditorListener>();

	public PatientConsentEditor()
	{
		// Three rows: the header, the content built by setPolicySet, and the controls.
		super(3, 1);

		this.setCellSpacing(0);
		this.setCellPadding(0);
		this.setSize("1024px", "1");

		this.mainGrid = new Grid(1, 1);
		this.mainGrid.setCellSpacing(0);
		this.mainGrid.setCellPadding(0);

		this.labelPatientConsentTitle = new Label("ConsentEditor");
		this.labelPatientConsentTitle.setStyleName("label_title");

		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, this.labelPatientConsentTitle);

		this.setWidget(0, 0, headerGrid);
		this.setWidget(1, 0, this.mainGrid);
		this.setWidget(2, 0, createControlGrid());

		this.getCellFormatter().setHeight(0, 0, "30px");
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	private Grid createControlGrid()
	{
		Grid controlGrid = new Grid(1, 2);
		controlGrid.setWidth("100%");
		controlGrid.setCellSpacing(0);
		controlGrid.setCellPadding(0);

		// Column 1 is aligned right but gets no widget here.
		controlGrid.setWidget(0, 0, createModifyGrid());

		controlGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		controlGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);

		return controlGrid;
	}

	private Grid createModifyGrid()
	{
		Grid saveGrid = EhrConstants.createControlGrid(2);

		this.buttonFinish = new Button("finish");
		this.buttonFinish.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Listeners receive the policySet that setPolicySet stored, or null if none has
				// been loaded yet.
				for(PatientPolicyEditorListener listener : listeners)
				{
					listener.onFinish(policySet);
				}
				// Navigation happens only after all listeners have run.
				PortalMainPanel.getInstance().showPatientConsentHistory();
			}
		});

		this.buttonCancel = new Button("cancel");
		this.buttonCancel.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				for(PatientPolicyEditorListener listener : listeners)
				{
					listener.onCancel(policySet);
				}
				PortalMainPanel.getInstance().showPatientConsentHistory();
			}
		});
		// the cancel button is created but not shown
		saveGrid.setWidget(0, 1, this.buttonFinish);
		return saveGrid;
	}

	public void addPatientPolicyEditorListener(PatientPolicyEditorListener listener)
	{
		this.listeners.add(listener);
	}

	public void removePatientPolicyEditorListener(PatientPolicyEditorListener listener)
	{
		this.listeners.remove(listener);
	}

	/**
	 * Throws on a null policy set or target, since both are dereferenced; onCreate catches the
	 * exception.
	 */
	private void setPolicySet(PolicySet policy_set) throws Exception
	{
		this.policySet = policy_set;

		// Clearing and shrinking to zero rows means rows starts at 0, so the title lands in row 0
		// even on a repeated call.
		this.mainGrid.clear();
		this.mainGrid.resize(0, 0);

		int rows = this.mainGrid.getRowCount();

		this.mainGrid.resize(rows + 1, 1);

		Label l = new Label();
		l.setStyleName("label_title");
		// The first description value becomes the title only when the description exists, is
		// visible and has at least one value; otherwise the policy set id is shown.
		if(policy_set.getDescription() != null && policy_set.getDescription().isVisible())
		{
			List<String> values = policy_set.getDescription().getValueList();
			if(values.size() != 0)
			{
				l.setText(values.get(0));
			}
			else
			{
				l.setText(policy_set.getPolicySetId());
			}
		}
		else
		{
			l.setText(policy_set.getPolicySetId());
		}

		this.mainGrid.setWidget(rows, 0, l);

		rows = this.mainGrid.getRowCount();

		// Row 1 is added without a widget, so the sections start at row 2.
		this.mainGrid.resize(rows + 1, 1);

		Target target = policy_set.getTarget();
		List<Subject> subjects = target.getSubjectList();
		List<Resource> resources = target.getResourceList();
		List<Action> actions = target.getActionList();
		List<Environment> environments = target.getEnvironmentList();

		// Sections appear in this fixed order, and each is followed by its own separator only if
		// it is shown.
		addSubject(subjects);
		addResource(resources);
		addAction(actions);
		addEnvironment(environments);

		List<Policy> policies = policy_set.getPolicyList();
		// Policies follow the sections with no separator between them.
		for(Policy policy : policies)
		{
			rows = this.mainGrid.getRowCount();
			this.mainGrid.resize(rows + 1, 1);
			this.mainGrid.setWidget(rows, 0, new PatientPolicy(policy));
		}
	}

	private void addSubject(List<Subject> subjects) throws Exception
	{
		// One visible attribute in any subject is enough to show the whole section.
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

		// Once shown, every subject gets a panel, including subjects whose attributes are all
		// hidden.
		if(hasVisibleSubject)
		{
			for(Subject subject : subjects)
			{
				int rows = this.mainGrid.getRowCount();
				this.mainGrid.resize(rows + 1, 1);
				this.mainGrid.setWidget(rows, 0, new PatientPolicySubject(subject));
			}

			int rows = this.mainGrid.getRowCount();
			this.mainGrid.resize(rows + 1, 1);
			Grid hr = this.getLineSeperator();
			this.mainGrid.setWidget(rows, 0, hr);
		}
	}

	private void addResource(List<Resource> resources) throws Exception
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

		// Same rule as for subjects: all resources are shown once any of them has a visible
		// attribute, followed by one separator.
		if(hasVisibleResource)
		{
			for(Resource resource : resources)
			{
				int rows = this.mainGrid.getRowCount();
				this.mainGrid.resize(rows + 1, 1);
				this.mainGrid.setWidget(rows, 0, new PatientPolicyResource(resource));
			}

			int rows = this.mainGrid.getRowCount();
			this.mainGrid.resize(rows + 1, 1);
			Grid hr = this.getLineSeperator();
			this.mainGrid.setWidget(rows, 0, hr);
		}
	}

	private void addAction(List<Action> actions) throws Exception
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

		// Actions follow the same all-or-nothing rule, keyed on any visible attribute.
		if(hasVisibleAction)
		{
			for(Action action : actions)
			{
				int rows = this.mainGrid.getRowCount();
				this.mainGrid.resize(rows + 1, 1);
				this.mainGrid.setWidget(rows, 0, new PatientPolicyAction(action));
			}

			int rows = this.mainGrid.getRowCount();
			this.mainGrid.resize(rows + 1, 1);
			Grid hr = this.getLineSeperator();
			this.mainGrid.setWidget(rows, 0, hr);
		}
	}

	private void addEnvironment(List<Environment> environments) throws Exception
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

		// Environments follow the same all-or-nothing rule, keyed on any visible attribute.
		if(hasVisibleAction)
		{
			for(Environment environment : environments)
			{
				int rows = this.mainGrid.getRowCount();
				this.mainGrid.resize(rows + 1, 1);
				this.mainGrid.setWidget(rows, 0, new PatientPolicyEnvironment(environment));
			}

			int rows = this.mainGrid.getRowCount();
			this.mainGrid.resize(rows + 1, 1);
			Grid hr = this.getLineSeperator();
			this.mainGrid.setWidget(rows, 0, hr);
		}
	}

	/**
	 * Builds a fresh 10-high separator on each call, since a widget can sit in only one cell at a
	 * time.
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

	/**
	 * The labels here keep their fixed texts, so language events change nothing.
	 */
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
	}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties)
	{
	}

	/**
	 * The editor reacts to policy events only through onCreate; finish and cancel need no action
	 * on the editor itself.
	 */
	@Override
	public void onFinish(PolicySet policy)
	{
	}

	@Override
	public void onCancel(PolicySet policy)
	{
	}

	@Override
	public void onCreate(PolicySet policy)
	{
		try
		{
			// Any failure while building the view is reported in an error popup with the stack
			// trace, and the main grid may be left partly filled.
			this.setPolicySet(policy);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error on initInterface!", SpiritMessagePopup.convertStackTraceToString(e));
		}

	}

	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{
		// A false result hides the whole editor, including the header and controls.
		this.setVisible(authorization.get("ConsentDisplay"));
	}

}
