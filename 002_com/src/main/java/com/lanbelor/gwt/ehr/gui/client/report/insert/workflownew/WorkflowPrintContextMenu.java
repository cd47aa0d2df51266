/*
 * Offers a context menu of print-form report templates for a document and opens the generated
 * report in a new browser window. Each language event requests the template list from the
 * reporting service, and the asynchronous ListPrintReport reply builds a new menu from label/value
 * pairs and attaches it to this grid. Choosing an entry sends the template, patient and document
 * to the XDS consumer service, and CreatePrintReport opens the returned loader URI relative to the
 * module base URL. The patient and document are read only when an entry is chosen, so the setters
 * can run any time before that.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.common.defines.TemplateGroup;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportTemplatesRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Reporting;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

public class WorkflowPrintContextMenu extends SpiritContextGrid implements LanguageChangeListener
	{
	// *************************************** members *********************************************
	private EhrPatientClientDto patient = null;
	private DocumentClientDto document = null;
	/**
	 * Replaced on each successful template load; the selection listener hides whichever menu this
	 * field holds at the time of selection.
	 */
	private SpiritContextMenu menu = null;

	// *************************************** members *********************************************
	// ***************************************** Constructor
	public WorkflowPrintContextMenu()
		{
		super(1,1);
		setCellPadding(0);
		setCellSpacing(0);
		}
	
	public void setPatient(EhrPatientClientDto patient)
		{
		this.patient = patient;
		}
	
	public void setDocument(DocumentClientDto document)
		{
		this.document = document;
		}
	
	// ***************************************** Constructor

	// ***************************************** Other methods
	private void loadPrintReports()
		{
		// call the server
		ReportTemplateRq request = new ReportTemplateRq();
		// Only templates of the print-form group are requested, and the same group is sent back
		// when a report is created.
		request.setTemplateGroup(TemplateGroup.xdwprintformtemplates);
		EhrRS_Reporting.Util.getInstance().getReportTemplates(request, new EhrRpcWrapper(request, new EhrPortalCallback(new ListPrintReport())));
		}

	class ListPrintReport implements AsyncCallback<ReportTemplatesRsp>
		{
		public ListPrintReport()
			{
			}
		
		@Override
		public void onFailure(Throwable caught)
			{
			}

		@Override
		public void onSuccess(ReportTemplatesRsp result)
			{
			// check the result
			if(result==null)
				return;
			
			// Each row is a label/value pair: index 0 is the shown text and index 1 is the
			// template value sent with the report request.
			String[][] labeledValues = result.getReportTemplates();
			if(labeledValues==null)
				return;
			
			// show the result
			createMenu(labeledValues);
			}
		}
	
	private void createMenu(String[][] labeledValues)
		{
		// create the menu, each entry followed by a separator
		List<SpiritContextItem> items = new ArrayList<SpiritContextItem>();
        for (int i = 0; i < labeledValues.length; i++)
            {
            String[] labeledValue = labeledValues[i];
            
            SpiritContextItem menuItem = new SpiritContextItem(null, labeledValue[0], labeledValue[1]);
 			items.add(menuItem);
 			items.add(new SpiritContextItem());
            }
        menu = new SpiritContextMenu(items);
        menu.addSpiritContextMenuListener(new SpiritContextMenuListener()
            {
    		@Override
			public void onContextItemSelect(SpiritContextItem selectdItem)
    			{
    			// close the menu and no action was selected
    			menu.hide();
    			// The menu is hidden first, so it closes even when the chosen item carries no
    			// template value.
    			if (selectdItem == null || selectdItem.getValue() == null)
                    return;
    			
    			// create the report
            	XdsReportReq request = new XdsReportReq();
    			request.setReportTemplate(selectdItem.getValue());
    			request.setTemplateGroup(TemplateGroup.xdwprintformtemplates);
				// Sends whatever patient and document the setters last stored, which is null if
				// they were never called.
				request.setRequestData(patient);
				request.setDocument(document);


    			// The wrapped CreatePrintReport opens the report only after the server replies.
    			EhrRS_XdsConsumer.Util.getInstance().createReport(request, new EhrRpcWrapper(request, new EhrPortalCallback(new CreatePrintReport())));
    			}
            });

		// add the menu to the button
		addSpiritContextMenu(menu);
		}

	class CreatePrintReport implements AsyncCallback<ReportRsp>
		{
		public CreatePrintReport()
			{
			}
		
		@Override
		public void onFailure(Throwable caught)
			{
			}

		@Override
		public void onSuccess(ReportRsp result)
			{
			// check the result
			if(result==null)
				return;
			
			// The loader URI is appended directly to GWT.getModuleBaseURL(), so it is treated as a
			// path relative to the module.
			String loaderUri = GWT.getModuleBaseURL() + result.getLoaderUri();
	    	Window.open(loaderUri, "_blank", "");
			}
		}
	
	// ***************************************** Other methods
	// ****************************************************** language change handler
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
		{
		// load the print reports
		loadPrintReports();
		}

	/**
	 * Each language change reloads the templates, and the reply replaces the menu with a new one.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
		{
		// load the print reports
		loadPrintReports();
		}
	// ****************************************************** language change handler	
	}
