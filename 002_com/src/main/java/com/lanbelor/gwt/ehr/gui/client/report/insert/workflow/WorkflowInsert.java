/*
 * Shows a title and a dropdown of workflow definitions, and reports the chosen definition to
 * registered WorkflowListener objects. The constructor lays out the grid and starts an
 * asynchronous query. The dropdown is built only when that query answers, with a blank first entry
 * plus one entry per definition. clearData then preselects the definition named in the portal
 * configuration. Both a user selection and that preselection notify every listener in registration
 * order, and the blank entry is skipped. Language callbacks replace the two label texts.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class WorkflowInsert extends Grid implements LanguageChangeListener, AuthorizationListener
{
	private Label labelWorkflowInsert = null;

	// MetaData
	private Grid gridWorkflowDefinition = null;
	private Label labelWorkflowDefinition = null;
	/**
	 * Null until the definition query answers, and clearData returns early while it is null; each
	 * answer builds a new box and places it in cell (0, 1) of gridWorkflowDefinition.
	 */
	private SpiritTranslatableListBox comboWorkflowDefinition = null;

	/**
	 * Read by clearData to get the identifier of the definition to preselect.
	 */
	private Configuration portalConfiguration = null;

	// Listeners
	private List<WorkflowListener> listeners = new ArrayList<WorkflowListener>();

	public WorkflowInsert(Configuration portalConfiguration) throws Exception
	{
		// Row 0 holds the title header; row 1 holds the definition grid with its label and
		// dropdown.
		super(2, 1);
		this.setCellSpacing(0);
		this.setCellPadding(0);
		this.setSize("100%", "100%");

		this.portalConfiguration = portalConfiguration;

		labelWorkflowInsert = new Label("Workflow Insert");
		labelWorkflowInsert.setStyleName("label_title");

		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelWorkflowInsert);

		gridWorkflowDefinition = new Grid(1, 2);
		gridWorkflowDefinition.getCellFormatter().setWidth(0, 0, "250");

		labelWorkflowDefinition = createLabel("WorkflowDefinitionReference: *");

		gridWorkflowDefinition.setWidget(0, 0, labelWorkflowDefinition);

		this.setWidget(0, 0, headerGrid);
		this.setWidget(1, 0, gridWorkflowDefinition);

		this.getCellFormatter().setHeight(0, 0, "30px");
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		// Listeners added right after construction, as WorkflowInsertView does, are already
		// registered when the asynchronous answer triggers clearData and its preselection.
		this.queryWorkflowDefinition();
	}

	public void queryWorkflowDefinition()
	{
		XdwQRq request = new XdwQRq();
		EhrRS_Xdw.Util.getInstance().queryWorkflowDefinition(request, new EhrRpcWrapper(request, new EhrPortalCallback(new QueryWorkflowDefinition())));
	}

	class QueryWorkflowDefinition implements AsyncCallback<XdwQRsp>
	{
		public QueryWorkflowDefinition()
		{
		}

		public void onFailure(Throwable caught)
		{
		}

		public void onSuccess(XdwQRsp result)
		{
			try
			{
				// A null list makes the loop in initWorkflowDefinition throw; the exception is
				// only printed and no dropdown is created.
				initWorkflowDefinition(result.getWorkflowDefinitionList());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void initWorkflowDefinition(List<WorkflowDefinition> workflowDefinitionList) throws Exception
	{
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();

		// The blank entry carries a null object, so choosing it ends at the null check in the
		// change handler and no listener is called.
		items.add(new SpiritListBoxItem("", "", null));

		for (WorkflowDefinition workflowDefinition : workflowDefinitionList)
		{
			// The shown text is the description and the value is the identifier, which clearData
			// matches against the configured id; the definition itself is kept as the item's
			// object.
			items.add(new SpiritListBoxItem(workflowDefinition.getDescription(), workflowDefinition.getIdentifier(), workflowDefinition));
		}

		comboWorkflowDefinition = new SpiritTranslatableListBox("workflowDefinitionList", false, items);
		comboWorkflowDefinition.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				// Reads back the definition stored as the item's object when the list was built.
				WorkflowDefinition wd = (WorkflowDefinition) comboWorkflowDefinition.getSelectedObject();
				if (wd == null)
					return;
				for (WorkflowListener listener : listeners)
					listener.onWorkflowDefinitionChange(wd);
			}
		});
		comboWorkflowDefinition.setWidth("400px");

		gridWorkflowDefinition.setWidget(0, 1, comboWorkflowDefinition);

		// Applies the configured default at once, so a fresh list starts with that definition
		// selected when one is configured.
		this.clearData();
	}

	private Label createLabel(String text)
	{
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		label.setWidth("200");
		return label;
	}

	public void addWorkflowListener(WorkflowListener listener)
	{
		listeners.add(listener);
	}

	public void removeWorkflowListener(WorkflowListener listener)
	{
		listeners.remove(listener);
	}

	public void clearData()
	{
		if (comboWorkflowDefinition == null)
			return;

		// Clears any selection first, so a missing or unmatched configured id leaves nothing
		// selected and no listener is told.
		comboWorkflowDefinition.setSelectedIndex(-1);
		try
		{
			// Looks up the key WorkflowDefinition under the path Client / Document Insert /
			// Workflow Creator; a null or empty value ends the method here.
			String strWorkflowDefinitionId = portalConfiguration.getStringValue(new String[]{"Client", "Document Insert", "Workflow Creator"}, "WorkflowDefinition");
			if (strWorkflowDefinitionId == null || strWorkflowDefinitionId.equals(""))
				return;
			// An identifier that matches no item's value leaves the selection cleared.
			if (!comboWorkflowDefinition.setSelectedValue(strWorkflowDefinitionId))
				return;
			WorkflowDefinition wd = (WorkflowDefinition) comboWorkflowDefinition.getSelectedObject();
			if (wd == null)
				return;
			// Same notification as the change handler, so listeners also learn of the preselected
			// definition.
			for (WorkflowListener listener : listeners)
				listener.onWorkflowDefinitionChange(wd);
		}
		catch (ConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Authorization does not change this picker; WorkflowInsertView sets its visibility itself.
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		this.changeLanguage(language);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		this.changeLanguage(language);
	}

	/**
	 * Only the title and the field label are translated; the list entries keep the descriptions
	 * from the query.
	 */
	private void changeLanguage(LanguageProperties language)
	{
		labelWorkflowInsert.setText(language.getString("navi.workflow.insert"));
		labelWorkflowDefinition.setText(language.getString("workflow.definition"));
	}
}
