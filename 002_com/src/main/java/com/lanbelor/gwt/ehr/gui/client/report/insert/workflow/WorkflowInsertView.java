/*
 * Stacks the definition picker, a spacer and a WorkflowEdit panel in a three-row grid, and decides
 * when the lower two rows are visible. The view and the edit panel both listen to the picker, in
 * that order. Choosing a definition therefore shows the spacer and edit panel and passes the
 * definition to the edit panel. Once authorization has loaded, showing these rows is gated by the
 * "DocumentQuery" right. Patient, folder and search-listener calls go straight to the edit panel,
 * and language and authorization events are forwarded to both children.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class WorkflowInsertView  extends SpiritBorderPanel implements WorkflowListener, AuthorizationListener, LanguageChangeListener
{
	private Grid mainGrid = null;

	private WorkflowInsert workflowInsert = null;
	private Grid gridSpace = null;
	private WorkflowEdit workflowEdit = null;

	/**
	 * Null until onAuthorizationLoad runs; while it is null, onWorkflowDefinitionChange shows the
	 * edit rows without any check.
	 */
	private Authorization authorization = null;

	public WorkflowInsertView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, SpiritOrganisationClientDto[] organizations, SpiritUserClientDto[] users) throws Exception
	{
		super("5", true);
		this.setStyleName("bg_document_create bg_ltr");

		mainGrid = new Grid(3, 1);
		mainGrid.setCellSpacing(0);
		mainGrid.setCellPadding(0);
		mainGrid.setSize("1024px", "400px");

		workflowInsert = new WorkflowInsert(portalConfiguration);
		// Anonymous subclass so that, after a submission, the portal switches to the workflow
		// insert history.
		workflowEdit = new WorkflowEdit(basicConfiguration, portalConfiguration, organizations, users)
		{
			@Override
			public void navigateToWorkflowAfterSubmission()
			{
				PortalMainPanel.getInstance().showWorkflowInsertHistory();
			}
		};
		// Stays hidden until a definition is chosen, together with the spacer that createSpaceGrid
		// hides.
		workflowEdit.setVisible(false);

		// The view is registered first, so it makes the rows visible before the edit panel
		// receives the same definition.
		workflowInsert.addWorkflowListener(this);
		workflowInsert.addWorkflowListener(workflowEdit);

		mainGrid.setWidget(0, 0, workflowInsert);
		mainGrid.setWidget(1, 0, this.createSpaceGrid());
		mainGrid.setWidget(2, 0, workflowEdit);

		// The picker and spacer rows get height 1 so they take only what their content needs.
		mainGrid.getCellFormatter().setHeight(0, 0, "1");
		mainGrid.getCellFormatter().setHeight(1, 0, "1");

		mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);

		this.setWidget(mainGrid);
	}

	private Grid createSpaceGrid()
	{
		gridSpace = EhrConstants.createSpaceGrid();
		gridSpace.setVisible(false);
		return gridSpace;
	}

	public void setReportSearchResultListener(ReportSearchResultListener searchResultListener)
	{
		workflowEdit.setReportSearchResultListener(searchResultListener);
	}

	public void setPatientData(EhrPatientClientDto patientDto)
	{
		workflowEdit.setPatientData(patientDto);
	}

	public boolean hasPatientData()
	{
		return workflowEdit.hasPatientData();
	}

	public EhrPatientClientDto getPatientData()
	{
		return workflowEdit.getPatientData();
	}

	public void setFolder(FolderClientDto folderDto)
	{
		workflowEdit.setFolder(folderDto);
	}

	public void clearData()
	{
		// Hides the edit rows before resetting. workflowInsert.clearData runs last, and when a
		// default definition is configured and found it fires onWorkflowDefinitionChange and shows
		// them again.
		gridSpace.setVisible(false);
		workflowEdit.setVisible(false);
		workflowEdit.clearData();
		workflowInsert.clearData();
	}

	@Override
	public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition)
	{
		if (authorization != null)
		{
			// Both rows follow the same right: with DocumentQuery false they stay hidden even
			// after a definition is chosen.
			gridSpace.setVisible(authorization.get("DocumentQuery"));
			workflowEdit.setVisible(authorization.get("DocumentQuery"));
		}
		else
		{
			gridSpace.setVisible(true);
			workflowEdit.setVisible(true);
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{
		this.authorization = authorization;

		if (workflowInsert != null)
		{
			// Without DocumentQuery the picker itself is hidden as well.
			workflowInsert.setVisible(authorization.get("DocumentQuery"));
			workflowInsert.onAuthorizationLoad(authorization);
		}

		if (workflowEdit != null)
		{
			// The edit panel and the spacer stay hidden until a definition is chosen; once
			// shown, DocumentQuery decides.
			gridSpace.setVisible(gridSpace.isVisible() && authorization.get("DocumentQuery"));
			// Example: an edit panel that is still hidden stays hidden whatever the right; a
			// visible one stays visible only when get("DocumentQuery") is true.
			workflowEdit.setVisible(workflowEdit.isVisible() && authorization.get("DocumentQuery"));
			workflowEdit.onAuthorizationLoad(authorization);
		}
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Forwards the initial language to both children, picker first.
		if (workflowInsert != null)
			workflowInsert.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		if (workflowEdit != null)
			workflowEdit.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		if (workflowInsert != null)
			workflowInsert.onLanguageChange(selectedLanguageCode, direction, language);
		if (workflowEdit != null)
			workflowEdit.onLanguageChange(selectedLanguageCode, direction, language);
	}
}
