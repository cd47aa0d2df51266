/*
 * Offers print-form reports for one workflow document as a context menu. Each language event
 * fetches the xdwprintformtemplates template list and rebuilds the menu from it. Picking an item
 * sends a report request carrying that item's value plus the stored patient and document. The
 * loader URI in the reply is opened in a new browser window. setPatient and setDocument should be
 * called before an item is chosen, because the request reads both fields at selection time.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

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
	/**
	 * Stored by setPatient and read only when a menu item is chosen, so the value set last before
	 * the click goes into the request.
	 */
	private EhrPatientClientDto patient = null;
	private DocumentClientDto document = null;
	/**
	 * Replaced by a new menu each time a template list arrives.
	 */
	private SpiritContextMenu menu = null;

	public WorkflowPrintContextMenu()
	{
		super(1, 1);
		this.setCellPadding(0);
		this.setCellSpacing(0);
	}

	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}

	public void setDocument(DocumentClientDto document)
	{
		this.document = document;
	}

	private void loadPrintReports()
	{
		ReportTemplateRq request = new ReportTemplateRq();
		// Asks only for templates of group xdwprintformtemplates, the same group sent with the
		// report request.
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
			if (result == null)
				return;
			// Each row needs at least two strings; a null response or null array leaves the
			// current menu as it is.
			String[][] labeledValues = result.getReportTemplates();
			if (labeledValues == null)
				return;
			createMenu(labeledValues);
		}
	}

	private void createMenu(String[][] labeledValues)
	{
		List<SpiritContextItem> items = new ArrayList<SpiritContextItem>();

		for (int i = 0; i < labeledValues.length; i++)
		{
			String[] labeledValue = labeledValues[i];
			// Index 0 and 1 of the row become the item's second and third constructor arguments;
			// the selection handler later sends the item's value as the report template.
			SpiritContextItem menuItem = new SpiritContextItem(null, labeledValue[0], labeledValue[1]);
			items.add(menuItem);
			// A no-argument item follows every template, so three templates give six items.
			items.add(new SpiritContextItem());
		}

		menu = new SpiritContextMenu(items);
		menu.addSpiritContextMenuListener(new SpiritContextMenuListener()
		{
			@Override
			public void onContextItemSelect(SpiritContextItem selectdItem)
			{
				// Hides the menu before checking the value, so it closes even when nothing is
				// requested.
				menu.hide();

				String itemValue = selectdItem.getValue();
				if (selectdItem == null || itemValue == null)
					return;

				XdsReportReq request = new XdsReportReq();
				request.setReportTemplate(selectdItem.getValue());
				request.setTemplateGroup(TemplateGroup.xdwprintformtemplates);
				// Patient and document are still null if the setters were never called, and they
				// are sent as they are.
				request.setRequestData(patient);
				request.setDocument(document);
				EhrRS_XdsConsumer.Util.getInstance().createReport(request, new EhrRpcWrapper(request, new EhrPortalCallback(new CreatePrintReport())));
			}
		});

		this.addSpiritContextMenu(menu);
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
			if (result == null)
				return;

			// The returned loader URI is appended to the module base URL and opened in a new
			// window, with no window features given.
			String loaderUri = GWT.getModuleBaseURL() + result.getLoaderUri();
			Window.open(loaderUri, "_blank", "");
		}
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		// Fetches the template list again on each language event; the language arguments are not
		// sent, only the template group.
		this.loadPrintReports();
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		this.loadPrintReports();
	}
}
